/*
 * Request of type Req_subject_getlist for a page of special topics. showCount and currentPage are
 * strings here, so they are sent as JSON strings rather than numbers, and are left out when unset.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表请求.
 * 
 */
public class SpecialTopicRequest extends BaseRequestMessage {

	private String showCount;

	private String currentPage;

	public void setShowCount(String showCount) {
		this.showCount = showCount;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_subject_getlist;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("showCount", showCount);
			object.put("currentPage", currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
