/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.g (not
 * obtainable): the stage an ad error happened in.
 */
package com.adsmogo.interstitial.video.a;

public enum g {
	LOAD
}
