/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.c (not
 * obtainable): an ad error.
 */
package com.adsmogo.interstitial.video.a;

public class c {

	public c(g stage, e kind, String message) {
	}
}
