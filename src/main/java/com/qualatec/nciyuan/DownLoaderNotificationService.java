/*
 * Polls TaskQue once a second through a Handler loop and shows the overall download state in one
 * notification that opens ShelfDownLoadHelpActivty. onCreate posts the initial notification, and
 * onStart resets count and restarts the loop. Each tick reduces the task list to one state and
 * re-notifies only when it switches between paused and downloading. Once every task is finished it
 * posts the completion text and stops itself; onDestroy ends the loop and removes the notification
 * only if WorkInfo.isExit is set.
 */
package com.qualatec.nciyuan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.qualatec.nciyuan.app.activity.DownloadComicDetailActivity;
import com.qualatec.nciyuan.app.activity.DownloadDirectoryActivity;
import com.qualatec.nciyuan.app.activity.ShelfDownLoadHelpActivty;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;

import java.util.ArrayList;
import java.util.List;

public class DownLoaderNotificationService extends Service
{
	private String TAG = "DownLoaderNotificationService";
	private List<ComicTask> mComicTasks = new ArrayList<ComicTask>();
	private Notification mNotification;
	private PendingIntent pIntent = null;
	private Intent intent = null;
	/**
	 * Static and assigned in onCreate; onDestroy checks it for null before cancelling.
	 */
	public static NotificationManager nManager = null;
	/**
	 * Keeps its previous value on any tick where no task matches a case in refreshDownloadState.
	 */
	private int state;
	int count = 1;
	/**
	 * These two flags stop the paused and downloading notices from being re-posted every second.
	 */
	private boolean isPaused = false;
	private boolean isDownLoadinged;

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			count++;
			Log.e(TAG, "service_time=" + count);
			refreshDownloads();
			switch (state)
			{
				case ComicTask.PAUSE:
					if (!isPaused)
					{
						isPaused = true;
						isDownLoadinged = false;
						mNotification.tickerText = "下载任务暂停";
						mNotification.setLatestEventInfo(getApplicationContext(), "n次元漫画下载任务", "下载任务暂停", pIntent);
						nManager.notify(R.drawable.ic_launcher, mNotification);
					}
					break;
				case ComicTask.DOWNLOADING:
					if (!isDownLoadinged)
					{
						isDownLoadinged = true;
						isPaused = false;
						mNotification.setLatestEventInfo(getApplicationContext(), "n次元漫画下载任务", "n次元漫画正在下载...", pIntent);
						mNotification.tickerText = "n次元漫画下载任务";
						nManager.notify(R.drawable.ic_launcher, mNotification);
					}
					break;
				// No flag guards this case, so the completion notice is re-posted on every tick
				// that reaches it.
				case ComicTask.DOWNLOADFINISHED:
					mNotification.tickerText = "下载任务完成";
					mNotification.setLatestEventInfo(getApplicationContext(), "n次元漫画下载任务", "漫画已下载完成,快去看吧！", pIntent);
					nManager.notify(R.drawable.ic_launcher, mNotification);
					break;
			}

			// The loop reschedules itself forever; only removeMessages in onStart or onDestroy
			// breaks it.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		intent = new Intent(DownLoaderNotificationService.this, ShelfDownLoadHelpActivty.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The icon resource id doubles as the request code and, below, as the notification id that
		// notify and cancel share.
		pIntent = PendingIntent.getActivity(DownLoaderNotificationService.this, R.drawable.ic_launcher, intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(getApplicationContext(), "n次元漫画", "正在下载...", pIntent);
		// Tapping the notification also dismisses it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = "n次元漫画下载任务";
		nManager.notify(R.drawable.ic_launcher, mNotification);
		isDownLoadinged = true;

	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@SuppressWarnings("deprecation")
	private boolean isDownLoaderActivity()
	{
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the top running task; get(0) assumes the list is non-empty.
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String shortClassName = info.topActivity.getShortClassName(); // 类名
		String className = info.topActivity.getClassName(); // 完整类名
		String packageName = info.topActivity.getPackageName(); // 包名
		if (className.equals(ShelfDownLoadHelpActivty.class.getName())
		        || className.equals(DownloadComicDetailActivity.class.getName())
		        || className.equals(DownloadDirectoryActivity.class.getName()))
		{
			return true;
		}
		return false;
	}

	private void refreshDownloads()
	{
		// Cleared first, so the list always mirrors the queue's current snapshot rather than
		// accumulating.
		mComicTasks.clear();
		mComicTasks.addAll(TaskQue.getQue(getBaseContext()).getTasks());
		refreshDownloadState();
	}

	/**
	 * The first DESTROY or DOWNLOADING task wins at once, while PAUSE is kept only if nothing
	 * later overrides it. For example, [PAUSE, FINISHED, DOWNLOADING] gives DOWNLOADING, and
	 * [PAUSE, FINISHED] gives PAUSE with finished 1 of 2. An empty list counts as all finished,
	 * because 0 equals size 0.
	 */
	private void refreshDownloadState()
	{
		int finished = 0;
		for (ComicTask ct : mComicTasks)
		{
			switch (ct.getState())
			{
				case ComicTask.DESTROY:
					state = ComicTask.DESTROY;
					return;
				case ComicTask.PAUSE:
					state = ComicTask.PAUSE;
					break;
				case ComicTask.DOWNLOADING:
					state = ComicTask.DOWNLOADING;
					return;
				case ComicTask.DOWNLOADFINISHED:
					++finished;
					break;
			}
		}
		if (finished == mComicTasks.size())
		{
			state = ComicTask.DOWNLOADFINISHED;
			// Queues one extra tick before the stop request, and the current tick's switch also
			// posts the completion notice.
			mHandler.sendEmptyMessage(0);
			stopSelf();
		}
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		count = 0;
		// Clearing pending ticks first keeps repeated starts from running two loops at once.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
		Log.e(TAG, "LoaderService is start");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeMessages(0);
		// Without isExit the last notification stays visible after the service ends.
		if (WorkInfo.isExit && nManager != null)
		{
			nManager.cancel(R.drawable.ic_launcher);
		}
		Log.e(TAG, "LoaderService is destoried");

	}

}
