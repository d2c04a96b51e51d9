/*
 * Reply request of type Req_addReply; getParams writes commentId, toId, content and currentPage
 * into JSON.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论的请求.
 * 
 */
public class AddReply extends BaseRequestMessage {

	private int commentId;

	private String toId;

	private String content;

	private int currentPage;

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_addReply;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			// Unset int fields are sent as 0, while unset strings are left out, since put with
			// null removes the key.
			object.put("commentId", commentId);
			object.put("toId", toId);
			object.put("content", content);
			object.put("currentPage", currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
