/*
 * Robolectric tests that drive the chapter picker, the download manager, one comic's download page
 * and the download notification service, while real downloads write pages into the download
 * folder. Each test runs between freshDownloads, which drops the static TaskQue and empties both
 * task tables, and stopDownloads, which destroys whatever queue the test built so no download
 * keeps running. Work is queued through download(), which builds a ComicTask the way the picker's
 * submit does, and finish() blocks until the comic is DOWNLOADFINISHED. Screens refresh on timers,
 * so their values are polled with Host.waitFor or with waitForTicks, which also advances the main
 * looper. The checks then read task states, database rows and the bytes on disk.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.qualatec.nciyuan.DownLoaderNotificationService;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.db.DatabaseHelper;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

/**
 * Downloads: picking chapters, the download manager, one comic's download page and the progress
 * notification; the pages really come from the server stand-in into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void start() throws Exception {
		// Runs before each test, so a queue or task rows left by an earlier test cannot show up in
		// this one.
		freshDownloads();
	}

	@After
	public void stop() {
		stopDownloads();
	}

	@Test
	public void pickChaptersAndDownloadThemIntoTheDownloadFolder() {
		Comic comic = comic("1");
		// Chapter index 0 is finished first, so the picker must show its row disabled (checked at
		// the next assertion) and leave it out of "check all".
		finish(download(comic, 0));// 第1话 is downloaded already
		DownloadDirectoryActivity pick = Robolectric
				.buildActivity(DownloadDirectoryActivity.class, new Intent().putExtra("comic", (android.os.Parcelable) comic)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.lv_content);
		// The picker lists every chapter of the comic, four rows here.
		Host.waitFor("the chapters", () -> list.getChildCount() == 4);
		assertFalse(list.getChildAt(0).isEnabled());

		pick.findViewById(R.id.tv_checkall).performClick();
		Host.waitFor("all checked", () -> text(pick, R.id.tv_checkall).equals("取消"));
		// The expected total covers indexes 1 to 3 only, because subList(1, 4) leaves out the
		// finished chapter. It is formatted with FileUtil.showFileSize, the same way the screen
		// formats it.
		long size = 0;
		for (Chapter c : comic.getChapters().subList(1, 4)) {
			size += c.getChapter_size();
		}
		assertEquals("已选择3个章节,共" + FileUtil.showFileSize(size), text(pick, R.id.tv_checked_num));
		pick.findViewById(R.id.tv_checkall).performClick();
		Host.waitFor("none checked", () -> text(pick, R.id.tv_checked_num).startsWith("已选择0个章节"));

		// After the reverse, row 0 is the last chapter and row 1 is chapter index 2, the chapter
		// whose files are checked at the end.
		pick.findViewById(R.id.iv_order).performClick();// the last chapter first
		Host.waitFor("reversed", () -> ((CheckBox) list.getChildAt(0)).getText().toString().equals("番外 导航仪的一天"));
		((CheckBox) list.getChildAt(1)).performClick();// 第3话
		pick.findViewById(R.id.tv_submit).performClick();
		// Submitting starts the notification service and closes the picker, and both are asserted
		// next.
		Intent service = Host.waitFor("the notification service", () -> shadowOf(pick).getNextStartedService());
		assertEquals(DownLoaderNotificationService.class.getName(), service.getComponent().getClassName());
		assertTrue(pick.isFinishing());

		// The queue already holds a task for comic "1" from the earlier download. The size of 2
		// expects the new pick to join that task: the finished chapter plus the picked one.
		ComicTask task = TaskQue.getQue(pick).getComicTaskForComic("1");
		finish(task);
		assertEquals(2, task.getChapterTasks().size());
		assertPages("1", comic.getChapters().get(2));
	}

	@Test
	public void notificationFollowsTheDownloadsOpensTheManagerAndStopsWhenAllIsDone() {
		// The task is paused before the service starts, so the first notification still reads
		// "downloading" and the next refresh must read "paused".
		ComicTask task = download(comic("2"), 0, 1);
		task.pause();
		ServiceController<DownLoaderNotificationService> controller = Robolectric
				.buildService(DownLoaderNotificationService.class).create().startCommand(0, 1);
		Notification shown = notification();
		assertEquals("正在下载...", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(ShelfDownLoadHelpActivty.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Advancing the clock by one second lets the service's periodic refresh run and replace
		// the notification text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("下载任务暂停", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		task.start();
		finish(task);
		// At most 100 main-looper tasks are run, so a service that never stops itself fails the
		// next assertion instead of hanging the test.
		for (int tick = 0; tick < 100 && !shadowOf(controller.get()).isStoppedBySelf(); tick++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals("漫画已下载完成,快去看吧！", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		controller.destroy();// as the system ends a service that stopped itself
	}

	@Test
	public void managerListsTheDownloadsWithTheStorageLineStartsAllAndPausesOne() {
		// Comic "1" is complete with one chapter, while comic "2" is queued with two chapters and
		// paused. This gives the two row states checked below.
		finish(download(comic("1"), 0));
		ComicTask waiting = download(comic("2"), 0, 1);
		waiting.pause();
		ShelfDownLoadHelpActivty manager = Robolectric.buildActivity(ShelfDownLoadHelpActivty.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lv_downloads);
		Host.waitFor("two rows", () -> list.getChildCount() == 2);
		assertEquals("下载完成：1个章节", text(row(list, "星海旅人"), R.id.tv_down_state));
		assertEquals("已暂停", text(row(list, "猫咪料理店"), R.id.tv_down_state));
		// The storage line is filled in by a timer. Its downloaded figure must equal comic "1"'s
		// page bytes.
		waitForTicks("the storage line", () -> text(manager, R.id.tv_cache_info).startsWith("已下载"));
		assertTrue(text(manager, R.id.tv_cache_info),
				text(manager, R.id.tv_cache_info).startsWith("已下载" + FileUtil.showFileSize(pageBytes("1")) + ",剩余空间"));

		// The header's iv_pause is the start-all button. Each row's iv_pause toggles only that
		// comic, as the next two clicks show.
		manager.findViewById(R.id.iv_pause).performClick();// 全部开始
		assertEquals(ComicTask.DOWNLOADING, waiting.getState());
		row(list, "猫咪料理店").findViewById(R.id.iv_pause).performClick();// pause it again
		assertEquals(ComicTask.PAUSE, waiting.getState());
		row(list, "猫咪料理店").findViewById(R.id.iv_pause).performClick();// and resume it
		finish(waiting);
		waitForTicks("both done", () -> text(row(list, "猫咪料理店"), R.id.tv_down_state).equals("下载完成：2个章节"));

		list.performItemClick(row(list, "猫咪料理店"), position(list, "猫咪料理店"), 0);
		Intent detail = shadowOf(manager).getNextStartedActivity();
		assertEquals(DownloadComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("comic_id"));
	}

	@Test
	public void aLongPressInTheManagerAsksToDeleteAndOpensNothing() {
		finish(download(comic("1"), 0));
		ShelfDownLoadHelpActivty manager = Robolectric.buildActivity(ShelfDownLoadHelpActivty.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lv_downloads);
		Host.waitFor("the row", () -> list.getChildCount() == 1);
		// Real touch events are used here rather than the listener, so that a long press is proven
		// not to count as an item click as well.
		longPress(list, list.getChildAt(0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	@Test
	public void managerDeletesAWholeDownloadRowsAndFiles() {
		finish(download(comic("1"), 0, 1));
		ShelfDownLoadHelpActivty manager = Robolectric.buildActivity(ShelfDownLoadHelpActivty.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lv_downloads);
		Host.waitFor("the row", () -> list.getChildCount() == 1);
		// This calls the long-click listener directly and then confirms the dialog. Queue, both
		// tables, files and list must all lose the comic.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm();
		assertNull(TaskQue.getQue(manager).getComicTaskForComic("1"));
		assertEquals(0, DBDownloadUtil.getAllComicTask().size());
		assertNull(DBDownloadUtil.getChapterTaskForId("101"));
		Host.waitFor("the pages deleted", () -> pageBytes("1") == 0);
		waitForTicks("the empty list", () -> list.getChildCount() == 0);
	}

	@Test
	public void comicPageStartsAndPausesAllResumesOneChapterAndAddsChaptersThroughTheDirectory() {
		// Both chapters are paused, so the page opens with the start-all label. A click turns the
		// second chapter WAITING and the label to pause-all.
		ComicTask task = download(comic("3"), 0, 1);
		task.pause();
		DownloadComicDetailActivity page = detail("3");
		assertEquals("青春的速写本", text(page, R.id.tv_title));
		ListView list = (ListView) page.findViewById(R.id.lv_downloads);
		Host.waitFor("two rows", () -> list.getChildCount() == 2);
		assertEquals("已暂停", text(list.getChildAt(1), R.id.tv_state));
		assertEquals("全部开始", text(page, R.id.tv_all_pause));
		page.findViewById(R.id.tv_all_pause).performClick();
		assertEquals("全部暂停", text(page, R.id.tv_all_pause));
		assertEquals(ChapterTask.WAITING, task.getChapterTasks().get(1).getState());
		page.findViewById(R.id.tv_all_pause).performClick();
		assertEquals(ComicTask.PAUSE, task.getState());

		// Only the second row is resumed, so the wait also requires the header to go back to
		// start-all while chapter 0 stays paused.
		list.getChildAt(1).findViewById(R.id.iv_pause).performClick();// resume 第2话 only
		waitForTicks("第2话 done", () -> text(list.getChildAt(1), R.id.tv_state).startsWith("下载完成")
				&& text(page, R.id.tv_all_pause).equals("全部开始"));
		assertEquals(ChapterTask.PAUSE, task.getChapterTasks().get(0).getState());
		assertEquals("已暂停", text(list.getChildAt(0), R.id.tv_state));
		page.findViewById(R.id.tv_all_pause).performClick();// 全部开始
		finish(task);
		assertEquals("2/3", text(page, R.id.tv_current_download));

		page.findViewById(R.id.tv_directory).performClick();
		Intent add = shadowOf(page).getNextStartedActivity();
		assertEquals(DownloadDirectoryActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("3", ((Comic) add.getParcelableExtra("comic")).getComic_id());
	}

	@Test
	public void comicPageDeletesCheckedChaptersWithTheirFilesAndReadsAFinishedOneOffline() {
		Comic comic = comic("1");
		finish(download(comic, 0, 1));
		DownloadComicDetailActivity page = detail("1");
		ListView list = (ListView) page.findViewById(R.id.lv_downloads);
		Host.waitFor("two rows", () -> list.getChildCount() == 2);

		// A finished row opens the reader offline, at that row's chapter index and chapter.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getBooleanExtra("isOffLine", false));
		assertEquals(1, read.getIntExtra("chapter_index", -1));
		assertEquals("102", ((Chapter) read.getParcelableExtra("chapter")).getChapter_id());

		// Edit mode shows each row's checkbox. After deleting, the label returns to "编辑", and only
		// chapter 0's row, its files and its task are removed.
		page.findViewById(R.id.tv_edit).performClick();
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_checked)).setChecked(true);// 第1话
		page.findViewById(R.id.tv_delete).performClick();
		assertEquals("编辑", text(page, R.id.tv_edit));
		assertNull(DBDownloadUtil.getChapterTaskForId("101"));
		assertEquals(1, TaskQue.getQue(page).getComicTaskForComic("1").getChapterTasks().size());
		Host.waitFor("第1话's pages deleted", () -> !chapterDir("1", "101").exists());
		assertPages("1", comic.getChapters().get(1));
		waitForTicks("one row", () -> list.getChildCount() == 1);
	}

	@Test
	public void pausingEachChapterOfAComicWaitingItsTurnPausesTheComic() {
		// Comic "1" occupies the queue, so comic "2" stays WAITING while each of its chapters is
		// paused.
		ComicTask first = download(comic("1"), 0);// its chapter's page list is still on the way
		ComicTask waiting = download(comic("2"), 0, 1);
		assertEquals(ComicTask.WAITING, waiting.getState());
		for (ChapterTask c : waiting.getChapterTasks()) {
			c.pause();// each row's pause button
		}
		assertEquals(ComicTask.PAUSE, waiting.getState());
		// Once the first comic finishes, the queue must not start the paused comic.
		finish(first);
		assertEquals(ComicTask.PAUSE, waiting.getState());
	}

	@Test
	public void withoutTheSdCardAChapterPausesAndDownloadsWhenStartedAgainWithIt() {
		// With the card unmounted the chapter cannot be written, and it must pause instead of
		// failing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Comic comic = comic("1");
		ComicTask task = download(comic, 0);
		Host.waitFor("the chapter paused", () -> task.getChapterTasks().get(0).getState() == ChapterTask.PAUSE);
		assertEquals(ComicTask.PAUSE, task.getState());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		task.start();
		finish(task);
		assertPages("1", comic.getChapters().get(0));
	}

	@Test
	public void aChapterTheServerNoLongerHasIsPausedNotDone() throws Exception {
		Comic comic = comic("1");
		Chapter gone = new Chapter();// listed, then taken off the server
		// Chapter "109" is added to the list by hand and is queued together with chapter 0.
		gone.createFromJSON(new JSONObject().put("chapter_id", "109").put("chapter_name", "第9话").put("chapter_size", 1000));
		comic.getChapters().add(gone);
		ComicTask task = download(comic, 0, comic.getChapters().size() - 1);
		ChapterTask first = task.getChapterTasks().get(0);
		ChapterTask missing = task.getChapterTasks().get(1);
		// The wait ends once the extra chapter has left WAITING and DOWNLOADING, whatever state it
		// reached. The assertions then require PAUSE.
		Host.waitFor("第1话 done and 第9话 tried", () -> first.getState() == ChapterTask.DOWNLOADFINISHED
				&& missing.getState() != ChapterTask.WAITING && missing.getState() != ChapterTask.DOWNLOADING);
		assertEquals(ChapterTask.PAUSE, missing.getState());
		assertEquals(ComicTask.PAUSE, task.getState());
		assertPages("1", comic.getChapters().get(0));
	}

	// ------------------------------------------------------------------ downloads, as DownloadDirectoryActivity starts them

	/** A user's long press on a row of a list: held past the long-press time, then released. */
	public static void longPress(ListView list, View row) {
		// These are the row's centre in the list's coordinates, since getLeft and getTop are
		// relative to the list.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second of looper time lets the long-press callback that was posted on
		// ACTION_DOWN run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// ACTION_UP keeps the same down time t, so the list sees one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh launch's downloads: none, the SD card mounted, a device's clock. */
	public static void freshDownloads() throws Exception {
		Host.network("WIFI");
		// The emulated clock is set to the host's wall-clock time.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nulling the static singleton makes the next TaskQue.getQue build a new queue.
		ReflectionHelpers.setStaticField(TaskQue.class, "mQue", null);
		TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), ChapterTask.class);
		TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), ComicTask.class);
	}

	/** Stops what is still downloading, so that nothing runs on into the next test, which starts afresh. */
	public static void stopDownloads() {
		// The field is read directly rather than through getQue, so a test that never built a
		// queue does not create one here.
		TaskQue que = ReflectionHelpers.getStaticField(TaskQue.class, "mQue");
		if (que != null) {
			que.destroy();
			ReflectionHelpers.setStaticField(TaskQue.class, "mQue", null);
		}
	}

	public static Comic comic(String comicId) {
		GetComicRequest ask = new GetComicRequest();
		ask.setBookId(comicId);
		// The request runs synchronously on the test thread through doRequest.
		return ((GetComicResult) new BaseAsyncTask(null).doRequest(ask, new GetComicResult())).getInfo();
	}

	/** Queues the chapters as DownloadDirectoryActivity's submit does, and returns the comic's task. */
	public static ComicTask download(Comic comic, int... chapters) {
		List<Chapter> picked = new ArrayList<Chapter>();
		for (int i : chapters) {
			picked.add(comic.getChapters().get(i));
		}
		TaskQue que = TaskQue.getQue(RuntimeEnvironment.getApplication());
		// The comic id is read back from the queue below, so callers follow the task the queue
		// holds rather than this local object.
		ComicTask task = new ComicTask(comic, 1);
		task.addChapter(picked);
		que.add(task);
		return que.getComicTaskForComic(comic.getComic_id());
	}

	/** Waits for the download to end (up to a minute: a loaded machine is slow to fetch many pages). */
	public static void finish(ComicTask task) {
		// This makes up to two waits, each timeout swallowed. The final wait below then fails with
		// a message that carries every chapter's state.
		for (int i = 0; i < 2 && task.getState() != ComicTask.DOWNLOADFINISHED; i++) {
			try {
				Host.waitFor("the download", () -> task.getState() == ComicTask.DOWNLOADFINISHED);
			} catch (AssertionError slow) {
				// once more
			}
		}
		StringBuilder states = new StringBuilder();
		for (ChapterTask c : task.getChapterTasks()) {
			// Each chapter is written as " id:state/imageTasks/downloadedBytes", so a failure
			// shows which chapter stalled.
			states.append(' ').append(c.getChapter().getChapter_id()).append(':').append(c.getState()).append('/')
					.append(c.getComicImageTasks().size()).append('/').append(c.getDownloadedSize());
		}
		Host.waitFor("the download of " + task.getComic().getComic_name() + " " + task.getState() + states,
				() -> task.getState() == ComicTask.DOWNLOADFINISHED);
	}

	public static File chapterDir(String comicId, String chapterId) {
		return new File(FileUtil.getComicsDownloadPath() + File.separator + comicId + File.separator + chapterId);
	}

	/** The bytes of a comic's downloaded pages. */
	public static long pageBytes(String comicId) {
		return bytes(new File(FileUtil.getComicsDownloadPath() + File.separator + comicId));
	}

	/**
	 * This adds up file lengths recursively. listFiles returns null for a plain file or a missing
	 * path, and a missing path counts as 0, which lets a test wait for a deleted comic to reach 0.
	 */
	private static long bytes(File f) {
		File[] files = f.listFiles();
		if (files == null) {
			return f.isFile() ? f.length() : 0;
		}
		long sum = 0;
		for (File c : files) {
			sum += bytes(c);
		}
		return sum;
	}

	/** Every page of the chapter is in the download folder, as many bytes as the server's chapter_size. */
	private static void assertPages(String comicId, Chapter chapter) {
		File dir = chapterDir(comicId, chapter.getChapter_id());
		// The number of files must equal image_num, and the total bytes must equal chapter_size.
		assertEquals(chapter.getImage_num(), dir.listFiles().length);
		assertEquals(chapter.getChapter_size(), bytes(dir));
	}

	// ------------------------------------------------------------------ screens

	private static DownloadComicDetailActivity detail(String comicId) {
		return Robolectric.buildActivity(DownloadComicDetailActivity.class,
				new Intent().putExtra("comic_id", comicId)).setup().get();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This looks up the notification posted under the id R.drawable.ic_launcher.
		return shadowOf(nm).getNotification(R.drawable.ic_launcher);
	}

	/** Runs the screens' timers (they refresh every 0.5-1 s) until the value is there. */
	private static void waitForTicks(String what, java.util.concurrent.Callable<Boolean> value) {
		Host.waitFor(what, () -> {
			// Each poll advances the main looper 500 ms, so the screens' refresh timers fire
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return value.call();
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs the work that the confirm button posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This searches adapter items by comic name and fails with that name if none matches.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((ComicTask) list.getItemAtPosition(i)).getComic().getComic_name().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	private static View row(ListView list, String name) {
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// For example, position 3 with first visible 1 is child 2.
		return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
	}

	private static String text(Object parent, int id) {
		// Accepts either a View or an Activity as the parent of the TextView.
		View v = parent instanceof View ? ((View) parent).findViewById(id)
				: ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
