package com.qualatec.nciyuan.vo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chapter as the readers, the download and the shelf get it: parsed from the server's JSON, stored in the
 * database (which keeps only its id and raw JSON), and handed between screens in an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	private static final String JSON = "{\"chapter_id\":\"5001\",\"chapter_name\":\"第1话\",\"type\":1,"
			+ "\"image_num\":2,\"chapter_size\":3145728,\"image_list\":["
			+ "{\"image_id\":\"9001\",\"image_url\":\"/c/5001/1.jpg\"},"
			+ "{\"image_id\":\"9002\",\"image_url\":\"/c/5001/2.jpg\"}]}";

	private static Chapter parse() throws Exception {
		Chapter chapter = new Chapter();
		chapter.createFromJSON(new JSONObject(JSON));
		return chapter;
	}

	/** Everything the screens read, including the chapter id the image cache paths need on every page. */
	private static void assertChapter(Chapter c) throws Exception {
		assertEquals("5001", c.getChapter_id());
		assertEquals("第1话", c.getChapter_name());
		assertEquals(1, c.getType());
		assertEquals(2, c.getImage_num());
		assertEquals(3145728L, c.getChapter_size());
		assertEquals(2, c.getImage_list().size());
		assertEquals("9001", c.getImage_list().get(0).getImage_id());
		assertEquals("/c/5001/2.jpg", c.getImage_list().get(1).getImage_url());
		for (ComicImage image : c.getImage_list()) {
			assertEquals("5001", image.getChapter_id());
		}
		assertEquals("第1话", new JSONObject(c.getContents()).getString("chapter_name"));
	}

	@Test
	public void createFromJSONReadsTheChapterAndKeepsTheRawJson() throws Exception {
		assertChapter(parse());
	}

	@Test
	public void theDatabaseKeepsTheRawJsonAndRefreshFromContensRebuildsTheChapter() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);// closed here: HomeActivity's StrictMode kills the VM over a leaked one
		AndroidConnectionSource source = new AndroidConnectionSource(db);
		try {
			TableUtils.createTable(source, Chapter.class);
			Dao<Chapter, String> dao = DaoManager.createDao(source, Chapter.class);
			dao.createOrUpdate(parse());

			Chapter stored = dao.queryForId("5001");
			assertEquals(0, stored.getImage_list().size());
			stored.refreshFromContens();
			assertChapter(stored);
		} finally {
			source.close();
			db.close();
			DaoManager.clearCache();
		}
	}

	@Test
	public void aChapterPutIntoAnIntentComesBackWhole() throws Exception {
		// ComicDetailActivity puts it with putSerializable, the readers take it with getParcelable
		Bundle bundle = new Bundle();
		bundle.putSerializable("chapter", parse());
		Intent intent = new Intent();
		intent.putExtras(bundle);

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		received.setExtrasClassLoader(Chapter.class.getClassLoader());

		assertChapter((Chapter) received.getExtras().getParcelable("chapter"));
	}

	@Test
	public void aSerializedChapterComesBackWhole() throws Exception {
		// comics (and their chapters) inside the saved recommend page are written as Serializable
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(parse());
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		assertChapter((Chapter) in.readObject());
	}
}
