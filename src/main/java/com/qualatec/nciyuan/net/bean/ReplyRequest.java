/*
 * Paged request for the replies to one comment, sent as Req_getReplys with the comment id, page
 * size and page number.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据评论id，获取评论的回复请求.
 * 
 */

public class ReplyRequest extends BaseRequestMessage {

	private int commentId;

	/**
	 * Page size, 20 unless changed; currentPage starts at 0 because it has no initialiser.
	 */
	private int showCount = 20;

	private int currentPage;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_getReplys;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("commentId", commentId);
			object.put("showCount", showCount);
			object.put("currentPage", currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
