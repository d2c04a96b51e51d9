/*
 * Backs a shelf list of reading history, where each row shows the comic name, the last chapter
 * read, the latest chapter and a cover, with the update marker always hidden. getView binds rows
 * through a BookItemHelper kept as the row's tag and takes covers synchronously from
 * BitmapLoaderUtil. When a cover comes back as the shared default bitmap, getView sets needUpdate
 * and schedules a handler tick. The handler redraws every 500 ms while rebinding keeps setting the
 * flag, so rows keep being redrawn until their real covers arrive. Tapping the read button opens
 * the reader at the saved chapter and page.
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.History;

import java.util.List;

public class ShelfHistoryListAdapter extends BaseAdapter {
	Context context;
	List<History> historys;

	public ShelfHistoryListAdapter(Context context, List<History> historys) {
		this.context = context;
		this.historys = historys;
	}

	/**
	 * Redraws now and schedules a tick 500 ms out. Every send in this class, other than the
	 * handler's own, first removes message 0, so only one tick is ever pending.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemHelper bih = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.ncy_books_list_item_history, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) (100 * WorkInfo.getDisplayMetrics().density)));
			bih = new BookItemHelper();
			bih.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			bih.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
			bih.iv_update = (ImageView) convertView
					.findViewById(R.id.iv_update);
			// History rows never show the update marker, and GONE also drops its layout space.
			bih.iv_update.setVisibility(View.GONE);
			bih.tv_last_update = (TextView) convertView
					.findViewById(R.id.tv_last_update);
			bih.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			bih.tv_last_read = (TextView) convertView
					.findViewById(R.id.tv_last_read);
			bih.setOnClick();
			convertView.setTag(bih);
		} else {
			bih = (BookItemHelper) convertView.getTag();
		}
		// 更新 helper 内部引用的position
		bih.position = position;
		// 绑定数据
		Comic book = historys.get(position).getComic();
		Chapter chapter = historys.get(position).getLast_read_chapter();

		bih.tv_name.setText(book.getName());
		bih.tv_last_read.setText("上回看到:" + chapter.getChapter_name());
		bih.tv_last_update.setText("最近更新:" + book.getLast_chapter().getChapter_name());
		// getBitmap returns at once. Getting back the very object from
		// WorkInfo.getDefaultCoverBitmap(), compared by reference, is taken to mean the real cover
		// is not ready yet.
		Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(),
				WorkInfo.getURL(book.getCover_url_s()));
		// 封面尚未加载完成时，稍后再刷新
		if(bm==WorkInfo.getDefaultCoverBitmap()){
			// The tick 100 ms out redraws the list, which rebinds the visible rows. Any row still
			// on the default cover sets the flag again, which keeps the handler's 500 ms chain
			// going until every visible cover has loaded.
			needUpdate = true;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 100);
		}
		bih.iv_cover.setImageBitmap(bm);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return historys.get(position);
	}

	@Override
	public int getCount() {
		return historys.size();
	}

	/**
	 * position is rewritten on every bind, so the click listener attached once at row creation
	 * reads the history entry the row currently shows.
	 */
	class BookItemHelper {
		ImageView iv_cover,iv_update;// 封面,更新
		ImageView iv_read;// 阅读
		TextView tv_name;// 书名
		TextView tv_last_update;// 最近更新
		TextView tv_last_read;// 上次阅读的章节
		// 当前对象所在的位置
		int position;

		/**
		 * 设置监听
		 */
		void setOnClick() {
			iv_read.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					History his = historys.get(position);
					Chapter chapter = his.getLast_read_chapter();
					int chapter_index = 0;
					// Finds the last-read chapter's index by id. It stays 0 when no chapter
					// matches.
					for (int i = 0; i < his.getComic().getChapters().size(); i++) {
						if (chapter.getChapter_id().equals(
								his.getComic().getChapters().get(i)
										.getChapter_id())) {
							chapter_index = i;
							break;
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("chapter_index", chapter_index);
					bundle.putSerializable("comic", his.getComic());
					// History keeps the page index itself, so it is passed straight through with
					// no image-id lookup.
					bundle.putInt("page", his.getImage_index());
					bundle.putParcelable("chapter", chapter);
					intent.putExtras(bundle);
					ActivityStart.startReadActivity(v.getContext(), intent);
					Logger.d("history", his.toString());
				}
			});
		}
	}

	/**
	 * Each tick with needUpdate set clears it, schedules another tick 500 ms later and redraws. A
	 * tick that finds it false stops the chain.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (needUpdate) {
				needUpdate = false;
				mHandler.sendEmptyMessageDelayed(0, 500);
				ShelfHistoryListAdapter.this.notifyDataSetChanged();
			}
		}
	};
	boolean needUpdate = false;
	public boolean isNeedUpdate() {
		return needUpdate;
	}
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
}
