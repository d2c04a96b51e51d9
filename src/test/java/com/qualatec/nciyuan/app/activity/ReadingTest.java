/*
 * Robolectric tests that open the reading loader with the extras the detail page puts, follow the
 * Intent it starts into the portrait or landscape reader, and act on it with taps, swipes, volume
 * keys and seek bars. The results are checked in titles, views read by reflection, database rows
 * for history, favourites, bookmarks and downloads, files, and server data fetched synchronously
 * through BaseAsyncTask.doRequest. Shared state lives in WorkInfo settings and the "nciyuanInfo"
 * preferences, which freshLaunch resets in part before each test. Timing rests on the main looper:
 * run, waitFor, tap and frames advance it so delayed messages come due and the landscape strip
 * gets drawn. The chain is loaded then open: the loader is built, and the activity it starts is
 * built next.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.fragment.ShelfTest;
import com.qualatec.nciyuan.db.DBBookMarkUtil;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.net.bean.FavoriteAsync;
import com.qualatec.nciyuan.net.bean.FavoriteAsyncResult;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.bean.TucaoByImage;
import com.qualatec.nciyuan.net.bean.TucaoByImageResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.view.ComicGalleryViewPager;
import com.qualatec.nciyuan.view.ComicSlideImageView;
import com.qualatec.nciyuan.view.ReadTucaoView;
import com.qualatec.nciyuan.vo.BookMark;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;
import com.qualatec.nciyuan.vo.Tucao;

/**
 * Reading: the loader that the detail page opens, both readers, their menu, tucao, bookmarks, the
 * reader's chapter directory, "guess you like" after the last page, and offline reading, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@Before
	public void freshLaunch() {
		Host.network("WIFI");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a device with its SD card
		WorkInfo.put("user_id", "nciyuan");// logged out
		// Marking the help layers and the first-read prompt as already seen keeps them from
		// catching taps in tests that do not check them.
		prefs().edit().putBoolean("notFirstInitHelp_V", true).putBoolean("notFirstInitHelp_H", true)
				.putBoolean("notFirstRead", true).commit();
	}

	// ------------------------------------------------------------------ reading

	/** The loader fetches the comic and the chapter, caches both, fetches the page and opens the reader. */
	@Test
	public void loaderFetchesTheChapterAndOpensThePortraitReaderAtThePage() throws Exception {
		// With orientation 1 the portrait loader must start VerticalReadActivity.
		WorkInfo.put("orientation", 1);
		Intent read = loaded(ReadLoadingVActivity.class, comic("1"), 1, 2);
		assertEquals(VerticalReadActivity.class.getName(), read.getComponent().getClassName());
		Chapter chapter = read.getExtras().getParcelable("chapter");
		assertEquals("102", chapter.getChapter_id());
		assertEquals(5, chapter.getImage_list().size());
		assertEquals(2, read.getIntExtra("page", -1));
		assertEquals(5, DBUtil.getChapterForId("102").getImage_list().size());
		ComicImage page = chapter.getImage_list().get(2);
		// The fetched page is saved under the image cache path for comic, chapter and full URL.
		waitFor("the page fetched", () -> new File(FileUtil.getImageSavePath("1", "102", WorkInfo.getURL(page.getImage_url()))).length() > 0);
	}

	/** Tap zones, volume keys, the seek bar, the next chapter from the server, and back saving the progress. */
	@Test
	public void portraitReaderTurnsPagesIntoTheNextChapterAndBackSavesTheProgress() throws Exception {
		String user = ShelfTest.logIn();
		WorkInfo.put("volume_flip", true);
		Comic comic = comic("1");
		// A favourite in state STATE_ADD lets the back press update its page and sync it to the
		// server.
		Favorite favorite = new Favorite();
		favorite.setComic(comic);
		favorite.setLast_read_chapter(comic.getChapters().get(0));
		favorite.setState(Favorite.STATE_ADD);
		DBFavoriteUtil.createOrUpdate(favorite);

		// Page index 4 is the fifth of five, hence "5/5".
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic, 1, 4);
		assertEquals("第2话 小行星带 5/5", title(reader));
		ComicGalleryViewPager pager = (ComicGalleryViewPager) reader.findViewById(R.id.vp_content);
		// Nine pages are the five of this chapter plus the four of the next one, which shows as
		// "1/4" after the turn.
		waitFor("the next chapter", () -> pager.getAdapter().getCount() == 9);
		tap(reader, 0.5f, 0.3f);// the menu goes
		// A tap at the bottom right turns forward, here past the last page into the next chapter.
		tap(reader, 0.9f, 0.9f);
		assertEquals("第3话 失落的信号 1/4", title(reader));
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		run(100);
		assertEquals("第3话 失落的信号 2/4", title(reader));
		// Progress is zero-based, so 3 shows as "4/4".
		seek(reader, R.id.rmv_page_bar, 3);
		run(100);
		assertEquals("第3话 失落的信号 4/4", title(reader));

		// Back stores chapter "103" at image_index 3 and the favourite's image id. The server copy
		// is updated asynchronously, hence the polling wait.
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		History history = DBFavoriteUtil.getHistoryForComic(comic);
		assertEquals("103", history.getLast_read_chapter().getChapter_id());
		assertEquals(3, history.getImage_index());
		assertEquals("10304", DBFavoriteUtil.getFavoriteForComic(comic).getImage_id());
		waitFor("the favourite on the server", () -> {
			for (Favorite f : favorites(user)) {
				if (f.getComic().getComic_id().equals("1") && "10304".equals(f.getImage_id())) {
					return f.getLast_read_chapter().getChapter_id().equals("103");
				}
			}
			return false;
		});
	}

	/** Past the last page of the last chapter comes "guess you like". */
	@Test
	public void portraitReaderOpensGuessULikeAfterTheLastPage() throws Exception {
		Comic comic = comic("1");
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic, 3, 2);
		assertEquals("番外 导航仪的一天 3/3", title(reader));
		tap(reader, 0.5f, 0.3f);
		// A right-to-left drag past the last page of the last chapter finishes the reader and
		// opens GuessULikeVActivity with that chapter.
		swipe(reader, 0.8f, 0.1f);
		Intent guess = shadowOf(reader).getNextStartedActivity();
		assertEquals(GuessULikeVActivity.class.getName(), guess.getComponent().getClassName());
		assertEquals("104", ((Chapter) guess.getExtras().getParcelable("chapter")).getChapter_id());
		assertTrue(reader.isFinishing());
		assertEquals("104", DBFavoriteUtil.getHistoryForComic(comic).getLast_read_chapter().getChapter_id());
	}

	/** The landscape reader scrolls a strip of pages, by taps and volume keys, into the next chapter and to the end. */
	@Test
	public void landscapeReaderScrollsIntoTheNextChapterAndOpensGuessULikeAtTheEnd() throws Exception {
		WorkInfo.put("orientation", 0);
		WorkInfo.put("volume_flip", true);
		Comic comic = comic("2");
		HorizontalReadActivity reader = read(ReadLoadingHActivity.class, comic, 1, 2);
		// The strip is drawn before its scroll position is read.
		frames(reader);
		assertEquals("第2话 味噌汤 3/4", title(reader));
		tap(reader, 0.5f, 0.3f);// the menu goes
		ComicSlideImageView strip = (ComicSlideImageView) reader.findViewById(R.id.siv_read);
		float top = strip.getCurrentScrollY();
		tap(reader, 0.5f, 0.9f);
		// The tap moves the strip by two thirds of the screen height. This is integer arithmetic,
		// so a height of 800 gives 533, and there is a 1 px tolerance.
		assertEquals(top - WorkInfo.getDisplayMetrics().heightPixels * 2 / 3, strip.getCurrentScrollY(), 1);
		boolean next = false;
		// At most 20 presses are made. next records whether the title ever reached the next
		// chapter before the reader finished at the end.
		for (int i = 0; i < 20 && !reader.isFinishing(); i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			frames(reader);
			next |= title(reader).startsWith("番外 店长的午睡");
		}
		assertTrue(next);
		assertTrue(reader.isFinishing());
		assertEquals(GuessULikeHActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals("203", DBFavoriteUtil.getHistoryForComic(comic).getLast_read_chapter().getChapter_id());
	}

	/** The reader menu: help on first use, brightness and "follow system", back and directory. */
	@Test
	public void readerMenuHelpBrightnessBackAndDirectory() throws Exception {
		// The portrait help flag is cleared, so the help layer shows on open and the first tap
		// must set the flag again.
		prefs().edit().putBoolean("notFirstInitHelp_V", false).commit();
		Comic comic = comic("5");
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic, 0, 0);
		View help = reader.findViewById(R.id.rmv_help_layer);
		assertEquals(View.VISIBLE, help.getVisibility());
		tap(reader, 0.5f, 0.3f);
		assertTrue(prefs().getBoolean("notFirstInitHelp_V", false));
		reader.findViewById(R.id.rmv_help).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());

		// The assertions expect progress 98 to store "100" and to give the window a brightness of
		// 100/255, about 0.392.
		seek(reader, R.id.rmv_light_bar, 98);
		assertEquals("100", WorkInfo.getString("bright"));
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001);
		((CheckBox) reader.findViewById(R.id.rmv_light_sys)).setChecked(true);
		assertTrue(WorkInfo.getBoolean("isLightChecked"));
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0);

		// The directory button only finishes the reader, which returns to the page that opened it.
		reader.findViewById(R.id.rmv_directory).performClick();// back to the detail page's chapter list
		assertTrue(reader.isFinishing());
		assertNull(shadowOf(reader).getNextStartedActivity());
		VerticalReadActivity again = read(ReadLoadingVActivity.class, comic, 0, 0);
		assertEquals(View.GONE, again.findViewById(R.id.rmv_help_layer).getVisibility());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, again.getWindow().getAttributes().screenBrightness, 0);
		again.findViewById(R.id.rmv_back).performClick();
		assertTrue(again.isFinishing());
		assertEquals("501", DBFavoriteUtil.getHistoryForComic(comic).getLast_read_chapter().getChapter_id());
	}

	/** The tucao of the page from the server, paged, hidden. */
	@Test
	public void tucaoOfThePageShownPagedAndHidden() throws Exception {
		// Tucao starts hidden, so the first iv_display click turns it on.
		WorkInfo.put("tucao_show", false);
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic("1"), 0, 0);
		tap(reader, 0.5f, 0.3f);
		ReadTucaoView bar = (ReadTucaoView) reader.findViewById(R.id.vg_tucao);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(R.id.iv_display).performClick();
		assertTrue(WorkInfo.getBoolean("tucao_show"));
		// This reads the page view's tucaos field and waits until the list has arrived.
		List<Tucao> shown = waitFor("the tucao", () -> ReflectionHelpers.getField(pageView(reader), "tucaos"));
		assertEquals(2, shown.size());
		assertEquals("开局一艘破船", shown.get(0).getTucao_content());
		bar.findViewById(R.id.iv_next).performClick();
		assertEquals("已经是最后一页了", toast());

		bar.findViewById(R.id.iv_collapse).performClick();
		assertEquals(View.GONE, bar.findViewById(R.id.ll_tucao).getVisibility());
		bar.findViewById(R.id.iv_expand).performClick();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_tucao).getVisibility());
		// Once tucao is off, paging through it shows a toast that it is blocked.
		bar.findViewById(R.id.iv_display).performClick();
		assertFalse(WorkInfo.getBoolean("tucao_show"));
		bar.findViewById(R.id.iv_next).performClick();
		assertEquals("吐槽已被屏蔽，点开就能阅读哦！", toast());
	}

	/** Posting a tucao asks to log in first; logged in, it is typed, placed, sent and shown. */
	@Test
	public void postingATucaoAsksToLogInThenPlacesAndSendsIt() throws Exception {
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic("3"), 0, 1);
		tap(reader, 0.5f, 0.3f);
		ReadTucaoView bar = (ReadTucaoView) reader.findViewById(R.id.vg_tucao);
		// While logged out, adding opens a dialog, and its right button starts LoginActivity.
		bar.findViewById(R.id.iv_add).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.right_textview).performClick();// 登陆
		assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		ShelfTest.logIn();
		// The page must have its rectangle before a tap can place a tucao on it.
		waitFor("the page shown", () -> pageView(reader).getOrig_Rect());
		post(bar, "画得真好", 120, 300);
		waitFor("吐槽成功", () -> "吐槽成功".equals(toast()));
		assertFalse(bar.isAdding());
		// The newest tucao on the server for that image must be this one, at the x where it was
		// tapped.
		List<Tucao> onServer = tucao("30102");
		Tucao mine = onServer.get(onServer.size() - 1);
		assertEquals("画得真好", mine.getTucao_content());
		assertEquals(120, mine.getX());// where it was placed
		List<Tucao> drawn = ReflectionHelpers.getField(pageView(reader), "myTucaos");
		assertEquals("画得真好", drawn.get(0).getTucao_content());

		// landscape, once the next chapter has come: drawn on the page it was sent for
		WorkInfo.put("orientation", 0);
		WorkInfo.put("volume_flip", true);
		HorizontalReadActivity landscape = read(ReadLoadingHActivity.class, comic("2"), 1, 3);
		frames(landscape);
		// Volume down is pressed until the next chapter, whose title starts with "番外", is on
		// screen.
		for (int i = 0; i < 20 && !title(landscape).startsWith("番外"); i++) {
			landscape.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			frames(landscape);
		}
		tap(landscape, 0.5f, 0.3f);// the menu goes, the tucao bar comes
		ReadTucaoView strip = (ReadTucaoView) landscape.findViewById(R.id.vg_tucao);
		assertTrue(strip.isShown());
		post(strip, "好可爱", 120, 200);
		waitFor("吐槽成功", () -> "吐槽成功".equals(toast()) && !strip.isAdding());
		// The strip keeps sent tucao per page key, and the first key is used to query the server.
		Map<String, List<Tucao>> pages = ReflectionHelpers.getField(landscape.findViewById(R.id.siv_read), "myTucaoMap");
		String page = pages.keySet().iterator().next();
		List<Tucao> sent = tucao(page);
		assertEquals("好可爱", sent.get(sent.size() - 1).getTucao_content());
	}

	/** A bookmark added from the menu, listed, opened where it was, then deleted. */
	@Test
	public void bookmarkFromTheMenuListedOpenedAndDeleted() throws Exception {
		Comic comic = comic("4");
		// The comic's bookmarks are cleared, so the list below holds only the one added here.
		for (BookMark mark : DBBookMarkUtil.queryForEq("4")) {
			DBBookMarkUtil.delete(mark);
		}
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic, 0, 4);// the next chapter comes
		waitFor("the next chapter", () -> ((ComicGalleryViewPager) reader.findViewById(R.id.vp_content)).getAdapter().getCount() == 9);
		WorkInfo.put("volume_flip", true);
		// Volume up goes back one page from the last page, to "4/5", which is page index 3.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		run(100);
		assertEquals("第1话 断剑 4/5", title(reader));
		reader.findViewById(R.id.rmv_bookmark).performClick();
		popup().findViewById(R.id.bookmark_add).performClick();
		BookMark mark = DBBookMarkUtil.queryForEq("4").get(0);
		assertEquals("40104", mark.getId());
		assertEquals(0, mark.getChapter_index());
		assertEquals(3, mark.getCurrentPage());

		reader.findViewById(R.id.rmv_bookmark).performClick();
		// Querying finishes the reader and starts the bookmark list with an Intent that is reused
		// further down.
		popup().findViewById(R.id.bookmark_query).performClick();
		assertTrue(reader.isFinishing());
		Intent list = shadowOf(reader).getNextStartedActivity();
		BookMarkActivity marks = Robolectric.buildActivity(BookMarkActivity.class, list).setup().get();
		ListView lv = (ListView) marks.findViewById(R.id.lv_bookmark);
		assertEquals(1, lv.getAdapter().getCount());
		// The row is built straight from the adapter rather than from the laid-out list.
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("第1话 断剑   第4页", ((TextView) item.findViewById(R.id.bm_chapter_name)).getText().toString());
		lv.performItemClick(item, 0, 0);
		Intent open = shadowOf(marks).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("chapter_index", -1));
		assertEquals(3, open.getIntExtra("page", -1));
		// Opening the bookmark goes through the loader and must land on the same page.
		assertEquals("第1话 断剑 4/5", title(read(open)));

		// A new list is built from the same Intent, because the first one has already started the
		// reader.
		marks = Robolectric.buildActivity(BookMarkActivity.class, list).setup().get();
		marks.findViewById(R.id.tv_direct).performClick();// 编辑
		marks.findViewById(R.id.tv_checkall).performClick();
		marks.findViewById(R.id.tv_delete).performClick();
		assertEquals("删除成功", toast());
		assertTrue(DBBookMarkUtil.queryForEq("4").isEmpty());
		// Back starts the loader again at the page the user was reading.
		marks.onBackPressed();// back to where the user was
		Intent back = shadowOf(marks).getNextStartedActivity();
		assertEquals(0, back.getIntExtra("chapter_index", -1));
		assertEquals(3, back.getIntExtra("page", -1));
	}

	/** "Guess you like": suggestions and a game from the server, open one, put the comic on the shelf. */
	@Test
	public void guessULikeSuggestsComicsAndAGameAndPutsTheComicOnTheShelf() throws Exception {
		// Clearing notFirstRead makes the first-read dialog appear, and its left button sets the
		// flag.
		prefs().edit().putBoolean("notFirstRead", false).commit();
		Comic comic = comic("7");
		// The favourite is removed, so that adding to the shelf must create it.
		noFavourite(comic);
		GuessULikeActivity guess = guessULike(comic, "702");
		Dialog rate = dialogWith(R.id.left_textview);
		rate.findViewById(R.id.left_textview).performClick();
		assertTrue(prefs().getBoolean("notFirstRead", false));

		AdapterView<?> grid = (AdapterView<?>) guess.findViewById(R.id.gv_content);
		waitFor("the suggestions", () -> grid.getAdapter().getCount() == 6);
		View game = guess.findViewById(R.id.iv_guesslike_game);
		assertEquals(View.VISIBLE, game.getVisibility());
		// While logged out, shelving is done locally and records the page the user reached.
		guess.findViewById(R.id.iv_add_in_shelf).performClick();
		assertEquals("成功添加到书架", toast());
		assertEquals("70203", DBFavoriteUtil.getFavoriteForComic(comic).getImage_id());

		game.performClick();
		Intent detail = shadowOf(guess).getNextStartedActivity();
		assertEquals(ActivityGameDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("isGroup", -1));
		assertTrue(detail.getIntExtra("itemId", 0) > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent comicDetail = shadowOf(guess).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), comicDetail.getComponent().getClassName());
		assertNotNull(comicDetail.getStringExtra("bookId"));
	}

	/** A downloaded chapter opened from the download page reads offline, from its files. */
	@Test
	public void downloadedChapterReadsOfflineFromItsFiles() throws Exception {
		Comic comic = comic("8");
		Chapter chapter = chapter("802");
		// A finished download is built by hand: a task row, a chapter task with its contents, and
		// each page copied from its server URL to the download path.
		ComicTask task = new ComicTask(comic, ComicTask.DOWNLOADFINISHED);
		ChapterTask chapterTask = new ChapterTask(chapter);
		task.add(chapterTask);
		DBDownloadUtil.createIfNotExists(task);
		chapterTask.setContent(chapter.getContents());
		chapterTask.setState(ChapterTask.DOWNLOADFINISHED);
		DBDownloadUtil.update(chapterTask);
		for (ComicImage image : chapter.getImage_list()) {
			File file = new File(FileUtil.getImageDownloadPath("8", "802", image.getImage_url()));
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(WorkInfo.getURL(image.getImage_url())).openStream()) {
				Files.write(file.toPath(), in.readAllBytes());
			}
		}
		// Dropping the queue makes it reload the tasks from the database.
		ReflectionHelpers.setStaticField(TaskQue.class, "mQue", null);// read from the database, as at a launch

		// With no network, the pages can only come from the download files.
		Host.network(null);
		Intent open = new Intent(WorkInfo.getContext(), DownloadComicDetailActivity.class).putExtra("comic_id", "8");
		DownloadComicDetailActivity downloads = Robolectric.buildActivity(DownloadComicDetailActivity.class, open).setup().get();
		ListView lv = (ListView) downloads.findViewById(R.id.lv_downloads);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent loading = shadowOf(downloads).getNextStartedActivity();
		assertTrue(loading.getBooleanExtra("isOffLine", false));
		VerticalReadActivity reader = read(loading);
		assertEquals("第2话 社团经费 1/3", title(reader));
		waitFor("the page shown", () -> pageView(reader).getOrig_Rect());
		ComicImage first = chapter.getImage_list().get(0);
		// Nothing was written to the image cache, so the page shown came from the download folder.
		assertFalse(new File(FileUtil.getImageSavePath("8", "802", WorkInfo.getURL(first.getImage_url()))).exists());
	}

	/** A long page, over 2000 px tall and wider than the screen, is decoded at a smaller sample and still loads. */
	@Test
	public void aLongPageWiderThanTheScreenLoads() throws Exception {
		File page = new File(FileUtil.getImageSavePath("1", "101", "/pages/long.png"));
		page.getParentFile().mkdirs();
		// The page is 600 x 2400, a 4:1 height-to-width ratio, which the decoded bitmap must keep
		// within 0.01 whatever sample size is used.
		ImageIO.write(new BufferedImage(600, 2400, BufferedImage.TYPE_BYTE_GRAY), "png", page);
		Bitmap bm = BitmapLoaderUtil.loadAndSaveBitmap(page.getPath(), WorkInfo.getURL("/pages/long.png"));
		assertEquals(4f, (float) bm.getHeight() / bm.getWidth(), 0.01);
	}

	// ------------------------------------------------------------------ the rules they rest on

	/** The loader: an unknown comic shows the server's message and the refresh, a comic with no chapters its own. */
	@Test
	public void loaderShowsWhyItCannotOpenAndRetriesOnRefresh() throws Exception {
		// Comic "99" is put as a Serializable "comic" extra, and the loader must toast the
		// server's message and show the refresh button.
		Comic unknown = new Comic();
		unknown.setId("99");
		Intent intent = new Intent(WorkInfo.getContext(), ReadLoadingVActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("comic", unknown);
		intent.putExtras(bundle);
		ReadLoadingActivity loading = Robolectric.buildActivity(ReadLoadingVActivity.class, intent).setup().get();
		View refresh = loading.findViewById(R.id.iv_refresh);
		waitFor("the message", () -> "漫画不存在".equals(toast()));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// Toasts are reset so the second wait can only pass on a new toast.
		ShadowToast.reset();
		refresh.performClick();
		waitFor("the message again", () -> "漫画不存在".equals(toast()));

		GetComicResult none = new GetComicResult();
		none.setRes_code("0");
		// A result with an empty chapter_list is fed straight into the loader's callback, and no
		// reader may start.
		none.createFromJSON(new org.json.JSONObject("{comic_id:'99', comic_name:'新连载', chapter_list:[]}"));
		loading.mComicDetailCallBack.onResult(none, null);
		assertEquals("该漫画还没有开始写呢...", toast());
		assertNull(shadowOf(loading).getNextStartedActivity());
		loading.findViewById(R.id.iv_back).performClick();
		assertTrue(loading.isFinishing());
	}

	/** Started without extras, the loader closes. */
	@Test
	public void loaderStartedWithoutExtrasCloses() {
		assertTrue(Robolectric.buildActivity(ReadLoadingVActivity.class).setup().get().isFinishing());
	}

	/** Recreated by the system after the chapter came, the loader goes on to the page. */
	@Test
	public void loaderRecreatedAfterTheChapterCameOpensTheReaderAtThePage() throws Exception {
		Intent intent = new Intent(WorkInfo.getContext(), ReadLoadingVActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("chapter_index", 1);
		bundle.putSerializable("comic", comic("1"));
		bundle.putInt("page", 2);
		intent.putExtras(bundle);
		ActivityController<ReadLoadingVActivity> loading = Robolectric.buildActivity(ReadLoadingVActivity.class, intent).setup();
		GetChapterComic ask = new GetChapterComic();
		ask.setChapter_id("102");
		// The chapter result is delivered before the recreate, and the new instance must still
		// start the reader at chapter "102", page 2.
		loading.get().mChapterDetailCallBack.onResult(new BaseAsyncTask(null).doRequest(ask, new GetChapterComicResult()), null);
		loading.recreate();
		Intent read = waitFor("the reader", () -> shadowOf(loading.get()).getNextStartedActivity());
		assertEquals("102", ((Chapter) read.getExtras().getParcelable("chapter")).getChapter_id());
		assertEquals(2, read.getIntExtra("page", -1));
	}

	/** Opened at a chapter's first page, the reader puts the previous chapter before it; volume keys follow volume_flip. */
	@Test
	public void previousChapterComesBeforeTheFirstPageAndVolumeKeysTurnOnlyWhenAllowed() throws Exception {
		// With volume_flip off, onKeyDown returns false, leaving the key unconsumed, and the page
		// stays put.
		WorkInfo.put("volume_flip", false);
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic("1"), 1, 0);
		ComicGalleryViewPager pager = (ComicGalleryViewPager) reader.findViewById(R.id.vp_content);
		// Nine pages are the previous chapter's four plus this chapter's five. Volume up then goes
		// back to "4/4" of the first chapter.
		waitFor("the previous chapter", () -> pager.getAdapter().getCount() == 9);
		assertEquals("第2话 小行星带 1/5", title(reader));
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		assertEquals("第2话 小行星带 1/5", title(reader));
		WorkInfo.put("volume_flip", true);
		assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		run(100);
		assertEquals("第1话 启航 4/4", title(reader));
	}

	/** A drag back past the first page of the first chapter says so once, however long the drag goes on. */
	@Test
	public void dragBeforeTheFirstPageSaysSoOnce() throws Exception {
		VerticalReadActivity reader = read(ReadLoadingVActivity.class, comic("5"), 0, 0);
		tap(reader, 0.5f, 0.3f);
		ShadowToast.reset();
		// The drag goes left to right in ten move events, and the toast must be counted once.
		swipe(reader, 0.1f, 0.9f);
		assertEquals("前面已经没有了", toast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** A logged-in reader's "guess you like" puts the comic on the shelf through the server first. */
	@Test
	public void guessULikeShelvesThroughTheServerWhenLoggedIn() throws Exception {
		String user = ShelfTest.logIn();
		Comic comic = comic("3");
		noFavourite(comic);
		GuessULikeActivity guess = guessULike(comic, "303");
		waitFor("the suggestions", () -> ((AdapterView<?>) guess.findViewById(R.id.gv_content)).getAdapter().getCount() > 0);
		guess.findViewById(R.id.iv_add_in_shelf).performClick();
		// While logged in, shelving goes through the server, which shows a different toast and
		// lists the comic first among the user's favourites.
		waitFor("加入收藏夹成功", () -> "加入收藏夹成功".equals(toast()));
		assertEquals("30305", DBFavoriteUtil.getFavoriteForComic(comic).getImage_id());
		assertEquals("3", favorites(user).get(0).getComic().getComic_id());
	}

	// ------------------------------------------------------------------ helpers

	/** Types a tucao in the bar, places it with a tap on the page and confirms it. */
	static void post(ReadTucaoView bar, String text, float x, float y) {
		// iv_add enters adding mode, bt_add takes the text, the touch places it in view-local
		// coordinates, and iv_ok sends it.
		bar.findViewById(R.id.iv_add).performClick();
		assertTrue(bar.isAdding());
		((EditText) bar.findViewById(R.id.et_key)).setText(text);
		bar.findViewById(R.id.bt_add).performClick();
		touch((View) bar.findViewById(R.id.tv_msg).getParent(), x, y);
		// 400 ms of looper time lets the tap be confirmed before iv_ok.
		run(400);// the tap is confirmed
		bar.findViewById(R.id.iv_ok).performClick();
	}

	/** "Guess you like" as the portrait reader opens it after the chapter's last page. */
	static GuessULikeActivity guessULike(Comic comic, String chapterId) {
		// The chapter is fetched and cached by chapter(), then passed with the comic as Parcelable
		// extras.
		Intent intent = new Intent(WorkInfo.getContext(), GuessULikeVActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("comic", comic);
		bundle.putParcelable("chapter", chapter(chapterId));
		intent.putExtras(bundle);
		return Robolectric.buildActivity(GuessULikeVActivity.class, intent).setup().get();
	}

	/** The comic as the detail page has it: req_getcomic_comic, cached in the database. */
	static Comic comic(String id) {
		GetComicRequest request = new GetComicRequest();
		request.setBookId(id);
		Comic comic = ((GetComicResult) new BaseAsyncTask(null).doRequest(request, new GetComicResult())).getInfo();
		// The comic is cached as the detail page caches it, so the loader and readers can find it
		// in the database.
		DBUtil.createOrUpdate(comic);
		return comic;
	}

	/** A chapter with its pages (req_getchapter_comic), cached as the loader caches it. */
	static Chapter chapter(String id) {
		GetChapterComic request = new GetChapterComic();
		request.setChapter_id(id);
		Chapter chapter = ((GetChapterComicResult) new BaseAsyncTask(null).doRequest(request, new GetChapterComicResult())).getChapter();
		DBUtil.createOrUpdate(chapter);
		return chapter;
	}

	/** The user's favourites on the server (req_favorite_sync). */
	static List<Favorite> favorites(String user) {
		FavoriteAsync request = new FavoriteAsync();
		request.setUser_id(user);
		return ((FavoriteAsyncResult) new BaseAsyncTask(null).doRequest(request, new FavoriteAsyncResult())).getFavorite_list();
	}

	/** The tucao of a page on the server (req_tucao_by_image). */
	static List<Tucao> tucao(String imageId) {
		TucaoByImage request = new TucaoByImage();
		request.setImage_id(imageId);
		return ((TucaoByImageResult) new BaseAsyncTask(null).doRequest(request, new TucaoByImageResult())).getTucao_list();
	}

	/** Opens the loader with the extras the detail page puts and returns the reader it starts. */
	static Intent loaded(Class<? extends ReadLoadingActivity> loader, Comic comic, int chapterIndex, int page) {
		Intent intent = new Intent(WorkInfo.getContext(), loader);
		Bundle bundle = new Bundle();
		bundle.putInt("chapter_index", chapterIndex);
		// These are the extras the detail page puts: chapter_index, the comic as a Serializable,
		// and the zero-based page.
		bundle.putSerializable("comic", comic);
		bundle.putInt("page", page);
		intent.putExtras(bundle);
		return loaded(intent);
	}

	static Intent loaded(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> loader = (Class<? extends Activity>) classOf(intent);
		final Activity loading = Robolectric.buildActivity(loader, intent).setup().get();
		Intent read = waitFor("the reader", () -> shadowOf(loading).getNextStartedActivity());
		// Once it has started the reader, the loader must close itself.
		assertTrue(loading.isFinishing());
		return read;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T read(Class<? extends ReadLoadingActivity> loader, Comic comic, int chapterIndex, int page) {
		// T is inferred at the call site, so a loader that starts a different reader fails there
		// with a ClassCastException.
		return (T) open(loaded(loader, comic, chapterIndex, page));
	}

	/** Through the loader the intent names, to the reader. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T read(Intent loaderIntent) {
		return (T) open(loaded(loaderIntent));
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
		// 300 ms of looper time lets the reader's posted setup and page loading run.
		run(300);
		return a;
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class is turned into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Host.waitFor with the clock running, so that delayed messages come due. */
	static <T> T waitFor(String what, Callable<T> value) {
		return Host.waitFor(what, () -> {
			// Each poll advances the main looper 50 ms.
			run(50);
			return value.call();
		});
	}

	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static android.content.SharedPreferences prefs() {
		return WorkInfo.getContext().getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE);
	}

	/** The menu's title and page, as the reader shows them. */
	static String title(Activity reader) {
		// This joins the title and page as the menu shows them, for example "第2话 小行星带" + " " +
		// "5/5".
		return text(reader, R.id.rmv_title) + " " + text(reader, R.id.rmv_page);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// This reads the text of the custom toast layout. It returns null when no toast has been
		// shown since the last reset.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	static void noFavourite(Comic comic) {
		Favorite f = DBFavoriteUtil.getFavoriteForComic(comic);
		if (f != null) {
			DBFavoriteUtil.delete(f);
		}
	}

	static Dialog dialogWith(int id) {
		// Returns the first showing dialog that contains the view, and fails when none does.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		throw new AssertionError("no dialog");
	}

	static View popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static com.qualatec.nciyuan.view.ComicSingleZoomView pageView(Activity reader) {
		// This reads the pager's mCurrentView field to reach the page view on screen.
		return ((ComicGalleryViewPager) reader.findViewById(R.id.vp_content)).mCurrentView.getImageView();
	}

	/** A user's drag on the seek bar. */
	static void seek(Activity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone reports fromUser as false, so the listener is called again with true
		// to act as a user's drag.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	/** A tap at a fraction of the screen. */
	static void tap(Activity activity, float fx, float fy) {
		// These are fractions of the display. For example, a width of 480 with fx 0.9 gives x =
		// 432.
		float x = WorkInfo.getDisplayMetrics().widthPixels * fx;
		float y = WorkInfo.getDisplayMetrics().heightPixels * fy;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The tap lasts 50 ms, and 400 ms of looper time then lets the reader's tap handling
		// finish.
		run(400);
	}

	static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the view's own space. Unlike tap, the looper is not advanced, so the
		// caller runs it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A horizontal drag across the screen. */
	static void swipe(Activity activity, float fromFx, float toFx) {
		float w = WorkInfo.getDisplayMetrics().widthPixels;
		float y = WorkInfo.getDisplayMetrics().heightPixels * 0.3f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromFx, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart follow a straight line. For example, from 0.8 to 0.1, step 5
			// is at x = w * 0.45.
			float x = w * (fromFx + (toFx - fromFx) * i / 10);
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * toFx, y, 0));
		run(400);
	}

	/** Draws the screen, as a device does after each change (Robolectric does not draw by itself). */
	static void frames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			run(100);
			// Each dimension is at least 1, because Bitmap.createBitmap rejects a zero width or
			// height before layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
		}
	}
}
