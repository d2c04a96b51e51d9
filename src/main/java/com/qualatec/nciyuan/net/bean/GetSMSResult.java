/*
 * Reads the "code" string from a response, and optString returns "" when the key is absent.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class GetSMSResult extends BaseResponseMessage{
	
	private String code;

	public String getCode() {
		return code;
	}
	
	@Override
	public void createFromJSON(JSONObject json) {
		code=json.optString("code");
	
	}
	

}
