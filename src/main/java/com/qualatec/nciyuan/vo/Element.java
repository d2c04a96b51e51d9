/*
 * Pairs a recommendation slot index with the Comic parsed from the nested "comic" object; a
 * missing index reads as 0.
 */
package com.qualatec.nciyuan.vo;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import org.json.JSONObject;

/**
 * 精心推荐页面的一个位置及其漫画
 *
 */
public class Element implements JSONCreator {

	private static final long serialVersionUID = -6372402316622411862L;

	private int index;//位置，1为大图
	private Comic comic;

	public int getIndex() {
		return index;
	}
	public Comic getComic() {
		return comic;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		index=json.optInt("index");
		comic=new Comic();
		// A fresh Comic is made on every parse.
		comic.createFromJSON(json.optJSONObject("comic"));
	}
}
