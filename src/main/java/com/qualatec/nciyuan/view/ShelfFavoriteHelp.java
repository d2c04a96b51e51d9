/*
 * Shows the favorite comics stored in the local database as a list with a count. A tap opens the
 * comic's details and a long press deletes it after confirmation. refresh() re-reads the database,
 * builds a new adapter and restores the scroll offset that the scroll listener saved when
 * scrolling last stopped. How a delete works depends on the stored user_id: for "nciyuan" the row
 * is removed, and otherwise it is marked deleted and may be sent for sync. The sync button either
 * offers a login or sends a throttled sync request and schedules a refresh three seconds later
 * through mHandler.
 */
package com.qualatec.nciyuan.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.adapter.ShelfFavoriteListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.vo.Favorite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShelfFavoriteHelp {

	public static final String TAG = ShelfFavoriteHelp.class.getSimpleName();
	/**
	 * Runs refresh() on the UI thread; the sync button posts this message 3000 ms after a request
	 * so the list can show the synced results.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}

	};
	ShelfFavoriteListAdapter adapter;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads from favorites as set by the latest refresh(), which replaces the list and the
			// adapter together, so positions line up.
			String bookId = favorites.get(position).getComic().getComic_id();
			Intent intent = new Intent(mContext,ComicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			intent.putExtras(bundle);
			ActivityStart.startComicDetailActivity(mContext, intent);
		}
	};
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			DeleteDialog.show(mContext, "确定删除["
					+favorites.get(position).getComic().getComic_name() + "]？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For user_id "nciyuan" the favorite is removed from the database
							// outright. For any other id it is kept as a soft delete, with state
							// STATE_DELETE and a new update time, so the change can be synced.
							if(WorkInfo.getString("user_id").equals("nciyuan")){
								if(DBFavoriteUtil.delete(favorites.get(position))){
									ToastShow.showMessage("删除成功");
									favorites.remove(position);
									refresh();
								}else{
									ToastShow.showMessage("删除失败");
								}
							}else{
								Favorite mFavorite = favorites.get(position);
								mFavorite.setState(Favorite.STATE_DELETE);
								mFavorite.update_time();
								if(DBFavoriteUtil.update(mFavorite)){
									ToastShow.showMessage("删除成功");
									// The sync call is made only after the local update succeeds,
									// and only when allow_synchro is set.
									if(WorkInfo.getBoolean("allow_synchro")){
										FavoriteAsyncUtil.updateFavorite(mFavorite);
									}
									favorites.remove(position);
									refresh();
								}else{
									ToastShow.showMessage("删除失败");
								}
							}
						}
					}, null);
			return true;
		}
	};

	List<Favorite> favorites;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 is SCROLL_STATE_IDLE. When scrolling stops, the first visible index and the pixel
			// top of its row are saved for refresh() to restore; with no child view the offset
			// falls back to 0.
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

	private View v_none;
	private TextView tv_favorite_count;
	private ImageView tv_async;
	private Context mContext;
	ListView mListView;
	private AnimationDrawable animation;
	/**
	 * Time in ms of the last sync request, checked by the 3000 ms throttle below.
	 */
	private long time;

	View.OnClickListener mAsyncOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(v.getContext(), "sync_click");
			if(WorkInfo.getString("user_id").equals("nciyuan")){
				AlertDialog.Builder builder;  
				// Older versions use the one-argument builder; newer ones get the holo light
				// theme.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					builder = new AlertDialog.Builder(v.getContext());  
				}else{
				    builder = new AlertDialog.Builder(v.getContext(),AlertDialog.THEME_HOLO_LIGHT);  
				}
			    builder.setMessage("同步需要登录，现在去登录吗？");  
			    builder.setNegativeButton("不去",null);  
			    builder.setPositiveButton("登录",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}
				});  
			    builder.show();  
			}else{
				// Stopping the animation and starting it again in one-shot mode replays it from
				// the first frame on every click, even when the request itself is throttled.
				animation = (AnimationDrawable)tv_async.getBackground();
				if(animation!=null){
					animation.stop();
					animation.setOneShot(true);
					animation.start();
				}
				// at most one sync request every 3 seconds
				if(System.currentTimeMillis()-time>=3000){
					// Example: clicks at 0 ms and 3000 ms each send a request, while a click at
					// 2000 ms only replays the animation. time starts at 0, so the first click
					// always passes.
					time = System.currentTimeMillis();
					mHandler.sendEmptyMessageDelayed(0, 3000);
					FavoriteAsyncUtil.requestGetAsync();
				}
			}
		}
	};
	/**
	 * Scroll state that refresh() restores: position is the first visible row and position_top is
	 * that row's top offset in pixels.
	 */
	private int position = 0;
	private int position_top = 0;

	public ShelfFavoriteHelp(View v) {
		mListView = (ListView) v.findViewById(R.id.lv_content);
		v_none = v.findViewById(R.id.rl_none);
		tv_favorite_count = (TextView)v.findViewById(R.id.tv_favorite_count);
		tv_async = (ImageView)v.findViewById(R.id.iv_async);
		tv_async.setOnClickListener(mAsyncOnclick);
		mContext = v.getContext();
		mListView.setOnItemLongClickListener(null);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		refresh();
	}


	public void refresh() {

		// A null query result is treated as an empty list.
		favorites = DBFavoriteUtil.queryAllFavoritesForNorm();
		if(favorites == null){
			favorites = new ArrayList<Favorite>();
		}
		if(favorites.size() == 0){
			tv_favorite_count.setText("已收藏 0 本");
			v_none.setVisibility(View.VISIBLE);
			// Clearing the adapter hides any rows left over from an earlier non-empty refresh.
			mListView.setAdapter(null);
		}else{
			v_none.setVisibility(View.GONE);
			// A new adapter is created on each refresh, which resets the list's scroll position;
			// setSelectionFromTop then puts it back.
			adapter = new ShelfFavoriteListAdapter(mListView.getContext(), favorites);
			mListView.setAdapter(adapter);
			if(adapter!=null)adapter.refresh();
			mListView.setSelectionFromTop(position,position_top);
			tv_favorite_count.setText("已收藏 "+favorites.size()+" 本");
		}
	}
	/**
	 * Only redraws the existing adapter; it does not re-read the database.
	 */
	public void show() {
		if(adapter!=null)adapter.notifyDataSetChanged();
	}

	public void hide() {
	}

}
