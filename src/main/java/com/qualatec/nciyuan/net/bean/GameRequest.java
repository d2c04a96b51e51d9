/*
 * Builds a game-detail request for either a single game or a group, with isGroup sent as given.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class GameRequest  extends BaseRequestMessage{

	private int groupId;
	
	private int gameId;
	
	private int isGroup;
	
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public int getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}
	@Override
	public MessagType getType() {
		return MessagType.Req_getGame_indetail;
	}

	@Override
	public String getParams() {
		JSONObject object=new JSONObject();
		try {
			object.put("isGroup", isGroup);
			// Only nonzero ids are sent, both under "id" and as strings. When both are nonzero,
			// groupId is put second and wins: gameId=5 with groupId=7 sends "id":"7".
			if(String.valueOf(gameId)!=null && !String.valueOf(gameId).equals("") && gameId!=0){
				object.put("id", String.valueOf(gameId));
			}
			if(String.valueOf(groupId)!=null && !String.valueOf(groupId).equals("") && groupId!=0){
				object.put("id", String.valueOf(groupId));
			}

			
		} catch (Exception e) {
		}
		return object.toString();
	}

}
