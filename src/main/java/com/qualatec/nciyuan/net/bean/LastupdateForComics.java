/*
 * Request asking for chapter-update information on several comics at once. Callers add ids with
 * addComicId, then getParams serialises them under the message type Req_lastupdate_for_comics.
 */
package com.qualatec.nciyuan.net.bean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据多个漫画Id，查看其对应的章节更新情况
 * 
 */
public class LastupdateForComics extends BaseRequestMessage {

	/**
	 * Order and duplicates are kept as added, and the list is never cleared.
	 */
	private ArrayList<Integer> comic_ids = new ArrayList<Integer>();

	
	public void addComicId(int id) {
		comic_ids.add(id);
	}
	
	@Override
	public MessagType getType() {
		
		return MessagType.Req_lastupdate_for_comics;
	}

	@Override
	public String getParams() {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		
		try {
			for (Iterator<Integer> iterator = comic_ids.iterator(); iterator.hasNext();) {
				int id = iterator.next();
				JSONObject json = new JSONObject();
				json.put("comic_id", id);
				array.put(json);
			}
			obj.put("comics", array);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
