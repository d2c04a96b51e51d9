/*
 * Parses a comment-list response into Comments objects, along with the total count and the
 * message. createFromJSON expects the result field to contain a commentList array. Each entry
 * pairs a cuser object (face, user_name) with a comment object (commentId, totalReply, content,
 * createTime). Face values that start with BAIDU_ are expanded into a full icon address, and the
 * creation time is rebuilt as year-month-date.
 */
package com.qualatec.nciyuan.net.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResult  extends BaseResponseMessage{
	
	private List<Comments> commentsList;
	
	private int totalNum;
	
	private String message;
	
	
	
	public int getTotalNum() {
		return totalNum;
	}


	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}


	public List<Comments> getCommentsList() {
		return commentsList;
	}


	public void setCommentsList(List<Comments> commentsList) {
		this.commentsList = commentsList;
	}


	@Override
	public String getMessage() {
		return message;
	}


	@Override
	public void setMessage(String message) {
		this.message = message;
	}


	@Override
	public void createFromJSON(JSONObject json) {
		try {
			// The list is replaced before parsing starts, so after a JSONException it holds only
			// the comments added before the failure.
			commentsList = new ArrayList<Comments>();
			totalNum = json.getInt("total");
			message = json.getString("message");
			JSONObject jso = new JSONObject(json.getString("result"));
			JSONArray jsa = new JSONArray(jso.getString("commentList"));
			for(int i = 0;i < jsa.length();i++){
				Comments comment = new Comments();
				JSONObject temp = new JSONObject(jsa.get(i).toString());
				JSONObject json_cuser = new JSONObject(temp.get("cuser").toString());
				JSONObject json_comment = new JSONObject(temp.get("comment").toString());
				JSONObject json_time = new JSONObject(json_comment.get("createTime").toString());
				comment.setFace(getuserIcon(json_cuser.getString("face")));
				comment.setUserName(json_cuser.getString("user_name"));
				comment.setCommentId(json_comment.getInt("commentId"));
				comment.setTotalReply(json_comment.getInt("totalReply"));
				comment.setContents(json_comment.getString("content"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd hh:mm");
				sdf.format(new Date(json_time.getInt("time")));
				// The createTime month is zero-based and the year counts from 1900. So month 0 is
				// written as 1, getYear adds 1900 to the year, and month and date are not
				// zero-padded.
				comment.setCreateTime(new StringBuilder(getYear(json_time.getInt("year"))).append("-").append(json_time.getInt("month")+1).append("-").append(json_time.getInt("date")).toString());
				commentsList.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
	//以"BAIDU_"开头的头像地址替换为完整的图片地址
	private String getuserIcon(String url){
		// A null or empty face gives an empty string rather than a null.
		if(url==null || url.equals("")){
			return "";
		}
		String newurl = url;
		if (!url.startsWith("BAIDU_")) { 
		} else { 
			newurl =url.replace("BAIDU_", "http://cdn.example/icons/");
		} 
		return newurl; 
	}
	
	private String getYear(int year){
		return String.valueOf(year + 1900);
	}

}
