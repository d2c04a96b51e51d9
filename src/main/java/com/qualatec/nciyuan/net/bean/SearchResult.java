/*
 * Search response: reads the total count "comic_num" and turns each "comic_list" entry into a
 * Comic appended to books.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果返回.
 * 
 */
public class SearchResult extends BaseResponseMessage {
	public static final String TAG = SearchResult.class.getSimpleName();
	private int comic_num;
	private List<Comic> books = new ArrayList<Comic>();

	public int getComic_num() {
		return comic_num;
	}

	public void setComic_num(int comic_num) {
		this.comic_num = comic_num;
	}

	public List<Comic> getBooks() {
		return books;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		// Logs the entire response at debug level before parsing.
		Logger.d(TAG, "json=" + json);
		// optInt yields 0 when the key is missing or not numeric, so comic_num can be 0 even when
		// books is non-empty.
		comic_num = json.optInt("comic_num");
		JSONArray array = json.optJSONArray("comic_list");
		if (array != null) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				Comic book = new Comic();
				// A failure on one entry skips only that comic; the loop continues.
				try {
					book.createFromJSON(array.getJSONObject(i));
					books.add(book);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
