/*
 * Tag search request whose constructor starts at page 1 and which adds a channel field to the
 * parent's JSON params.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 按标签搜索漫画的请求: 搜索请求, 页码从1起, 带渠道.
 * 
 */
public class DiscoverSearchRequest extends SearchRequest {
	public static final String TAG = DiscoverSearchRequest.class.getSimpleName();
	private String channel = "";

	public DiscoverSearchRequest() {
		setPage(1);
	}

	@Override
	public String getParams() {
		JSONObject object;
		try {
			// Re-parses the parent's JSON string and appends channel, which defaults to empty. If
			// that fails, an empty object "{}" is sent.
			object = new JSONObject(super.getParams());
			object.put("channel", channel);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.toString();
	}

	public void setTag_id(String tag_id) {
		setTagId(tag_id);
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
