/*
 * Static wrappers over android.util.Log. The one-argument forms use the fixed tag "nciyuan"; the
 * others take the caller's tag.
 */
package com.qualatec.nciyuan.log;

import android.util.Log;

/**
 * 日志输出
 * 
 */
public final class Logger {

	private static final String TAG = "nciyuan";

	private Logger() {
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs tr.getMessage() as the text, together with the stack trace.
	 */
	public static void d(String tag, Throwable tr) {
		Log.d(tag, tr.getMessage(), tr);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
