/*
 * Parses search results. comic_num holds the count reported by the server, and each object in
 * "comic_list" becomes a Comic appended to books.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSearchResult extends BaseResponseMessage {

	public final static String TAG = DiscoverSearchResult.class
			.getSimpleName();

	private int comic_num;

	private ArrayList<Comic> books = new ArrayList<Comic>();

	public int getComic_num() {
		return comic_num;
	}

	public void setComic_num(int comic_num) {
		this.comic_num = comic_num;
	}

	public ArrayList<Comic> getBooks() {
		return books;
	}

	/**
	 * createFromJSON appends to whichever list is current, including one passed in here.
	 */
	public void setBooks(ArrayList<Comic> books) {
		this.books = books;
	}

	@Override
	public void createFromJSON(JSONObject object) {
		Logger.d(TAG, "object=" + object.toString());
		// comic_num is taken from the response, not from books.size(), so the two can differ when
		// entries are skipped.
		comic_num = object.optInt("comic_num");
		JSONArray array = object.optJSONArray("comic_list");
		if (array != null) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					Comic book = new Comic();
					book.createFromJSON(obj);
					books.add(book);
				} catch (JSONException e) {
					// Entries that are not JSON objects are logged and skipped.
					e.printStackTrace();
				}
			}
		}
	}
}
