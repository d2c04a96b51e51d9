/*
 * Exercises the shelf tab of HomeActivity, meaning the favourites list, the downloads list,
 * long-press delete and cloud sync, against a server reached through BaseAsyncTask.doRequest.
 * Fixtures are built the way the app stores them: read() fetches a comic and chapter from the
 * server, favourite() saves it through DBFavoriteUtil, push() sends it to the cloud as another
 * device would, and logIn() stores a new server user in WorkInfo. Each test starts logged out with
 * an empty Favorite table and ends by stopping downloads. Tests open the tab through shelf() or
 * downloads(), which wait until the list holds the expected rows before anything is asserted.
 */
package com.qualatec.nciyuan.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.QQLogin.OpenLoginReqMessage;
import com.qualatec.nciyuan.QQLogin.OpenLoginResult;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.DownloadTest;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.activity.ReadLoadingVActivity;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DatabaseHelper;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.net.bean.FavoriteAsync;
import com.qualatec.nciyuan.net.bean.FavoriteAsyncResult;
import com.qualatec.nciyuan.net.bean.FavoriteUpdate;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;

/** The shelf tab's favourites, from HomeActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Before
	public void start() throws Exception {
		Host.network("WIFI");
		// Gives the device clock the real present time, so times the app reads from it are
		// present-day values.
		SystemClock.setCurrentTimeMillis(new Date().getTime());// a device's clock
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// and its SD card
		WorkInfo.put("user_id", "nciyuan");// logged out
		// Rows left by earlier tests would change the counts and row order asserted below.
		TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), Favorite.class);
	}

	@After
	public void stop() {
		// Downloads started by a test would otherwise keep running into the next one.
		DownloadTest.stopDownloads();
	}

	@Test
	public void shelfTabShowsTheFavouritesWithTheUpdateBadgeAndTheCount() {
		// Comic 1 read up to chapter index 1 and page 2; comic 2 is then flagged as having an
		// update.
		favourite("1", 1, 2);
		Favorite updated = favourite("2", 0, 0);
		updated.setHas_update(true);
		// The has_update flag counts only once it is stored, since the shelf reads from the
		// database.
		assertTrue(DBFavoriteUtil.update(updated));

		ListView list = shelf(home());
		assertEquals("已收藏 2 本", text(list.getRootView(), R.id.tv_favorite_count));
		assertEquals("猫咪料理店", text(list.getChildAt(0), R.id.tv_name));// the updated one first
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_update).getVisibility());
		assertEquals("星海旅人", text(list.getChildAt(1), R.id.tv_name));
		// Chapter index 1 is the second chapter, so the label holds that chapter's number and
		// name.
		assertEquals("上回看到:第2话 小行星带", text(list.getChildAt(1), R.id.tv_last_read));
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_update).getVisibility());
	}

	@Test
	public void downloadsTabListsTheDownloadedComicsOpensOneAndDeletesAWholeDownload() throws Exception {
		DownloadTest.freshDownloads();
		// Chapters 0 and 1 of comic 3 are downloaded and finished, which is why the row reports 2
		// chapters.
		DownloadTest.finish(DownloadTest.download(DownloadTest.comic("3"), 0, 1));
		HomeActivity home = home();
		ListView list = downloads(home);
		assertEquals("青春的速写本", text(list.getChildAt(0), R.id.tv_name));
		assertEquals("已下载：2章节", text(list.getChildAt(0), R.id.tv_last_update));

		// The item id 3 matches the comic id, and the click opens its detail page with bookId 3.
		list.performItemClick(list.getChildAt(0), 0, 3);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("bookId"));

		// The long-click listener is called directly, then the dialog's positive button confirms
		// the delete and idling the main looper runs the work it posted.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The queue tasks and database rows are gone at once; the page files and the list row go
		// later, so those two are polled.
		assertTrue(TaskQue.getQue(home).getTasks().isEmpty());
		assertEquals(0, DBDownloadUtil.getAllComicTask().size());
		Host.waitFor("the pages deleted", () -> DownloadTest.pageBytes("3") == 0);
		Host.waitFor("no rows", () -> list.getChildCount() == 0);

		// The tab with tag Favirate must become resumed again after the switch back.
		home.findViewById(R.id.rb_favirate).performClick();// back to the favourites
		Host.waitFor("the favourites tab", () -> tab(home, "Favirate").isResumed());
	}

	@Test
	public void aFavouriteOpensItsDetailPage() {
		favourite("3", 0, 0);
		HomeActivity home = home();
		ListView list = shelf(home);
		// With one favourite the only row is position 0, and its click opens the detail page of
		// comic 3.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("bookId"));
	}

	@Test
	public void playContinuesReadingAtTheLastChapterAndPage() {
		// Chapter index 2 and page 3; the play button carries those values into the reader along
		// with the chapter (id 103 on the server) and the comic.
		favourite("1", 2, 3);
		HomeActivity home = home();
		shelf(home).getChildAt(0).findViewById(R.id.iv_read).performClick();
		Intent read = shadowOf(home).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getIntExtra("chapter_index", -1));
		assertEquals(3, read.getIntExtra("page", -1));
		assertEquals("103", ((Chapter) read.getParcelableExtra("chapter")).getChapter_id());
		assertEquals("1", ((Comic) read.getSerializableExtra("comic")).getComic_id());
	}

	@Test
	public void longPressRemovesAFavouriteAndTellsTheCloudWhenLoggedIn() {
		logIn();
		favourite("1", 0, 0);
		favourite("2", 0, 0);
		ListView list = shelf(home());
		// Being logged in, opening the shelf pushes both local favourites to the cloud, so the
		// test waits until the cloud holds two.
		Host.waitFor("the shelf in the cloud", () -> cloud().size() == 2);

		// Logged in, the delete goes to the cloud too: the count updates at once, the local row
		// goes later, and the cloud keeps only comic 1.
		longPress(list, "猫咪料理店");
		assertEquals("已收藏 1 本", text(list.getRootView(), R.id.tv_favorite_count));
		Host.waitFor("the local row gone", () -> DBFavoriteUtil.getFavoriteForId("2") == null);
		assertEquals(1, cloud().size());
		assertEquals("1", cloud().get(0).getComic().getComic_id());

		WorkInfo.put("user_id", "nciyuan");// logged out: removed at once, the cloud untouched
		// Logged out, comic 1's row is gone as soon as the confirmed delete has run on the main
		// looper.
		longPress(list, "星海旅人");
		assertNull(DBFavoriteUtil.getFavoriteForId("1"));
		assertEquals("已收藏 0 本", text(list.getRootView(), R.id.tv_favorite_count));
	}

	@Test
	public void aLongPressOnAFavouriteAsksToDeleteAndOpensNothing() {
		favourite("1", 0, 0);
		HomeActivity home = home();
		ListView list = shelf(home);
		// The dialog appears and no activity starts, so the long press does not also fire the
		// row's click.
		DownloadTest.longPress(list, list.getChildAt(0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aLongPressOnADownloadAsksToDeleteAndOpensNothing() throws Exception {
		DownloadTest.freshDownloads();
		DownloadTest.finish(DownloadTest.download(DownloadTest.comic("3"), 0));
		HomeActivity home = home();
		ListView list = downloads(home);
		DownloadTest.longPress(list, list.getChildAt(0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void syncWhenLoggedOutAsksToLogIn() {
		HomeActivity home = home();
		shelf(home);
		// Logged out, the sync button only asks; confirming and idling the main looper starts
		// LoginActivity.
		home.findViewById(R.id.iv_async).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同步需要登录，现在去登录吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncMergesTheCloudShelfByModifyTimePushesTheLocalOneAndShowsTheMerge() {
		logIn();
		// Cloud: comic 1 at chapter index 2 and comic 3, both at now. Local: comic 1 at chapter
		// index 0 one minute older, and comic 2. Merging keeps the cloud's comic 1, adds 3 locally
		// and adds 2 to the cloud, giving three each.
		long now = SystemClock.uptimeMillis();
		push(read("1", 2, 1), now);// read further on another device
		push(read("3", 0, 0), now);// only in the cloud
		setModifyTime(favourite("1", 0, 0), now - 60_000);// read here before
		favourite("2", 0, 0);// only here

		HomeActivity home = home();
		ListView list = shelf(home);// opening the shelf syncs
		Host.waitFor("the merge", () -> DBFavoriteUtil.getFavoriteForId("3") != null && cloud().size() == 3);
		// Two seconds of main-looper time let the delayed list refresh run before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已收藏 3 本", text(home.getWindow().getDecorView(), R.id.tv_favorite_count));
		// Chapter index 2 is the third chapter, so the newer cloud entry's chapter won for comic
		// 1.
		assertEquals("第3话 失落的信号", DBFavoriteUtil.getFavoriteForId("1").getLast_read_chapter().getChapter_name());

		// A fourth comic appears in the cloud one second later; the sync button must bring it in,
		// giving four rows and an adapter count of 4.
		push(read("4", 0, 0), now + 1000);// added on another device
		home.findViewById(R.id.iv_async).performClick();
		Host.waitFor("the sync", () -> DBFavoriteUtil.getFavoriteForId("4") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("已收藏 4 本", text(home.getWindow().getDecorView(), R.id.tv_favorite_count));
		assertEquals(4, list.getAdapter().getCount());
	}

	/** The merge by modify time (FavoriteAsyncUtil): the newer side wins; one synced before and gone from the cloud goes. */
	@Test
	public void mergeKeepsTheNewerSideAndDropsWhatTheCloudDeleted() {
		// Comic 1 in the cloud is one minute older than the local copy at chapter index 1, so the
		// local one wins and its chapter 102 is pushed. Comic 3 is marked as synced but is missing
		// from the cloud, so it is deleted locally.
		logIn();
		long now = SystemClock.uptimeMillis();
		push(read("1", 0, 0), now - 60_000);
		push(read("2", 0, 0), now);
		setModifyTime(favourite("1", 1, 0), now);// read further here, later
		Favorite gone = favourite("3", 0, 0);// synced once, then removed on another device
		gone.setAsynced(true);
		assertTrue(DBFavoriteUtil.update(gone));

		// The merge is started directly through FavoriteAsyncUtil, without any screen.
		FavoriteAsyncUtil.requestGetAsync();
		Host.waitFor("the merge", () -> DBFavoriteUtil.getFavoriteForId("2") != null);
		assertNull(DBFavoriteUtil.getFavoriteForId("3"));
		assertEquals("102", DBFavoriteUtil.getFavoriteForId("1").getLast_read_chapter().getChapter_id());
		Host.waitFor("the local chapter pushed", () -> "102".equals(cloudChapter("1")));
	}

	// ------------------------------------------------------------------ the shelf

	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Opens the shelf tab (favourites first) and waits for its rows. */
	private static ListView shelf(HomeActivity home) {
		// Counted before the tab opens, so the wait below knows how many rows to expect.
		int rows = DBFavoriteUtil.queryAllFavoritesForNorm().size();
		home.findViewById(R.id.ib_shelf).performClick();
		// Polls until the tab's count label exists, meaning the shelf layout is in place.
		Host.waitFor("the shelf", () -> home.findViewById(R.id.tv_favorite_count));
		ListView list = (ListView) home.findViewById(R.id.lv_content);
		// Rows are created only after layout, so the child count is polled until it matches the
		// database.
		Host.waitFor(rows + " rows", () -> list.getChildCount() == rows);
		return list;
	}

	/** Opens the shelf's downloads tab and waits for its one row. */
	private static ListView downloads(HomeActivity home) {
		// The downloads tab lives inside the shelf, so the shelf opens first.
		shelf(home);
		home.findViewById(R.id.rb_download).performClick();
		// Polls until the child fragment tagged Down has a view.
		Host.waitFor("the downloads tab", () -> tab(home, "Down").getView());
		ListView list = (ListView) tab(home, "Down").getView().findViewById(R.id.lv_content);
		// Waits for exactly one row, so callers must have exactly one downloaded comic.
		Host.waitFor("the row", () -> list.getChildCount() == 1);
		return list;
	}

	private static Fragment tab(HomeActivity home, String tag) {
		// Both tabs are child fragments of the SHELF fragment, found by the tags Favirate and
		// Down.
		return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.SHELF).getChildFragmentManager()
				.findFragmentByTag(tag);
	}

	private static void longPress(ListView list, String name) {
		int position = 0;
		// Finds the position by walking the adapter's items until the comic name matches.
		while (!((Favorite) list.getItemAtPosition(position)).getComic().getComic_name().equals(name)) {
			position++;
		}
		// The long click is called directly at that position, then confirmed, then the main looper
		// runs what the confirm posted.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------------ state, as the app's other screens leave it

	/** Logs in as a new user of the server, as TencentQQHelper stores a login. */
	public static String logIn() {
		// A random open id makes every call a new server user whose cloud shelf starts empty; the
		// nickname uses its first 8 characters.
		String open = UUID.randomUUID().toString();
		OpenLoginResult r = (OpenLoginResult) new BaseAsyncTask(null)
				.doRequest(new OpenLoginReqMessage(1, open, "token", "书友" + open.substring(0, 8)), new OpenLoginResult());
		// The login answer is written into WorkInfo under the keys the app reads, replacing the
		// logged-out user_id; allow_synchro is set true as well.
		WorkInfo.put("access_token", r.getAccess_token());
		WorkInfo.put("user_id", r.getUser_id());
		WorkInfo.put("user_name", r.getNick_name());
		WorkInfo.put("author_time", r.getAuthor_time());
		WorkInfo.put("userFace100", r.getUserFace100());
		WorkInfo.put("userFace70", r.getUserFace70());
		WorkInfo.put("allow_synchro", true);
		return r.getUser_id();
	}

	/** A favourite read up to the given chapter and page, stored as the reader stores it. */
	static Favorite favourite(String comicId, int chapterIndex, int page) {
		Favorite favorite = read(comicId, chapterIndex, page);
		// createOrUpdate must report success, or the fixture is not in the database.
		assertTrue(DBFavoriteUtil.createOrUpdate(favorite));
		return favorite;
	}

	/** A favourite read up to the given chapter and page, with the comic and chapter from the server. */
	public static Favorite read(String comicId, int chapterIndex, int page) {
		// Two requests: the comic by id, then the chapter whose id is at chapterIndex in the
		// comic's chapter list. For read("1", 2, 3) that is the third chapter.
		GetComicRequest ask = new GetComicRequest();
		ask.setBookId(comicId);
		Comic comic = ((GetComicResult) new BaseAsyncTask(null).doRequest(ask, new GetComicResult())).getInfo();
		GetChapterComic askChapter = new GetChapterComic();
		askChapter.setChapter_id(comic.getChapters().get(chapterIndex).getChapter_id());
		Chapter chapter = ((GetChapterComicResult) new BaseAsyncTask(null).doRequest(askChapter,
				new GetChapterComicResult())).getChapter();
		Favorite favorite = new Favorite();
		favorite.setComic(comic);
		favorite.setLast_read_chapter(chapter);
		// The resume point is stored as the image id at position page, so page 3 is the fourth
		// image of the chapter.
		favorite.setImage_id(chapter.getImage_list().get(page).getImage_id());
		return favorite;
	}

	private static void setModifyTime(Favorite favorite, long time) {
		// Only the stored row carries the new time, since the shelf and the merge read it from the
		// database.
		favorite.setModify_time(time);
		assertTrue(DBFavoriteUtil.update(favorite));
	}

	/** The favourite as another device of the same user sends it. */
	private static void push(Favorite favorite, long modifyTime) {
		// The modify time is set before sending, so the cloud holds this time for the merge to
		// compare with; res_code 0 is asserted.
		favorite.setModify_time(modifyTime);
		FavoriteUpdate message = new FavoriteUpdate();
		message.setFavorite(favorite);
		assertEquals("0", new BaseAsyncTask(null).doRequest(message, new FavoriteAsyncResult()).getRes_code());
	}

	/** The user's shelf in the cloud. */
	public static List<Favorite> cloud() {
		BaseResponseMessage r = new BaseAsyncTask(null).doRequest(new FavoriteAsync(), new FavoriteAsyncResult());
		// A null response gives an empty list, so polls on its size keep waiting instead of
		// failing.
		return r == null ? new ArrayList<Favorite>() : ((FavoriteAsyncResult) r).getFavorite_list();
	}

	private static String cloudChapter(String comicId) {
		// Returns the last-read chapter id of that comic's cloud entry, or null while the comic is
		// not in the cloud.
		for (Favorite f : cloud()) {
			if (f.getComic().getComic_id().equals(comicId)) {
				return f.getLast_read_chapter().getChapter_id();
			}
		}
		return null;
	}
}
