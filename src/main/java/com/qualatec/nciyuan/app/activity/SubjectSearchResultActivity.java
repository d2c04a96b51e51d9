/*
 * Shows the comics for a subject id passed in the intent, loaded 20 at a time through
 * SubjectSearchTask. onCreate reads the extras, builds the list with a footer that serves as the
 * loading row, shows a progress dialog and requests page 1. Later pages are requested when
 * scrolling stops near the end of the list and the server's total is larger than the number of
 * comics loaded. The callback appends the results, advances the page and clears isLoading. While
 * the screen is resumed, a handler polls every 500 ms and redraws the list if any row was drawn
 * with the default cover.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.DiscoverSearchResult;
import com.qualatec.nciyuan.net.bean.SubjectSearchRequest;
import com.qualatec.nciyuan.net.iml.SubjectSearchTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

public class SubjectSearchResultActivity extends BaseActivity {

	public static final String TAG = SubjectSearchResultActivity.class
			.getSimpleName();
	/**
	 * The what code of the self-rescheduling redraw poll.
	 */
	private static final int INVALIDATE = 1001;
	private int subjectId;

	private String title;
	private String backActivity;

	ListView lv_content;
	TextView tv_title;

	Bundle bundle;
	View v_foot;
	private RelativeLayout footer;
	protected int footerHeight;
	protected boolean isLoading;
	private SubjectSearchTask mSubjectSearchTask;
	private AlertDialog dialog;

	/**
	 * Each INVALIDATE message posts itself again with a 500 ms delay, so once started the poll
	 * runs until onPause removes it. getView sets needUpdate and this handler clears it, so there
	 * is at most one redraw per tick however many rows asked for one.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				if (needUpdate) {
					mAdapter.notifyDataSetChanged();
					needUpdate = false;
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 500);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_discover_taglist);

		initData();
		initOnBackAndTitle();
		initList();

		dialog = RollProgressDialog.showNetDialog(this, true);
		dialog.setOnCancelListener(mOnCancelListener);

		doSearchTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Any queued poll message is removed first, so resuming never leaves two poll chains
		// running.
		mHandler.removeMessages(INVALIDATE);
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(INVALIDATE);
	}

	private void initData() {
		bundle = this.getIntent().getExtras();
		// 获取传过来的数据
		subjectId = Integer.parseInt(bundle.getString("subjectId"));
		title = bundle.getString("title");
		backActivity = bundle.getString("backActivity");
	}

	/**
	 * 有backActivity时点击back回到主页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isBack;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Logger.d(TAG, "按下了back键 onKeyDown()");
			// An absent or empty backActivity gives the default back behaviour. Otherwise
			// HomeActivity is brought to the front with CLEAR_TOP and Tag "subject", this screen
			// finishes, and false is returned.
			if (backActivity == null || backActivity.equals("")) {

				isBack = super.onKeyDown(keyCode, event);
			} else {
				Intent intent = new Intent(SubjectSearchResultActivity.this,
						HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Tag", "subject");
				startActivity(intent);
				SubjectSearchResultActivity.this.finish();
				isBack = false;
			}
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	private void initOnBackAndTitle() {

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same branching as onKeyDown, so the on-screen back arrow and the hardware back
				// key lead to the same place.
				if (backActivity == null || backActivity.equals("")) {

					onBackPressed();
				} else {
					Intent intent = new Intent(
							SubjectSearchResultActivity.this,
							HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Tag", "subject");
					startActivity(intent);
					SubjectSearchResultActivity.this.finish();
				}
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText(title);
		tv_title.setBackgroundColor(Color.TRANSPARENT);
	}

	private void initList() {
		lv_content = (ListView) findViewById(R.id.lv_content);

		v_foot = View.inflate(this, R.layout.ncy_search_foot, null);
		footer = (RelativeLayout) v_foot.findViewById(R.id.rl_footer);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lv_content.addFooterView(v_foot);
		v_foot.setVisibility(View.GONE);

		// once laid out, remember the footer height and decide whether to hide it
		ViewTreeObserver vto = footer.getViewTreeObserver();
		// Runs only once, after the first layout has measured the footer. It stores the footer's
		// height for showFoot and removes itself. Before any result arrives, total is 1 and books
		// is empty, so 1 > 0 and the footer is made visible rather than collapsed.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				footerHeight = footer.getHeight();
				if (total <= books.size()) {
					showFoot(false);
				} else {
					v_foot.setVisibility(View.VISIBLE);
				}
				Logger.d(TAG, "footer's height -" + footerHeight);
				footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		lv_content.setAdapter(mAdapter);
		lv_content.setOnScrollListener(mOnScrollListener);
		lv_content.setOnItemClickListener(mOnItemClickListener);

	}

	/**
	 * Hides the footer by giving it a top margin of minus its own height, so it collapses in place
	 * while staying in the list. Until the layout listener has run, footerHeight is 0 and hiding
	 * has no effect.
	 */
	private void showFoot(boolean isShow) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) footer
				.getLayoutParams();
		if (isShow) {
			mlp.setMargins(0, 0, 0, 0);
		} else {
			mlp.setMargins(0, -footerHeight, 0, 0);
		}
		footer.setLayoutParams(mlp);
	}

	/**
	 * page is the next page to request. It starts at 1 and grows only after a successful response.
	 * total is the comic count reported by the server. Its start value of 1 makes the scroll check
	 * treat more data as pending before the first reply.
	 */
	private int page = 1;
	private int total = 1;
	List<Comic> books = new ArrayList<Comic>();

	protected void doSearchTask() {
		// Keeps one request in flight at a time. The flag is cleared at the end of onResult.
		if (!isLoading) {
			isLoading = true;
			mSubjectSearchTask = new SubjectSearchTask(mTagDetailSearchCallBack);
			SubjectSearchRequest request = new SubjectSearchRequest();
			request.setSubjectId(subjectId);
			request.setCurrentPage(page);
			request.setShowCount(20);
			mSubjectSearchTask.execute(new BaseRequestMessage[]{request});
		}
	}

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		boolean isRefreshFoot = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with the last or second-to-last row in view and
			// no request pending. Example: 20 comics plus the footer give totalItemCount 21. With
			// firstVisible 14 and 6 rows visible, 20 ≥ 20, so if total is 45 the footer is shown
			// and page 2 is requested.
			if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && !isLoading) {
				if (total > books.size()) {
					showFoot(true);
					doSearchTask();
				} else {
					showFoot(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				isRefreshFoot = true;
			} else {
				isRefreshFoot = false;
			}
		}
	};

	SubjectSearchTask.CallBack mTagDetailSearchCallBack = new SubjectSearchTask.CallBack() {

		@Override
		public BaseResponseMessage onCreate() {
			// onResult casts the response back to this DiscoverSearchResult type.
			return new DiscoverSearchResult();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(BaseResponseMessage t, String messageId) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (t != null) {
				// Only res_code "0" counts as success. Then page advances, total takes the
				// server's count and the new comics are appended. On a null response or any other
				// code, nothing changes, so the next qualifying scroll asks for the same page
				// again.
				if (t.getRes_code().equals("0")) {
					page++;
					DiscoverSearchResult result = (DiscoverSearchResult) t;

					total = result.getComic_num();

					books.addAll(result.getBooks());
					mAdapter.notifyDataSetChanged();
				}
			}
			// The footer is collapsed and isLoading cleared on both the success and failure paths.
			showFoot(false);
			isLoading = false;
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A position equal to books.size() is the footer row, which has no comic behind it.
			if (position != books.size()) {
				String bookId = books.get(position).getId();

				Intent intent = new Intent(SubjectSearchResultActivity.this,
						ComicDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookId);
				intent.putExtras(bundle);

				ActivityStart.startComicDetailActivity(
						SubjectSearchResultActivity.this, intent);
			}
		}

	};

	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookItemHelper bih;
			if (convertView == null) {
				convertView = View.inflate(SubjectSearchResultActivity.this,
						R.layout.ncy_books_item_3_column, null);

				// Row height is fixed at 100 dp converted to pixels with the display density, e.g.
				// 300 px at a density of 3.0.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (100 * WorkInfo
								.getDisplayMetrics().density)));
				bih = new BookItemHelper();

				bih.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				bih.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
				bih.tv_column_3 = (TextView) convertView.findViewById(R.id.tv_column_3);
				bih.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				bih.tv_column_1 = (TextView) convertView.findViewById(R.id.tv_column_1);

				bih.tv_column_2 = (TextView) convertView.findViewById(R.id.tv_column_2);
				bih.initOnclick();

				convertView.setTag(bih);
			} else {
				bih = (BookItemHelper) convertView.getTag();
			}
			// Set again on every bind because recycled rows change item. The read button's
			// listener reads it when clicked.
			bih.position = position;
			final Comic book = books.get(position);
			bih.tv_name.setText(book.getName());
			bih.tv_column_1.setText("人气："+book.getHot());
			// The text shown in the second and third columns depends on subjectId. 15, 1000 and
			// 1001 each have their own layout, and any other id falls back to favourites and the
			// latest chapter.
			if(subjectId==15){ //完结
				bih.tv_column_2.setText("收藏："+book.getFavorite_total()+"");
				bih.tv_column_3.setText("已完结："+book.getLast_chapter().getChapter_name());
			}else if(subjectId==1001){
				bih.tv_column_2.setText("收藏："+book.getFavorite_total()+"");
				bih.tv_column_3.setText("最近更新："+book.getLast_chapter().getChapter_name());
			}else if(subjectId==1000){
				bih.tv_column_2.setText("最近更新："+book.getLast_chapter().getChapter_name());
				// Only the first ten characters of the update time are shown, and a shorter string
				// would make substring throw.
				bih.tv_column_3.setText("更新时间："+book.getLast_update_time().substring(0,10));
			}else{
				bih.tv_column_2.setText("收藏："+book.getFavorite_total()+"");
				bih.tv_column_3.setText("最近更新："+book.getLast_chapter().getChapter_name());
			}
			

			Log.d(TAG, "图片地址->" + book.getCoverUrl());
			// 加载图片
			Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(),
					WorkInfo.getURL(book.getCoverUrl()));
			// 图片替换的时候需要更新
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				needUpdate = true;
			}
			bih.iv_cover.setImageBitmap(bm);

			return convertView;
		}

	};
	boolean needUpdate = false;

	/**
	 * View holder kept as the row's tag, so recycled rows skip the findViewById lookups. The read
	 * button listener is attached once per inflated row.
	 */
	class BookItemHelper {
		ImageView iv_cover;
		ImageView iv_read;
		TextView tv_name;
		TextView tv_column_2;
		TextView tv_column_1;
		TextView tv_column_3;
		private int position;

		void initOnclick() {
			iv_read.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comic is looked up at click time through the holder's current position,
					// so it matches whatever the recycled row is showing now.
					Comic comic = books.get(position);
					ActivityStart.startReadForComic(
							SubjectSearchResultActivity.this, comic);
				}
			});
		}
	}

	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};

}
