/*
 * Stand-in for the Umeng push SDK's com.umeng.common.message.Log (not obtainable): writes to Android's log.
 */
package com.umeng.common.message;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
