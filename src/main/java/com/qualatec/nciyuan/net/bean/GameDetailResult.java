/*
 * Parses a single-game reply: message and integer code come from the top level, and the game from
 * the "game" object.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.GameApp;

import org.json.JSONObject;

/**
 * 单个游戏详情的返回结果
 *
 */
public class GameDetailResult extends BaseResponseMessage {

	private int code;

	private GameApp gameApp;

	public int getCode() {
		return code;
	}

	public GameApp getGameApp() {
		return gameApp;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		setMessage(json.optString("message"));
		code = json.optInt("code");
		// A GameApp is created even when "game" is missing, in which case null is passed to its
		// createFromJSON.
		gameApp = new GameApp();
		gameApp.createFromJSON(json.optJSONObject("game"));
	}

}
