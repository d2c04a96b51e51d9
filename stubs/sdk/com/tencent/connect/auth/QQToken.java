/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (not obtainable): the session of a signed-
 * in identity, which Tencent hands to UserInfo.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String mOpenId;

	public QQToken(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
