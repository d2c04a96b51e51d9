/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.o (not
 * obtainable): the listener of a VastLoader.
 */
package com.adsmogo.interstitial.video.a;

public interface o {

	void a(s success);

	void a(i failure);
}
