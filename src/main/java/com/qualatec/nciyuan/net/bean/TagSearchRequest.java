/*
 * Tag-list request sent as Req_discover_tag with a single update_time parameter.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 标签搜索请求.
 * 
 *
 */
public class TagSearchRequest extends BaseRequestMessage {
	public static final String TAG = TagSearchRequest.class.getSimpleName();

	/**
	 * There is no setter, so every request sends this fixed default value.
	 */
	private String update_time = "2000-01-01 00:00:00";

	public TagSearchRequest() {
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_discover_tag;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("update_time", update_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
