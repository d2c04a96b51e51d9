/*
 * Stand-in for the AdsMogo interstitial-video SDK's obfuscated com.adsmogo.interstitial.video.a.D (not
 * obtainable): the task that reports a load error to the ad server. A plain stand-in of an ad service: there is
 * no ad server, so it reports nothing.
 */
package com.adsmogo.interstitial.video.a;

import android.os.AsyncTask;

public class D extends AsyncTask<Integer, Void, Void> {

	public D(String response) {
	}

	public void a(q callback) {
	}

	@Override
	protected Void doInBackground(Integer... params) {
		return null;
	}
}
