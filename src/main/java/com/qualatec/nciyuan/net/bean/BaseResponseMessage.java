/*
 * Common envelope for server replies: id, type, result code, token, message, raw param,
 * authorization time and user id, with setters to fill each one. Subclasses override
 * createFromJSON to turn the reply JSON into typed results, and the base version does nothing.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 封装应答消息体
 * 
 * 
 */
public class BaseResponseMessage {

	private String id;//消息ID

	private String type;//消息类型

	/**
	 * Starts at "-1", so a reply whose code was never set does not read as success.
	 */
	private String res_code = "-1";//返回码，"0"为成功

	private String token;//登录令牌

	private String message;//提示信息

	private String param;//参数

	private long author_time;//授权时间

	protected String user_id;//用户id

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public long getAuthor_time() {
		return author_time;
	}

	public void setAuthor_time(long author_time) {
		this.author_time = author_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * 由应答的param解析出结果，子类实现
	 */
	public void createFromJSON(JSONObject json) {
	}
}
