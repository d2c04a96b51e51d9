/*
 * Stand-in for the AdsMogo native-ad SDK's com.adsmogo.natives.listener.AdsMogoNativeListener (not obtainable):
 * the callbacks the app implements.
 */
package com.adsmogo.natives.listener;

import com.adsmogo.natives.AdsMogoNativeAdInfo;
import com.adsmogo.natives.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.natives.adapters.AdsMogoNativeCustomEventPlatformAdapter;

import java.util.List;

public interface AdsMogoNativeListener {

	Class<? extends AdsMogoNativeCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum platform);

	void onRequestNativeAdFail(int errorCode);

	void onRequestNativeAdSuccess(List<AdsMogoNativeAdInfo> ads);
}
