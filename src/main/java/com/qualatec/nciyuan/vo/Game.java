/*
 * Plain holder for one game-list entry, filled only by createFromJSON.
 */
package com.qualatec.nciyuan.vo;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import org.json.JSONObject;

/**
 * 游戏推荐列表中的一项（单个游戏或游戏合集）
 *
 */
public class Game implements JSONCreator {

	private static final long serialVersionUID = 3326810579514125786L;

	private String cover;
	private String name;
	private int isGroup;//1 合集，0 单个游戏
	private int itemId;

	public String getCover() {
		return cover;
	}
	public String getName() {
		return name;
	}
	public int getIsGroup() {
		return isGroup;
	}
	public int getItemId() {
		return itemId;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		// Missing keys become "" for strings and 0 for numbers, so an entry without isGroup reads
		// as a single game.
		cover=json.optString("cover");
		name=json.optString("name");
		isGroup=json.optInt("isGroup");
		itemId=json.optInt("itemId");
	}
}
