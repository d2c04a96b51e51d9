/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.i (not
 * obtainable): a failed load handed to the listeners.
 */
package com.adsmogo.interstitial.video.a;

import android.content.Context;

public class i {

	public i(Context context, c error) {
	}
}
