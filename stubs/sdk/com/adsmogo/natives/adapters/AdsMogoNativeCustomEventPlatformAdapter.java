/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.adapters.AdsMogoNativeCustomEventPlatformAdapter
 * (not obtainable): the base of a custom ad platform, which the app extends.
 */
package com.adsmogo.natives.adapters;

import android.app.Activity;

import com.adsmogo.natives.model.Ration;

public abstract class AdsMogoNativeCustomEventPlatformAdapter {

	public AdsMogoNativeCustomEventPlatformAdapter(Ration ration, Activity activity) {
	}

	public abstract void startRequestNativeAd(int count);
}
