/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.AdsMogoNativeAdInfo (not obtainable): a served
 * ad; the stand-in serves none.
 */
package com.adsmogo.natives;

public class AdsMogoNativeAdInfo {
}
