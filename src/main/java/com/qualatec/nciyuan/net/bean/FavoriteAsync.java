/*
 * Builds the request that syncs favorites, whose parameters carry only the user id captured at
 * construction.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class FavoriteAsync extends BaseRequestMessage{

	public final static String TAG = FavoriteAsync.class
			.getSimpleName();
	@Override
	public MessagType getType() {
		return MessagType.Req_favorite_sync;
	}

	@Override
	public String getParams() {
		JSONObject object =new JSONObject();
		
		try {
			// If that id is null, JSONObject drops the key and the parameters become "{}".
			object.put("user_id", getUser_id());
		} catch (Exception e) {
		}
		
		return object.toString();
	}

}
