/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMSocialService (not obtainable): a
 * plain stand-in of a share service, with no platform behind it: a share starts and completes with code 200
 * (success) on the main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private static final int SUCCESS = 200;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		// Always code 200 after onStart; Umeng reports the platform's actual outcome.
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, SUCCESS, mEntity);
			}
		});
	}
}
