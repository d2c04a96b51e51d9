/*
 * Parses a game-list response into its message, its code and a list of GameApp objects.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.GameApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameResult extends BaseResponseMessage implements JSONCreator {
	
	private String message;
	
	private int code;
	
	private List<GameApp> gamelist;

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<GameApp> getGamelist() {
		return gamelist;
	}

	public void setGamelist(List<GameApp> gamelist) {
		this.gamelist = gamelist;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		try {
			// getString and getInt throw on missing keys, so an absent message or code ends
			// parsing before gamelist is created and leaves it null.
			message = json.getString("message");
			code = json.getInt("code");
			// The value is parsed from its string form, so either a JSON array or a string holding
			// array text is accepted.
			JSONArray jsa = new JSONArray(json.get("gameList").toString());
			gamelist = new ArrayList<GameApp>();
			// A failing entry stops the loop and keeps the games parsed before it.
			for(int i=0;i<jsa.length();i++){
				GameApp game = new GameApp();
				game.createFromJSON(jsa.getJSONObject(i));
				gamelist.add(game);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
