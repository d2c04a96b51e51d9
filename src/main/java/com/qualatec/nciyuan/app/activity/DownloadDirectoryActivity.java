/*
 * Lets the user choose chapters of the comic passed in the intent extras under "comic" and queue
 * them for download. onCreate reads the comic, then wires the views around a
 * DownloadDirectoryAdapter, which holds the check state. The adapter's selection is read back in
 * onCheckedChanged to keep the select-all label and the count and size summary in step. Submitting
 * wraps the checked chapters in one WAITING ComicTask and adds it to the shared TaskQue on a
 * background thread, behind a non-cancelable progress dialog. It then starts the download
 * notification service and closes the activity.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.DownLoaderNotificationService;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.DownloadDirectoryAdapter;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadDirectoryActivity extends BaseActivity {

	public static final String TAG = DownloadDirectoryActivity.class
			.getSimpleName();
	private ArrayList<Chapter> mChapters;
	private TextView tv_checked_num;
	private DownloadDirectoryAdapter mAdapter;
	private ListView lv_content;
	private TextView tv_checkall;
	private Comic mComic;
	private TextView tv_last_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_download_directory);
		setTitle("请选择章节下载");
		// initData must run first, because initTextView and initListView read mComic and
		// mChapters.
		initData();
		initView();
	}

	private void initData() {
		Bundle mBundle = getIntent().getExtras();
		// The extras must carry a Parcelable Comic under "comic"; with no extras or no such key
		// the next line throws a NullPointerException.
		mComic = mBundle.getParcelable("comic");
		mChapters = (ArrayList<Chapter>) mComic.getChapters();
	}

	private void initView() {
		// The click listeners set here use mAdapter only when tapped, by which time initListView
		// has created it.
		initCheckAll();
		initSubmit();
		initTextView();
		initOrder();
		initListView();
	}

	private void initCheckAll() {
		tv_checkall = (TextView) findViewById(R.id.tv_checkall);
		tv_checkall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text doubles as the toggle state: onCheckedChanged sets the select-all
				// text while not every chapter is checked and the other text once all are, so one
				// button both selects all and clears all.
				if (tv_checkall.getText().equals("全选")) {
					mAdapter.checkedAll();
				} else {
					mAdapter.unCheckedAll();
				}
			}
		});
	}

	private void initSubmit() {
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<Chapter> chapters = mAdapter.getCheckedChapters();
				// An empty selection only shows a toast; no task is queued and the activity stays
				// open.
				if (chapters.size() == 0) {
					ToastShow.showMessage("您还没有选择任何章节");
				} else {

					if (!FileUtil.existSDCard()) {
						ToastShow.showMessage("没有检测到SD卡");
					}

					System.out.println(chapters);
					final Dialog dialog = RollProgressDialog
							.showNetDialog(DownloadDirectoryActivity.this);
					dialog.setCancelable(false);
					// The queue is filled off the main thread, and the dialog cannot be cancelled,
					// so the user stays on this screen until the add has finished.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							TaskQue que = TaskQue
									.getQue(DownloadDirectoryActivity.this);
							ComicTask task = new ComicTask(mComic, ComicTask.WAITING);
							task.addChapter(chapters);
							que.add(task);
							return null;
						}

						@Override
						@SuppressLint("NewApi")
						protected void onPostExecute(Void result) {
							dialog.dismiss();
							ToastShow.showMessage("添加下载成功");
							MobclickAgent.onEvent(
									DownloadDirectoryActivity.this, "download");
							Intent intent = new Intent(
									DownloadDirectoryActivity.this,
									DownLoaderNotificationService.class);
							startService(intent);
							DownloadDirectoryActivity.this.finish();
						}
					}.execute();
				}
			}
		});
	}

	private void initTextView() {
		tv_checked_num = (TextView) findViewById(R.id.tv_checked_num);
		tv_last_update = (TextView) findViewById(R.id.tv_last_update);
		tv_last_update.setText("最近更新：" + mComic.getLast_update_chapter());
	}

	private void initOrder() {
		findViewById(R.id.iv_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.changeOrder();
			}
		});
	}

	private void initListView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		mAdapter = new DownloadDirectoryAdapter(this, mChapters);
		lv_content.setAdapter(mAdapter);
	}

	/**
	 * Rebuilds the summary from the adapter's checked list on every call by summing chapter sizes:
	 * chapters of 1000 and 2500 give 3500, which FileUtil.showFileSize formats. allChecked picks
	 * the label text that the select-all click handler later tests.
	 */
	public void onCheckedChanged(boolean allChecked) {

		List<Chapter> chapters = mAdapter.getCheckedChapters();
		int size = 0;
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = chapters.get(i);
			size += chapter.getChapter_size();
		}

		if (allChecked) {
			tv_checkall.setText("取消");
		} else {
			tv_checkall.setText("全选");
		}
		tv_checked_num.setText("已选择" + chapters.size() + "个章节,"
				+ "共" + FileUtil.showFileSize(size));
	}

}
