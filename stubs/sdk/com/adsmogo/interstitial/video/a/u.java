/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.u (not
 * obtainable): the VAST parser. A plain stand-in of an ad service that serves no ad: it reads no ad from anything
 * and has no raw response.
 */
package com.adsmogo.interstitial.video.a;

import java.io.InputStream;

public class u {

	public a a(String url, a wrapped) {
		return null;
	}

	public a a(InputStream in, a wrapped) {
		return null;
	}

	public String a() {
		return null;
	}
}
