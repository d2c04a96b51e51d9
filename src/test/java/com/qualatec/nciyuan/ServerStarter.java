package com.qualatec.nciyuan;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import com.qualatec.nciyuan.server.NciyuanServer;

/**
 * Surefire listener: starts the server stand-in before the first test class loads, so that every app class that
 * reads nciyuan.server (MessageUtil, WorkInfo.getURL, HeadPortraitFileUtil) in every Robolectric sandbox sees it.
 * A server started by hand and named with -Dnciyuan.server is used as it is.
 */
public class ServerStarter extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		// startOnce: a repeated call, or a server already named with -Dnciyuan.server, starts
		// nothing new.
		NciyuanServer.startOnce();
	}
}
