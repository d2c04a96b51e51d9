/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (not obtainable): a plain stand-in with no
 * feedback service, so starting the feedback screen does nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
