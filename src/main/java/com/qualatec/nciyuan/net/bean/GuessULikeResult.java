/*
 * Response for a guess-you-like request. createFromJSON reads the "gameRand" object into a GameApp
 * and appends one Comic to books for each "comic_list" entry. banner, itemId and isGroup are
 * filled only through their setters, never by parsing.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.GameApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你是否喜欢的返回结果.
 *
 */
public class GuessULikeResult extends BaseResponseMessage {
	private String banner;
	private GameApp app;
	private int itemId;
	private int isGroup;

	/**
	 * Appended to on every createFromJSON call and never cleared, so parsing twice into one
	 * instance duplicates its entries.
	 */
	private List<Comic> books = new ArrayList<Comic>();

	public GameApp getGameApp() {
		return app;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public List<Comic> getBooks() {
		return books;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		try {
			JSONObject gameRand = json.optJSONObject("gameRand");
			GameApp app = new GameApp();
			app.createFromJSON(gameRand);
			this.app = app;
			
			JSONArray array = json.optJSONArray("comic_list");
			if (array != null) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					Comic book = new Comic();
					// A JSONException here leaves the loop through the outer catch, so comics
					// added before the bad entry stay in books and later ones are dropped.
					book.createFromJSON(array.getJSONObject(i));
					books.add(book);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
