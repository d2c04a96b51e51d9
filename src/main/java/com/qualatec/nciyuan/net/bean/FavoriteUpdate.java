/*
 * Turns a Favorite into the JSON parameters of a favorite-update request, adding the user id read
 * from WorkInfo and an add, delete or update operation tag.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.vo.Favorite;

import org.json.JSONObject;

/**
 * 
 * 收藏更新
 *
 */
public class FavoriteUpdate extends BaseRequestMessage{

	public final static String TAG=FavoriteUpdate.class.getSimpleName();
	
	/**
	 * Starts as an empty Favorite, so getParams has an object to read even before setFavorite is
	 * called.
	 */
	private Favorite favorite=new Favorite();
	
	@Override
	public MessagType getType() {
		return MessagType.Req_favorite_update;
	}

	@Override
	public String getParams() {
		
		JSONObject object=new JSONObject();
		try {
			object.put("user_id", WorkInfo.getString("user_id"));
			// Any state other than STATE_ADD or STATE_DELETE is sent as update.
			object.put("oprate_type", favorite.getState()==Favorite.STATE_ADD?"add":(favorite.getState()==Favorite.STATE_DELETE?"delete":"update"));
			object.put("comic_id", favorite.getComic().getComic_id());
			object.put("chapter_id", favorite.getLast_read_chapter().getChapter_id());
			object.put("image_id", favorite.getImage_id());
			object.put("favorite_update_time", favorite.getUpdate_time());
		} catch (Exception e) {
			// Catching Exception also covers a null comic or chapter; filling stops there and the
			// fields put so far are still returned.
			e.printStackTrace();
		}
		return object.toString();
	}

	public void setFavorite(Favorite favorite) {
		this.favorite=favorite;
	}
	
	
	

}
