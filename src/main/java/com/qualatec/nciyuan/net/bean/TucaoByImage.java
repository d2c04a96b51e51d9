/*
 * Request for the tucao list of one page image, sent as Req_tucao_by_image with the image_id.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 根据页面真实地址获取该页面的吐槽列表.
 * 
 */
public class TucaoByImage extends BaseRequestMessage {
	/**
	 * Null until setImage_id is called.
	 */
	private String image_id;

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_tucao_by_image;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so an unset image_id yields "{}"
			// rather than a null entry.
			object.put("image_id", image_id);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.toString();
	}

}
