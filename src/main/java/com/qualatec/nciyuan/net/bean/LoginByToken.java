/*
 * Token-login request that sends the current user's access token under the message type
 * Req_loginbytoken.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.NciyuanUserInfo;

import org.json.JSONObject;

public class LoginByToken extends BaseRequestMessage {
	public static final String TAG = LoginByToken.class.getSimpleName();
	private String access_token;

	public LoginByToken() {
		// The token is captured once, at construction, so a request built before the token changes
		// still sends the old value.
		access_token = NciyuanUserInfo.getUser().getAccessToken();
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_loginbytoken;
	}

	@Override
	public String getParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", access_token);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
