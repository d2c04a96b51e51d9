/*
 * Parses a recommended-games reply into a message, a code and a list of Game objects built from
 * "gameList".
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏推荐列表的返回结果
 *
 */
public class GamesRecommendResult extends BaseResponseMessage {

	private int code;

	private List<Game> games = new ArrayList<Game>();

	public int getCode() {
		return code;
	}

	public List<Game> getGames() {
		return games;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		setMessage(json.optString("message"));
		code = json.optInt("code");
		JSONArray array = json.optJSONArray("gameList");
		// A missing gameList leaves the list empty. Each element becomes one Game, appended in
		// array order, and repeated calls keep appending to the same list.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Game game = new Game();
				game.createFromJSON(array.optJSONObject(i));
				games.add(game);
			}
		}
	}

}
