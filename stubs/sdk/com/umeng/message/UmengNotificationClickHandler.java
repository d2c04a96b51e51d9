/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler (not obtainable): the
 * handler of a clicked message, which the app subclasses; the stand-in's own actions do nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void launchApp(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
