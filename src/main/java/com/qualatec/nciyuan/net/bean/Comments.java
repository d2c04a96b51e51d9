/*
 * Serializable value for one comment or reply: id, text, creation time, face, author name and
 * reply count. Fields have plain getters and setters with no checks. serialVersionUID is fixed at
 * 1, so Java does not compute a new one when fields change.
 */
package com.qualatec.nciyuan.net.bean;

import java.io.Serializable;

/**
 * 一条评论或回复.
 * 
 */
public class Comments implements Serializable {

	private static final long serialVersionUID = 1L;

	private int commentId;

	private String contents;

	private String createTime;

	private String face;

	private String userName;

	/**
	 * Defaults to 0 when never set.
	 */
	private int totalReply;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getTotalReply() {
		return totalReply;
	}

	public void setTotalReply(int totalReply) {
		this.totalReply = totalReply;
	}

}
