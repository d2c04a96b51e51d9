/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.model.Ration (not obtainable): an ad platform's
 * share of the requests; the app only passes it on.
 */
package com.adsmogo.natives.model;

public class Ration {
}
