/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.media.WeiXinShareContent (not obtainable): the
 * content of a WeChat share; nothing is shared, so the text is not kept.
 */
package com.umeng.socialize.media;

public class WeiXinShareContent implements UMediaObject {

	public WeiXinShareContent(UMImage image) {
	}

	public void setShareContent(String text) {
	}
}
