/*
 * Request for recommended games, carrying the Req_getGames type and no parameters.
 */
package com.qualatec.nciyuan.net.bean;

public class GamesRecommendRequest extends BaseRequestMessage{

	@Override
	public MessagType getType() {
		return MessagType.Req_getGames;
	}

	@Override
	public String getParams() {
		return "";
	}

}
