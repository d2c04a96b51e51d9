/*
 * Parses a reply-list response: createFromJSON reads message and code, then decodes the nested
 * "result" string into totalcount and one Comments per "replys" element, taking author fields from
 * "cuser" and id, text and time from "comment".
 */
package com.qualatec.nciyuan.net.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取到评论的回复结果.
 * 
 */

public class ReplyResult extends BaseResponseMessage {

	private List<Comments> commentsList;

	private String message;

	private int code;
	
	/**
	 * Read separately from the replys array, so it need not equal the commentsList size.
	 */
	private int totalcount;

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public List<Comments> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<Comments> commentsList) {
		this.commentsList = commentsList;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		try {
			message = json.getString("message");
			code = json.getInt("code");
			String result = json.getString("result");
			// The list is replaced before parsing the result, so after a JSONException it holds
			// only the replies added before the failing element.
			commentsList = new ArrayList<Comments>();
			JSONObject json_result = new JSONObject(result);
			totalcount = json_result.getInt("totalcount");
			JSONArray array_replys = new JSONArray(json_result.get("replys")
					.toString());
			for (int i = 0; i < array_replys.length(); i++) {
				Comments comment = new Comments();
				JSONObject object = new JSONObject(array_replys.get(i)
						.toString());
				JSONObject json_cuser = new JSONObject(object.get("cuser")
						.toString());
				JSONObject json_comment = new JSONObject(object.get("comment")
						.toString());
				
				// createTime is an object with separate year, month and date fields.
				JSONObject json_time = new JSONObject(json_comment.get("createTime").toString());
				comment.setFace(json_cuser.getString("face"));
				comment.setUserName(json_cuser.getString("user_name"));
				comment.setCommentId(json_comment.getInt("commentId"));
				comment.setTotalReply(json_comment.getInt("totalReply"));
				comment.setContents(json_comment.getString("content"));
				// Year gets 1900 added and month gets 1 added, so month 0 prints as 1; no part is
				// zero-padded.
				comment.setCreateTime(getYear(json_time.getInt("year")) + "-" + (json_time.getInt("month") + 1) + "-" + json_time.getInt("date"));
				commentsList.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户头像.
	 */
	private String getuserIcon(String url) {
		// Null or empty gives empty; a BAIDU_ prefix becomes the image host, an http: URL is
		// returned unchanged, and anything else gives empty.
		if (url == null || url.equals("")) {
			url = "";
			return url;
		}
		String newurl = "";
		if (url.startsWith("BAIDU_")) {
			newurl = url.replace("BAIDU_", "http://images.host.example/media");
		} else if (url.startsWith("http:")) {
			return url;
		}
		return newurl;
	}

	/**
	 * 评论时间.
	 */
	private String getYear(int year) {
		return String.valueOf(year + 1900);
	}
}
