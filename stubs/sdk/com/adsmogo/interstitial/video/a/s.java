/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.s (not
 * obtainable): a loaded VAST result (key "videoAds"); the stand-in serves no ad, so nothing reads it.
 */
package com.adsmogo.interstitial.video.a;

import java.util.HashMap;

public class s {

	public s(HashMap result) {
	}
}
