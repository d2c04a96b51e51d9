/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.listener.SocializeListeners (not
 * obtainable): the share callback the app implements.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
