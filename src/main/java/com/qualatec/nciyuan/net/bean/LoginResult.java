/*
 * Login response holding the nickname, user id and two avatar URLs parsed from the server JSON.
 * user_id is a field inherited from BaseResponseMessage, whose accessors are overridden here.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class LoginResult extends BaseResponseMessage {
	private String nick_name;

	private String userFace100;
	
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


	private String userFace70;
	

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

	@Override
	public void createFromJSON(JSONObject json) {
		// optString gives an empty string for a missing key, so nick_name and user_id become ""
		// rather than null when absent.
		nick_name = json.optString("nick_name");
		user_id = json.optString("user_id");

		// The avatar fields change only when the JSON value is non-empty; otherwise any value
		// already set, for example through setUserFace100, is kept.
		if(json.optString("userFace100") != null && !json.optString("userFace100").equals(""))
			userFace100 = json.optString("userFace100");
		if(json.optString("userFace70") != null && !json.optString("userFace70").equals("")) 
			userFace70 = json.optString("userFace70");
		
	
	}
}
