/*
 * Robolectric tests for the Discover tab: the tag grid on HomeActivity, the tag result list, the
 * push-opened tag list, and the keyword search results. A screen is opened by capturing the Intent
 * another screen started and building the target activity from it. Then Host.waitFor polls until
 * the list shows the expected number of comics. Paging is driven by calling each activity's public
 * mOnScrollListener through scrollToTheEnd. Pausing is checked through the handler message 1001.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.fragment.NetConnectView;
import com.qualatec.nciyuan.vo.Comic;

/** The Discover tab: the tag grid, a tag's comics, the keyword search, and the tag list a push opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Before
	public void wifi() {
		Host.network("WIFI");
	}

	@Test
	public void theTagGridOpensATagsComicsThatPageSwitchTagAndOpenOrReadAComic() {
		HomeActivity home = discover();
		GridView grid = (GridView) home.findViewById(R.id.gv_discover_types);
		Host.waitFor("the tags", () -> grid.getAdapter().getCount() > 0);
		// Ten tags, with position 5 labelled "古风". The click at position 5 uses a null view, since
		// only the position is needed.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("古风", text(grid.getAdapter().getView(5, null, grid), R.id.tv_name));
		grid.performItemClick(null, 5, 5);
		// waitFor returns the started Intent once one is non-null.
		Intent open = Host.waitFor("the tag's comics", () -> shadowOf(home).getNextStartedActivity());

		ActivityController<TagSearchResultActivity> shown = Robolectric.buildActivity(TagSearchResultActivity.class, open).setup();
		TagSearchResultActivity tag = shown.get();
		TextView title = (TextView) tag.findViewById(R.id.tv_title);
		assertEquals("古风", title.getText().toString());
		ListView list = (ListView) tag.findViewById(R.id.lv_content);
		// The first page is asserted without waiting, right after setup.
		assertEquals(2, comics(list));
		View first = row(list, 0);
		assertEquals("剑与樱花", text(first, R.id.tv_name));
		list.performItemClick(first, 0, 0);
		Intent detail = shadowOf(tag).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The row opens ComicDetailActivity with bookId "4", and its read button starts
		// ReadLoadingVActivity with the same comic as a Parcelable.
		assertEquals("4", detail.getStringExtra("bookId"));
		first.findViewById(R.id.iv_read).performClick();
		Intent read = shadowOf(tag).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("4", ((Comic) read.getParcelableExtra("comic")).getComic_id());

		title.performClick();// the tag drop-down
		GridView tags = (GridView) tag.findViewById(R.id.gv_discovers);
		assertEquals(View.VISIBLE, tags.getVisibility());
		// Grid position 8 retitles the screen and reloads the list for that tag.
		tags.performItemClick(null, 8, 8);
		assertEquals("最近更新", title.getText().toString());
		Host.waitFor("the other tag's comics", () -> comics(list) == 3);// the first page of 8, newest first
		scrollToTheEnd(tag.mOnScrollListener, list);// pages by this tag's count, not the first one's
		// One scroll takes the list from 3 to 6 comics, so this tag's pages are 3 long.
		Host.waitFor("the second page", () -> comics(list) == 6);
		assertEquals("猫咪料理店", text(row(list, 3), R.id.tv_name));
		scrollToTheEnd(tag.mOnScrollListener, list);// the last page is on its way when the user picks 古风
		tags.performItemClick(null, 5, 5);
		// The page requested before the switch must not be appended, so only the new tag's two
		// comics show.
		Host.waitFor("古风's comics", () -> comics(list) == 2);
		assertEquals("剑与樱花", text(row(list, 0), R.id.tv_name));
		shown.pause();// the user leaves: the covers' refresh stops until the list shows again
		// Message 1001 no longer queued after pause.
		assertFalse(tag.mHandler.hasMessages(1001));
	}

	@Test
	public void aPushedTagListShowsTheTagOfItsIndexAndPages() {
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), PushTagSearchResultActivity.class)
				.putExtra("tagIndex", "8");// a push's extras come as strings
		ActivityController<PushTagSearchResultActivity> shown = Robolectric.buildActivity(PushTagSearchResultActivity.class, pushed).setup();
		PushTagSearchResultActivity tag = shown.get();
		ListView list = (ListView) tag.findViewById(R.id.lv_content);
		Host.waitFor("the tag's comics", () -> comics(list) == 3);
		assertEquals("最近更新", ((TextView) tag.findViewById(R.id.tv_title)).getText().toString());
		// The push screen has the same 10-tag drop-down, and index "8" selects the same tag as
		// grid position 8.
		assertEquals(10, ((GridView) tag.findViewById(R.id.gv_discovers)).getAdapter().getCount());
		scrollToTheEnd(tag.mOnScrollListener, list);
		Host.waitFor("the second page", () -> comics(list) == 6);
		shown.pause();
		assertFalse(tag.mHandler.hasMessages(1001));
	}

	@Test
	public void aKeywordOpensItsMatchesWhichPageAndOpenButAnEmptyOneOnlyShowsTheError() {
		HomeActivity home = discover();
		TextView edit = (TextView) home.findViewById(R.id.actv_search_edit);
		home.findViewById(R.id.tv_search).performClick();
		// An empty keyword sets an error on the field and opens nothing.
		assertEquals("关键字不能为空哦", edit.getError().toString());
		assertNull(shadowOf(home).getNextStartedActivity());

		edit.setText("小");// 墨小白's three comics and 山海小记
		home.findViewById(R.id.tv_search).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("小", open.getStringExtra("key"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, open).setup().get();
		TextView count = (TextView) result.findViewById(R.id.tv_result_cout);
		Host.waitFor("the matches", () -> count.getText().length() > 0);
		assertEquals("共找到4个结果", count.getText().toString());
		ListView list = (ListView) result.findViewById(R.id.lv_content);
		// Four matches come in pages of 3. The fourth arrives on scroll, still for "小" although
		// the field now holds "夜行", so paging uses the keyword last searched.
		assertEquals(3, comics(list));
		((TextView) result.findViewById(R.id.actv_edit)).setText("夜行");// typed, not yet searched
		scrollToTheEnd(result.mOnScrollListener, list);
		Host.waitFor("the next page", () -> comics(list) == 4);
		View last = row(list, 3);
		assertEquals("放学后的社团", text(last, R.id.tv_name));

		list.performItemClick(last, 3, 3);
		assertEquals("8", shadowOf(result).getNextStartedActivity().getStringExtra("bookId"));
	}

	@Test
	public void theResultScreenSearchesAgainAndFallsBackToGuessYouLike() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "星海");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, open).setup().get();
		TextView count = (TextView) result.findViewById(R.id.tv_result_cout);
		Host.waitFor("the matches", () -> count.getText().toString().equals("共找到1个结果"));

		TextView edit = (TextView) result.findViewById(R.id.actv_edit);
		edit.setText("夜行");
		// The keyboard's search action searches the same as the button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) result.findViewById(R.id.lv_content);
		Host.waitFor("the new matches", () -> comics(list) == 1 && text(row(list, 0), R.id.tv_name).equals("夜行侦探社"));

		edit.setText("不存在的漫画");
		result.findViewById(R.id.tv_search).performClick();
		GridView guess = (GridView) result.findViewById(R.id.gv_recommend);
		// With no match, the empty-result view shows, the warning names the keyword, and six
		// recommendations fill the grid. A tap on one opens its bookId.
		Host.waitFor("guess you like", () -> guess.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, result.findViewById(R.id.lv_none_result).getVisibility());
		assertEquals("抱歉,没有找到与 不存在的漫画 相关的漫画", ((TextView) result.findViewById(R.id.tv_warn)).getText().toString());
		Comic first = (Comic) guess.getAdapter().getItem(0);
		guess.performItemClick(null, 0, 0);
		assertEquals(first.getComic_id(), shadowOf(result).getNextStartedActivity().getStringExtra("bookId"));

		edit.setText("");// an empty search only asks for a word
		result.findViewById(R.id.tv_search).performClick();
		assertEquals("关键字不能为空哦", edit.getError().toString());
		// The latest dialog is not showing, so the empty keyword started no loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSearchThatFailsOnceTheUserHasLeftShowsTheOfflineViewOnReturn() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "星海");
		ActivityController<SearchResultActivity> shown = Robolectric.buildActivity(SearchResultActivity.class, open).setup();
		SearchResultActivity result = shown.get();
		Host.waitFor("the matches", () -> ((TextView) result.findViewById(R.id.tv_result_cout)).getText().length() > 0);
		// The screen is stopped and its state saved before the callback gets a null result. The
		// offline NetConnectView fragment must appear once the screen starts and resumes again.
		shown.pause().stop().saveInstanceState(new Bundle());
		result.mSearchTaskCallBack.onResult(null, null);// the next request finds no server
		shown.start().resume();
		assertTrue(result.getSupportFragmentManager().findFragmentById(R.id.fg_net_disconnect) instanceof NetConnectView);
	}

	/** A fresh launch's home screen, on the Discover tab. */
	private static HomeActivity discover() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ib_discover).performClick();
		// Idling the main looper runs the pending fragment transaction for the tab.
		shadowOf(Looper.getMainLooper()).idle();// the tab's fragment
		return home;
	}

	/** The user scrolls the list to its end and lets go. */
	static void scrollToTheEnd(AbsListView.OnScrollListener scroll, ListView list) {
		int n = list.getAdapter().getCount();
		// First visible 0 and visible count equal to total tell the listener the last row, the
		// footer included, is on screen. The idle state then triggers the next page. For example,
		// 3 comics plus a footer give n = 4.
		scroll.onScroll(list, 0, n, n);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The comics in a list (its footer aside). */
	static int comics(ListView list) {
		// Only the footer is subtracted, and these lists are taken to have no header.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static View row(AdapterView<?> list, int position) {
		// Builds a new view for the position rather than the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
