/*
 * Parses the reply to adding a comment or reply: its message, and a code that is 0 when absent.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 添加评论、回复的返回结果.
 * 
 */
public class AddCommentResult extends BaseResponseMessage {

	private int code;

	public int getCode() {
		return code;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		setMessage(json.optString("message"));
		code = json.optInt("code");
	}

}
