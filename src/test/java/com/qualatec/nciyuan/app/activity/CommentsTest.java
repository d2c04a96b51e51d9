/*
 * Robolectric tests for the comment list and the reply list. Each test seeds or looks up data by
 * calling CommentsAsyncTask.doRequest directly through post and fetchComments. It then launches
 * CommentsActivity or ReplyActivity with an Intent and polls with Host.waitFor until the list's
 * row count matches. Rows are read by asking the adapter for a freshly built view at a position.
 * The shared WorkInfo "user_id" decides who is logged in. Tests switch it to a numeric id to post,
 * and back to "nciyuan" before opening a screen.
 */
package com.qualatec.nciyuan.app.activity;

import static com.qualatec.nciyuan.app.activity.ComicDetailTest.layout;
import static com.qualatec.nciyuan.app.activity.ComicDetailTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.net.bean.AddComment;
import com.qualatec.nciyuan.net.bean.AddCommentResult;
import com.qualatec.nciyuan.net.bean.AddReply;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.Comments;
import com.qualatec.nciyuan.net.bean.CommentsRequest;
import com.qualatec.nciyuan.net.bean.CommentsResult;
import com.qualatec.nciyuan.net.iml.CommentsAsyncTask;

/**
 * Comments and replies. The server keeps what is posted for the whole run, so each test works on a
 * comic or a comment of its own: comic 6 for paging comments, comic 3 for posting one, comic 1's comments for the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void freshLaunch() {
		// Every test starts on WIFI with user_id "nciyuan". The posting tests show that a commit
		// under that id gets the login toast and starts LoginActivity, so it counts as logged out.
		Host.network("WIFI");
		WorkInfo.put("user_id", "nciyuan");
	}

	private static CommentsActivity comments(String comicId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("comicId", comicId);
		// setup() runs create, start and resume, so the screen's first load is already under way
		// when this returns.
		return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
	}

	private static ReplyActivity replies(String comicId, String content) {
		return replyScreen(comicId, content).get();
	}

	/**
	 * Scans only page 1 of the comic's comments. If several comments share the text, the last one
	 * wins. If none matches, a null "comment" extra is sent. The controller is returned so a test
	 * can pause and resume the screen.
	 */
	private static ActivityController<ReplyActivity> replyScreen(String comicId, String content) {
		Comments comment = null;
		for (Comments c : fetchComments(comicId)) {
			comment = c.getContents().equals(content) ? c : comment;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("comment", comment)
				.putExtra("todId", comicId);
		return Robolectric.buildActivity(ReplyActivity.class, intent).setup();
	}

	/** The text of a row of the list (list positions count the header). */
	private static String row(Activity screen, int position, int id) {
		ListView list = (ListView) screen.findViewById(R.id.lv_content);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_content);
		// Counts only data rows. On the reply screen the comment sits at position 0, outside this
		// count, so 2 replies give 2 even though positions 0 to 2 exist.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void commentsAreListedNewestFirstAndPagedOnScroll() {
		WorkInfo.put("user_id", "10001");
		// 21 comments are one more than the 20-row first page. Newest first, "评论21" lands at
		// position 0 and "评论1" at position 20 after the second page arrives.
		for (int i = 1; i <= 21; i++) {
			AddComment comment = new AddComment();
			comment.setToId("6");
			comment.setContent("评论" + i);
			post(comment);
		}
		// Switched back so the comments load as a logged-out viewer. The username column still
		// shows the poster, user 10001.
		WorkInfo.put("user_id", "nciyuan");
		CommentsActivity screen = comments("6");
		Host.waitFor("the first page", () -> rows(screen) == 20);
		assertEquals("评论21", row(screen, 0, R.id.tv_content));
		assertEquals("路人甲", row(screen, 0, R.id.username));

		scrollToEnd(screen);
		Host.waitFor("the second page", () -> rows(screen) > 20);
		assertEquals("评论1", row(screen, 20, R.id.tv_content));
	}

	@Test
	public void postingACommentNeedsTextAndALoginThenReloadsTheList() {
		CommentsActivity screen = comments("3");
		Host.waitFor("the comments", () -> rows(screen) > 0);
		int before = rows(screen);
		EditText input = (EditText) screen.findViewById(R.id.input_commentcontent);
		// An empty input stops at the toast and starts no activity.
		screen.findViewById(R.id.commit_comment).performClick();
		assertEquals("评论不能为空", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		input.setText("毕业展那一话画得真好");
		screen.findViewById(R.id.commit_comment).performClick();
		assertEquals("需登录才可评论", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Once logged in, the same click posts the comment. The list reloads with it on top,
		// stamped with today's unpadded date, and the input is cleared.
		WorkInfo.put("user_id", "10002");
		screen.findViewById(R.id.commit_comment).performClick();
		Host.waitFor("the new comment", () -> rows(screen) == before + 1);
		assertEquals("毕业展那一话画得真好", row(screen, 0, R.id.tv_content));
		assertEquals("漫画控", row(screen, 0, R.id.username));
		assertEquals(today(), row(screen, 0, R.id.createtime));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void aCommentOpensItsReplies() {
		CommentsActivity screen = comments("1");
		Host.waitFor("the comments", () -> rows(screen) > 0);
		String first = row(screen, 0, R.id.tv_content);
		ListView list = (ListView) screen.findViewById(R.id.lv_content);
		// A null view is enough here: position 0 alone selects which comment is sent to
		// ReplyActivity.
		list.performItemClick(null, 0, 0);
		Intent replies = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals(first, ((Comments) replies.getSerializableExtra("comment")).getContents());
		assertEquals("1", replies.getStringExtra("todId"));
	}

	@Test
	public void theListsFooterOpensNothing() {
		CommentsActivity screen = comments("1");
		Host.waitFor("the comments", () -> rows(screen) > 0);
		ListView list = (ListView) screen.findViewById(R.id.lv_content);
		// The footer is the last adapter position, and clicking it must start nothing.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theRepliesRefreshOnlyWhileShown() {
		ActivityController<ReplyActivity> screen = replyScreen("1", "画风越来越好了");
		// Reads the activity's private "handler" by reflection. Message 1000 is queued while the
		// screen is resumed, dropped on pause, and queued again on resume.
		Handler refresh = ReflectionHelpers.getField(screen.get(), "handler");
		assertTrue(refresh.hasMessages(1000));
		screen.pause();
		assertFalse(refresh.hasMessages(1000));
		screen.resume();
		assertTrue(refresh.hasMessages(1000));
	}

	@Test
	public void aCommentsRepliesAreListedUnderIt() {
		ReplyActivity screen = replies("1", "导航仪太可爱了，求出周边！");
		// Two replies are expected. Position 0 is the comment itself, showing the reply count, and
		// position 1 is the first reply, labelled floor "2楼".
		Host.waitFor("the replies", () -> rows(screen) == 2);
		assertEquals("漫画控", row(screen, 0, R.id.username));// the comment, above its replies
		assertEquals("回复(2)", row(screen, 0, R.id.replycount));
		assertEquals("它明明是个话痨", row(screen, 1, R.id.tv_content));
		assertEquals("吐槽君", row(screen, 1, R.id.username));
		assertEquals("2楼", row(screen, 1, R.id.floarcount));
		assertEquals("2014-12-3", row(screen, 1, R.id.createtime));// posted 2014-12-03
	}

	@Test
	public void postingAReplyNeedsTextAndALoginThenReloadsTheReplies() {
		ReplyActivity screen = replies("1", "画风越来越好了");
		Host.waitFor("the replies", () -> rows(screen) > 0);
		int before = rows(screen);
		EditText input = (EditText) screen.findViewById(R.id.input_commentcontent);
		screen.findViewById(R.id.commit_comment).performClick();
		assertEquals("回复不能为空", toast());

		input.setText("同感");
		screen.findViewById(R.id.commit_comment).performClick();
		assertEquals("需登录才可评论", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		WorkInfo.put("user_id", "10003");
		screen.findViewById(R.id.commit_comment).performClick();
		Host.waitFor("the new reply", () -> rows(screen) == before + 1);
		assertEquals("同感", row(screen, 1, R.id.tv_content));
		assertEquals(today(), row(screen, 1, R.id.createtime));
		// The header's reply count rises with the list, e.g. 3 replies before gives "回复(4)" after.
		assertEquals("回复(" + (before + 1) + ")", row(screen, 0, R.id.replycount));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void repliesArePagedOnScrollAndAdded() {
		WorkInfo.put("user_id", "10002");
		// Posting as 10002. The comment id is looked up on each pass of the loop by scanning the
		// whole page-1 list.
		List<Comments> list = fetchComments("1");
		for (int i = 1; i <= 21; i++) {
			AddReply reply = new AddReply();
			for (Comments c : list) {
				if (c.getContents().equals("第三话的信号到底是谁发的？")) {
					reply.setCommentId(c.getCommentId());
				}
			}
			reply.setContent("回复" + i);
			post(reply);
		}
		WorkInfo.put("user_id", "nciyuan");
		ReplyActivity screen = replies("1", "第三话的信号到底是谁发的？");
		// 21 replies fill a 20-row first page, and the second page adds only "回复1".
		Host.waitFor("the first page", () -> rows(screen) == 20);
		assertEquals("回复21", row(screen, 1, R.id.tv_content));

		scrollToEnd(screen);
		Host.waitFor("the second page", () -> rows(screen) == 21);
		// The appended page goes below the existing rows, so the newest reply stays first.
		assertEquals("回复21", row(screen, 1, R.id.tv_content));
		assertEquals("回复1", row(screen, 21, R.id.tv_content));
		// A further scroll with nothing left only raises the toast.
		scrollToEnd(screen);
		assertEquals("已无回复评论", toast());
	}

	// ------------------------------------------------------------------ helpers

	/** Today as the lists show a date, e.g. 2014-12-3. */
	private static String today() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. No part is zero-padded, so 5 March 2014
		// gives "2014-3-5".
		return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
	}

	/** Drags the list to its end and lets it come to rest there, as a user's fling does. */
	private static void scrollToEnd(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_content);
		// The list is laid out before setSelection so it has a size, and again after so the end
		// rows are placed. Then the scroll-state changes are reported through ListView's own
		// method by reflection: first a touch scroll, then idle. The screen's scroll listener sees
		// this as a drag that came to rest at the end.
		layout(screen);
		list.setSelection(list.getCount() - 1);
		layout(screen);
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
	}

	private static void post(BaseRequestMessage message) {
		// The request runs synchronously on the test thread. A result code of 1 is taken as a
		// successful post and anything else fails the test.
		AddCommentResult r = (AddCommentResult) new CommentsAsyncTask(null).doRequest(message, new AddCommentResult());
		assertEquals(1, r.getCode());
	}

	private static List<Comments> fetchComments(String comicId) {
		CommentsRequest request = new CommentsRequest();
		request.setToId(comicId);
		request.setCurrentPage(1);
		// Only page 1 is requested, so the helpers can see at most that page's comments.
		return ((CommentsResult) new CommentsAsyncTask(null).doRequest(request, new CommentsResult())).getCommentsList();
	}
}
