/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not obtainable): a plain stand-in of a push
 * service that keeps whether push is enabled and the click handler the app registers. No message arrives from a
 * server; one delivered by hand goes to getNotificationClickHandler(), as the real agent hands a clicked one.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private boolean mEnabled;
	private UmengNotificationClickHandler mClickHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mClickHandler;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}
}
