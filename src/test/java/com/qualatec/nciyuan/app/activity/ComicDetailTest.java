/*
 * Tests the comic detail screen against the server. It covers header fields, chapter order and the
 * greying of read chapters, resuming reading, the shelf locally and on the server, scrolling that
 * depends on layout, links to the author, the download picker, comments, sharing and tie-in games,
 * and the offline path built from downloaded chapters. freshLaunch removes favourites, history,
 * read marks and queued downloads for comics 1, 5 and 6, and forgetDownloads drops comic 5's task
 * again afterwards. open builds the activity, waits for the list adapter and keeps the header view
 * that text() reads. offline gives no network and feeds the callback a null result by hand.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.fragment.ShelfTest;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBReadedUtil;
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
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;
import com.qualatec.nciyuan.vo.ReadedChapter;

/** The comic detail page: comic 1 has a tie-in game, comic 6 none, comic 5 is read offline. */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailTest {

	/**
	 * These fields are set by open. offline sets only detail, and its test fills list and header
	 * itself.
	 */
	private ActivityController<ComicDetailActivity> controller;
	private ComicDetailActivity detail;
	private ListView list;
	private View header;

	@Before
	public void freshLaunch() throws Exception {
		Host.network("WIFI");
		WorkInfo.put("user_id", "nciyuan");// as the splash leaves an anonymous user
		for (String id : new String[] { "1", "5", "6" }) {// the database and the download queue outlive a test
			Favorite favorite = DBFavoriteUtil.getFavoriteForId(id);
			if (favorite != null) {
				DBFavoriteUtil.deleteFavorite(favorite);
			}
			// History and read marks are deleted by id, whether or not a row exists.
			DBFavoriteUtil.getUtil().getHistoryDao().deleteById(id);
			DBReadedUtil.getUtil().getReadedIndexDao().deleteById(id);
			TaskQue.getQue(RuntimeEnvironment.getApplication()).getTasks().remove(
					TaskQue.getQue(RuntimeEnvironment.getApplication()).getComicTaskForComic(id));
		}
	}

	@After
	public void forgetDownloads() {
		TaskQue.getQue(RuntimeEnvironment.getApplication()).getTasks().remove(
				TaskQue.getQue(RuntimeEnvironment.getApplication()).getComicTaskForComic("5"));
	}

	/** Opens the detail page of a comic and waits for its header. */
	private void open(String bookId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("bookId", bookId);
		controller = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup();
		detail = controller.get();
		list = (ListView) detail.findViewById(R.id.lv_list);
		// The list gets its adapter only when the comic's answer has arrived.
		Host.waitFor("the comic", () -> list.getAdapter());
		// The header is adapter position 0, built as a new view from getView, so a click on it
		// runs its listeners without the list laying it out.
		header = list.getAdapter().getView(0, null, list);
	}

	/** Opens the detail page with no network: the comic request gets no answer (the task's null result). */
	private void offline(String bookId) {
		Host.network(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("bookId", bookId);
		// There is no setup here, so the activity is never made visible, and it is created with no
		// network.
		detail = Robolectric.buildActivity(ComicDetailActivity.class, intent).create().start().resume().get();
		detail.stopSreachTask();// before the main looper could deliver an answer
		// A null result takes the offline path: the comic is rebuilt from TaskQue, or the page
		// closes.
		detail.mBookDetailTaskCallBack.onResult(null, null);
	}

	private String text(int id) {
		return ((TextView) header.findViewById(id)).getText().toString();
	}

	/** The chapter row at a list position (the header is position 0). */
	private View row(int position) {
		// Each call builds a new view with no convertView, so it shows the adapter's data as it is
		// now.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.tv_name)).getText().toString();
	}

	private Intent clickRow(int position) {
		// Position and id are both the list position, as the screen's item listener reads them.
		list.performItemClick(row(position), position, position);
		return shadowOf(detail).getNextStartedActivity();
	}

	private Intent started(String what) {
		return Host.waitFor(what, () -> shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void detailShowsTheComicCountsTheClickGreysReadChaptersAndCachesIt() throws Exception {
		// The hot count is read straight from the server before opening. Opening counts a click,
		// so the header must then show more than this.
		int hot = Integer.parseInt(fetchComic("1").getHot());
		// The cached comic is deleted so that the test can check that opening stores it again.
		DBUtil.getUtil().getComicDao().deleteById("1");
		ReadedChapter read = new ReadedChapter();
		read.setComicId("1");
		// Marks chapter 102 of comic 1 as read.
		DBReadedUtil.createOrUpdate(read, "102");

		open("1");
		assertEquals("作者：墨小白", text(R.id.tv_author));
		assertEquals("共 3 本", text(R.id.tv_comic_num));
		// substring(3) strips the three characters of the label that come before the number.
		assertTrue(Integer.parseInt(text(R.id.tv_hot).substring(3)) > hot);// this opening's click was counted first
		assertTrue(text(R.id.tv_name).startsWith("星海旅人"));
		assertTrue(text(R.id.tv_description).startsWith("一艘退役的货运飞船"));
		assertEquals(5, list.getAdapter().getCount());// the header, three chapters, one special
		assertEquals("第3话 失落的信号", rowName(1));// newest first
		assertEquals("番外 导航仪的一天", rowName(4));
		assertEquals(View.VISIBLE, row(4).findViewById(R.id.ll_chapter_classification).getVisibility());
		int gray = detail.getResources().getColor(R.color.book_gray);
		// Rows run newest first, so row 1 is 第3话 and row 2 is 第2话, the chapter marked as read.
		assertEquals(gray, ((TextView) row(2).findViewById(R.id.tv_name)).getCurrentTextColor());// 第2话 was read
		assertFalse(gray == ((TextView) row(1).findViewById(R.id.tv_name)).getCurrentTextColor());
		Comic cached = Host.waitFor("the cached comic", () -> DBUtil.getComicForId("1"));
		assertTrue(cached.getContents().contains("星海旅人"));
	}

	@Test
	public void aChapterOpensTheReaderAndIsRecordedAsRead() {
		open("1");
		// Row 1 is chapter 103, at index 2 of the chapters counted oldest first from 0.
		Intent read = clickRow(1);
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getIntExtra("chapter_index", -1));
		assertEquals(0, read.getIntExtra("page", -1));
		assertEquals("1", ((Comic) read.getSerializableExtra("comic")).getComic_id());
		assertNull(read.getStringExtra("loadedChapter"));
		// Read chapter ids are stored as one string delimited by semicolons, so the check looks
		// for ";103;".
		assertTrue(DBReadedUtil.querryForComicId("1").getReadedChapterIds().contains(";103;"));
	}

	@Test
	public void continueReadingResumesFromTheFavouriteElseTheHistoryElseChapterOne() {
		WorkInfo.put("orientation", 0);// horizontal reading
		open("1");
		View play = header.findViewById(R.id.iv_continue_play);
		play.performClick();
		Intent read = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReadLoadingHActivity.class.getName(), read.getComponent().getClassName());
		// With no favourite and no history, reading starts at chapter index 0.
		assertEquals(0, read.getIntExtra("chapter_index", -1));

		Comic comic = fetchComic("1");
		History history = new History();
		history.setComic(comic);
		history.setId("1");
		history.setLast_read_chapter(fetchChapter("102"));
		history.setImage_index(3);
		// History for chapter 102, which is index 1, at page 3; the chapter itself is stored too.
		assertTrue(DBUtil.createOrUpdate(history.getLast_read_chapter()) && DBFavoriteUtil.create(history));
		// pause and resume make the screen read the history and the favourite again.
		controller.pause().resume();
		play.performClick();
		read = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, read.getIntExtra("chapter_index", -1));
		assertEquals(3, read.getIntExtra("page", -1));

		Favorite favorite = new Favorite();
		favorite.setComic(comic);
		favorite.setLast_read_chapter(fetchChapter("103"));
		// The favourite keeps an image id, and the screen turns it into page 1, the position of
		// that image in chapter 103.
		favorite.setImage_id(favorite.getLast_read_chapter().getImage_list().get(1).getImage_id());
		assertTrue(DBFavoriteUtil.createOrUpdate(favorite));
		controller.pause().resume();
		play.performClick();
		read = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, read.getIntExtra("chapter_index", -1));
		assertEquals(1, read.getIntExtra("page", -1));
	}

	@Test
	public void theShelfButtonAddsAndRemovesTheComicLocally() {
		open("1");
		header.findViewById(R.id.iv_add_in_shelf).performClick();
		assertEquals("成功添加到书架", toast());
		// A new favourite gets state 1 and starts at the first chapter, 101.
		assertEquals(1, DBFavoriteUtil.getFavoriteForId("1").getState());
		assertEquals("101", DBFavoriteUtil.getFavoriteForId("1").getLast_read_chapter().getChapter_id());

		header.findViewById(R.id.iv_add_in_shelf).performClick();
		assertEquals("成功从书架中移出", toast());
		assertNull(DBFavoriteUtil.getFavoriteForId("1"));
	}

	@Test
	public void aLoggedInUserWithSyncOnAlsoAddsAndRemovesOnTheServer() throws Exception {
		// Logs a user in before opening, so shelf changes also go to the server.
		ShelfTest.logIn();
		open("1");
		header.findViewById(R.id.iv_add_in_shelf).performClick();
		Host.waitFor("the favourite on the server", () -> serverShelf().contains("1"));

		header.findViewById(R.id.iv_add_in_shelf).performClick();
		assertEquals(-1, DBFavoriteUtil.getFavoriteForId("1").getState());// kept, marked deleted
		Host.waitFor("the favourite gone from the server", () -> !serverShelf().contains("1"));
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void chaptersChangeOrderAndTheSpecialsButtonJumpsToThem() {
		open("6");
		assertEquals("第2话 梦", rowName(1));
		header.findViewById(R.id.iv_order).performClick();
		assertEquals("第1话 苏醒", rowName(1));
		assertEquals("番外 工厂的早晨", rowName(3));

		// Robolectric does not lay out by itself, so the visible positions mean nothing until
		// layout runs.
		layout(detail);
		assertTrue(list.getLastVisiblePosition() < 3);
		header.findViewById(R.id.iv_special).performClick();
		layout(detail);
		// After the specials button, the special at position 3 is within the visible rows.
		assertTrue(list.getLastVisiblePosition() >= 3 && list.getFirstVisiblePosition() <= 3);
	}

	@Test
	public void theDescriptionExpandsAndFolds() {
		open("6");
		TextView description = (TextView) header.findViewById(R.id.tv_description);
		// The description starts folded to one line; each click on iv_expand switches it between
		// one line and no limit.
		assertEquals(1, description.getMaxLines());
		header.findViewById(R.id.iv_expand).performClick();
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());
		header.findViewById(R.id.iv_expand).performClick();
		assertEquals(1, description.getMaxLines());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void backToTopShowsOnceScrolledAndScrollsBack() {
		open("6");
		assertEquals(View.GONE, detail.findViewById(R.id.rl_tiyan_game).getVisibility());// no tie-in game
		View top = detail.findViewById(R.id.iv_top);
		layout(detail);
		assertEquals(View.GONE, top.getVisibility());
		// Scrolls down to position 3, then lays out again so the screen's scroll handling can show
		// the button.
		list.setSelection(3);
		layout(detail);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		layout(detail);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void theAuthorsWorkCountOpensTheAuthorsComics() {
		open("1");
		header.findViewById(R.id.tv_comic_num).performClick();
		Intent works = started("the author's comics");
		assertEquals(AuthorComicsActivity.class.getName(), works.getComponent().getClassName());

		ActivityController<AuthorComicsActivity> shown = Robolectric.buildActivity(AuthorComicsActivity.class, works).setup();
		AuthorComicsActivity author = shown.get();
		// The title bar names the author taken from comic 1's header.
		assertEquals("墨小白的作品", ((TextView) author.findViewById(R.id.tv_commend_title)).getText().toString());
		ListView comics = (ListView) author.findViewById(R.id.lv_content);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < comics.getAdapter().getCount(); i++) {
			names.add(((Comic) comics.getAdapter().getItem(i)).getComic_name());
		}
		// The order in which the server lists the author's comics.
		assertEquals("[星海旅人, 猫咪料理店, 放学后的社团]", names.toString());
		// A null view is enough: the listener reads only the position, so item 1 opens comic 2.
		comics.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(author).getNextStartedActivity().getStringExtra("bookId"));
		// Only pause runs here, and it must already remove the handler's queued message 1001.
		shown.pause();// the user leaves: the covers' refresh stops until the list shows again
		assertFalse(author.mHandler.hasMessages(1001));
	}

	@Test
	public void downloadOpensTheChapterPicker() {
		open("1");
		// clickText clicks the first TextView in the header, searched depth first, whose text is
		// exactly 下载.
		clickText(header, "下载");
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(DownloadDirectoryActivity.class.getName(), download.getComponent().getClassName());
		// Here the comic is passed as a Parcelable, while the reader gets it as a Serializable.
		Comic comic = download.getParcelableExtra("comic");
		assertEquals("1", comic.getComic_id());
		DownloadDirectoryActivity picker = Robolectric.buildActivity(DownloadDirectoryActivity.class, download).setup().get();
		// Four rows: the three chapters and the one special.
		assertEquals(4, ((ListView) picker.findViewById(R.id.lv_content)).getAdapter().getCount());
	}

	@Test
	public void theCommentButtonOpensTheComicsComments() {
		open("1");
		detail.findViewById(R.id.tv_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("comicId"));
	}

	@Test
	public void shareOffersMomentsAndWeChat() {
		open("1");
		detail.findViewById(R.id.iv_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// Each menu choice closes the popup, and the same popup opens again for the next click.
		share.getContentView().findViewById(R.id.menu_0).performClick();// Moments
		assertFalse(share.isShowing());
		detail.findViewById(R.id.iv_share).performClick();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.menu_1).performClick();// WeChat
		assertFalse(share.isShowing());
		shadowOf(Looper.getMainLooper()).idle();// the share service completes
	}

	@Test
	public void theTieInGameBarOpensTheGames() {
		open("1");
		View bar = detail.findViewById(R.id.rl_tiyan_game);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		Intent games = shadowOf(detail).getNextStartedActivity();
		assertEquals(AppGameRecommendActivity.class.getName(), games.getComponent().getClassName());
		// The tie-in bar opens group 1 of the games, titled with the group's name.
		assertEquals(1, games.getIntExtra("isGroup", 0));
		assertEquals(1, games.getIntExtra("itemId", 0));
		assertEquals("动作精选", games.getStringExtra("title"));
	}

	@Test
	public void offlineTheComicIsRebuiltFromItsDownloadedChaptersAndOnlyThoseOpen() {
		Comic comic = fetchComic("5");
		assertTrue(DBUtil.createOrUpdate(comic));
		Chapter chapter = fetchChapter("501");
		ComicTask download = new ComicTask(comic, ComicTask.DOWNLOADFINISHED);
		ChapterTask done = new ChapterTask(chapter);
		download.add(done);
		done.setContent(chapter.getContents());
		done.setState(ChapterTask.DOWNLOADFINISHED);
		// Comic 5 is cached in the database, and a finished download task that holds only chapter
		// 501's content is queued.
		TaskQue.getQue(RuntimeEnvironment.getApplication()).getTasks().add(download);

		offline("5");
		// The list is read right after offline, since the null result fills it with no network
		// wait.
		list = (ListView) detail.findViewById(R.id.lv_list);
		header = list.getAdapter().getView(0, null, list);
		assertEquals("作者：夏目凉", text(R.id.tv_author));
		assertEquals("第1话 第一个委托", rowName(2));
		// Row 2 is chapter 501, which is downloaded and shows the mark; row 1 has no download.
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_loaded).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.iv_loaded).getVisibility());

		Intent read = clickRow(2);
		assertEquals("loaded", read.getStringExtra("loadedChapter"));
		assertTrue(read.getBooleanExtra("isOffLine", false));
		// The chapter handed to the reader carries its four images from the download.
		assertEquals(4, ((Chapter) read.getSerializableExtra("chapter")).getImage_list().size());
		assertNull(clickRow(1));// not downloaded: the no-network warning instead
		// Instead of a reader, a dialog shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineWithNothingDownloadedThePageCloses() {
		offline("6");
		assertEquals("漫画信息获取失败", toast());
		// With no cached comic and no download, the page shows a toast and finishes.
		assertTrue(detail.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** The text of the app's latest toast (ToastShow puts it in a view of its own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown; otherwise reads the text view inside the
		// toast's own layout.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Lays the activity's window out at the screen's size, as a frame would. */
	static void layout(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs at the display's pixel size, as a frame would give the window.
		root.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}

	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view.performClick();
		}
		// The loop condition ends at once for a view that is not a ViewGroup, so a leaf not
		// matching returns false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static Comic fetchComic(String id) {
		GetComicRequest request = new GetComicRequest();
		request.setBookId(id);
		// doRequest returns the parsed result directly on the test thread, with no callback.
		return ((GetComicResult) new BaseAsyncTask(null).doRequest(request, new GetComicResult())).getInfo();
	}

	private static Chapter fetchChapter(String id) {
		GetChapterComic request = new GetChapterComic();
		request.setChapter_id(id);
		return ((GetChapterComicResult) new BaseAsyncTask(null).doRequest(request, new GetChapterComicResult())).getChapter();
	}

	/** The comic ids of the logged-in user's shelf on the server. */
	private static List<String> serverShelf() {
		// Asks the server for the logged-in user's favourites, so tests can see what sync sent.
		FavoriteAsyncResult shelf = (FavoriteAsyncResult) new BaseAsyncTask(null).doRequest(new FavoriteAsync(),
				new FavoriteAsyncResult());
		List<String> ids = new ArrayList<String>();
		for (Favorite f : shelf.getFavorite_list()) {
			ids.add(f.getComic().getComic_id());
		}
		return ids;
	}
}
