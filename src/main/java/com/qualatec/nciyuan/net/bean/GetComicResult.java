/*
 * Parses a comic response. An optional "gameGroupRand" object supplies itemId and gameGroupName,
 * and the whole top-level object is parsed into a Comic.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Comic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图书返回结果
 *
 */
public class GetComicResult extends BaseResponseMessage {

	public final static String TAG=GetComicResult.class.getSimpleName();


	private String gameGroupName;

	private int itemId;


	public String getGameGroupName() {
		return gameGroupName;
	}

	public void setGameGroupName(String gameGroupName) {
		this.gameGroupName = gameGroupName;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	private Comic info;

	public Comic getInfo(){
		return info;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		Logger.d(TAG, "json="+json);
		try {
			JSONObject gameGroupRand = json.getJSONObject("gameGroupRand");
			// If "gameGroupRand" or its keys are missing, the error is logged; itemId may already
			// be set while gameGroupName is not.
			itemId = gameGroupRand.getInt("id");
			gameGroupName = gameGroupRand.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The comic is parsed whether or not the game-group step succeeded.
		info=new Comic();
		info.createFromJSON(json);

	}

}
