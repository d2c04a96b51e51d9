/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.e (not
 * obtainable): the kind of an ad error.
 */
package com.adsmogo.interstitial.video.a;

public enum e {
	UNEXPECTED_LOADING_ERROR, VAST_LOAD_TIMEOUT, UNKNOWN_ERROR
}
