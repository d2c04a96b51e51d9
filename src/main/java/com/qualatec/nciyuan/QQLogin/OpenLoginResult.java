/*
 * Reads the open-login reply: res_code and message always go to the base class, while the token,
 * nickname, user id and avatar URLs are read only when res_code is 0.
 */
package com.qualatec.nciyuan.QQLogin;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;

import org.json.JSONObject;

public class OpenLoginResult extends BaseResponseMessage {

	public static final String TAG = OpenLoginResult.class.getSimpleName();

	private String access_token;
	private String nick_name;

	private String userFace100;
	private String userFace70;

	@Override
	public void createFromJSON(JSONObject json) {
		// optInt yields 0 for a missing or non-numeric res_code, so such a reply is treated as
		// code 0 and its fields are read.
		Logger.d(TAG, "res_code=" + json.optInt("res_code"));
		int resCode = json.optInt("res_code");
		String resMessage = json.optString("message");
		super.setRes_code(resCode + "");
		super.setMessage(resMessage);
		if (resCode == 0) {
			// Missing values become empty strings, the avatar URLs included since optString
			// defaults to "". On a non-zero code none of these are assigned, so a fresh object
			// keeps them null.
			access_token = json.optString("access_token", "");
			nick_name = json.optString("nick_name", "");
			user_id = json.optString("user_id", "");
			userFace100 = json.optString("userFace100");
			userFace70 = json.optString("userFace70");
		}
	}

	public String getUserFace100() {
		return userFace100;
	}

	public void setUserFace100(String userFace100) {
		this.userFace100 = userFace100;
	}

	public String getUserFace70() {
		return userFace70;
	}

	public void setUserFace70(String userFace70) {
		this.userFace70 = userFace70;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	@Override
	public String getUser_id() {
		return user_id;
	}

	@Override
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

}
