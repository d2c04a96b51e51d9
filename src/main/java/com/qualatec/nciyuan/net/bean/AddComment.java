/*
 * Request to post a comment, sent as type Req_addComment; getParams serializes toId and content
 * into a JSON string.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加评论的请求.
 * 
 */
public class AddComment extends BaseRequestMessage {

	private String toId;

	private String content;

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_addComment;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		// A null field is dropped, because JSONObject.put with a null value removes the key.
		try {
			object.put("toId", toId);
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
