/*
 * Parses one page of comics from a response. The page, count and total values come from top-level
 * keys, and each object in the "comics" array becomes a Comic.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某位作者所有book列表的返回结果
 * 
 * 
 */
public class ComicsForAuthorResult extends BaseResponseMessage {

	private int page=0;
	private int count=20;
	
	private int total=0;
	
	private ArrayList<Comic> comics=new ArrayList<Comic>();

	
	public int getPage(){
		return page;
	}
	public int getCount() {
		return count;
	}
	public int getTotal() {
		return total;
	}
	
	public ArrayList<Comic> getComics() {
		return comics;
	}
	@Override
	public void createFromJSON(JSONObject json) {
		// optInt yields 0 for missing keys, so an absent "count" replaces the default 20 with 0.
		page=json.optInt("page");
		total=json.optInt("total");
		count=json.optInt("count");
		JSONArray array=json.optJSONArray("comics");
		if(array!=null)
		{
			int size=array.length();
			// Entries that fail to parse are skipped silently; comics is appended to, so a second
			// call adds to the first call's entries.
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj=array.getJSONObject(i);
					
					Comic comic=new Comic();
					comic.createFromJSON(obj);
					comics.add(comic);
				} catch (Exception e) {
				}
			}
		}
	}

}
