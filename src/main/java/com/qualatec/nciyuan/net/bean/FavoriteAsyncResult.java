/*
 * Turns the "favorite_list" array of a sync response into Favorite objects. Each one is built from
 * a nested "comic" object, a nested "last_read_chapter" object and the entry's own timestamps.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteAsyncResult extends BaseResponseMessage {

	ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();

	public ArrayList<Favorite> getFavorite_list() {
		return favorite_list;
	}
	@Override
	public void createFromJSON(JSONObject json) {
		
		JSONArray array=json.optJSONArray("favorite_list");
		if(array!=null)
		{
			int size=array.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj=array.getJSONObject(i);
					Favorite favorite=new Favorite();
					
					// getJSONObject throws when "comic" or "last_read_chapter" is missing, and the
					// catch below then drops that whole entry.
					JSONObject comicObj=obj.getJSONObject("comic");
					
					Comic comic=new Comic();
					comic.createFromJSON(comicObj);
					
					JSONObject chapterObject=obj.getJSONObject("last_read_chapter");
					
					Chapter last_read_chapter= new Chapter();
					last_read_chapter.createFromJSON(chapterObject);
					
					favorite.setComic(comic);
					favorite.setLast_read_chapter(last_read_chapter);
					// has_update is reset to false on every synced entry.
					favorite.setHas_update(false);
					favorite.setImage_id(obj.optString("image_id"));
					// favorite_update_time goes into create_time and last_read_time into
					// modify_time; optLong turns missing values into 0.
					favorite.setCreate_time(obj.optLong("favorite_update_time"));
					favorite.setModify_time(obj.optLong("last_read_time"));
					// The favorite's id is the id of its comic.
					favorite.setId(comic.getComic_id());
					
					favorite_list.add(favorite);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	
}
