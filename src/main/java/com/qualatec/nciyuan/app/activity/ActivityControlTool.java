/*
 * Tracks the app's activities in static state. activityList keeps them in the order they were
 * added, and currentActivity is the newest; map records which ones are currently resumed.
 * Activities call add, onResume, onStop, onDestroy and remove from their own lifecycle callbacks.
 * Each visibility change runs check, which cancels the app notification while any tracked activity
 * is resumed and posts a launcher notification once none is and SHOW is set. finishAll closes
 * every tracked activity and ends the process, while removeAllButMain and removeAll2Before finish
 * parts of the stack by position.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualatec.nciyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ActivityControlTool {

	public static final String TAG = ActivityControlTool.class.getSimpleName();

	public static boolean SHOW = false;
	public static Context context;
	public static Activity currentActivity = null;
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	public static boolean destroy = true;
	/**
	 * Maps each activity to true after onResume and false after onStop; onDestroy removes the
	 * entry altogether.
	 */
	static HashMap<Activity, Boolean> map = new HashMap<Activity, Boolean>();
	private static int focus = 0;

	public static void add(Activity activity) {
		context = activity;
		activityList.add(activity);
		currentActivity = activity;
		Log.d("ActivityControlTool", "add " + activity.getLocalClassName());
	}

	public static void onStop(Activity activityName) {
		map.put(activityName, false);
		check(activityName);
	}

	public static void onDestroy(Activity activityName) {
		map.remove(activityName);
		check(activityName);
	}

	public static void onResume(Activity activityName) {
		map.put(activityName, true);
		check(activityName);
	}

	/**
	 * Counts resumed entries. With A stopped and B resumed the count is 1, so the notification is
	 * cancelled. With both stopped and SHOW true, it is posted. An empty map does nothing.
	 * currentActivity must already be set by add, because the system service is taken from it.
	 */
	private synchronized static void check(Activity activityName) {
		int totalSize = 0;
		Set<Activity> keys = map.keySet();
		for (Activity key : keys) {
			if (map.get(key)) {
				totalSize++;
			}
		}

		if (totalSize >= 1) {
			((NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
					R.string.app_name);
		} else if (SHOW && map.size() > 0) {
			showNotification();
		}
	}

	/**
	 * The notification is cancelled first, through currentActivity, before the activities are
	 * finished. The background processes are then killed and System.exit ends the VM.
	 */
	public static void finishAll(boolean destroy) {
		ActivityControlTool.destroy = destroy;
		((NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.app_name);
		finishAll();
		ActivityManager am = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(currentActivity.getPackageName());
		System.exit(0);
	}

	private synchronized static void finishAll() {
		Log.i(TAG, "finishAll->>>");
		SHOW = false;
		synchronized (activityList) {

			int length = activityList.size();
			if (length > 0) {
				// The loop runs over a clone. If an activity's finish path calls remove, it
				// re-enters this lock on the same thread and shrinks activityList, which would
				// otherwise shift the indexes being walked.
				ArrayList<Activity> as = (ArrayList<Activity>) activityList.clone();
				for (int s = 0; s < length; s++) {
					if (as.get(s).isFinishing()) {
						continue;
					}
					as.get(s).finish();
				}
				activityList.clear();
			}
			// With destroy true the process kills itself. Otherwise the flag is reset to true, so
			// the next call kills again by default.
			if (destroy) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				destroy = true;
			}
		}

	}

	/**
	 * Removes only the first entry that is the same object. If activities remain, currentActivity
	 * becomes the most recently added one; if the list is now empty, currentActivity keeps its old
	 * value.
	 */
	public static void remove(Activity activity) {
		synchronized (activityList) {
			Log.d("ActivityControlTool", "remove " + activity.getLocalClassName());
			int length = activityList.size();
			if (length > 0) {
				for (int s = 0; s < length; s++) {
					if (activityList.get(s) == activity) {
						activityList.remove(s);
						break;
					}
				}
			}
			if (activityList.size() > 0) {
				currentActivity = activityList.get(activityList.size() - 1);
			}
			for (int i = 0; i < activityList.size(); i++) {
				Log.d("ActivityControlTool","after remove " + activityList.get(i).getLocalClassName() + "  " + i);
			}
		}
	}

	/**
	 * Finishes entries from the top down to index 1, keeping the first one added. Entries stay
	 * listed until each activity calls remove itself.
	 */
	public static void removeAllButMain() {
		synchronized (activityList) {
			int length = activityList.size();
			if (length > 0) {
				for (int s = length - 1; s > 0; s--) {
					activityList.get(s).finish();
				}
			}
		}
	}

	/**
	 * Finishes everything except the most recently added entry; for example, [A, B, C] finishes A
	 * and B.
	 */
	public static void removeAll2Before() {
		synchronized (activityList) {
			int length = activityList.size();
			if (length > 0) {
				for (int s = 0; s < length - 1; s++) {
					activityList.get(s).finish();
				}
			}
		}
	}

	public static void onHomeCountDown() {
	}

	protected static void showNotification() {
		CharSequence from = "移动支付平台";
		CharSequence message = "触摸即可进入移动支付平台";

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = PendingIntent.getActivity(currentActivity, 0, intent, 0);
		Notification notif = new Notification();
		notif.icon = R.drawable.ic_launcher;
		notif.number = 0;
		// Ongoing means the user cannot swipe it away, and auto-cancel clears it when tapped. The
		// tap relaunches the app's launcher task. The notification id R.string.app_name matches
		// the id used by the cancel calls.
		notif.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(currentActivity, from, message, contentIntent);

		NotificationManager notificationManager = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.string.app_name, notif);
	}

}
