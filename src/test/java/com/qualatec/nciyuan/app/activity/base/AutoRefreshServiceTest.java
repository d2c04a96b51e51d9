/*
 * Exercises AutoRefreshService and the connectivity receiver under Robolectric, and sets the
 * wall-clock hour by moving the default time zone instead of the clock. Before each test there is
 * Wi-Fi, a device clock set to the real time, user id "nciyuan" and an empty Favorite table; the
 * @After method restores the original zone. favouriteBeforeTheUpdate stores favourite 1 as older
 * than the server's copy, so a check that runs finds an update and posts the notification that
 * updateNotification looks for by its ticker text. Handler message 2 of the service is its pending
 * check, and tests either send it or look for it.
 */
package com.qualatec.nciyuan.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.j256.ormlite.table.TableUtils;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.fragment.ShelfTest;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DatabaseHelper;
import com.qualatec.nciyuan.vo.Favorite;

/** The background services: the daily update check with its notification, the sync, and the receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoRefreshServiceTest {

	/**
	 * Read when the test object is created, before any test changes the zone, so restoreZone can
	 * put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void start() throws Exception {
		Host.network("WIFI");
		// Robolectric's SystemClock is set to the real current time, so uptimeMillis, which
		// clockAt and today use as the wall clock, holds the present date.
		SystemClock.setCurrentTimeMillis(new Date().getTime());// a device's clock
		WorkInfo.put("user_id", "nciyuan");
		// Emptying the table means each test sees only the favourites it stores itself.
		TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), Favorite.class);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void afterOneOClockTheServiceSyncsAndNotifiesTheUpdatedFavourites() {
		// 14:00 is past 13:00, so the first start command runs the check at once.
		clockAt(14);
		// Logging in first also lets the sync reach the server's favourite list.
		ShelfTest.logIn();
		favouriteBeforeTheUpdate();
		AutoRefreshService service = Robolectric.buildService(AutoRefreshService.class).create().startCommand(0, 1).get();

		Notification updated = Host.waitFor("the notification", () -> updateNotification());
		// Tapping the notification opens HomeActivity.
		assertEquals(HomeActivity.class.getName(),
				shadowOf(updated.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(DBFavoriteUtil.getFavoriteForId("1").isHas_update());
		// The check copies the server's newer last chapter, "103", into the stored favourite and
		// marks it updated.
		assertEquals("103", DBFavoriteUtil.getFavoriteForId("1").getComic().getLast_chapter().getChapter_id());
		assertTrue(today(WorkInfo.getLong("update_time")));
		Host.waitFor("the favourite synced", () -> ShelfTest.cloud().size() == 1);
		// When the test looks, no further check message is queued on the handler.
		assertFalse(service.mHandler.hasMessages(2));
	}

	@Test
	public void aLaterCheckThatFindsNoNewChapterNotifiesNothing() {
		clockAt(14);
		favouriteBeforeTheUpdate();
		AutoRefreshService service = Robolectric.buildService(AutoRefreshService.class).create().startCommand(0, 1).get();
		Host.waitFor("the notification", () -> updateNotification());
		clearNotifications();
		// Resetting update_time to 0 makes the next check run as if none had run today, and
		// message 2 starts it straight away.
		WorkInfo.put("update_time", 0L);
		service.mHandler.sendEmptyMessage(2);// the next day's check: the favourite is up to date
		// The check has run once it writes a non-zero update_time; the favourite already holds the
		// server's chapter, so no notification follows.
		Host.waitFor("the check", () -> WorkInfo.getLong("update_time") != 0);
		assertNull(updateNotification());
	}

	/** Once a day, after 13:00: before it, the check waits for 13:00; checked today, it waits for tomorrow. */
	@Test
	public void theUpdateCheckRunsOnceADayAfterOneOClock() {
		// At 11:00 the start only queues message 2; idling the main looper advances Robolectric's
		// clock, and two hours later the queued check fires.
		clockAt(11);
		favouriteBeforeTheUpdate();
		AutoRefreshService service = Robolectric.buildService(AutoRefreshService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertNull(updateNotification());
		assertTrue(service.mHandler.hasMessages(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));// past 13:00
		Host.waitFor("the notification at 13:00", () -> updateNotification());

		clearNotifications();
		// At 15:00 with update_time already today, the favourite is stored as outdated again, so a
		// check that ran would notify; none does, and a check for tomorrow is queued instead.
		clockAt(15);
		favouriteBeforeTheUpdate();
		service.onStartCommand(new Intent(), 0, 2);// checked today already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertNull(updateNotification());
		assertTrue(service.mHandler.hasMessages(2));// tomorrow at 13:00
	}

	@Test
	public void receiverStartsTheServiceWhenANetworkAppearsAndStopsItWhenNone() {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver reads the network state on CONNECTIVITY_ACTION: with Wi-Fi it starts the
		// service, with none it stops it and starts nothing.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AutoRefreshService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Clearing the first start means peekNextStartedService below sees only what the second
		// broadcast did.
		shadowOf(app).clearStartedServices();

		Host.network(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AutoRefreshService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	/** Favourite 1 as stored when 第2话 was its last chapter; the server now has 第3话. */
	private static void favouriteBeforeTheUpdate() {
		Favorite f = ShelfTest.read("1", 0, 0);
		// Setting the last chapter back to index 1 of the comic's chapters makes the stored copy
		// older than the server's.
		f.getComic().setLast_chapter(f.getComic().getChapters().get(1));
		assertTrue(DBFavoriteUtil.createOrUpdate(f));
	}

	/** The device's clock shows the given hour: the time zone where it is that hour now. */
	private static void clockAt(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(SystemClock.uptimeMillis());
		// Whole-hour offset from UTC that makes the local hour equal hour, folded into -12..11.
		// Example: UTC 20:xx and hour 14 give floorMod(14-20+12, 24)-12 = 6-12 = -6; UTC 03:xx
		// gives 23-12 = 11. floorMod keeps negative sums in 0..23; minutes are left as they are.
		int offset = Math.floorMod(hour - utc.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
		// SimpleTimeZone takes the raw offset in milliseconds, so -6 becomes -21,600,000.
		TimeZone.setDefault(new SimpleTimeZone(offset * 3600_000, "GMT" + offset));
	}

	private static boolean today(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(SystemClock.uptimeMillis());
		// Compares only the day of year in the default zone, not the year.
		return then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification updateNotification() {
		// Finds the update notification by its ticker text and yields null when none is posted,
		// which the waits and assertNull depend on.
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			if ("您收藏的漫画有更新啦！".equals(String.valueOf(n.tickerText))) {
				return n;
			}
		}
		return null;
	}

	private static void clearNotifications() {
		// Removes every posted notification, so a later updateNotification sees only new ones.
		notifications().cancelAll();
	}
}
