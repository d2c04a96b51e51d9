/*
 * Request of type Req_tucao_add that places a comment on a point of a comic image. getParams
 * gathers the comic, chapter and image ids, the nick name, the text and the x/y position, plus
 * user_id taken from the base request's getUser_id rather than from a field of this class.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 在漫画图片上添加吐槽.
 * 
 */
public class TucaoAdd extends BaseRequestMessage {
	private String comic_id;
	private String chapter_id;
	private String image_id;
	private String nick_name;
	private String tucao_content;
	/**
	 * Coordinates are stored and sent as strings.
	 */
	private String x;
	private String y;

	public void setComic_id(String comic_id) {
		this.comic_id = comic_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getTucao_content() {
		return tucao_content;
	}

	public void setTucao_content(String tucao_content) {
		this.tucao_content = tucao_content;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_tucao_add;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("comic_id", comic_id);
			object.put("chapter_id", chapter_id);
			object.put("image_id", image_id);
			object.put("user_id", getUser_id());
			object.put("nick_name", nick_name);
			object.put("tucao_content", tucao_content);
			object.put("x", x);
			object.put("y", y);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.toString();
	}

}
