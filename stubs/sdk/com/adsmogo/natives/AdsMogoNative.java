/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.AdsMogoNative (not obtainable): a plain stand-in
 * of an ad service that serves no ad, so the listener is never called.
 */
package com.adsmogo.natives;

import android.app.Activity;

import com.adsmogo.natives.listener.AdsMogoNativeListener;

public class AdsMogoNative {

	public AdsMogoNative(Activity activity, String appKey, AdsMogoNativeListener listener) {
	}
}
