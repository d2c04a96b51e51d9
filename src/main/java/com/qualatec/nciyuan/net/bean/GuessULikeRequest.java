/*
 * Builds the guess-you-like request, whose JSON parameters hold only comic_id.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 猜你喜欢接口
 *
 */
public class GuessULikeRequest extends BaseRequestMessage {
	public static final String TAG = GuessULikeRequest.class.getSimpleName();

	@Override
	public MessagType getType() {
		return MessagType.Req_guess_ulike;
	}

	@Override
	public String getParams() {
		JSONObject object=new JSONObject();
		try {
			object.put("comic_id", comic_id);
		} catch (Exception e) {
			object=new JSONObject();
		}
		return object.toString();
	}

	private String comic_id="";

	public GuessULikeRequest() {
		// Math.random is below 1, so the default comic_id is a whole number from 0 to 999,
		// replaced by setComicId when given.
		int i = (int)(Math.random()*1000);
		comic_id=new StringBuilder(String.valueOf(i)).toString();
	}
	public String getComicId() {
		return comic_id;
	}

	public void setComicId(String comicId) {
		this.comic_id = comicId;
	}
}
