/*
 * Shows the shelf's download list, one row per ComicTask, with cover, title, a state line,
 * progress text and a pause/resume button. Rows are reused through convertView. The holder's
 * position is updated on every bind, so the click listener attached once when the row is inflated
 * acts on whichever task the row shows now. The list passed to the constructor is used directly as
 * the adapter's data, so changes to it show up after the next refresh.
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架 漫画下载 列表适配器
 */
public class ShelfDownloadListAdapter extends BaseAdapter {

	public static final String TAG = ShelfDownloadListAdapter.class.getSimpleName();
	/**
	 * The empty list set here is replaced by whatever list the constructor receives.
	 */
	private List<ComicTask> tasks=new ArrayList<ComicTask>();
	private Context mContext;
	/**
	 * Only the first entry is read, as the text for waiting tasks.
	 */
	private String[] state_s={"等待中","",""}; //用以显示下载当前的下载的章节的状态信息


	public ShelfDownloadListAdapter(Context context, List<ComicTask> mComicTasks){
		mContext = context;
		tasks = mComicTasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up and the listener is attached only when a new row is inflated; reused
		// rows keep their holder from the tag.
		if (convertView == null) {
			ViewHelp vh = new ViewHelp();
			convertView = View.inflate(mContext, R.layout.ncy_shelf_download_list_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(100 * WorkInfo.getDisplayMetrics().density)));
			vh.view = convertView;
			vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			vh.iv_pause = (ImageView) convertView.findViewById(R.id.iv_pause);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_down_state = (TextView) convertView.findViewById(R.id.tv_down_state);
			vh.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);

			vh.setOnClick();
			convertView.setTag(vh);
		}

		//对数据进行填充
		ViewHelp vh = (ViewHelp) convertView.getTag();
		ComicTask task=tasks.get(position);
		Comic comic=task.getComic();
		// Must be reset on every bind, because a reused row's click listener reads this field to
		// pick its task.
		vh.position=position;

		vh.tv_title.setText(task.getComic().getComic_name());

		//设置下载状态
		switch (task.getState()) {
			case ComicTask.PAUSE: //暂停
				vh.tv_down_state.setText("已暂停");
				vh.tv_progress.setText("");
				vh.iv_pause.setImageResource(R.drawable.resume_gray);
				break;
			case ComicTask.WAITING:  //等待中
				vh.tv_down_state.setText(state_s[0]);
				vh.tv_progress.setText("");
				vh.iv_pause.setImageResource(R.drawable.pause_gray);
				break;
			case ComicTask.DOWNLOADING: //下载中，显示当前进度
				// The chapter name is shown only when a current chapter task exists; the progress
				// text comes from getCurrentDownProgress in both cases.
				ChapterTask currentChapterTask=task.getCurrent_down_chapter();
				if(currentChapterTask!=null){
					vh.tv_down_state.setText("正在下载："+currentChapterTask.getChapter().getChapter_name());
				}
				vh.tv_progress.setText(task.getCurrentDownProgress());
				vh.iv_pause.setImageResource(R.drawable.pause_gray);
				break;
			case ComicTask.DOWNLOADFINISHED://下载完成
				// The count is the number of chapter tasks in this comic task.
				vh.tv_down_state.setText("下载完成："+task.getChapterTasks().size()+"个章节");
				vh.tv_progress.setText("");
				vh.iv_pause.setImageResource(R.drawable.checked_label);
				break;
		}

		//封面加载

		Bitmap bm= BitmapLoaderUtil.getBitmap(comic.getComic_id(),WorkInfo.getURL(comic.getCover_url_s()));
		WorkInfo.getDefaultCoverBitmap();
		// The cover comes from BitmapLoaderUtil, using the comic id and the cover URL resolved
		// through WorkInfo.getURL.
		vh.iv_cover.setImageBitmap(bm);

		return convertView;
	}

	/**
	 * Holds one row's views and the position it shows now.
	 */
	private  class ViewHelp{
		int position; //所在的位置
		View view;//对应的视图
		TextView tv_title;  //标题
		TextView tv_down_state; //下载状态：下载当前的下载的章节的名字，下载中,下载完成,已暂停
		TextView tv_progress; //当前正然下载的章节的下载百分比
		ImageView iv_cover;//封面
		ImageView iv_pause; //暂停按钮
		/**
		 * 设置 暂停按钮 点击事件监听
		 */
		public void setOnClick(){

			iv_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Downloading or waiting comics are paused and paused ones are started;
					// finished comics ignore the click.
					ComicTask comicTask=tasks.get(position);
					switch (comicTask.getState()) {
						case ComicTask.DOWNLOADING: //下载中，点击暂停
						case ComicTask.WAITING:
							comicTask.pause();
							break;
						case ComicTask.PAUSE:  //暂停状态，点击开始
							comicTask.start();
							break;
					}
				}
			});
		}
	}
}
