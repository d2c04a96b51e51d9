/*
 * Plain mutable session data: login flag, identity and token, all as public fields.
 */
package com.qualatec.nciyuan.vo;

public class User {
	/** 是否已经登录 */
	public boolean hasLogin = false;
	public String nickName = "";
	public String userId = "";
	public String userName = "";
	public String password = "";
	public String token;
}
