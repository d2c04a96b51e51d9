/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.a (not
 * obtainable): a VAST ad. The stand-in parser u reads none, so none is ever made.
 */
package com.adsmogo.interstitial.video.a;

public class a {

	/** Whether the ad is a wrapper that is not valid. */
	public boolean g() {
		return false;
	}

	/** Whether the ad is a wrapper of another VAST document. */
	public boolean a() {
		return false;
	}

	/** The URL of the wrapped VAST document. */
	public String b() {
		return null;
	}

	/** Whether the ad has a valid media URL. */
	public boolean c() {
		return false;
	}
}
