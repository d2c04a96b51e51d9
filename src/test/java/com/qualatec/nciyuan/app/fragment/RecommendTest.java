/*
 * Covers the Recommend tab, its big banner, the lottery pop-up and the game tab, each test
 * building HomeActivity and waiting for the server's data. homeWithRecommendations returns once
 * the banner has a title; banner, title and collect then read the RecommendItem views. asked
 * checks which image a view was given, by its loading URI or, once loaded, by a memory-cache key.
 * latestPopup and showing yield the lottery pop-up only while it is on screen. md5 rebuilds the
 * signed lottery link so it can be compared with the one the app sends.
 */
package com.qualatec.nciyuan.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.ActivityGameDetail;
import com.qualatec.nciyuan.app.activity.AppGameRecommendActivity;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.TagSearchResultActivity;
import com.qualatec.nciyuan.lottery.LotteryAdvertResponse;
import com.qualatec.nciyuan.lottery.LotteryMainActivity;
import com.qualatec.nciyuan.lottery.LotteryPopupWindow;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.view.RecommendItem;
import com.qualatec.nciyuan.vo.DiscoverTag;

/** The Recommend tab and the daily lottery pop-up over it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	/**
	 * Base address of the server, from the nciyuan.server system property; the expected image and
	 * page URLs are built on it.
	 */
	private static final String SERVER = System.getProperty("nciyuan.server");

	@Before
	public void wifi() {
		Host.network("WIFI");
	}

	@Test
	public void theServersComicsFillTheTwentyTwoSlotsAndASlotOpensItsComic() {
		HomeActivity home = homeWithRecommendations();
		List<RecommendItem> slots = new ArrayList<RecommendItem>();
		// collect walks the whole content tree, so the count of 22 includes RecommendItems at any
		// depth.
		collect(home.findViewById(R.id.sv_content), slots);
		assertEquals(22, slots.size());
		for (RecommendItem slot : slots) {
			// The slot's tag only names the empty slot in the failure message.
			assertTrue(slot.getTag() + " is empty", title(slot).length() > 0);
		}
		RecommendItem topRight = (RecommendItem) home.findViewById(R.id.v_top_right);// slot 3
		assertEquals("青春的速写本", title(topRight));
		// asked accepts the cover whether it is still loading or was already in the memory cache
		// from an earlier visit.
		assertTrue(asked(topRight.iv_cover, SERVER + "/app/covers/3.png"));

		topRight.iv_cover.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a slot's cover starts ComicDetailActivity with the comic id as bookId.
		assertEquals("3", detail.getStringExtra("bookId"));
	}

	@Test
	public void theBigBannerTakesTurnsOpeningAComicAndATagList() {
		HomeActivity one = homeWithRecommendations();
		HomeActivity two = homeWithRecommendations();// the banner turns on each visit: one shows a comic, the other a tag
		// Which of the two visits shows the comic depends on the turn, so the test picks it by the
		// first banner's title instead of assuming an order.
		HomeActivity comicVisit = title(banner(one)).equals("星海旅人") ? one : two;
		HomeActivity tagVisit = comicVisit == one ? two : one;
		assertEquals("星海旅人", title(banner(comicVisit)));
		assertEquals("古风", title(banner(tagVisit)));

		banner(comicVisit).iv_cover.performClick();
		Intent detail = shadowOf(comicVisit).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("bookId"));

		RecommendFragment tab = (RecommendFragment) tagVisit.getSupportFragmentManager().findFragmentByTag(HomeActivity.RECOMMEND);
		RecommendComicFragment comics = (RecommendComicFragment) tab.getChildFragmentManager().findFragmentByTag("ComicRecomment");
		// mSearchTag becomes non-null once the banner's tag is ready, so the click comes after
		// that.
		Host.waitFor("the banner's tag", () -> comics.mSearchTag);
		banner(tagVisit).iv_cover.performClick();
		Intent list = Host.waitFor("the tag's comics", () -> shadowOf(tagVisit).getNextStartedActivity());
		assertEquals(TagSearchResultActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("古风", ((DiscoverTag) list.getSerializableExtra("tag")).getTagName());
		// The list screen gets the tapped tag, the full list of 10 tags, and the tag's comics with
		// their count.
		assertEquals(10, list.getParcelableArrayListExtra("tags").size());
		assertEquals(2, list.getIntExtra("num", 0));// 剑与樱花, 山海小记
		assertEquals(2, list.getParcelableArrayListExtra("comics").size());
	}

	@Test
	public void aRequestThatFindsNoServerOffersTheRetry() {
		HomeActivity home = homeWithRecommendations();
		RecommendFragment tab = (RecommendFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.RECOMMEND);
		RecommendComicFragment comics = (RecommendComicFragment) tab.getChildFragmentManager().findFragmentByTag("ComicRecomment");
		comics.mGetRecommendCallBack.onResult(null, null);// a later request finds no server: asked again once
		// updateRecommendTask is read by reflection; it is null again once the repeated request
		// has answered.
		Host.waitFor("the answer to that", () -> ReflectionHelpers.getField(comics, "updateRecommendTask") == null);
		comics.mGetRecommendCallBack.onResult(null, null);// and that one neither
		shadowOf(Looper.getMainLooper()).idle();
		// After the second failure the tab shows NetConnectView in fg_net_disconnect; tapping its
		// retry loads the data and removes it.
		assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.fg_net_disconnect) instanceof NetConnectView);
		tab.getChildFragmentManager().findFragmentById(R.id.fg_net_disconnect).getView().findViewById(R.id.ib_net).performClick();
		Host.waitFor("the answer to the retry", () -> tab.getChildFragmentManager().findFragmentById(R.id.fg_net_disconnect) == null);
	}

	@Test
	public void theDailyLotteryPopsUpOnceAndEnterOpensItsPage() throws Exception {
		HomeActivity home = homeWithRecommendations();
		// The pop-up opens by itself after the recommendations; showing yields it only while it is
		// on screen.
		PopupWindow pop = Host.waitFor("the lottery pop-up", () -> showing(latestPopup()));
		ImageView round = (ImageView) pop.getContentView().findViewById(R.id.lottery_ci);
		assertTrue(asked(round, SERVER + "/app/lottery/notice.png"));

		pop.getContentView().findViewById(R.id.lottery_ok).performClick();
		assertFalse(pop.isShowing());
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(LotteryMainActivity.class.getName(), page.getComponent().getClassName());
		// The timestamp comes from the app's "nciyuanInfo" preferences, so the expected link uses
		// the same value, with code being the MD5 hex of timestamp + "_nciyuan".
		String timestamp = home.getSharedPreferences("nciyuanInfo", 0).getString("timestampKey", "");
		String link = SERVER + "/app/h5/lottery.html?channel=nciyuan&version=1.0&code=" + md5(timestamp + "_nciyuan")
				+ "&timestamp=" + timestamp;
		assertEquals(link, page.getStringExtra("linkUrl"));
		LotteryMainActivity lottery = Robolectric.buildActivity(LotteryMainActivity.class, page).setup().get();
		ShadowWebView web = shadowOf((WebView) lottery.findViewById(R.id.lottery_activity_webview));
		// startsWith lets the loaded URL carry more after the link.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(link));

		HomeActivity again = homeWithRecommendations();// the same day, after the event page: no pop-up
		again.findViewById(R.id.ib_discover).performClick();// a later request: the app's tasks run one after another
		shadowOf(Looper.getMainLooper()).idle();
		GridView tags = (GridView) again.findViewById(R.id.gv_discover_types);
		Host.waitFor("the tags", () -> tags.getAdapter().getCount() > 0);
		// The latest pop-up is still the first one, so the second home screen showed none.
		assertSame(pop, latestPopup());
	}

	@Test
	public void closeDismissesTheLotteryPopUp() {
		homeWithRecommendations();
		PopupWindow pop = Host.waitFor("the lottery pop-up", () -> showing(latestPopup()));
		pop.getContentView().findViewById(R.id.lottery_close).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void aLotteryNoticeWithoutItsRoundPictureStillPopsUp() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		List<Integer> asked = new ArrayList<Integer>();
		// The handler only records each message code it gets; the pop-up is built with version
		// "1.0" and channel "nciyuan".
		LotteryPopupWindow pop = new LotteryPopupWindow(home, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				asked.add(msg.what);// RecommendComicFragment shows the pop-up without a picture on 2
			}
		}, "1.0", "nciyuan");
		// A reply with res_code "0" and atype 2 but no picture URL, parsed into the
		// LotteryAdvertResponse by anaylsisJsonTResponse without a request.
		JSONObject reply = new JSONObject().put("res_code", "0").put("param",
				new JSONObject().put("atype", 2).put("linkUrl", SERVER + "/app/h5/lottery.html"));
		new BaseAsyncTask(null).anaylsisJsonTResponse(reply, new LotteryAdvertResponse(pop).onCreate());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2), asked);
		// With no picture in the notice, the round picture view is hidden.
		assertEquals(View.GONE, pop.getCi().getVisibility());
	}

	@Test
	public void theGameTabListsTheServersGamesAndOpensAGroupOrAGame() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rb_download).performClick();// 游戏
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.game_list);
		ListAdapter games = Host.waitFor("the games", () -> list.getAdapter());
		assertEquals(1 + 2, games.getCount());// the header (the first game tile), then two rows of two

		// getView(0) builds the header, whose click opens a game group: isGroup 1, id 1.
		View header = games.getView(0, null, list);
		assertEquals("动作精选", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
		header.performClick();
		Intent group = shadowOf(home).getNextStartedActivity();
		assertEquals(AppGameRecommendActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(1, group.getIntExtra("isGroup", -1));
		assertEquals(1, group.getIntExtra("itemId", -1));
		assertEquals("动作精选", group.getStringExtra("title"));

		// Row 1's first tile, ll_item01, is a single game: isGroup 0, id 3.
		View row = games.getView(1, null, list);
		assertEquals("猫咪消消乐", ((TextView) row.findViewById(R.id.tv_title1)).getText().toString());
		row.findViewById(R.id.ll_item01).performClick();
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityGameDetail.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("isGroup", -1));
		assertEquals(3, game.getIntExtra("itemId", -1));
		assertEquals("猫咪消消乐", game.getStringExtra("title"));
	}

	/** A fresh launch's home screen, once the Recommend tab shows the server's comics. */
	private static HomeActivity homeWithRecommendations() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Host.waitFor("the recommendations", () -> title(banner(home)).length() > 0);
		return home;
	}

	private static RecommendItem banner(HomeActivity home) {
		return (RecommendItem) home.findViewById(R.id.v_big_recommend);
	}

	private static String title(RecommendItem item) {
		return ((TextView) item.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void collect(View v, List<RecommendItem> into) {
		// Depth-first: a RecommendItem is collected without looking inside it, and other views are
		// walked only if they are ViewGroups.
		if (v instanceof RecommendItem) {
			into.add((RecommendItem) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static PopupWindow showing(PopupWindow pop) {
		// Null unless the pop-up exists and is showing, so a wait keeps polling.
		return pop != null && pop.isShowing() ? pop : null;
	}

	/** The view is loading the image, or was given it already: a picture loaded before shows from the memory cache. */
	private static boolean asked(ImageView view, String url) {
		String loading = ImageLoader.getInstance().getLoadingUriForView(view);
		if (loading != null) {
			return loading.startsWith(url);
		}
		// The image loader's memory-cache keys are the URL followed by "_" and the size, hence the
		// prefix with "_".
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			if (key.startsWith(url + "_")) {
				return true;
			}
		}
		return false;
	}

	private static String md5(String s) throws Exception {
		// Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits so
		// leading zeros are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
