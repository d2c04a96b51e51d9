/*
 * Tests the download-folder chooser activity under Robolectric, opening it with a folder in the
 * "loadDir" extra. Before each test, sdCard mounts the shadowed external storage and creates
 * folders under its root. Each test clicks buttons or list rows, then checks the shown folder, the
 * "downloadDirKey" value in WorkInfo, and the result the activity finishes with. The tests expect
 * cancel and restore to return result code 101, just as confirm does.
 */
package com.qualatec.nciyuan.loadDirSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;

/** Choosing the download folder. */
@RunWith(RobolectricTestRunner.class)
public class LoadDirSettingTest {

	private String sd;

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every expected path is built from this root, and the folders below must exist before the
		// activity lists them.
		sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		// mkdirs also makes missing parents, so "books/manga" creates "books" as well.
		new File(sd, "nciyuan").mkdirs();
		new File(sd, "books/manga").mkdirs();
	}

	@Test
	public void upAFolderIntoAnotherAndConfirmStoresIt() {
		LoadDirSetting setting = open(sd + "/nciyuan");
		setting.findViewById(R.id.folder_back_btn).performClick();
		assertEquals(sd, folder(setting));
		ListView list = (ListView) setting.findViewById(R.id.load_setting_listview);
		int books = 0;
		// The test does not assume any row order, so it scans the rows for "books"; "nciyuan" is
		// also at the root.
		while (!((FolderEntity) list.getAdapter().getItem(books)).getName().equals("books")) {
			books++;
		}
		list.performItemClick(null, books, books);
		assertEquals(sd + "/books", folder(setting));
		// "books" holds only "manga", so it is the sole row, at index 0.
		assertEquals("manga", ((FolderEntity) list.getAdapter().getItem(0)).getName());

		setting.findViewById(R.id.load_setting_confirm_btn).performClick();
		assertEquals(sd + "/books", WorkInfo.getString("downloadDirKey"));
		assertResult(setting, sd + "/books");
	}

	@Test
	public void confirmTakesOnlyAWritableFolder() {
		// This value is stored first so the test can show that a refused confirm leaves it as it
		// was.
		WorkInfo.put("downloadDirKey", sd + "/nciyuan");
		LoadDirSetting setting = open("/no/such/folder");
		setting.findViewById(R.id.load_setting_confirm_btn).performClick();
		// Not finishing shows the activity stayed open after the refused confirm.
		assertFalse(setting.isFinishing());
		assertEquals("抱歉，暂无此路径的读写权限！", ShadowToast.getTextOfLatestToast());
		assertEquals(sd + "/nciyuan", WorkInfo.getString("downloadDirKey"));
	}

	@Test
	public void cancelKeepsTheStoredFolderAndRestoreGoesBackToTheDefault() {
		WorkInfo.put("downloadDirKey", sd + "/books");
		LoadDirSetting setting = open(sd + "/books/manga");
		setting.findViewById(R.id.load_setting_cancle_btn).performClick();
		assertResult(setting, sd + "/books");

		setting = open(sd + "/books/manga");
		setting.findViewById(R.id.load_setting_recover_btn).performClick();
		assertResult(setting, sd + "/nciyuan");
		assertEquals(sd + "/nciyuan", WorkInfo.getString("downloadDirKey"));
	}

	private static LoadDirSetting open(String loadDir) {
		// Casting to CharSequence selects the putExtra(String, CharSequence) overload.
		Intent intent = new Intent().putExtra("loadDir", (CharSequence) loadDir);
		return Robolectric.buildActivity(LoadDirSetting.class, intent).setup().get();
	}

	private static String folder(LoadDirSetting setting) {
		return ((TextView) setting.findViewById(R.id.folder_select_textview)).getText().toString();
	}

	private static void assertResult(LoadDirSetting setting, String folder) {
		assertTrue(setting.isFinishing());
		assertEquals(101, shadowOf(setting).getResultCode());
		assertEquals(folder, shadowOf(setting).getResultIntent().getStringExtra("defaultLoadDir"));
	}
}
