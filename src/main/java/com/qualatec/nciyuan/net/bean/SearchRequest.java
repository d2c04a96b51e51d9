/*
 * Search request sent as Req_discover_search, carrying a keyword, a page number and a tag id.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 搜索请求.
 * 
 */
public class SearchRequest extends BaseRequestMessage {
	public static final String TAG = SearchRequest.class.getSimpleName();
	/**
	 * Defaults of "", 0 and "" mean an untouched request still sends all three keys.
	 */
	private String key = "";
	private int page = 0;
	private String tag_id = "";

	@Override
	public MessagType getType() {
		return MessagType.Req_discover_search;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("key", key);
			object.put("page", page);
			object.put("tag_id", tag_id);
		} catch (Exception e) {
			// On any failure the partly built object is replaced, so the parameters become "{}"
			// instead of a partial set of keys.
			object = new JSONObject();
		}
		return object.toString();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @return the tag_id
	 */
	public String getTagId() {
		return tag_id;
	}

	/**
	 * @param id
	 *            the tag_id to set
	 */
	public void setTagId(String id) {
		this.tag_id = id;
	}

}
