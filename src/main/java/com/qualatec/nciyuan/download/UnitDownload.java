/*
 * Downloads one comic image to a local file as a runnable job and tells a listener when it starts
 * and when it finishes. A run keeps trying only while the task is neither finished nor cancelled.
 * If an attempt fails, or there is no save path, it pauses the image's chapter task and stops. The
 * cancel method can be called from another thread: it sets a flag and closes the connection and
 * streams, which ends a blocked read.
 */
package com.qualatec.nciyuan.download;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnitDownload implements DownloadRunnable {
	public static final String TAG = UnitDownload.class
			.getSimpleName();
	private boolean cancel = false;
	private boolean finished = false;
	private Comic mComic;
	private Chapter mChapter;
	private ComicImage mImage;
	/**
	 * The connection and both streams are fields so that cancel can close them while run is
	 * reading.
	 */
	private HttpURLConnection httpConnection;
	private InputStream is;
	private FileOutputStream fos;
	private OnDownloadListener mOnDownloadListener;
	private ComicImageTask mComicImageTask;

	public UnitDownload(ComicImageTask comicImageTask,
			OnDownloadListener onDownloadListener) {
		super();
		this.mImage = comicImageTask.getComicImage();
		this.mChapter = comicImageTask.getChapter();
		this.mComic = comicImageTask.getmComic();
		this.mComicImageTask = comicImageTask;
		this.mOnDownloadListener = onDownloadListener;
	}

	@Override
	public
	void run() {
		if(mOnDownloadListener!=null) {
			mOnDownloadListener.onStart(mComicImageTask);
		}
		// Download the image until it is complete or the task is cancelled; a failed attempt pauses its chapter
		while (cancel == false && finished == false) {
			try {
				String image_url = mImage.getImage_url();
				String url = null;
				String capture_url = null;
				url = WorkInfo.getURL(image_url);
				String savePath = FileUtil.getImageDownloadPath(
						mComic.getComic_id(), mChapter.getChapter_id(),
						mImage.getImage_url());
				// With no save path nothing is fetched, finished stays false and the chapter is
				// paused below.
				if (savePath != null) {
					httpConnection = (HttpURLConnection) new URL(url)
							.openConnection();
					if (capture_url != null && !capture_url.trim().equals("")) {
						httpConnection.setRequestProperty("Referer",
								capture_url);
					}
					is = httpConnection.getInputStream();
					File file = new File(savePath);
					// Removes any copy left by an earlier attempt so the file is written from
					// scratch.
					if (file.exists()) {
						file.delete();
					}
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
					fos = new FileOutputStream(file);
					// Counts the bytes written, for example reads of 1024, 1024 and 300 give 2348,
					// which is passed to onFinished.
					long sum = 0;
					byte b[] = new byte[1024];
					int length;
					while ((length = is.read(b)) > 0) {
						fos.write(b, 0, length);
						sum += length;
					}
					finished = true;
					if(mOnDownloadListener!=null) {
						mOnDownloadListener.onFinished(mComicImageTask, sum);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Each close has its own guard because any of the three may be null, for example
				// when there was no save path.
				try {
					httpConnection.disconnect();
				} catch (Exception e) {
				}
				try {
					is.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (!finished && !cancel) {// nowhere to save it, or a network or server error: the user starts the chapter again
				mComicImageTask.getChapterTask().pause();
				break;
			}
		}
	}

	@Override
	public void cancel() {
		// The flag is set before the streams are closed, so the exception this causes in run is
		// seen as a cancel and does not pause the chapter.
		cancel = true;
		try {
			httpConnection.disconnect();
			is.close();
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * onStart is called once per run before the download; onFinished is called only after a full
	 * read, with its byte count.
	 */
	public static interface OnDownloadListener {
		void onStart(ComicImageTask comicImageTask);

		void onFinished(ComicImageTask comicImageTask, long size);
	}

}
