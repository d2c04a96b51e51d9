/*
 * Robolectric tests of the special-topic tab on the home screen and of a topic's comic list,
 * against the server named by the nciyuan.server property. topics() switches a HomeActivity to the
 * tab and waits until its XListView holds topics. topicCount() counts through the
 * HeaderViewListAdapter, so the refresh header and load-more footer are excluded. Row positions
 * passed to the list include that header, so the first topic is at position 1. The footer is the
 * last adapter position. In the topic screen, a plain ListView starts its comics at position 0.
 */
package com.qualatec.nciyuan.app.activity;

import static com.qualatec.nciyuan.app.activity.DiscoverTest.row;
import static com.qualatec.nciyuan.app.activity.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.lottery.LotteryMainActivity;
import com.qualatec.nciyuan.view.XListView;
import com.qualatec.nciyuan.vo.Comic;

/** The special topics tab: the topic list, a topic, and a topic's comics, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicTest {

	/**
	 * Read once from a system property; the H5 link and the URL the web view loads must both start
	 * with it.
	 */
	private static final String SERVER = System.getProperty("nciyuan.server");

	@Before
	public void wifi() {
		Host.network("WIFI");
	}

	@Test
	public void theTopicTabListsTenTopicsAndLoadsTheRestFromTheFooter() {
		XListView list = topics(Robolectric.buildActivity(HomeActivity.class).setup().get());
		// The first page holds ten topics.
		assertEquals(10, topicCount(list));
		View first = row(list, 1);// after the list's refresh header
		assertEquals("冬日暖心漫画专题", text(first, R.id.subject_title));
		assertEquals("2014-12-01", text(first, R.id.upline_time));

		TextView more = (TextView) footer(list).findViewById(R.id.xlistview_footer_hint);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The footer loads the next page: 10 + 2 gives 12 topics, and with the header at position
		// 0, row 12 is the last of them.
		Host.waitFor("the second page", () -> topicCount(list) == 12);
		assertEquals("国庆特辑", text(row(list, 12), R.id.subject_title));

		more.performClick();// there is no third page
		// The toast uses a custom view, so its message is read from its tv_toast text view.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("没有啦,骚年", toast.getText().toString());
		// Once no further page exists, the footer hint is hidden.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aListTopicOpensItsComicsAndAnH5TopicItsPage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = topics(home);
		// The first topic is a list topic, and opening it passes its subjectId and title to
		// SubjectSearchResultActivity.
		list.performItemClick(row(list, 1), 1, 1);
		Intent comics = shadowOf(home).getNextStartedActivity();
		assertEquals(SubjectSearchResultActivity.class.getName(), comics.getComponent().getClassName());
		assertEquals("1", comics.getStringExtra("subjectId"));
		assertEquals("冬日暖心漫画专题", comics.getStringExtra("title"));

		// The second topic is an H5 topic, so it opens LotteryMainActivity with a linkUrl rather
		// than a comic list.
		list.performItemClick(row(list, 2), 2, 2);
		Intent h5 = shadowOf(home).getNextStartedActivity();
		assertEquals(LotteryMainActivity.class.getName(), h5.getComponent().getClassName());
		assertEquals(SERVER + "/app/h5/lottery.html?subjectId=2", h5.getStringExtra("linkUrl"));
		// Built from the very intent the list sent. The web view loads linkUrl with a code
		// parameter appended, so only the prefix is compared.
		LotteryMainActivity page = Robolectric.buildActivity(LotteryMainActivity.class, h5).setup().get();
		assertEquals("N次元新年抽奖", ((TextView) page.findViewById(R.id.lottery_title)).getText().toString());
		String loaded = shadowOf((WebView) page.findViewById(R.id.lottery_activity_webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(SERVER + "/app/h5/lottery.html?subjectId=2&code="));
		assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());// the page is there
	}

	@Test
	public void aTopicShowsItsComicsWhichOpenAndRead() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SubjectSearchResultActivity.class)
				.putExtra("title", "冬日暖心漫画专题").putExtra("subjectId", "1");// as the topic list sends it
		ActivityController<SubjectSearchResultActivity> shown = Robolectric.buildActivity(SubjectSearchResultActivity.class, open).setup();
		SubjectSearchResultActivity topic = shown.get();
		assertEquals("冬日暖心漫画专题", ((TextView) topic.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) topic.findViewById(R.id.lv_content);
		// Polls until the topic's four comics are listed.
		Host.waitFor("the topic's comics", () -> DiscoverTest.comics(list) == 4);
		View first = row(list, 0);
		assertEquals("青春的速写本", text(first, R.id.tv_name));

		// A plain ListView without a header, so the first comic is at position 0 and opens comic
		// "3".
		list.performItemClick(first, 0, 0);
		assertEquals("3", shadowOf(topic).getNextStartedActivity().getStringExtra("bookId"));
		first.findViewById(R.id.iv_read).performClick();
		Intent read = shadowOf(topic).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("3", ((Comic) read.getParcelableExtra("comic")).getComic_id());
		shown.pause();// the user leaves: the covers' refresh stops until the list shows again
		// After the pause, no message with what 1001 may still be queued on the activity's
		// handler.
		assertFalse(topic.mHandler.hasMessages(1001));
	}

	/** The topic tab of a home screen, once it lists the server's topics. */
	private static XListView topics(HomeActivity home) {
		// The tab's fragment is added by a transaction, and idling the main looper commits it so
		// specialtopic_list exists before it is looked up.
		home.findViewById(R.id.ib_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();// the tab's fragment
		XListView list = (XListView) home.findViewById(R.id.specialtopic_list);
		Host.waitFor("the topics", () -> topicCount(list) > 0);
		return list;
	}

	private static int topicCount(ListView list) {
		// The wrapped adapter counts only topics, not the header and footer views that the outer
		// adapter adds.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(ListView list) {
		// The last outer-adapter position, which is the load-more footer.
		return row(list, list.getAdapter().getCount() - 1);
	}
}
