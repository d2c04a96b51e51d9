/*
 * Robolectric tests of the reading-history screen: each test empties the History table, seeds
 * entries with read(), builds ShelfHistoryHelpActivity and waits for its ListView to show them.
 * The tests then click rows, the read button and long-press, and check the started intents, the
 * count label and the database. read() reuses the comic and last chapter from ShelfTest.read's
 * Favorite. position() finds rows by comic name, so the tests never assume an order.
 */
package com.qualatec.nciyuan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.fragment.ShelfTest;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.db.DatabaseHelper;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;

/** The reading history, opened from the person centre. */
@RunWith(RobolectricTestRunner.class)
public class ShelfHistoryTest {

	/**
	 * Runs before each test, so entries from an earlier test can't add rows and break the exact
	 * child counts waited for below.
	 */
	@Before
	public void start() throws Exception {
		Host.network("WIFI");
		TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), History.class);
	}

	@Test
	public void historyListsWhatWasReadOpensItContinuesItAndDeletesAnEntry() {
		read("1", 1, 3);
		read("2", 0, 0);
		ShelfHistoryHelpActivity history = Robolectric.buildActivity(ShelfHistoryHelpActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_content);
		// Rows appear only once the list has filled, so the test polls until both child views
		// exist instead of asserting at once.
		Host.waitFor("two rows", () -> list.getChildCount() == 2);
		assertEquals("已阅读 2 本", ((TextView) history.findViewById(R.id.tv_favorite_count)).getText().toString());
		// Comic "1" was seeded at chapter index 1 and page 3, and its row's last-read label
		// reflects that chapter.
		int starSea = position(list, "星海旅人");
		View row = list.getChildAt(starSea);
		assertEquals("上回看到:第2话 小行星带", ((TextView) row.findViewById(R.id.tv_last_read)).getText().toString());

		list.performItemClick(row, starSea, 0);
		Intent detail = shadowOf(history).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("bookId"));

		// The read button resumes where read("1", 1, 3) left off: chapter_index 1, page 3, and the
		// stored chapter object.
		row.findViewById(R.id.iv_read).performClick();
		Intent read = shadowOf(history).getNextStartedActivity();
		assertEquals(ReadLoadingVActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("chapter_index", -1));
		assertEquals(3, read.getIntExtra("page", -1));
		assertEquals("102", ((Chapter) read.getParcelableExtra("chapter")).getChapter_id());

		int cat = position(list, "猫咪料理店");
		// The long-click listener is called directly, then the dialog's positive button is
		// pressed. Idling the main looper lets the deletion's posted work run before the label,
		// database and adapter count are checked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(cat), cat, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已阅读 1 本", ((TextView) history.findViewById(R.id.tv_favorite_count)).getText().toString());
		assertNull(DBFavoriteUtil.getHistoryForId("2"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aLongPressAsksToDeleteAndOpensNothing() {
		read("1", 0, 0);
		ShelfHistoryHelpActivity history = Robolectric.buildActivity(ShelfHistoryHelpActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_content);
		Host.waitFor("the row", () -> list.getChildCount() == 1);
		// A long press must only raise the delete dialog, so no activity may have been started.
		DownloadTest.longPress(list, list.getChildAt(0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	/** The history entry the reader stores when it is left at that chapter and page. */
	private static void read(String comicId, int chapterIndex, int page) {
		Favorite read = ShelfTest.read(comicId, chapterIndex, page);
		History history = new History();
		history.setComic(read.getComic());
		history.setId(comicId);
		history.setLast_read_chapter(read.getLast_read_chapter());
		// The page is stored as image_index.
		history.setImage_index(page);
		DBUtil.createOrUpdate(read.getLast_read_chapter());// the chapter as ReadLoadingActivity stored it
		// Saved after its chapter so the history's last_read_chapter refers to a stored row.
		DBFavoriteUtil.create(history);
	}

	/**
	 * Scans every adapter item via getCount, not only the visible children. It throws an
	 * AssertionError naming the comic when none matches, which fails the test.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((History) list.getItemAtPosition(i)).getComic().getComic_name().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}
}
