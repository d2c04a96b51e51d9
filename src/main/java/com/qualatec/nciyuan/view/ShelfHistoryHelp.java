/*
 * Lists the comics in the local reading history with a count. A tap opens the comic's details and
 * a long press deletes the entry after confirmation. refresh() re-reads the history, builds a new
 * adapter and restores the scroll position that the scroll listener saved when scrolling last came
 * to rest.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.adapter.ShelfHistoryListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.vo.History;

import java.util.ArrayList;
import java.util.List;

public class ShelfHistoryHelp {

	public static final String TAG = ShelfHistoryHelp.class.getSimpleName();

	ShelfHistoryListAdapter adapter;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position matches the historys list, because the last refresh() built the adapter
			// over that same list.
			String bookId = historys.get(position).getComic().getComic_id();
			Intent intent = new Intent(mContext,ComicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			intent.putExtras(bundle);
			ActivityStart.startComicDetailActivity(mContext, intent);
		}
	};
	private View v_none;
	private TextView tv_favorite_count;
	private Context mContext;

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			DeleteDialog.show(mContext, "确定删除["
					+historys.get(position).getComic().getComic_name() + "]？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry is removed locally and the list re-read only when the
							// database delete succeeds; a failed delete leaves the list as it was.
							if(DBFavoriteUtil.deleteHistory(historys.get(position))){
								ToastShow.showMessage("删除成功");
								historys.remove(position);
								adapter.notifyDataSetChanged();
								refresh();
							}
						}
					}, null);
			return true;
		}
	};
	List<History> historys = new ArrayList<History>();
	/**
	 * Scroll state saved by the scroll listener and reapplied by refresh().
	 */
	private int position = 0;
	private int position_top = 0;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// On SCROLL_STATE_IDLE the first visible row and its top offset are stored; a missing
			// child view gives offset 0.
			if(scrollState == 0){
				position = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				position_top = (v == null) ? 0 : v.getTop();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	ListView mListView;

	public ShelfHistoryHelp(View v) {
		mListView = (ListView) v.findViewById(R.id.lv_content);
		v_none = v.findViewById(R.id.rl_none);
		mContext = v.getContext();
		tv_favorite_count = (TextView)v.findViewById(R.id.tv_favorite_count);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		refresh();
	}

	public void refresh() {
		historys = DBFavoriteUtil.queryHistorys();
		if(historys == null){
			historys = new ArrayList<History>();
		}
		// When the query returns nothing, only the empty-state view is shown; the adapter and the
		// count text keep whatever the previous refresh set.
		if(historys.size() == 0){
			v_none.setVisibility(View.VISIBLE);
		}else{
			v_none.setVisibility(View.GONE);
			// Each refresh builds a new adapter, which resets scrolling, so the saved position is
			// applied again right after.
			adapter = new ShelfHistoryListAdapter(mListView.getContext(), historys);
			mListView.setAdapter(adapter);
			if(adapter!=null)adapter.refresh();
			mListView.setSelectionFromTop(position,position_top);
			tv_favorite_count.setText("已阅读 "+historys.size()+" 本");
		}
	}
	public void show() {
		// Asks the current adapter to refresh without querying the database again; nothing happens
		// before the first non-empty refresh has created an adapter.
		if(adapter!=null)adapter.refresh();
	}

	public void hide() {
	}

}
