/*
 * Deletes a file or directory tree on a background thread. doInBackground first counts every
 * existing entry to get the total, then deletes depth-first, publishing the deleted count and the
 * total after each successful delete. The callback receives progress and the final result on the
 * UI thread.
 */
package com.qualatec.nciyuan.util;

import android.os.AsyncTask;

import java.io.File;

/**
 * 后台删除文件或文件夹（包括其中所有文件），报告进度和结果
 * 
 */
public class DeleteFile extends AsyncTask<String, Integer, Boolean> {

	public interface CallBack {
		/**
		 * 删除完成
		 * @param result 路径已不存在为true
		 */
		void onResult(boolean result);

		/**
		 * 删除进度
		 * @param num 已删除的个数
		 * @param sum 总个数
		 */
		void onDelete(int num, int sum);
	}

	private CallBack mCallBack;

	private int num;

	private int sum;

	public DeleteFile(CallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 停止删除
	 */
	public void cancel() {
		cancel(true);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File root = new File(params[0]);
		// Example: a folder holding two files gives sum 3, and progress reports 1/3, 2/3, then 3/3
		// once the folder itself is removed.
		sum = count(root);
		num = 0;
		delete(root);
		return !root.exists();
	}

	private int count(File file) {
		if (!file.exists()) {
			return 0;
		}
		int n = 1;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				n += count(f);
			}
		}
		return n;
	}

	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// After cancellation the remaining siblings are skipped, and because AsyncTask
				// then runs onCancelled instead of onPostExecute, onResult is not called.
				if (isCancelled()) {
					return;
				}
				delete(f);
			}
		}
		if (file.delete()) {
			num++;
			publishProgress(num, sum);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mCallBack != null) {
			mCallBack.onDelete(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mCallBack != null) {
			mCallBack.onResult(result);
		}
	}
}
