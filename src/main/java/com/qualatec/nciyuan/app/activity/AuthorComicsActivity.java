/*
 * Lists one author's comics from data passed in the intent, with no network request. initDada
 * reads the author, the comic list and a count from the extras; initList binds the list. Covers
 * come from BitmapLoaderUtil. When it returns the default cover, needUpdate is set, and a 500 ms
 * INVALIDATE loop redraws the list only while that flag is set, so real covers appear once loaded.
 * The loop runs between onResume and onPause. Tapping a row opens ComicDetailActivity; tapping the
 * read icon starts reading the comic directly.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Author;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者的作品列表
 */
public class AuthorComicsActivity extends BaseActivity {

	public static final String TAG = AuthorComicsActivity.class.getSimpleName();
	ListView lv_content;
	Bundle bundle;

	/**
	 * Redraws only when a row has asked for it, then clears the flag and requeues itself every 500
	 * ms. The redraw runs getView again, which sets needUpdate once more if any visible cover is
	 * still the default, so retries continue until every visible cover has loaded.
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
			default:
				break;
			}
		};
	};
	
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		boolean isRefreshFoot = false;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Only the comic's id is passed, under "bookId"; the launch goes through
			// ActivityStart.
			String bookId = books.get(position).getId();
			Intent intent = new Intent(AuthorComicsActivity.this, ComicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			intent.putExtras(bundle);
			ActivityStart.startActivity(AuthorComicsActivity.this, intent);
			
		}
	};

	class BookItemHelper {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_last_update;
		TextView tv_grade;
		TextView tv_hot;
		ImageView iv_read;
		
		// 保存当前的位置，用于监听用
		private int position;
		
		void initOnclick() {

			// The listener is attached once per inflated row and looks up the comic through the
			// position field at click time.
			iv_read.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Comic comic = books.get(position);
					ActivityStart.startReadForComic(AuthorComicsActivity.this, comic);
				}
			});

		}
		
	}

	BaseAdapter mAdapter = new BaseAdapter() {

		public View getView(int position, View view, ViewGroup parent) {

			BookItemHelper bih = null;
			if (view == null) {
				view = View.inflate(AuthorComicsActivity.this, R.layout.ncy_books_list_author_item, null);
				// Row height is fixed at 100 dp converted to pixels; for example, density 2.0
				// gives 200 px.
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (100 * WorkInfo.getDisplayMetrics().density)));
				bih = new BookItemHelper();
				bih.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
				bih.iv_read = (ImageView) view.findViewById(R.id.iv_read);
				bih.tv_name = (TextView) view.findViewById(R.id.tv_name);
				bih.tv_last_update = (TextView) view.findViewById(R.id.tv_last_update);
				bih.tv_grade = (TextView) view.findViewById(R.id.tv_grade);
				bih.tv_hot = (TextView) view.findViewById(R.id.tv_hot);
				view.setTag(bih);
				// Called only for newly inflated rows, after the helper's views are assigned,
				// because the listener needs iv_read.
				bih.initOnclick();
			} else {
				bih = (BookItemHelper) view.getTag();
			}
			// Must be set before returning so the read-icon listener targets this row's comic.
			bih.position = position;

			Comic book = books.get(position);

			bih.tv_name.setText(book.getName());
			bih.tv_grade.setText("评分：" + book.getGrade());
			bih.tv_hot.setText("人气：" + book.getHot());
			bih.tv_last_update.setText("最近更新：" + book.getLast_chapter().getChapter_name());
			Log.d(TAG, "图片地址->" + book.getCoverUrl());
			
			Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(), WorkInfo.getURL(book.getCoverUrl()));
			// The check compares by reference against the shared default cover, which means the
			// real image is not loaded yet.
			if(bm == WorkInfo.getDefaultCoverBitmap()){
				needUpdate = true;
			}
			bih.iv_cover.setImageBitmap(bm);

			return view;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return books.get(position);
		}

		public int getCount() {
			return books.size();
		}
	};
	
	private BaseAsyncTask mDiscoverTagSearchTask;
	protected boolean isLoading;
	protected int footerHeight;
	private RelativeLayout footer;
	private int page = 0;
	private int total = 1;

	List<Comic> books = new ArrayList<Comic>();
	TextView tv_title;
	private Author author;
	boolean needUpdate = false;
	private static final int INVALIDATE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_author_comics);
		initDada();
		// The title is built from the author name after initDada, because the author comes from
		// the intent extras.
		initList();
		// 设置标题
		setTitle(author.getAuthor_name() + "的作品");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Removing first guarantees only one INVALIDATE chain runs, even if onResume repeats; the
		// first message fires at once.
		mHandler.removeMessages(INVALIDATE);
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the cover-refresh loop while the screen is not in the foreground.
		mHandler.removeMessages(INVALIDATE);
	}

	private void initDada() {
		bundle = getIntent().getExtras();
		// The author, the comic list under "comics" and the count under "num" all come from the
		// launching intent's extras.
		author = (Author) bundle.getSerializable("author");

		// Replaces the initial empty list, so the adapter's count and rows come from the passed
		// list.
		books = bundle.getParcelableArrayList("comics");
		total = bundle.getInt("num");
	}

	/**
	 * 加载列表的数据内容
	 */
	private void initList() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		
		// Data is already present, so the adapter and listeners are attached right away.
		lv_content.setAdapter(mAdapter);
		lv_content.setOnScrollListener(mOnScrollListener);
		lv_content.setOnItemClickListener(mOnItemClickListener);
		
	}
	
}
