package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 按标签搜索漫画的请求.
 * 
 */
public class DiscoverSearchRequest extends BaseRequestMessage {
	public static final String TAG = DiscoverSearchRequest.class.getSimpleName();
	private String tag_id = "";
	private int page = 1;
	private String key = "";
	private String channel = "";

	@Override
	public MessagType getType() {
		return MessagType.Req_discover_search;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("tag_id", tag_id);
			object.put("page", page);
			object.put("key", key);
			object.put("channel", channel);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.toString();
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
