/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not obtainable): a plain stand-in of an
 * update service that never has an update. Every check answers "no update" (status 1, no response) to the
 * registered listener on the main thread; there is never a dialog to show.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void answer() {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always status 1; Umeng reports what its update server answers.
				listener.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}
}
