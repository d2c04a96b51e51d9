/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar (not obtainable): no device is registered
 * with a push server, so the registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
