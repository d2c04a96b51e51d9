/*
 * Parses an app-detail response by handing the whole top-level object to AppInfo. appInfo is
 * created before parsing, so after createFromJSON, getAppInfo returns an object even if parsing
 * throws.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.AppInfo;

import org.json.JSONObject;

/**
 * 
 * 获取APK详情返回结果
 *
 */
public class GetApkDetailResult extends BaseResponseMessage {
	public static final String TAG=GetApkDetailResult.class.getSimpleName();
	
	private AppInfo appInfo;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		Logger.d(TAG, "json="+json);
		appInfo=new AppInfo();
		try {
			appInfo.createFromJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
