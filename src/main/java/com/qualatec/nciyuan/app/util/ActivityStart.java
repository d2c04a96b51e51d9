/*
 * Routes launches of the reader, comic detail and other screens through a network check before
 * calling Context.startActivity. startReadForComic looks up the stored reading position for a
 * comic (history for the "nciyuan" user id, favorites for any other), packs comic, page, chapter
 * index and offline flag into an Intent, and hands it to startReadActivity, which picks the
 * horizontal or vertical loading activity from the saved "orientation" setting. For a
 * checkNetState result of -1, a non-offline intent is launched only when it is marked as a loaded
 * chapter; otherwise a dialog offers to open the system wireless settings. For 1, the launch goes
 * ahead only when NciyuanUserInfo.allow_mobile_net is set; otherwise a confirmation dialog whose
 * positive button sets that flag, stores "allow_3g" and launches.
 */
package com.qualatec.nciyuan.app.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ReadLoadingHActivity;
import com.qualatec.nciyuan.app.activity.ReadLoadingVActivity;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;

public class ActivityStart {

	/**
	 * 根据网络状态跳转到阅读界面
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startReadActivity(Context context, Intent intent) {
		// The default of 1 means a missing "orientation" setting picks the vertical loader; only a
		// stored 0 selects the horizontal one.
		if (WorkInfo.getInt("orientation", 1) == 0) {
			// 如果是0 那么横屏 否则竖屏
			intent.setClass(context, ReadLoadingHActivity.class);
		} else {
			intent.setClass(context, ReadLoadingVActivity.class);
		}
		// 根据网络状况选择在线阅读和离线阅读。
		if (!intent.getBooleanExtra("isOffLine", false)) {
			switch (NetState.checkNetState(context)) {
			case -1: {
				// With result -1 a chapter marked "loaded" can still be opened by switching it to
				// offline reading; the null check keeps equals from being called on a missing
				// extra.
				if (intent.getStringExtra("loadedChapter") != null
						&& intent.getStringExtra("loadedChapter").equals(
								"loaded")) {
					intent.putExtra("isOffLine", true);
					context.startActivity(intent);
				} else {
					remindNoneNet(context);
				}
				break;
			}
			case 1: {
				// This static flag is shared with remindMobileNet, so once the user confirms
				// there, later calls launch without asking again.
				if (NciyuanUserInfo.allow_mobile_net) {
					context.startActivity(intent);
				} else {
					remindMobileNet(context, intent);
				}
				break;
			}
			// Any result other than -1 and 1 launches immediately.
			default: {
				context.startActivity(intent);
			}
				break;
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 根据网络状态跳转到漫画阅读界面
	 * 
	 * @param context
	 * @param comic
	 */
	public static void startReadForComic(Context context, Comic comic) {
		startReadForComic(context, comic, false);
	}

	public static void startReadForComic(Context context, Comic comic,
			boolean isInOff) {
		// 获得默认的阅读的页数和章节
		int chapter_index = 0;
		int page = 0;
		Chapter chapter;
		// The "nciyuan" user id reads the reading position from history, and any other user id
		// reads it from favorites.
		if (WorkInfo.getString("user_id").equals("nciyuan")) {
			History favorite = DBFavoriteUtil.getHistoryForComic(comic);
			if (favorite != null) {
				chapter = favorite.getLast_read_chapter();
				Comic c = favorite.getComic();
				// Linear search for the last-read chapter's position in the stored comic's chapter
				// list by id; e.g. ids [a, b, c] with last read b give chapter_index 1.
				for (int i = 0, size = c.getChapters().size(); i < size; i++) {
					if (chapter.getChapter_id().equals(
							c.getChapters().get(i).getChapter_id())) {
						chapter_index = i;
						break;
					}
				}
				// The history record holds the page index directly, while the favorite branch has
				// to search for it by image id.
				page = favorite.getImage_index();
			}
		} else {
			Favorite favorite = DBFavoriteUtil.getFavoriteForComic(comic);
			if (favorite != null) {
				chapter = favorite.getLast_read_chapter();
				Comic c = favorite.getComic();
				for (int i = 0, size = c.getChapters().size(); i < size; i++) {
					if (chapter.getChapter_id().equals(
							c.getChapters().get(i).getChapter_id())) {
						chapter_index = i;
						break;
					}
				}
				// Searches the last-read chapter's own image list for the stored image id to
				// recover the page; e.g. image ids [x, y, z] with stored y give page 1.
				for (int i = 0, size = chapter.getImage_list().size(); i < size; i++) {
					if (chapter.getImage_list().get(i).getImage_id()
							.equals(favorite.getImage_id())) {
						page = i;
						break;
					}
				}
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("comic", comic);
		bundle.putInt("page", page);
		bundle.putInt("chapter_index", chapter_index);
		// Passing true makes startReadActivity bypass the network check.
		bundle.putBoolean("isOffLine", isInOff);
		intent.putExtras(bundle);
		startReadActivity(context, intent);
	}

	public static void startReadForComic(Context context, Comic comic,
			Chapter chapter, int page, boolean isInOff) {

	}

	/**
	 * 提醒当前为移动网络
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private static void remindMobileNet(final Context context,
			final Intent intent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Below API 15 the default dialog theme is used; from 15 on, the Holo light theme.
		if (Build.VERSION.SDK_INT < 15) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("\u60a8\u76ee\u524d\u7684\u7f51\u7edc\u4e3a2G/3G\uff0c\u9700\u8981\u7ee7\u7eed\u8bbf\u95ee\u5417\uff1f");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("\u7ee7\u7eed",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sets both the in-memory flag and the persisted "allow_3g"
						// setting, then launches the pending intent.
						NciyuanUserInfo.allow_mobile_net = true;
						WorkInfo.put("allow_3g", true);
						context.startActivity(intent);
					}
				});
		// With a null listener, cancelling only dismisses the dialog and the intent is never
		// started.
		builder.setNegativeButton("\u53d6\u6d88", null);
		builder.setIcon(R.drawable.ic_launcher);
		builder.show();
	}

	/**
	 * 提醒无网络
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void remindNoneNet(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT < 15) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("\u8bbe\u7f6e\u7f51\u7edc",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int wichButton) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton("\u53d6\u6d88", null);
		builder.setIcon(R.drawable.ic_launcher);
		builder.show();
	}

	/**
	 * 跳转到漫画详情页面
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startComicDetailActivity(Context context, Intent intent) {
		// Same network gate as startReadActivity but with no offline fallback, so -1 always shows
		// the no-network dialog.
		switch (NetState.checkNetState(context)) {
		case -1: {
			remindNoneNet(context);
			break;
		}
		case 1: {
			if (NciyuanUserInfo.allow_mobile_net) {
				context.startActivity(intent);
			} else {
				remindMobileNet(context, intent);
			}
			break;
		}
		default: {
			context.startActivity(intent);
		}
			break;
		}
	}

	/**
	 * 根据网络状况跳转至意一个Activity
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startActivity(Context context, Intent intent) {
		// Applies the same network gate as startComicDetailActivity to any intent.
		switch (NetState.checkNetState(context)) {
		case -1: {
			remindNoneNet(context);
			break;
		}
		case 1: {
			if (NciyuanUserInfo.allow_mobile_net) {
				context.startActivity(intent);
			} else {
				remindMobileNet(context, intent);
			}
			break;
		}
		default: {
			context.startActivity(intent);
		}
			break;
		}
	}

}
