/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SocializeConfig (not obtainable): a plain
 * stand-in of the share service's platform settings, which change nothing.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

public class SocializeConfig {

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		return new UMWXHandler();
	}
}
