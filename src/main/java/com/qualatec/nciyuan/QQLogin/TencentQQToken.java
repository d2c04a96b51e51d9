/*
 * Plain holder for the openid, access token and expiry returned by QQ login; expires_in is kept as
 * a string, and QQTokenKeeper stores all three as they are.
 */
package com.qualatec.nciyuan.QQLogin;

/**
 * QQ登录授权令牌
 * 
 */
public class TencentQQToken {

	private String openid;

	private String access_token;

	private String expires_in;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
