package com.qualatec.nciyuan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache and download folders: their size on the settings screens, and clearing them (or one downloaded chapter).
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** comics/{cover.ncy, 12/5001/{1.ncy, 2.ncy}}: 6 entries, 1124 bytes */
	private File makeTree() throws Exception {
		File root = tmp.newFolder("comics");
		File chapter = new File(root, "12" + File.separator + "5001");
		chapter.mkdirs();
		write(new File(root, "cover.ncy"), 100);
		write(new File(chapter, "1.ncy"), 1000);
		write(new File(chapter, "2.ncy"), 24);
		return root;
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void getFileSizeAddsUpEveryFileOfTheTree() throws Exception {
		File root = makeTree();

		assertEquals(1124L, GetFileSize.getFileSize(root));
		assertEquals(1000L, GetFileSize.getFileSize(new File(root, "12/5001/1.ncy")));
	}

	@Test
	public void deleteFileDeletesTheTreeReportingProgressAndResult() throws Exception {
		File root = makeTree();
		final List<int[]> progress = new ArrayList<int[]>();
		final List<Boolean> results = new ArrayList<Boolean>();
		DeleteFile task = new DeleteFile(new DeleteFile.CallBack() {
			@Override
			public void onResult(boolean result) {
				results.add(result);
			}

			@Override
			public void onDelete(int num, int sum) {
				progress.add(new int[] { num, sum });
			}
		});

		task.execute(root.getAbsolutePath());
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(root.exists());
		assertEquals(6, progress.size());
		assertArrayEquals(new int[] { 1, 6 }, progress.get(0));
		assertArrayEquals(new int[] { 6, 6 }, progress.get(5));
		assertEquals(1, results.size());
		assertEquals(Boolean.TRUE, results.get(0));
	}
}
