/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.q (not
 * obtainable): the callback of an error report (D).
 */
package com.adsmogo.interstitial.video.a;

public class q {

	public q(VastLoader loader, String response) {
	}
}
