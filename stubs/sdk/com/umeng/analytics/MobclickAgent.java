/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not obtainable): a plain stand-in
 * whose events go nowhere and which has no online configuration (every parameter answers "").
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
