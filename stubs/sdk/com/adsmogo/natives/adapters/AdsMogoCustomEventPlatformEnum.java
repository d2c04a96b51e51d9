/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.adapters.AdsMogoCustomEventPlatformEnum (not
 * obtainable): the custom ad platforms; the app names none.
 */
package com.adsmogo.natives.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
