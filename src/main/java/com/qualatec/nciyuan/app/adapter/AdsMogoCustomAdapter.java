/*
 * Plugs a custom native ad platform into the AdsMogo SDK by extending its custom-event adapter;
 * the constructor hands the ration and activity to the base class, and the request callback has an
 * empty body.
 */
package com.qualatec.nciyuan.app.adapter;

import android.app.Activity;

import com.adsmogo.natives.adapters.AdsMogoNativeCustomEventPlatformAdapter;
import com.adsmogo.natives.model.Ration;

public class AdsMogoCustomAdapter extends AdsMogoNativeCustomEventPlatformAdapter {

	 public AdsMogoCustomAdapter(Ration ration, Activity activity) {
	    super(ration, activity);
	 }
	 
	 @Override
	 public void startRequestNativeAd(int arg0) {
	 }

}
