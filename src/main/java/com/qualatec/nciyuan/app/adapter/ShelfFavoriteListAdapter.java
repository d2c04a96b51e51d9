/*
 * Backs a shelf list of favorite comics, where each row shows the comic name, the last chapter
 * read, the latest update and a cover, plus a marker when the favorite has an update. The
 * constructor reorders the caller's list in place so that favorites with updates come first.
 * getView binds each row through a BookItemHelper stored as the row's tag. Tapping a row's read
 * button finds the chapter index and page of the last-read image and opens the reader with them.
 * refresh and the handler redraw the list, and the handler keeps redrawing every 500 ms only while
 * needUpdate is set again between ticks.
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.qualatec.nciyuan.view.PlayImageView;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Favorite;

import java.util.List;

public class ShelfFavoriteListAdapter extends BaseAdapter {
	Context context;
	List<Favorite> favorites;

	public ShelfFavoriteListAdapter(Context context, List<Favorite> favorites) {
		this.context = context;
		this.favorites = favorites;
		//将更新了的漫画移动到列表的最前面去
		for (int i = 0; i < favorites.size(); i++) {
			// Moving item i to index 0 shifts only the items before it, so the next unchecked item
			// stays at i+1 and none is skipped. Updated items end up in reverse order, e.g. [A,
			// B*, C, D*] becomes [D, B, A, C].
			if (favorites.get(i).isHas_update()) {
				Favorite favorite = favorites.get(i);
				favorites.remove(i);
				favorites.add(0, favorite);
			}
		}
	}
	
	

	/**
	 * Redraws now, then replaces any pending tick with one 200 ms away. That tick redraws again
	 * only if needUpdate is true by then.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 200);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemHelper bih = null;
		// A null convertView means there is no recycled row, so a new one is inflated with a fixed
		// height of 100 dp, converted to pixels by the display density. Otherwise the helper
		// stored as its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.ncy_books_list_item_history, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) (100 * WorkInfo.getDisplayMetrics().density)));

			bih = new BookItemHelper();
			bih.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			bih.iv_read = (PlayImageView) convertView
					.findViewById(R.id.iv_read);
			bih.iv_update = (ImageView) convertView
					.findViewById(R.id.iv_update);
			bih.tv_last_update = (TextView) convertView
					.findViewById(R.id.tv_last_update);
			bih.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			bih.tv_last_read = (TextView) convertView
					.findViewById(R.id.tv_last_read);
			bih.setOnClick();
			convertView.setTag(bih);
			convertView
					.setId((int) (Math.random() * 10000));
		} else {
			bih = (BookItemHelper) convertView.getTag();
		}
		// 更新 helper 内部引用的position
		bih.position = position;
		// 绑定数据
		Comic book = favorites.get(position).getComic();
		Chapter chapter = favorites.get(position).getLast_read_chapter();

		bih.tv_name.setText(book.getName());
		// A favorite with no last-read chapter shows an empty chapter name here instead of
		// failing.
		bih.tv_last_read.setText("上回看到:"
				+ (chapter == null ? "" : chapter.getChapter_name()));
		bih.tv_last_update.setText("最近更新:" + book.getLast_update_chapter());
		// INVISIBLE rather than GONE keeps the marker's layout space, so rows line up whether or
		// not they have an update.
		bih.iv_update
				.setVisibility(favorites.get(position).isHas_update() ? View.VISIBLE
						: View.INVISIBLE);

		WorkInfo.imageLoader.displayImage(
				WorkInfo.getURL(book.getCover_url_s()), bih.iv_cover,
				WorkInfo.recommentOptions);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	/**
	 * Caches one row's views so rebinding skips findViewById. position is rewritten on every bind,
	 * so the single click listener attached when the row was created always reads the favorite
	 * that row now shows.
	 */
	class BookItemHelper {
		ImageView iv_cover;// 封面
		PlayImageView iv_read;// 阅读
		ImageView iv_update;// 更新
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
					Favorite his = favorites.get(position);
					Chapter chapter = his.getLast_read_chapter();
					int i;
					int chapter_index = 0;
					// Looks up the last-read chapter in the comic's chapter list by id. If no id
					// matches, chapter_index stays 0.
					for (i = 0; i < his.getComic().getChapters().size(); i++) {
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
					int page = 0;
					// A favorite stores an image id rather than a page number, so the page is the
					// index of the chapter image with that id. With no match the page is 0.
					for (i = 0; i < chapter.getImage_list().size(); i++) {
						if (chapter.getImage_list().get(i)
								.getImage_id()
								.equals(his.getImage_id())) {
							page = i;
							break;
						}
					}
					bundle.putInt("page", page);
					bundle.putParcelable("chapter",chapter);
					intent.putExtras(bundle);
					ActivityStart.startReadActivity(v.getContext(), intent);
					Logger.d("Favorite", his.toString());
				}
			});
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the adapter. Each tick that
	 * finds needUpdate set clears it, schedules the next tick in 500 ms and redraws; a tick that
	 * finds it false ends the chain.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (needUpdate) {
				needUpdate = false;
				mHandler.sendEmptyMessageDelayed(0, 500);
				ShelfFavoriteListAdapter.this.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Nothing in this adapter sets this flag to true. Only callers do, through setNeedUpdate, so
	 * the redraw chain lasts only while a caller keeps setting it.
	 */
	boolean needUpdate = false;
	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
}
