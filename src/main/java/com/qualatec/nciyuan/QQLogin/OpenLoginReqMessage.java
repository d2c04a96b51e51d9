/*
 * Carries the open-platform id, token, chosen nickname and platform code for an open-login
 * request, tagged with the Req_open_longin type, and turns them into a JSON object string in
 * getParams.
 */
package com.qualatec.nciyuan.QQLogin;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.MessagType;

import org.json.JSONObject;

public class OpenLoginReqMessage extends BaseRequestMessage {

	private String open_id;
	private String open_token;
	private String nick_name;
	private int platform;

	public OpenLoginReqMessage(int platform, String open_id, String open_token,
			String nick_name) {
		super();
		this.platform = platform;
		this.open_id = open_id;
		this.open_token = open_token;
		this.nick_name = nick_name;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getOpen_token() {
		return open_token;
	}

	public void setOpen_token(String open_token) {
		this.open_token = open_token;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getPlatform() {
		return platform;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_open_longin;
	}

	/**
	 * Keys match the field names; a null string field is left out, since JSONObject.put with a
	 * null value removes the key. If any put throws, the partly filled object is dropped and "{}"
	 * is returned.
	 */
	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("open_id", open_id);
			object.put("open_token", open_token);
			object.put("nick_name", nick_name);
			object.put("platform", platform);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.toString();
	}
}
