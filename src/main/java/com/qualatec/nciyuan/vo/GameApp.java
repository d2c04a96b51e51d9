/*
 * Holds one downloadable game's details, filled only by createFromJSON; until then the strings are
 * empty, id and size are 0 and images is an empty array.
 */
package com.qualatec.nciyuan.vo;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.JSONCreator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可下载的游戏
 *
 */
public class GameApp implements JSONCreator {
	public static final String TAG=GameApp.class.getSimpleName();

	private static final long serialVersionUID = -2043598815738457214L;

	private int id;
	private String name = "";
	private String des = "";
	private String icon = "";
	private String banner = "";
	private long size;
	private String app_package = "";
	private String downLoadUrl = "";
	private String[] images = new String[0];

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDes() {
		return des;
	}
	public String getIcon() {
		return icon;
	}
	public String getBanner() {
		return banner;
	}
	public long getSize() {
		return size;
	}
	public String getApp_package() {
		return app_package;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public String[] getImages() {
		return images;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		// Logs before the null check, so a null payload is logged as well, and a null then leaves
		// every field unchanged.
		Logger.d(TAG, "json="+json);
		if(json==null)
		{
			return;
		}
		id=json.optInt("id");
		name=json.optString("name");
		des=json.optString("des");
		icon=json.optString("icon");
		banner=json.optString("banner");
		size=json.optLong("size");
		app_package=json.optString("app_package");
		downLoadUrl=json.optString("downLoadUrl");
		// images is replaced only when the key holds an array; otherwise the previous value stays.
		// Non-string entries are converted by optString, e.g. ["a", 3] gives {"a", "3"}.
		JSONArray mArray=json.optJSONArray("images");
		if(mArray!=null)
		{
			int length=mArray.length();
			images=new String[length];
			for(int i=0;i<length;i++)
			{
				images[i]=mArray.optString(i);
			}
		}
	}
}
