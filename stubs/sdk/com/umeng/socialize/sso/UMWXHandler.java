/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.UMWXHandler (not obtainable): a plain stand-
 * in of the WeChat platform's settings, which change nothing.
 */
package com.umeng.socialize.sso;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
