/*
 * Builds a request for one app's details, sending the id given to setApk_id under "app_id"; it
 * defaults to "".
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 
 * 获取APK详情
 *
 */
public class GetApkDetail extends BaseRequestMessage{
	
	public static final String TAG=GetApkDetail.class.getSimpleName();
	
	private String app_id="";

	public void setApk_id(String apk_id) {
		this.app_id = apk_id;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_apk_detail;
	}

	@Override
	public String getParams() {
	
		JSONObject object=new JSONObject();
		try {
			object.put("app_id", app_id);
		} catch (Exception e) {
		}
		return object.toString();
	}

}
