/*
 * Request of type Req_getComments for one page of comments on a target; getParams sends toId,
 * showCount and currentPage.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取漫画的评论列表请求.
 * 
 */
public class CommentsRequest extends BaseRequestMessage {

	private String toId;

	/**
	 * Defaults to 20 per page unless setShowCount overrides it; currentPage defaults to 0.
	 */
	private int showCount = 20;

	private int currentPage;

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_getComments;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("toId", toId);
			object.put("showCount", showCount);
			object.put("currentPage", currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
