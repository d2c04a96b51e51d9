/*
 * Shows one download-progress notification whose state lives in static fields shared by all
 * methods. addDownLoadNotification has to run first: it stores the context, manager and
 * notification and posts it under a random id. update and finishDownLoad reuse that state, and
 * cancel removes whatever id is current. finishDownLoad reposts the notification under a new id
 * with a click intent that opens the downloaded file as an Android package.
 */
package com.qualatec.nciyuan.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.WelcomeActiviy;

import java.io.File;

public class DownLoadNotification {
	private static Notification notif;
	private static NotificationManager manager;
	/**
	 * The id changes on finish, so cancel only removes the most recently posted notification.
	 */
	private static int id;
	private static Context context;
	public static final String TAG = DownLoadNotification.class.getSimpleName();

	public static void addDownLoadNotification(Context context) {
		Intent intent = new Intent(context, WelcomeActiviy.class);// 点击该通知后要跳转的Activity
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		DownLoadNotification.context = context;

		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification(R.drawable.ic_launcher2, "n次元开始下载",
				System.currentTimeMillis());

		notif.contentView = new RemoteViews(context.getPackageName(),
				R.layout.ncy_notification_progress);
		notif.contentIntent = pIntent;
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// Math.random() is in [0, 1), so multiplying by 1000000 and truncating gives an id from 0
		// to 999999.
		id = (int) (Math.random() * 1000000);
		manager.notify(id, notif);
	}

	public static void update(int progress) {
		if (notif == null)
			return;
		// Values above 100 are ignored; negative values are not filtered.
		if (progress > 100)
			return;
		notif.contentView.setTextViewText(R.id.tv_progress, progress + "%");
		notif.contentView.setProgressBar(R.id.pb_download, 100, progress, false);
		manager.notify(id, notif);
	}

	public static void finishDownLoad(File file) {
		// Removes the progress notification before the finished one is posted under a fresh id.
		manager.cancel(id);
		id = (int) (Math.random() * 1000000);
		notif.tickerText = "n次元下载完成";
		notif.contentView.setTextViewText(R.id.tv_progress, "100%");
		notif.contentView.setTextViewText(R.id.tv_message, "n次元下载完成,点击安装");
		notif.contentView.setProgressBar(R.id.pb_download, 100, 100, false);
		// 下载完成之后安装
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
				"application/vnd.android.package-archive");
		// Uses the context stored by addDownLoadNotification, with request code 0.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);
		notif.contentIntent = pIntent;
		manager.notify(id, notif);
	}

	public static void cancel() {
		if (manager != null) {
			manager.cancel(id);
		}
	}

}
