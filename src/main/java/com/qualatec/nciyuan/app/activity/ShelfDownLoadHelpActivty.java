/*
 * Shows the download task list from TaskQue and a summary line of used and free storage. While the
 * screen is visible, a handler message reposts itself every 500 ms to reload tasks and update the
 * start/pause-all button. A Timer task recomputes the storage strings on its own thread at the
 * same interval, and refreshSpace reads them on the main thread. show and hide, called from
 * onResume and onPause, start and stop both loops.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.ShelfDownloadListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.view.ShelfDownloadHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShelfDownLoadHelpActivty extends BaseActivity {
	public static final String TAG = ShelfDownloadHelp.class.getSimpleName();
	private ImageView btn_Back;
	/** 显示漫画的容器 */
	private ListView lv_downloads;
	/** 展示下载的信息 */
	private TextView tv_cache_info;
	/** 全部开始/暂停按钮 */
	private ImageView iv_pause;
	/** 展示当没有下载收藏的漫画信息时 */
	private RelativeLayout ll_none;
	/** 下载任务列表 */
	private List<ComicTask> mComicTasks = new ArrayList<ComicTask>();
	/** 下载任务的适配器 */
	private ShelfDownloadListAdapter mAdapter;
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * The Timer thread fills these. An empty downloadSize means no computation has completed yet.
	 */
	private String downloadSize = "";
	private String spaceSize = "";

	/**
	 * Button mode from refreshDownloadState: 0 means start all unfinished tasks, 2 means pause
	 * them all, and 3 means every task is finished, so the button is disabled.
	 */
	private int state = 0;

	/** 定时刷新下载列表 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			refreshDownloads();

			// Reposts itself, so one message keeps the 500 ms refresh running until hide removes
			// it.
			mHandler.sendEmptyMessageDelayed(0, 500);
		}

	};
	ShelfDownloadHelp mShelfDownloadHelp;
	/**
	 * 漫画被选中的监听，点击时进入下载详情界面
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ShelfDownLoadHelpActivty.this, DownloadComicDetailActivity.class);
			// Passes only the comic id. The detail screen looks up the task from it.
			intent.putExtra("comic_id", mComicTasks.get(position).getComic().getComic_id());
			ShelfDownLoadHelpActivty.this.startActivity(intent);
		}


		private Context getContext() {
			return null;
		}

	};
	/** 漫画长按监听，弹出删除确认 */
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

			DeleteDialog.show(ShelfDownLoadHelpActivty.this,
					"确定删除[" + mComicTasks.get(position).getComic().getComic_name() + "]？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TaskQue.getQue(getContext()).delete(mComicTasks.get(position));
						}

						private Context getContext() {
							return null;
						}
					}, null);
			// Returning true consumes the long press, so the item click does not also open the
			// detail screen.
			return true;
		}

		private Context getContext() {
			return null;
		}

	};

	/** 根据当前状态全部开始或全部暂停未完成的任务 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (state) {
			case 0:
				for (ComicTask comicTask : mComicTasks) {
					// Finished tasks are left alone; the rest are started in state 0 or paused in
					// state 2. State 3 does nothing.
					if (comicTask.getState() == ComicTask.DOWNLOADFINISHED) {
						continue;
					}
					comicTask.start();
				}
				break;
			case 2:
				for (ComicTask comicTask : mComicTasks) {
					if (comicTask.getState() == ComicTask.DOWNLOADFINISHED) {
						continue;
					}
					comicTask.pause();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ncy_shelf_download_tab);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_cache_info = (TextView) findViewById(R.id.tv_cache_info);

		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_pause.setOnClickListener(mOnClickListener);

		lv_downloads = (ListView) findViewById(R.id.lv_downloads);
		/** 缺省显示条目为0时显示 */
		ll_none = (RelativeLayout) findViewById(R.id.rl_none);
		
		btn_Back = (ImageView) findViewById(R.id.iv_commend_back);
		
		mAdapter = new ShelfDownloadListAdapter(this, mComicTasks);
		lv_downloads.setAdapter(mAdapter);
		lv_downloads.setOnItemClickListener(mOnItemClickListener);
		lv_downloads.setOnItemLongClickListener(mOnItemLongClickListener);
		// One Timer per activity. cancelTime cancels only the TimerTask, so later show calls reuse
		// this Timer.
		mTimer = new Timer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		show();
		refreshDownloads();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hide();
	}

	private void refreshDownloads() {
		refreshSpace();

		// This runs before the list is reloaded, so the button state comes from the tasks read on
		// the previous tick.
		refreshDownloadState();
		mComicTasks.clear();

		mComicTasks.addAll(TaskQue.getQue(getBaseContext()).getTasks());
		if (mComicTasks.size() == 0) {
			ll_none.setVisibility(View.VISIBLE);
		} else {
			ll_none.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	private void refreshDownloadState() {
		boolean isPause = false;
		int finished = 0;
		for (ComicTask task : mComicTasks) {
			switch (task.getState()) {
			case ComicTask.DOWNLOADING:
				// Any downloading task makes the button "pause all", and the method returns at
				// once.
				isPause = true;
				break;
			case ComicTask.DOWNLOADFINISHED:
				finished++;
			default:
				break;
			}
			if (isPause) {
				iv_pause.setImageResource(R.drawable.pause_gray);
				iv_pause.setEnabled(true);
				state = 2;
				return;
			}
		}
		// An empty list also counts as all finished (0 equals 0), which disables the button. For
		// example, 3 tasks with 1 finished and none downloading give state 0.
		if (finished == mComicTasks.size()) {
			iv_pause.setImageResource(R.drawable.checked_label);
			iv_pause.setEnabled(false);
			state = 3;
		} else {
			iv_pause.setImageResource(R.drawable.resume_gray);
			iv_pause.setEnabled(true);
			state = 0;
		}
	}

	private void refreshSpace() {
		if (FileUtil.existSDCard()) {
			if (downloadSize.equals("")) {
				tv_cache_info.setText("正在计算下载空间...");
			} else {
				tv_cache_info.setText("已下载" + downloadSize + ",剩余空间" + spaceSize);
			}
		} else {
			tv_cache_info.setText("SD卡未挂载，无法计算已下载漫画所占空间");
		}
	}

	protected void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void show() {
		refresh();
		mHandler.removeMessages(0);
		// Clearing pending messages first keeps a single refresh loop.
		mHandler.sendEmptyMessage(0);
		startTimer();
	}

	public void hide() {
		mHandler.removeMessages(0);
		cancelTime();
	}

	private void startTimer() {
		// A new TimerTask is built on every show, because a cancelled TimerTask cannot be
		// scheduled again. It runs at once and then every 500 ms.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (FileUtil.existSDCard()) {
					spaceSize = FileUtil.getFileAvailableSpace(FileUtil.getComicsDownloadPath());

					downloadSize = FileUtil.getDownLoadSpace();

				}

			}
		};
		mTimer.schedule(mTimerTask, 0, 500);
	}

	private void cancelTime() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	
}
