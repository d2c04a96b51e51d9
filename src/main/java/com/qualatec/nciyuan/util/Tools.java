/*
 * Assorted static helpers: a manifest meta-data lookup, the external storage path, an
 * installed-package check, image loading through WorkInfo, and QQ logout that also clears the
 * stored token.
 */
package com.qualatec.nciyuan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.widget.ImageView;

import com.qualatec.nciyuan.QQLogin.QQTokenKeeper;
import com.qualatec.nciyuan.WorkInfo;
import com.tencent.tauth.Tencent;

/**
 * 工具方法
 * 
 */
public class Tools {

	/**
	 * 读取AndroidManifest.xml中application的meta-data值
	 */
	public static String getMetaData(Context context, String key) {
		// Returns "" when the key is absent or the package lookup fails; non-string values are
		// converted with toString.
		String value = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				value = info.metaData.get(key).toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details, since only whether the lookup throws
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 加载网络图片到ImageView
	 */
	public static void setImageViewBitmap(ImageView imageView, String url) {
		WorkInfo.imageLoader.displayImage(url, imageView);
	}

	/**
	 * 注销QQ登录，并清除保存的QQ令牌
	 */
	public static void tencentLogout(Tencent tencent, Context context) {
		tencent.logout(context);
		// Both steps run on the calling thread, and the preference clear commits synchronously.
		QQTokenKeeper.clear(context);
	}
}
