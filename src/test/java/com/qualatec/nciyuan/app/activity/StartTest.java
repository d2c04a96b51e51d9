/*
 * Drives the launcher and the home screen under Robolectric against the server whose base address
 * comes from the nciyuan.server system property. It checks the splash image cache, tab switching,
 * the two drawers, the update badge, the back and exit dialogs, and the retry after a lost
 * connection. Each test builds its activity with Robolectric.buildActivity(...).setup(), which
 * runs it through create, start and resume. It then clicks views and hands Host.waitFor a lambda
 * that yields null or false until an asynchronous result is there. Network state is set through
 * Host.network: Wi-Fi from the @Before method, null for no connection. The exit test installs a
 * SecurityManager so that System.exit throws, and the @After method removes it again.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.AutoRefreshService;
import com.qualatec.nciyuan.app.fragment.PersonCenterFragment;
import com.qualatec.nciyuan.app.fragment.SettingFragment;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.bean.WelcomeResponseMessage;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;

/** The start: the launcher, the home screen with its tabs and drawers, leaving, and the network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before every test, so each starts on Wi-Fi; tests that need no network or mobile data
	 * switch it afterwards.
	 */
	@Before
	public void wifi() {
		Host.network("WIFI");
	}

	@Test
	public void splashRestoresTheUserCachesTheImageAndOpensHomeAfterTwoSeconds() {
		// The user name is stored before the splash is built, so the check below shows that
		// setting up WelcomeActiviy loads it into NciyuanUserInfo.
		WorkInfo.put("user_name", "读者");
		final WelcomeActiviy welcome = Robolectric.buildActivity(WelcomeActiviy.class).setup().get();
		assertEquals("读者", NciyuanUserInfo.getUser().getUserName());

		// emptyToNull treats an empty stored URL as not yet there, so the wait goes on until the
		// splash request has saved one; the prefix check ties that URL to the configured server.
		String image = Host.waitFor("the splash image", () -> emptyToNull(WorkInfo.getString("welcomeImageUrl")));
		assertTrue(image, image.startsWith(System.getProperty("nciyuan.server")));
		// getNextStartedActivity stays null until the splash's delay has passed and it has started
		// home, so the wait polls it.
		Intent home = Host.waitFor("HomeActivity", () -> shadowOf(welcome).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void splashKeepsTheCachedImageUnlessTheServerSendsANewOne() {
		WelcomeActiviy welcome = Robolectric.buildActivity(WelcomeActiviy.class).setup().get();
		// The cached URL is written after setup, so the callbacks below, not the launch request,
		// decide what is kept.
		WorkInfo.put("welcomeImageUrl", "http://cached/splash.png");
		// With update_type "0" the stored URL and the image being loaded both stay the cached one,
		// even though this message carries a different URL.
		WelcomeResponseMessage same = new WelcomeResponseMessage();
		same.setUpdate_type("0");
		same.setImageUrl("http://new/splash.png");
		// Calling welcomeCallBack.onResult directly feeds in a server answer without a request;
		// its second argument is null in every call here.
		welcome.welcomeCallBack.onResult(same, null);
		ImageView photo = (ImageView) welcome.findViewById(R.id.welcomephoto);
		assertEquals("http://cached/splash.png", WorkInfo.getString("welcomeImageUrl"));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(photo).startsWith("http://cached/splash.png"));

		welcome.welcomeCallBack.onResult(null, null);// no answer: the cached one
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(photo).startsWith("http://cached/splash.png"));

		// The same message, now with update_type "1", makes its URL replace the cached one in
		// WorkInfo.
		same.setUpdate_type("1");
		welcome.welcomeCallBack.onResult(same, null);
		assertEquals("http://new/splash.png", WorkInfo.getString("welcomeImageUrl"));
	}

	@Test
	public void homeShowsTheRecommendTabFromTheServerSwitchesTabsAndOpensTheDrawers() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Starting home also starts AutoRefreshService, and it is the first started service
		// recorded.
		assertEquals(AutoRefreshService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		TextView title = (TextView) home.findViewById(R.id.top_title_textview);
		assertEquals("推荐", title.getText().toString());
		// With a network present Recommend is the opening tab; compare
		// homeWithoutNetworkOpensOnTheShelf.
		assertEquals(HomeActivity.RECOMMEND, home.mTabHost.getCurrentTabTag());
		TextView topLeft = (TextView) home.findViewById(R.id.v_top_left).findViewById(R.id.tv_title);
		// The top-left slot's title stays empty until the server's recommendations arrive; the
		// expected title is the one the server's data puts in that slot.
		Host.waitFor("the recommendations", () -> topLeft.getText().length() > 0);
		assertEquals("猫咪料理店", topLeft.getText().toString());

		// Each bottom button selects one tab and the top title follows it; ib_more leads to the
		// SUBJECT tab.
		home.findViewById(R.id.ib_discover).performClick();
		assertEquals(HomeActivity.DISCOVER, home.mTabHost.getCurrentTabTag());
		assertEquals("发现", title.getText().toString());
		home.findViewById(R.id.ib_more).performClick();
		assertEquals(HomeActivity.SUBJECT, home.mTabHost.getCurrentTabTag());
		assertEquals("专题", title.getText().toString());
		home.findViewById(R.id.ib_shelf).performClick();
		assertEquals(HomeActivity.SHELF, home.mTabHost.getCurrentTabTag());
		assertEquals("书架", title.getText().toString());

		// The two top buttons open the two sides of the sliding menu, each showing its fragment in
		// its own container.
		home.findViewById(R.id.person_center_top_btn).performClick();
		assertTrue(home.getSlidingMenu().getMenu().isShown());
		assertTrue(fragmentIn(home, R.id.ncy_person_center) instanceof PersonCenterFragment);
		home.findViewById(R.id.setting_top_btn).performClick();
		assertTrue(home.getSlidingMenu().getSecondaryMenu().isShown());
		assertTrue(fragmentIn(home, R.id.ncy_setting) instanceof SettingFragment);
	}

	@Test
	public void homeMarksAFavouriteTheServerHasUpdated() throws Exception {
		// The stored favourite has last chapter 100, so the server's comic 1 must have a later one
		// for the badge and the has_update flag to appear.
		Comic comic = new Comic();
		comic.createFromJSON(new JSONObject("{comic_id:'1', comic_name:'星海旅人', last_chapter:{chapter_id:'100'}}"));
		Favorite favorite = new Favorite();
		favorite.setComic(comic);
		favorite.setLast_read_chapter(comic.getLast_chapter());
		assertTrue(DBFavoriteUtil.createOrUpdate(favorite));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View badge = home.findViewById(R.id.iv_update);
		// iv_update becomes visible only after the check has run; by then the stored favourite
		// carries the update flag.
		Host.waitFor("the update badge", () -> badge.getVisibility() == View.VISIBLE);
		assertTrue(DBFavoriteUtil.getFavoriteForId("1").isHas_update());
	}

	@Test
	public void homeWithoutNetworkOpensOnTheShelf() {
		// Without a network the home screen opens on the shelf instead of Recommend, and the top
		// title matches.
		Host.network(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(HomeActivity.SHELF, home.mTabHost.getCurrentTabTag());
		assertEquals("书架", ((TextView) home.findViewById(R.id.top_title_textview)).getText().toString());
	}

	/**
	 * Set only when catchExit ran, so restoreExit removes a security manager only in tests that
	 * installed one.
	 */
	private boolean exitCaught;

	@After
	@SuppressWarnings("removal")
	public void restoreExit() {
		if (exitCaught)
			System.setSecurityManager(null);
	}

	/** System.exit throws instead of ending the test JVM. */
	@SuppressWarnings("removal")
	private void catchExit() {
		exitCaught = true;
		// The exit status goes into the exception message, so System.exit(0) throws
		// SecurityException("exit 0").
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// The empty override grants every other permission, so only the exit is stopped.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
	}

	@Test
	public void backAsksToRateTheFirstTimeThenConfirmsTheExit() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first back shows the rating dialog; its right button closes it and opens the market
		// page for the app's package.
		home.onBackPressed();
		android.app.Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.right_textview).performClick();// 赐一个
		assertFalse(rate.isShowing());
		assertEquals("market://details?id=com.qualatec.nciyuan",
				shadowOf(home).getNextStartedActivity().getData().toString());

		// The second back shows a different dialog, the exit confirmation; confirming calls
		// System.exit(0), which catchExit turns into a SecurityException.
		home.onBackPressed();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm != rate && confirm.isShowing());
		catchExit();
		try {
			confirm.findViewById(R.id.right_textview).performClick();// 确定
			// Reached only if the click returned normally, meaning no exit was attempted.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		// These hold even though the exit threw, so WorkInfo.isExit and finishing are set before
		// System.exit is called.
		assertTrue(WorkInfo.isExit);
		assertTrue(home.isFinishing());
	}

	@Test
	public void retryAfterNoNetworkAndConfirmMobileData() {
		Host.network(null);
		NciyuanUserInfo.allow_mobile_net = false;// as every launch starts
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Selecting Recommend without a network shows the no-network view; findViewById yields
		// null until it exists, so the wait polls it.
		home.findViewById(R.id.ib_recommend).performClick();
		Host.waitFor("the no-network view", () -> home.findViewById(R.id.ib_net));

		// On mobile data the retry asks first; its positive button stores allow_3g, and after that
		// the recommendations load.
		Host.network("MOBILE");
		home.findViewById(R.id.ib_net).performClick();
		AlertDialog warn = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warn.isShowing());
		warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 继续
		Host.waitFor("allow_3g stored", () -> WorkInfo.getBoolean("allow_3g"));
		TextView topLeft = (TextView) home.findViewById(R.id.v_top_left).findViewById(R.id.tv_title);
		Host.waitFor("the recommendations", () -> topLeft.getText().length() > 0);
	}

	/** The no-network view that the system restores with the recreated screen retries too. */
	@Test
	public void retryAfterTheScreenWasRecreatedLoads() {
		Host.network(null);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		controller.get().findViewById(R.id.ib_recommend).performClick();
		Host.waitFor("the no-network view", () -> controller.get().findViewById(R.id.ib_net));
		// recreate destroys the activity and builds a new one from its saved state, so only
		// controller.get() afterwards gives the live HomeActivity.
		controller.recreate();// as after a rotation
		HomeActivity home = controller.get();
		// Recommend is clicked again on the new instance to bring the no-network view back there.
		home.findViewById(R.id.ib_recommend).performClick();
		Host.waitFor("the no-network view", () -> home.findViewById(R.id.ib_net));

		Host.network("WIFI");
		home.findViewById(R.id.ib_net).performClick();
		TextView topLeft = (TextView) home.findViewById(R.id.v_top_left).findViewById(R.id.tv_title);
		Host.waitFor("the recommendations", () -> topLeft.getText().length() > 0);
		// After a successful retry the no-network view is gone, so ib_net no longer resolves.
		assertNull(home.findViewById(R.id.ib_net));
	}

	@Test
	public void backDuringTheSplashLeavesWithoutOpeningHome() throws Exception {
		WelcomeActiviy welcome = Robolectric.buildActivity(WelcomeActiviy.class).setup().get();
		// Back is pressed before the splash's delay ends; the image request still completes, and
		// the sleep outlasts the delay, so a pending start of home would have happened by then.
		welcome.onBackPressed();
		Host.waitFor("the splash image", () -> emptyToNull(WorkInfo.getString("welcomeImageUrl")));
		Thread.sleep(2500);// past the two seconds
		// Null means the splash started no activity at all.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	private static Fragment fragmentIn(HomeActivity home, int container) {
		// Null when no fragment is attached to that container.
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	private static String emptyToNull(String s) {
		// Turns "" into null so that a wait treats an empty stored string as absent; s itself must
		// not be null.
		return s.isEmpty() ? null : s;
	}
}
