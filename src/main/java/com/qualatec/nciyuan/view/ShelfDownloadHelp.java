/*
 * Shows the download queue in a list with one pause/resume button and a storage summary line, and
 * keeps them current while visible. show() starts two loops. A Handler message re-posts itself
 * every 1000 ms and calls refreshDownloads() on the UI thread. A Timer task recomputes the
 * downloaded and free space every 1000 ms on the timer thread. The timer writes downloadSize and
 * spaceSize and refreshSpace() only reads them, so the text can lag by up to one tick. hide()
 * stops both loops.
 */
package com.qualatec.nciyuan.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.DownloadComicDetailActivity;
import com.qualatec.nciyuan.app.adapter.ShelfDownloadListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShelfDownloadHelp {

	public static final String TAG = ShelfDownloadHelp.class.getSimpleName();
	/**
	 * Each message refreshes the screen and posts the next one 1000 ms later, so the loop keeps
	 * going until hide() or show() removes the pending message.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refreshDownloads();
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}

	};
	private View mRootView;
	private ListView lv_downloads;
	private ImageView iv_pause;
	private RelativeLayout ll_none;
	private TextView tv_cache_info;

	private Timer mTimer;
	private ShelfDownloadListAdapter mAdapter;
	private TimerTask mTimerTask;
	private List<ComicTask> mComicTasks = new ArrayList<ComicTask>();
	private String downloadSize = "";
	private String spaceSize = "";
	/**
	 * Holds the overall state from the last refreshDownloadState() call; the pause button's click
	 * handler reads it to choose between starting and pausing tasks.
	 */
	private int state = 0;
	public ShelfDownloadHelp(View v) {
		mRootView = v;
		tv_cache_info = (TextView) v.findViewById(R.id.tv_cache_info);
		iv_pause = (ImageView) v.findViewById(R.id.iv_pause);
		iv_pause.setOnClickListener(mOnClickListener);
		lv_downloads = (ListView) v.findViewById(R.id.lv_downloads);
		ll_none = (RelativeLayout) v.findViewById(R.id.rl_none);
		mAdapter = new ShelfDownloadListAdapter(v.getContext(), mComicTasks);
		lv_downloads.setAdapter(mAdapter);
		lv_downloads.setOnItemClickListener(mOnItemClickListener);
		lv_downloads.setOnItemLongClickListener(mOnItemLongClickListener);
		mTimer = new Timer();
		// Fills the list once at construction; the periodic updates begin only when show() is
		// called.
		refreshDownloads();
	}
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mRootView.getContext(),DownloadComicDetailActivity.class);
			intent.putExtra("comic_id", mComicTasks.get(position).getComic().getComic_id());
			mRootView.getContext().startActivity(intent);
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			DeleteDialog.show(mRootView.getContext(), "确定删除["
					+mComicTasks.get(position).getComic().getComic_name() + "]？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only asks the queue to delete the task; the list shows the change on
							// the next refresh tick, not at once.
							TaskQue.getQue(mRootView.getContext()).delete(mComicTasks.get(position));
						}
					}, null);
			return true;
		}
	};

	private void refreshDownloads() {
		refreshSpace();
		refreshDownloadState();
		mComicTasks.clear();
		mComicTasks.addAll(TaskQue.getQue(mRootView.getContext()).getTasks());
		if(mComicTasks.size() == 0){
			ll_none.setVisibility(View.VISIBLE);
		}else{
			ll_none.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A single task in DOWNLOADING ends the scan early and turns the button into a pause button.
	 * Otherwise, if every task is finished, the button shows a check mark and is disabled; if not,
	 * it becomes a resume button. An empty list counts as all finished, because finished 0 equals
	 * size 0.
	 */
	private void refreshDownloadState() {
		int finished = 0;
		for(ComicTask mTask : mComicTasks){
			switch(mTask.getState()){
			case ComicTask.DOWNLOADING:
				iv_pause.setImageResource(R.drawable.pause_gray);
				iv_pause.setEnabled(true);
				state = ComicTask.DOWNLOADING;
				return ;
			case ComicTask.DOWNLOADFINISHED:finished++;
			break;
			default:
				break;
			}
		}
		if(finished == mComicTasks.size()){
			iv_pause.setImageResource(R.drawable.checked_label);
			iv_pause.setEnabled(false);
			state  = ComicTask.DOWNLOADFINISHED;
		}else{
			iv_pause.setImageResource(R.drawable.resume_gray);
			iv_pause.setEnabled(true);
			state  = ComicTask.PAUSE;
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// PAUSE starts every unfinished task and DOWNLOADING pauses them; DOWNLOADFINISHED
			// does nothing, which matches the button being disabled in that state.
			switch(state){
			case ComicTask.PAUSE:
				for(ComicTask mTask : mComicTasks){
					if(mTask.getState() != ComicTask.DOWNLOADFINISHED){
						mTask.start();
					}
				}
				break;
			case ComicTask.DOWNLOADING:
				for(ComicTask mTask : mComicTasks){
					if(mTask.getState() != ComicTask.DOWNLOADFINISHED){
						mTask.pause();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void refreshSpace() {
		if(FileUtil.existSDCard()){
			// downloadSize stays empty until the timer task has run at least once with the SD card
			// present, so the placeholder text shows until then.
			if(downloadSize.equals("")){
				tv_cache_info.setText("正在计算下载空间...");
			}else{
				tv_cache_info.setText("已下载"+downloadSize+",剩余空间"+spaceSize);
			}
		}else{
			tv_cache_info.setText("SD卡未挂载，无法计算已下载漫画所占空间");
		}
	}

	protected void refresh() {
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	public void show() {
		refresh();
		// Removing any pending message first keeps repeated show() calls from starting parallel
		// refresh loops.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
		startTimer();
	}

	public void hide() {
		mHandler.removeMessages(0);
		cancelTime();
	}

	private void startTimer() {
		// A new task is built on each show() because a cancelled TimerTask cannot be scheduled
		// again; the Timer itself is reused.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(FileUtil.existSDCard()){
					spaceSize = FileUtil.getFileAvailableSpace(FileUtil.getComicsDownloadPath());
					downloadSize = FileUtil.getDownLoadSpace();
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void cancelTime() {
		// Only the task is cancelled; mTimer stays alive for the next startTimer().
		if(mTimerTask!=null)mTimerTask.cancel();
	}

}
