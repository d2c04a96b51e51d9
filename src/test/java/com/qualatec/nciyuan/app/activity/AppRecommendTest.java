/*
 * Drives the recommended app and game screens against the server. It checks that lists load, that
 * rows show each package's install state, that the install button downloads an APK into FileUtil's
 * app directory and starts the package installer, and that details show a description and
 * screenshots. The @Before puts the host on Wi-Fi, mounts external storage, initialises FileUtil
 * and empties WorkInfo's map of downloads underway, so a test does not see another test's state.
 * Several tests use the same helpers: installed registers a package with the shadow package
 * manager, assertShown draws a screenshot until its bitmap arrives, and assertInstaller checks the
 * APK handed over.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.vo.AppInfo;
import com.qualatec.nciyuan.vo.GameApp;

/** Recommended apps and games: lists, details, screenshots and the APK download handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendTest {

	@Before
	public void launched() {
		Host.network("WIFI");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// the SD card, not the host's /cache
		FileUtil.INIT(RuntimeEnvironment.getApplication());// HomeActivity does it at every launch
		// The map is a static field, reached by reflection, and static state can carry over from
		// one test to the next.
		ReflectionHelpers.<Map<?, ?>> getStaticField(WorkInfo.class, "appRecomHashMap").clear();// no download underway
	}

	@Test
	public void appListInstallsAnAppAndOpensItsDetail() {
		// PersonCenterFragment, item 4
		AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppRecommendActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		// The list fills only after the server answers, so this waits for an adapter and for at
		// least two laid-out rows, since the test reads rows 0 and 1.
		Host.waitFor("the apps", () -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("N次元壁纸", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("每天一张漫画壁纸", ((TextView) row.findViewById(R.id.tv_recommemed)).getText().toString());

		Button install = (Button) row.findViewById(R.id.bt_install);
		// The label changes as soon as the button is clicked. The installer intent comes later,
		// when the download ends, so it is polled for.
		install.performClick();
		assertEquals("安装中", install.getText().toString());
		Intent installer = Host.waitFor("the installer", () -> shadowOf(screen).getNextStartedActivity());
		// The file's length must equal the app_size the list gave for row 0, so a partial download
		// fails the check.
		assertInstaller(installer, ((AppInfo) list.getAdapter().getItem(0)).getApp_size());
		// Once the file is handed to the installer, the state of that package goes back to "0".
		assertEquals("0", WorkInfo.getAppInstallStat("com.example.nciyuan.wallpaper"));
		Notification done = notifications().getAllNotifications().get(0);// the download's, now "tap to install"
		assertEquals("n次元下载完成", done.tickerText);
		// Tapping the finished notification opens the same APK URI as the installer intent.
		assertEquals(installer.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());

		// A click on row 1 opens ActivityComicDetail and passes the second app as a Serializable
		// under "app".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityComicDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("画漫画", ((AppInfo) detail.getSerializableExtra("app")).getApk_name());
	}

	@Test
	public void appDetailShowsTheAppItsScreenshotsAndInstallsIt() throws Exception {
		AppInfo listed = new AppInfo();// as the list gives it to the detail
		// org.json accepts the unquoted keys and single quotes. Only the fields a list row carries
		// are set, so the description has to come from the server.
		listed.createFromJSON(new JSONObject("{app_id:'2', app_name:'画漫画', package_name:'com.example.nciyuan.draw',"
				+ " app_cover_url:'/apps/2.png'}"));
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), ActivityComicDetail.class);
		opened.putExtra("app", listed);
		ActivityComicDetail screen = Robolectric.buildActivity(ActivityComicDetail.class, opened).setup().get();
		Intent viewer = openFirstOfThreeScreenshots(screen, "简单好用的漫画分镜与上色工具。");
		// The viewer gets the whole AppInfo under "appg", holding the three screenshot URLs the
		// detail loaded.
		assertEquals(3, ((AppInfo) viewer.getSerializableExtra("appg")).getApk_image_urls().length);

		Button install = (Button) screen.findViewById(R.id.bt_install);
		install.performClick();
		assertEquals("安装中", install.getText().toString());
		Intent installer = Host.waitFor("the installer", () -> shadowOf(screen).getNextStartedActivity());
		assertInstaller(installer, listed.getApp_size());
	}

	@Test
	public void gameGroupListsItsGamesInstallsOneAndOpensADetail() {
		// RecommendGameFragment's tile of a group (and ComicDetailActivity's "体验游戏")
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), AppGameRecommendActivity.class);
		// isGroup 1 with itemId 2 asks for the games of group 2, and the title extra becomes the
		// title bar's text.
		opened.putExtra("isGroup", 1);
		opened.putExtra("itemId", 2);
		opened.putExtra("title", "休闲小游戏");
		ActivityController<AppGameRecommendActivity> shown = Robolectric.buildActivity(AppGameRecommendActivity.class, opened).setup();
		AppGameRecommendActivity screen = shown.get();
		assertEquals("休闲小游戏", ((TextView) screen.findViewById(R.id.tv_commend_title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		Host.waitFor("the games", () -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("猫咪消消乐", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		Button install = (Button) row.findViewById(R.id.bt_install);
		install.performClick();
		assertEquals("安装中", install.getText().toString());
		Intent installer = Host.waitFor("the installer", () -> shadowOf(screen).getNextStartedActivity());
		assertInstaller(installer, ((GameApp) list.getAdapter().getItem(0)).getSize());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityGameDetail.class.getName(), detail.getComponent().getClassName());
		// A game row opens the detail of one game: isGroup 0, with the game's own id, which is 4
		// for the second row.
		assertEquals(0, detail.getIntExtra("isGroup", -1));
		assertEquals(4, detail.getIntExtra("itemId", 0));
		shown.pause().stop().destroy();// closed: the list's refresh goes with it
		// The private handler is read by reflection; once the activity is destroyed, no message
		// with what 0 may still be queued.
		assertFalse(ReflectionHelpers.<Handler>getField(screen, "mHandler").hasMessages(0));
	}

	@Test
	public void aRecycledGameRowShowsAndInstallsItsOwnGame() {
		WorkInfo.putAppInstallStat("com.example.nciyuan.game.catmatch", "1");// its download is underway
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), AppGameRecommendActivity.class).putExtra("itemId", 2);
		AppGameRecommendActivity screen = Robolectric.buildActivity(AppGameRecommendActivity.class, opened).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		Host.waitFor("the games", () -> list.getAdapter() != null && list.getChildCount() > 1);
		View first = list.getChildAt(0);
		// The view that showed row 1 is rebound to item 0, as ListView does on scrolling. The
		// click must act on the game now bound, which is already downloading, so the club game is
		// not marked as downloading.
		list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.bt_install).performClick();// the second's row, scrolled
		assertEquals("0", WorkInfo.getAppInstallStat("com.example.nciyuan.game.club"));
		installed("com.example.nciyuan.game.catmatch");
		// The first view is rebound to item 0, which is now installed, and then to item 1. The
		// second bind must reset both the label and the background of the installed look.
		list.getAdapter().getView(0, first, list);
		assertInstallable((Button) list.getAdapter().getView(1, first, list).findViewById(R.id.bt_install));// the installed one's row
	}

	@Test
	public void gameDetailShowsTheGameItsScreenshotsAndInstallsIt() {
		// RecommendGameFragment's tile of one game
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), ActivityGameDetail.class);
		opened.putExtra("isGroup", 0);
		opened.putExtra("itemId", 1);
		opened.putExtra("title", "星海远征");
		ActivityGameDetail screen = Robolectric.buildActivity(ActivityGameDetail.class, opened).setup().get();
		Intent viewer = openFirstOfThreeScreenshots(screen, "驾驶飞船探索未知星系的太空冒险游戏。");
		assertEquals("星海远征", ((GameApp) viewer.getSerializableExtra("app")).getName());

		screen.findViewById(R.id.bt_install).performClick();
		Intent installer = Host.waitFor("the installer", () -> shadowOf(screen).getNextStartedActivity());
		// Only the .apk suffix is checked here; the game's size is not compared.
		assertTrue(installer.getData().getPath().endsWith(".apk"));
	}

	/** A screenshot loaded on an earlier visit keeps its width when the detail answers before the screen's first layout. */
	@Test
	public void aLoadedScreenshotKeepsItsWidthWhenTheDetailAnswersBeforeTheLayout() throws Exception {
		AppInfo listed = new AppInfo();
		listed.createFromJSON(new JSONObject("{app_id:'2', app_name:'画漫画', app_cover_url:'/apps/2.png'}"));
		Intent app = new Intent(RuntimeEnvironment.getApplication(), ActivityComicDetail.class).putExtra("app", listed);
		Intent game = new Intent(RuntimeEnvironment.getApplication(), ActivityGameDetail.class).putExtra("isGroup", 0)
				.putExtra("itemId", 1).putExtra("title", "星海远征");
		for (Intent opened : new Intent[] { app, game }) {
			// The class comes from the intent's component, so one loop covers both
			// ActivityComicDetail and ActivityGameDetail.
			Class<? extends Activity> detail = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
			// The first visit is set up and drawn until the 160 px screenshot is in, so the second
			// visit finds it already loaded.
			assertShown((ImageView) Robolectric.buildActivity(detail, opened).setup().get().findViewById(R.id.iv_image0));
			// The second visit is only created, so the detail answer arrives while its views have
			// no size yet.
			ActivityController<? extends Activity> again = Robolectric.buildActivity(detail, opened).create();
			TextView desc = (TextView) again.get().findViewById(R.id.tv_desc);
			Host.waitFor("the description", () -> desc.getText().length() > 0);
			// Runs whatever the answer posted, before the first layout.
			shadowOf(Looper.getMainLooper()).idle();
			again.start().resume().visible();
			// After start, resume and visible lay the window out, the first screenshot must have a
			// width above zero.
			assertTrue(again.get().findViewById(R.id.iv_image0).getWidth() > 0);
		}
	}

	@Test
	public void screenshotViewerShowsTheAppsOrTheGamesScreenshots() throws Exception {
		AppInfo app = new AppInfo();
		// An AppInfo lists its images as objects with app_image_url and a GameApp as plain
		// strings, and the viewer reads them from "appg" and "app" respectively. The page counts
		// must be 2 and 3.
		app.createFromJSON(new JSONObject("{images:[{app_image_url:'/apps/2_shot1.png'},{app_image_url:'/apps/2_shot2.png'}]}"));
		Intent appg = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("appg", app);
		assertPages(Robolectric.buildActivity(ImageDetailActivity.class, appg).setup().get(), 2);

		GameApp game = new GameApp();
		game.createFromJSON(new JSONObject("{images:['/games/1_shot1.png','/games/1_shot2.png','/games/1_shot3.png']}"));
		Intent gameApp = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("app", game);
		assertPages(Robolectric.buildActivity(ImageDetailActivity.class, gameApp).setup().get(), 3);
	}

	@Test
	public void installStateFollowsTheInstalledPackagesAndTheDownloadsUnderway() {
		WorkInfo.putAppInstallStat("com.example.nciyuan.draw", "1");// its download is underway
		installed("com.example.nciyuan.wallpaper");
		ActivityController<AppRecommendActivity> shown = Robolectric.buildActivity(AppRecommendActivity.class).setup();
		AppRecommendActivity screen = shown.get();
		ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		Host.waitFor("the apps", () -> list.getAdapter() != null && list.getChildCount() > 1);
		Button first = (Button) list.getChildAt(0).findViewById(R.id.bt_install);
		Button second = (Button) list.getChildAt(1).findViewById(R.id.bt_install);
		// Row 0 is the wallpaper app, which is installed, and row 1 is the drawing app, which is
		// downloading.
		assertEquals("已安装", first.getText().toString());
		assertEquals("安装中", second.getText().toString());
		first.performClick();
		second.performClick();
		// Clicking the button of an installed app or of one already downloading starts no
		// download, so no notification appears.
		assertTrue(notifications().getAllNotifications().isEmpty());// no download started

		installed("com.example.nciyuan.draw");// the installer is done: the list sees it within a second
		// One second of main looper time lets the list's periodic refresh run, and that refresh
		// reads the installed packages again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已安装", ((Button) list.getChildAt(1).findViewById(R.id.bt_install)).getText().toString());
		shown.pause().stop().destroy();// closed: the list's refresh goes with it
		assertFalse(ReflectionHelpers.<Handler>getField(screen, "mHandler").hasMessages(0));
	}

	@Test
	public void aRecycledRowShowsAndInstallsItsOwnApp() {
		installed("com.example.nciyuan.wallpaper");
		WorkInfo.putAppInstallStat("com.example.nciyuan.draw", "1");// its download is underway
		AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		Host.waitFor("the apps", () -> list.getAdapter() != null && list.getChildCount() > 2);
		// The view of row 2 is rebound to item 1, which is already downloading. The click must not
		// start the recipe app that the view showed before, so its state stays "0".
		list.getAdapter().getView(1, list.getChildAt(2), list).findViewById(R.id.bt_install).performClick();// the third's row, scrolled
		assertEquals("0", WorkInfo.getAppInstallStat("com.example.nciyuan.recipe"));
		// The first view showed the installed wallpaper app; rebound to item 2, it must show the
		// plain look.
		assertInstallable((Button) list.getAdapter().getView(2, list.getChildAt(0), list).findViewById(R.id.bt_install));// the installed one's row
	}

	@Test
	public void theNotificationOpensTheAppWhileDownloadingAndGoesWithAFailedDownload() throws Exception {
		AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		AppInfo app = new AppInfo();
		app.createFromJSON(new JSONObject("{package_name:'com.example.lost'}"));
		WorkInfo.putAppInstallStat("com.example.lost", "1");
		// Counts the files in the save directory first, so the test can show that the failed
		// download leaves no file behind.
		int saved = new File(FileUtil.getNewAppSaveDir()).list().length;
		// A loopback socket with a backlog of 1 takes the connection but sends nothing.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {// answers nothing, then drops
			new UpdateUtil(screen).downLoadAPK("http://127.0.0.1:" + host.getLocalPort() + "/lost.apk", "", app, false, 0);
			Notification underway = notifications().getAllNotifications().get(0);
			// While the download is running, the notification opens WelcomeActiviy.
			assertEquals(WelcomeActiviy.class.getName(),
					shadowOf(underway.contentIntent).getSavedIntent().getComponent().getClassName());
			// Closing the accepted connection makes the download fail.
			host.accept().close();
		}
		// On failure the package's state goes back to "0".
		Host.waitFor("the failure", () -> WorkInfo.getAppInstallStat("com.example.lost").equals("0"));
		assertTrue(notifications().getAllNotifications().isEmpty());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The failed download leaves no file, no notification and no installer.
		assertEquals(saved, new File(FileUtil.getNewAppSaveDir()).list().length);// the empty file is gone
	}

	private static void installed(String packageName) {
		// The shadow package manager then reports this package as installed, and the list reads
		// its install state from there.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** A row's button as a row never used before shows an app not installed: "安装", not the installed look. */
	private static void assertInstallable(Button install) {
		assertEquals("安装", install.getText().toString());
		// An installed row's button has a GradientDrawable background, so a row with some other
		// background no longer has the installed look.
		assertFalse(install.getBackground() instanceof GradientDrawable);
	}

	private static ShadowNotificationManager notifications() {
		// Robolectric's NotificationManager records the notifications posted, so the tests can
		// read what the download showed.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** An app's or a game's detail: its description from the server, three screenshots, the first opening the viewer. */
	private static Intent openFirstOfThreeScreenshots(Activity screen, String description) {
		TextView desc = (TextView) screen.findViewById(R.id.tv_desc);
		Host.waitFor("the description", () -> desc.getText().length() > 0);
		assertEquals(description, desc.getText().toString());
		// Exactly three screenshot views are used: iv_image2 is visible and iv_image3 is gone.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_image2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_image3).getVisibility());
		assertShown((ImageView) screen.findViewById(R.id.iv_image0));

		screen.findViewById(R.id.iv_image0).performClick();
		// Clicking the first screenshot must start ImageDetailActivity, and the intent is returned
		// so the caller can check its extras.
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		return viewer;
	}

	/**
	 * A screenshot view shows the server's image (160 px wide) once loaded; it polls for it at each draw, which a
	 * device does every frame and Robolectric never: the test draws it and lets the 300 ms pass.
	 */
	private static void assertShown(ImageView shot) {
		// A 1x1 canvas is enough, since draw only has to run the view's onDraw and the pixels are
		// never read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		Host.waitFor("the screenshot", () -> {
			shot.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// 160 px is the width of the server's screenshot. Any drawable shown before the image
			// arrives fails this check, so the polling goes on.
			return ((BitmapDrawable) shot.getDrawable()).getBitmap().getWidth() == 160;
		});
	}

	/** The pager has a page per screenshot, and the first one shows the image the server sent. */
	private static void assertPages(ImageDetailActivity viewer, int count) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_detail_pager);
		assertEquals(count, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		// Page 0 is the pager's first child. waitFor treats null as not there yet, so this waits
		// until the page has a drawable.
		Host.waitFor("the screenshot", () -> first.getDrawable());
	}

	/**
	 * The installer intent must be ACTION_VIEW with the APK MIME type. The file must lie directly
	 * in FileUtil.getNewAppSaveDir() and be as long as the size listed.
	 */
	static void assertInstaller(Intent installer, long size) {
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals(FileUtil.getNewAppSaveDir(), apk.getParent());
		assertEquals(size, apk.length());
	}
}
