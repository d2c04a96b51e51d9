/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.media.UMImage (not obtainable): the image of a
 * share, by URL or by resource; nothing is shared, so nothing is loaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
