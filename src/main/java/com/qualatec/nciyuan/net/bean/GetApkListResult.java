/*
 * Parses the "apps" array of a list response into AppInfo objects.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetApkListResult extends BaseResponseMessage {
	public static final String TAG=GetApkListResult.class.getSimpleName();

	private ArrayList<AppInfo> appinfos;
	
	public GetApkListResult() {
		appinfos=new ArrayList<AppInfo>();
	}
	
	public ArrayList<AppInfo> getAppinfos() {
		return appinfos;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		
		Logger.d(TAG, json.toString());
		// If "apps" is absent, array is null, length() throws and the catch below leaves the list
		// empty.
		JSONArray array=json.optJSONArray("apps");
		
		try {
			int size=array.length();
			// One bad entry ends the loop, keeping only the apps parsed before it.
			for (int i = 0; i < size; i++) {
				JSONObject o=array.getJSONObject(i);
				AppInfo app=new AppInfo();
				app.createFromJSON(o);
				appinfos.add(app);
			}
		} catch (Exception e) {
		}
	}

}
