/*
 * Persists a TencentQQToken's three string fields in a private SharedPreferences file and wipes
 * that file on logout. Both methods open the same named preferences, so clear removes exactly what
 * writeAccessToken stored.
 */
package com.qualatec.nciyuan.QQLogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在SharedPreferences中保存QQ登录令牌
 * 
 */
public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "com_tencent_qq_token";

	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * Each call overwrites all three keys together, and commit writes synchronously before
	 * returning.
	 */
	public static void writeAccessToken(Context context, TencentQQToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_OPENID, token.getOpenid());
		editor.putString(KEY_ACCESS_TOKEN, token.getAccess_token());
		editor.putString(KEY_EXPIRES_IN, token.getExpires_in());
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
