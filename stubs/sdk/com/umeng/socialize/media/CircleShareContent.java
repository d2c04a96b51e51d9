/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.media.CircleShareContent (not obtainable): the
 * content of a WeChat Moments share; nothing is shared, so the text is not kept.
 */
package com.umeng.socialize.media;

public class CircleShareContent implements UMediaObject {

	public CircleShareContent(UMImage image) {
	}

	public void setShareContent(String text) {
	}
}
