/*
 * Builds a request that fetches one comic. setBookId and getBookId read and write comic_id, which
 * is sent under "comic_id" and defaults to "".
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 获取图书
 * 
 * 
 */
public class GetComicRequest extends BaseRequestMessage {

	public final static String TAG = GetComicRequest.class.getSimpleName();

	private String comic_id = "";

	public GetComicRequest() {

	}

	@Override
	public MessagType getType() {
		return MessagType.Req_getcomic_comic;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("comic_id", comic_id);
		} catch (Exception e) {
		}
		return object.toString();
	}

	public String getBookId() {
		return comic_id;
	}

	public void setBookId(String bookId) {
		this.comic_id = bookId;
	}

}
