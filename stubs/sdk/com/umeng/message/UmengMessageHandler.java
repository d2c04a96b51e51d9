/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler (not obtainable): a plain stand-in
 * that builds no notification of its own.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
