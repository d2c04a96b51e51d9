/*
 * Builds a request that fetches one chapter by chapter_id. Until setChapter_id is called the id is
 * null, JSONObject then drops the key, and the parameters become "{}".
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class GetChapterComic extends BaseRequestMessage{

	
	public static final String TAG=GetChapterComic.class.getSimpleName();
	
	private String chapter_id;
	
	public String getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_getchapter_comic;
	}

	@Override
	public String getParams() {
		JSONObject object=new JSONObject();
		try {
			object.put("chapter_id", chapter_id);
		} catch (Exception e) {
		}
		return object.toString();
	}

}
