/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo (not obtainable): the profile of the stand-in
 * Tencent's local identity, answered on the main thread: a nickname made from its openid and no picture (an
 * empty figureurl_qq_2).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = mToken.getOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("nickname", "QQ" + openId.substring(0, 8));
					response.put("figureurl_qq_2", "");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}
}
