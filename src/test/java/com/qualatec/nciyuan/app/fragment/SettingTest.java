/*
 * Drives the settings screen of HomeActivity under Robolectric. Each test builds a fresh
 * HomeActivity, taps the settings button, then reaches views through the fragment in ncy_setting
 * and checks what a tap stores in WorkInfo or starts as an intent. Screens started from settings
 * (about, folder chooser) are built from the captured intent so their own taps can be checked, and
 * the chooser's result is handed back to HomeActivity by hand. Answers that arrive later, such as
 * the update check and the cache size, are awaited through Host.waitFor instead of asserted at
 * once.
 */
package com.qualatec.nciyuan.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.AboutActivity;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.ReadLoadingHActivity;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.loadDirSetting.LoadDirSetting;
import com.qualatec.nciyuan.util.FileUtil;
import com.umeng.update.UmengUpdateAgent;

/** The settings drawer and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void freshLaunch() {
		// Every test starts on WIFI with a mounted SD card, so network and storage checks in the
		// settings code take their normal path.
		Host.network("WIFI");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UmengUpdateAgent.setUpdateListener(null);// none registered yet
	}

	@Test
	public void updateCheckSaysUpToDateAndTheRowsShowTheVersionRateAndAbout() {
		HomeActivity home = openSettings();
		assertEquals("V 1.0", text(home, R.id.version_name_textview));
		view(home, R.id.check_update_layout).performClick();
		// The update check answers later, so the toast text is polled instead of read right after
		// the click.
		Host.waitFor("the update answer", () -> "已是最新版本".equals(toast()));
		view(home, R.id.app_mark_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so this reads the rating intent
		// and the next call reads the about intent.
		assertEquals("market://details?id=com.qualatec.nciyuan", shadowOf(home).getNextStartedActivity().getDataString());

		view(home, R.id.about_us_layout).performClick();
		// AboutActivity is built from the very intent HomeActivity started, so it sees the same
		// extras the app passed.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("V 1.0", ((TextView) about.findViewById(R.id.versionName_textview)).getText().toString());
		about.findViewById(R.id.ll_linkBar).performClick();
		Intent portal = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals("http://www.portal.example", portal.getDataString());
	}

	@Test
	public void switchesStoreTheChoiceAndReadingFollowsIt() {
		NciyuanUserInfo.allow_mobile_net = true;// mobile data allowed earlier in this run
		HomeActivity home = openSettings();
		// Each switch gets exactly one tap; the asserts below read back what those taps stored
		// under allow_3g, volume_flip and orientation.
		toggle(view(home, R.id.wifi_only_slideSwitch));
		toggle(view(home, R.id.volume_flip_slideSwitch));
		toggle(view(home, R.id.horizontal_screen_slideSwitch));
		assertFalse(WorkInfo.getBoolean("allow_3g", true));
		assertTrue(WorkInfo.getBoolean("volume_flip"));
		assertEquals(0, WorkInfo.getInt("orientation", 1));

		// With allow_3g now false and the network on mobile, startReadActivity starts nothing and
		// shows a dialog instead.
		Host.network("MOBILE");
		ActivityStart.startReadActivity(home, new Intent());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());// asks before using mobile data
		Host.network("WIFI");
		// Back on WIFI the same call starts the reader directly, and orientation 0 stored above
		// selects ReadLoadingHActivity.
		ActivityStart.startReadActivity(home, new Intent());
		assertEquals(ReadLoadingHActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());// landscape
	}

	@Test
	public void downloadFolderChosenInTheChooserIsStoredAndShown() {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		HomeActivity home = openSettings();
		// Before any choice the download folder shows the SD card path plus /nciyuan.
		assertEquals(sd + "/nciyuan", text(home, R.id.downlaod_directory_textview));
		view(home, R.id.downlaod_directory_layout).performClick();
		// The folder row starts the chooser for a result, and IntentForResult keeps the request
		// intent needed to deliver that result.
		IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoadDirSetting.class.getName(), chooser.intent.getComponent().getClassName());

		LoadDirSetting setting = Robolectric.buildActivity(LoadDirSetting.class, chooser.intent).setup().get();
		setting.findViewById(R.id.folder_back_btn).performClick();// up to the SD card
		setting.findViewById(R.id.load_setting_confirm_btn).performClick();
		// Robolectric does not pass one activity's result to another, so the chooser's result code
		// and intent are delivered to HomeActivity here.
		shadowOf(home).receiveResult(chooser.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals(sd, text(home, R.id.downlaod_directory_textview));
		// The comics save path follows the chosen folder, here the SD card root plus /comics.
		assertEquals(sd + "/comics", FileUtil.getComicsSavePath());
	}

	@Test
	public void cacheSizeIsShownAndClearingEmptiesIt() throws IOException {
		// One 2048-byte file makes the size the screen reports 2.0KB.
		File cached = cachedPage();
		HomeActivity home = openSettings();
		Host.waitFor("the cache size", () -> text(home, R.id.cache_clear_textview).equals("2.0KB"));

		// Clearing shows a progress dialog while it works; once done the label reads 0B, the toast
		// appears, the dialog is gone and the file is deleted.
		view(home, R.id.cache_clear_layout).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		Host.waitFor("the cleared cache", () -> text(home, R.id.cache_clear_textview).equals("0B"));
		assertEquals("缓存清理完成", toast());
		assertFalse(progress.isShowing());
		assertFalse(cached.exists());
	}

	@Test
	public void aCacheLastCheckedMoreThanADayAgoIsClearedWhenTheAppOpens() throws IOException {
		File cached = cachedPage();
		// cachedatekey is set 25 hours back, 25 * 3600 * 1000 = 90,000,000 ms, more than a day's
		// 86,400,000 ms, so opening the app clears the cache with no tap on the clear row.
		RuntimeEnvironment.getApplication().getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE).edit()
				.putString("timestampKey", "1").putLong("cachedatekey", System.currentTimeMillis() - 25 * 3600 * 1000L)
				.commit();
		HomeActivity home = openSettings();
		Host.waitFor("the cleared cache", () -> text(home, R.id.cache_clear_textview).equals("0B"));
		assertFalse(cached.exists());
	}

	// ------------------------------------------------------------------ helpers

	private static HomeActivity openSettings() {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the settings button is tapped.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.setting_top_btn).performClick();
		return home;
	}

	private static View view(HomeActivity home, int id) {
		// Looks ids up inside the settings fragment's own view, so only that fragment's copy of an
		// id is found.
		return home.getSupportFragmentManager().findFragmentById(R.id.ncy_setting).getView().findViewById(id);
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) view(home, id)).getText().toString();
	}

	/** A tap on a SlideSwitch. */
	private static void toggle(View slideSwitch) {
		// A down and an up at the same point 10 ms apart, which the switch takes as a tap and not
		// as a drag.
		slideSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slideSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The text of the latest ToastShow message. */
	private static String toast() {
		// Returns null when no toast has been shown; the text sits in the tv_toast view of the
		// toast's own layout, so it is read from there.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** A 2 KB page in the reading cache. */
	private static File cachedPage() throws IOException {
		// The page sits two folders deep under the comics save path; mkdirs creates those folders
		// and the 2048 zero bytes give the 2 KB size.
		File page = new File(FileUtil.getComicsSavePath(), "1/101/page.ncy");
		page.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(page);
		out.write(new byte[2048]);
		out.close();
		return page;
	}
}
