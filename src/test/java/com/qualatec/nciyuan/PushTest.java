/*
 * Checks the push click handler. A message naming the comic detail or the topic search result
 * opens that activity with the message's extra copied in; a message naming another activity opens
 * nothing.
 */
package com.qualatec.nciyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.SubjectSearchResultActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

/** A clicked push message, handed to the click handler the application registers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void aClickedMessageOpensTheComicOrTheTopicItNames() {
		Application app = RuntimeEnvironment.getApplication();
		click(ComicDetailActivity.class, "bookId", "1");
		Intent comic = shadowOf(app).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("1", comic.getStringExtra("bookId"));
		// The handler is given the application as its context, and Android needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
		assertTrue((comic.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		click(SubjectSearchResultActivity.class, "subjectId", "2");
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals(SubjectSearchResultActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("2", topic.getStringExtra("subjectId"));

		click(HomeActivity.class, "bookId", "1");// no other screen opens from a push
		// Nothing was started, so getNextStartedActivity returns null.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Builds a UMessage naming the activity class and holding one extra, then hands it to the
	 * click handler that PushAgent holds for the application, as a tapped notification would.
	 */
	private static void click(Class<?> activity, String key, String value) {
		UMessage message = new UMessage();
		message.activity = activity.getName();
		message.extra = new HashMap<String, String>();
		message.extra.put(key, value);
		Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).getNotificationClickHandler().openActivity(app, message);
	}
}
