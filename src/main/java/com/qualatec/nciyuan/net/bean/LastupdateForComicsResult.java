/*
 * Parses the response to the last-update request, turning each element of the "comics" array into
 * a Comic.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastupdateForComicsResult extends BaseResponseMessage {

	private ArrayList<Comic> comics = new ArrayList<Comic>();
	
	
	public ArrayList<Comic> getComics() {
		return comics;
	}


	@Override
	public void createFromJSON(JSONObject json) {
		JSONArray array = json.optJSONArray("comics");
		if (array != null) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// Each element has its own try, so a malformed entry is skipped and the loop
				// carries on with the next one.
				try {
					JSONObject obj = array.getJSONObject(i);
					Comic comic = new Comic();
					comic.createFromJSON(obj);
					comics.add(comic);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
