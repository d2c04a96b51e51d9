/*
 * Shows the reading history stored through DBFavoriteUtil as a list, reloading it on every resume
 * while keeping the scroll position across reloads. refresh() rebuilds the list and adapter from
 * the database query. The scroll listener records the first visible row and its top offset
 * whenever scrolling stops, and refresh() restores them with setSelectionFromTop. Tapping a row
 * opens the comic detail screen with that comic's id, and a long press asks for confirmation,
 * deletes the entry and reloads.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.ShelfHistoryListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.History;

import java.util.ArrayList;
import java.util.List;

public class ShelfHistoryHelpActivity extends BaseActivity {
	ShelfHistoryListAdapter adapter;
	ListView mListView;
	/**
	 * Rows currently on screen, replaced as a whole by refresh() and indexed by list position in
	 * both item listeners, so it must match what the adapter was built from.
	 */
	List<History> historys = new ArrayList<History>();
	private TextView tv_favorite_count;
	private View v_none;

	/**
	 * Scroll state saved when the list comes to rest: the index of the first visible row and its
	 * pixel top, which is negative when that row is partly scrolled off. Both start at 0, so the
	 * first load shows the top of the list.
	 */
	private int position = 0;
	private int position_top = 0;
	final String TAG = ShelfHistoryHelpActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_shelf_history_tab);
		
		initView();

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_content);
		v_none = findViewById(R.id.rl_none);
		tv_favorite_count=(TextView)findViewById(R.id.tv_favorite_count);
		// 对list设置listener
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A null query result counts as empty. When the history is empty only the placeholder is
	 * shown, and the adapter, rows and count text keep their earlier contents. Otherwise a new
	 * adapter is bound on each call, which resets the scroll, so the saved position is applied
	 * again afterwards.
	 */
	public void refresh() {
		historys = DBFavoriteUtil.queryHistorys();
		if (historys == null) {
			historys = new ArrayList<History>();
		}
		
		if (historys.size()==0) {
			v_none.setVisibility(View.VISIBLE);
			
		}else {
			v_none.setVisibility(View.GONE);

			adapter = new ShelfHistoryListAdapter(mListView.getContext(),
					historys);
			mListView.setAdapter(adapter);
			if (adapter != null) {
				adapter.refresh();
			}
			mListView.setSelectionFromTop(position, position_top);
			tv_favorite_count.setText("已阅读 "+historys.size()+" 本");
			
		}
		

	}

	/**
	 * Does nothing until refresh() has built an adapter, which happens only once the history is
	 * not empty.
	 */
	public void show() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	public void hide() {

	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The list has no header or footer views, so the click position indexes historys
			// directly.
			String bookId = historys.get(position).getComic().getComic_id();

			Intent intent = new Intent(ShelfHistoryHelpActivity.this,
					ComicDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			intent.putExtras(bundle);

			ActivityStart.startComicDetailActivity(
					ShelfHistoryHelpActivity.this, intent);
		}

	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			DeleteDialog.show(
					ShelfHistoryHelpActivity.this,
					"确定删除["
							+ historys.get(position).getComic().getComic_name()
							+ "]？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is dropped only when the database delete reports success.
							// The refresh() that follows then reloads the whole list from the
							// database.
							if (DBFavoriteUtil
									.deleteHistory(historys.get(position))) {
								ToastShow.showMessage("删除成功");
								historys.remove(position);
								adapter.notifyDataSetChanged();
								refresh();
							}

						}
					}, null);
			// Returning true consumes the long press, so no item click fires after it.
			return true;
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Sampled only when scrolling stops, so positions passed during a fling are not
			// stored. getChildAt(0) is null when the list has no rows, and that case stores an
			// offset of 0.
			if (scrollState == SCROLL_STATE_IDLE) {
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

}
