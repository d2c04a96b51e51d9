/*
 * Request of type Req_comics_for_author for a page of comics by one author; getParams emits
 * author_id, page and count as JSON.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 获取作者的其他漫画.
 * 
 */
public class ComicsForAuthor extends BaseRequestMessage {
	public static final String TAG = ComicsForAuthor.class.getSimpleName();

	private String author_id;

	private int page;

	private int count;

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_comics_for_author;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("author_id", author_id);
			object.put("page", page);
			object.put("count", count);
		} catch (Exception e) {
		}
		return object.toString();
	}

}
