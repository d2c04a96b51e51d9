/*
 * Copies five header fields (id, type, res_code, token, param) from a JSON reply into the given
 * message, storing the string "none" for any absent key, then returns that same message.
 */
package com.qualatec.nciyuan.net.iml;

import com.qualatec.nciyuan.net.bean.BaseResponseMessage;

import org.json.JSONObject;

public class JSonUtil {
	public static final String TAG = JSonUtil.class.getSimpleName();
	
	/**
	 * 解析json对象
	 */
	public static BaseResponseMessage anaylsisJsonTResponse(JSONObject object,
			BaseResponseMessage message) {
		message.setId(object.optString("id", "none"));
		message.setType(object.optString("type","none"));
		message.setRes_code(object.optString("res_code","none"));
		message.setToken(object.optString("token","none"));
		message.setParam(object.optString("param","none"));
		return message;
	}
}
