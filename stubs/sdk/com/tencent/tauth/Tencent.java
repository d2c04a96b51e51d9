/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent (not obtainable): a plain stand-in of a sign-in
 * service for a local identity. Its openid is made once per app id and kept in the app's preferences; a login
 * completes on the main thread with that openid, a fresh access token and the token's lifetime (90 days), and
 * the session stays valid until logout or expiry.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

	private final String mAppId;
	private final Context mContext;
	private QQToken mToken;
	private long mExpiresAt;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return mToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = localOpenId();
		final String accessToken = newId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mToken = new QQToken(openId);
				mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
				JSONObject response = new JSONObject();
				try {
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken = null;
		mExpiresAt = 0;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	private String localOpenId() {
		SharedPreferences prefs = mContext.getSharedPreferences("tencent_" + mAppId, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = newId();
			prefs.edit().putString("openid", openId).commit();
		}
		return openId;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
