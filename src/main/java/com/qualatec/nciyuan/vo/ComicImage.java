/*
 * One page image of a comic, read from a JSON object by createFromJSON and written back by toJSON
 * with the same keys.
 */
package com.qualatec.nciyuan.vo;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import org.json.JSONObject;

public class ComicImage implements JSONCreator {

	private static final long serialVersionUID = -6764909931190331843L;
	private String image_id;
	private String image_url;
	private int total_tucao;
	private String real_image_url;
	private String capture_url;
	/**
	 * Neither createFromJSON nor toJSON touches this field; only the setter fills it, so it stays
	 * null otherwise.
	 */
	private String chapter_id;

	public String getCapture_url() {
		return capture_url;
	}

	public void setCapture_url(String capture_url) {
		this.capture_url = capture_url;
	}

	public String getReal_image_url() {
		return real_image_url;
	}

	public void setReal_image_url(String real_image_url) {
		this.real_image_url = real_image_url;
	}
	
	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getTotal_tucao() {
		return total_tucao;
	}

	public void setTotal_tucao(int total_tucao) {
		this.total_tucao = total_tucao;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		image_id = json.optString("image_id");
		image_url = json.optString("image_url");
		total_tucao = json.optInt("total_tucao");
		real_image_url=json.optString("real_image_url");
		capture_url=json.optString("capture_url");
	}

	/**
	 * Uses the same keys as createFromJSON, so its output can be fed back in. put leaves a null
	 * string field out of the object, and reading it back then gives "" through optString;
	 * exceptions from put are ignored, so a partial object may be returned.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("image_id", image_id);
			obj.put("image_url", image_url);
			obj.put("total_tucao", total_tucao);
			obj.put("real_image_url", real_image_url);
			obj.put("capture_url", capture_url);
		} catch (Exception ex) {
		}
		return obj;
	}
}
