/*
 * Shows the comics of one discover tag, starting from the tag, the tag list, the comic list and
 * the total that the launching intent passes in. More pages load as the user scrolls to the
 * bottom. Tapping the title toggles a grid of all tags; picking one clears the list and fetches
 * that tag from page 1 behind a modal progress dialog. doSearchTask, guarded by isLoading, builds
 * the paged request, and mTagDetailSearchCallBack appends the results, advances page and collapses
 * the footer. While the screen is resumed, a handler polls every 500 ms and refreshes the list
 * only when a row was drawn with the default cover.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.qualatec.nciyuan.net.bean.DiscoverSearchRequest;
import com.qualatec.nciyuan.net.bean.DiscoverSearchResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.DiscoverTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页标签查询的漫画列表展示界面
 */
public class TagSearchResultActivity extends BaseActivity {
	public final static String TAG = TagSearchResultActivity.class.getSimpleName();

	Bundle bundle;
	DiscoverTag tag;
	ListView lv_content;
	TextView tv_title;
	View v_foot;

	/** 显示漫画列表字段 */
	private static final int INVALIDATE = 1001;
	/**
	 * Self-rescheduling poll: each INVALIDATE posts itself again 500 ms later, so it keeps running
	 * until onPause removes pending messages. needUpdate is set by mAdapter.getView when a cover
	 * came back as the default bitmap, so the next tick redraws the rows to pick up covers loaded
	 * since then.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				if (needUpdate){
					mAdapter.notifyDataSetChanged();
					needUpdate = false;
				}

				mHandler.sendEmptyMessageDelayed(INVALIDATE,500);
				
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_discover_taglist);
		// 初始化数据（用于标签收拾界面切换时候带状态）
		initData();

		// 初始化头部监听切换标签监听事件
		initOnBackAndTitle();
		
		// 初始化结果列表
		initList();
		
		// 初始化分类标签列表数据
		initDiscoverTags();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Removing first keeps a single poll chain alive even if onResume runs twice without a
		// pause in between.
		mHandler.removeMessages(INVALIDATE);
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(INVALIDATE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect rect = new Rect();
		gv_discovers.getLocalVisibleRect(rect);
		if(ev.getX() <gv_discovers.getLeft()
				||ev.getX() >gv_discovers.getRight()
				||gv_discovers.getTop() > ev.getY()
				||ev.getY() > gv_discovers.getBottom()
				){
			gv_discovers.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}
	private GridView gv_discovers;
	/**
	 * The grid starts hidden; only the title click or a touch elsewhere changes its visibility.
	 */
	private void initDiscoverTags() {
		
		gv_discovers = (GridView) findViewById(R.id.gv_discovers);
		gv_discovers.setAdapter(mDiscoversAdapter);
		gv_discovers.setVisibility(View.GONE);
		gv_discovers.setOnItemClickListener(mDiscoverClickListener);

	} 
	
	private void initData() {
		// Precondition: the intent extras must hold "tag", "tags", "comics" and "num". These seed
		// the first page, so no request is made on entry, which is why page starts at 1.
		bundle = this.getIntent().getExtras();
		tag = (DiscoverTag) bundle.getSerializable("tag"); //当前展示界面的标签
		ArrayList<DiscoverTag> tags = bundle.getParcelableArrayList("tags");//全部标签列表
		this.tags.addAll(tags);
		books = bundle.getParcelableArrayList("comics");//当前展示的漫画列表
		total = bundle.getInt("num");//漫画列表数目
	}

	//初始化头部监听切换标签监听事件
	private void initOnBackAndTitle() {
		// 返回事件监听
		this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 当前分类标题显示
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(tag.getTagName());
		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the tag grid open or closed.
				if (gv_discovers.getVisibility() == View.VISIBLE) {
					gv_discovers.setVisibility(View.GONE);
				} else {
					gv_discovers.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	//　初始化listeview（结果列表界面）
	private void initList() {
		lv_content = (ListView) this.findViewById(R.id.lv_content);

		v_foot = View.inflate(this, R.layout.ncy_search_foot, null);
		footer = (RelativeLayout) v_foot.findViewById(R.id.rl_footer);

		// The footer is added before setAdapter so the list wraps the adapter with the footer row
		// included.
		lv_content.addFooterView(v_foot);

		// 初始化foot的时候默认只有加载更多不可见
		v_foot.setVisibility(View.GONE);

		ViewTreeObserver vto = footer.getViewTreeObserver();
		// Runs once after the first layout. It records the footer's measured height for showFoot,
		// then collapses the footer if all comics are already shown, or reveals it otherwise.
		// Removing the listener stops it from running again on later layouts. Until it runs
		// footerHeight is 0, so showFoot(false) would not collapse anything.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				footerHeight = footer.getHeight();

				if (total <= books.size()) {
					// 隐藏更多键
					showFoot(false);
				} else {
					// 更多出现，没有更多消失
					v_foot.setVisibility(View.VISIBLE);
				}

				Logger.d(TAG, "footer's height -" + footerHeight);
				// 删除监听
				footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

		lv_content.setAdapter(mAdapter);
		lv_content.setOnScrollListener(mOnScrollListener);
		lv_content.setOnItemClickListener(mOnItemClickListener);
	}
	
	
	/**
	 * 网络任务完成显示漫画列表 mHandler 保存页面信息
	 */
	private int page = 1;
	
	/**
	 * 网络任务完成显示漫画列表 mHandler 保存漫画总数
	 */
	private int total = 1;
	
	/**
	 * 网络任务完成显示漫画列表 mHandler 保存漫画列表
	 */
	List<Comic> books = new ArrayList<Comic>();
	
	/**
	 * 漫画封面尚未下载，标志位，用于刷新
	 */
	boolean needUpdate = false;
	
	/**
	 * 分类标签列表展示字段
	 */
	private List<DiscoverTag> tags = new ArrayList<DiscoverTag>();
	/**
	 * Measured footer height, set once by the layout listener in initList; showFoot(false) uses
	 * its negative as the top margin.
	 */
	protected int footerHeight;
	private RelativeLayout footer;
	
	
	/**
	 * Loads the next page when scrolling stops with the end of the list in view. isRefreshFoot
	 * keeps the result of the latest onScroll; on idle, a fetch starts if total exceeds the loaded
	 * books, otherwise the footer collapses.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		boolean isRefreshFoot = false;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isRefreshFoot) {
					if (!isLoading) {
						if (total > books.size()) {
							// 更多出现，没有更多消失
							showFoot(true);
							doSearchTask();
						} else {
							// 隐藏更多键
							showFoot(false);
						}
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer row, so this holds once the last book row is
			// visible: e.g. 15 books plus the footer give 16 items, and first 10 with 5 visible
			// gives 15 >= 15.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				isRefreshFoot = true;
			} else {
				isRefreshFoot = false;
			}
		}
	};

	/**
	 * 漫画列表数据结果回调
	 */
	BaseAsyncTask.CallBack mTagDetailSearchCallBack = new BaseAsyncTask.CallBack() {
		public BaseResponseMessage onCreate() {
			return new DiscoverSearchResult();
		}

		// Closes the dialog opened by a tag switch; paging requests run without one.
		public void onResult(BaseResponseMessage t, String messageId) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Only res_code "0" counts as success. Then page advances to the page just fetched,
			// total is replaced by the server's count and the rows are appended. On failure page
			// stays, so the next idle scroll asks for the same page again. In both cases the
			// footer collapses and isLoading clears so another request can start.
			if (t != null && t.getRes_code().equals("0")){
				page++;//只更新当前的page
				DiscoverSearchResult result = (DiscoverSearchResult) t;
				total = result.getComic_num();
				books.addAll(result.getBooks());
				mAdapter.notifyDataSetChanged();
			}
			
			showFoot(false);
			isLoading = false;
		}
	};

	/**
	 * 显示漫画详情界面 mOnItemClickListener
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		// The footer row sits at index books.size(), after the book rows, so clicks on it do
		// nothing. Any other position opens ComicDetailActivity with that comic's id under
		// "bookId".
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击foot不动作
			if (position != books.size()) {
				// 进入详情界面
				String bookId = books.get(position).getId();
				Intent intent = new Intent(TagSearchResultActivity.this,
						ComicDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookId);
				intent.putExtras(bundle);
				ActivityStart.startComicDetailActivity(
						TagSearchResultActivity.this, intent);
			}
		}
	};

	/**
	 * 网络任务完成显示漫画列表mHandler 列表适配器
	 */
	BaseAdapter mAdapter = new BaseAdapter() {

		// Rows are recycled through the BookItemHelper stored as the view tag. Row height is fixed
		// at 100 dp converted with the display density, e.g. density 2.0 gives 200 px.
		public View getView(int position, View view, ViewGroup parent) {
			BookItemHelper bih = null;
			if (view == null) {
				view = View.inflate(TagSearchResultActivity.this,
						R.layout.ncy_books_item_3_column, null);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						(int) (100 * WorkInfo.getDisplayMetrics().density)));
				bih = new BookItemHelper();
				bih.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
				bih.iv_read = (ImageView) view.findViewById(R.id.iv_read);
				bih.tv_column_3 = (TextView) view.findViewById(R.id.tv_column_3);
				bih.tv_name = (TextView) view.findViewById(R.id.tv_name);
				bih.tv_column_1 = (TextView) view.findViewById(R.id.tv_column_1);
				bih.tv_column_2 = (TextView) view.findViewById(R.id.tv_column_2);
				bih.initOnclick();
				view.setTag(bih);
			} else {
				bih = (BookItemHelper) view.getTag();
			}
			
			// Updating position on every bind keeps the read button of a recycled row pointing at
			// the comic it now shows.
			bih.position = position;
			Comic book = books.get(position);
			bih.tv_name.setText(book.getName());//漫画名称
			
			String id = tag.getTagId();
			bih.tv_column_1.setText("人气："+book.getHot());//漫画人气
			
			// Column text depends on the current tag id. "15" and "1001" show favorites and the
			// latest chapter under different labels; "1000" shows the latest chapter and the first
			// 10 characters of the last update time, which must be at least that long; every other
			// id shows favorites and the latest chapter.
			if (id.equals("15")) {
				bih.tv_column_2.setText("收藏："+book.getFavorite_total());//漫画收藏数
				bih.tv_column_3.setText("已完结："+book.getLast_chapter().getChapter_name());//漫画最新章节
			}else if (id.equals("1001")){
				bih.tv_column_2.setText("收藏："+book.getFavorite_total());//漫画收藏数
				bih.tv_column_3.setText("最近更新："+book.getLast_chapter().getChapter_name());//漫画最新章节
			}else if (id.equals("1000")){
				bih.tv_column_2.setText("最近更新："+book.getLast_chapter().getChapter_name());//漫画最新章节
				bih.tv_column_3.setText("更新时间："+book.getLast_update_time().substring(0, 10));//漫画更新时间
			}else {
				bih.tv_column_2.setText("收藏："+book.getFavorite_total());//漫画收藏数
				bih.tv_column_3.setText("最近更新："+book.getLast_chapter().getChapter_name());//漫画最新章节
			}
			
			Log.d(TAG, "图片地址->"+book.getCoverUrl());
			Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(),WorkInfo.getURL(book.getCoverUrl()));
			// Identity comparison: a result equal to the shared default cover means the real cover
			// was not available yet, so needUpdate asks the handler poll to redraw later.
			if (bm==WorkInfo.getDefaultCoverBitmap()){
				needUpdate  = true;
			}
			bih.iv_cover.setImageBitmap(bm);//漫画封面
			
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

	/**
	 * 分类标签列表 mDiscoversAdapter 列表适配器
	 */
	BaseAdapter mDiscoversAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh TextView is inflated for each call, so the highlight set only on the tag
			// matching the current tag never carries over to another row.
			TextView tv =  (TextView) View.inflate(TagSearchResultActivity.this, R.layout.ncy_tag_item, null);
			tv.setText(tags.get(position).getTagName());
			tv.setPadding(tv.getPaddingLeft(), (int)getResources().getDimension(R.dimen.space_small), tv.getPaddingRight(), (int)getResources().getDimension(R.dimen.space_small));
			if (tags.get(position).getTagId().equals(tag.getTagId())) {
				tv.setBackgroundColor(Color.rgb(0x11, 0x71, 0x88));
			}
			return tv;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the DiscoverTag.
			return position;
		}

		@Override
		public int getCount() {
			return tags.size();
		}
	};

	/**
	 * 分类标签列表 mDiscoverClickListener 选中状态监听
	 */
	AdapterView.OnItemClickListener mDiscoverClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// 重设默认属性
			DiscoverTag tag = tags.get(pos);
			// Replaces the activity-level tag, which the row columns, the grid highlight and
			// doSearchTask all read.
			TagSearchResultActivity.this.tag = tag;
			books.clear();
			// Page 0 makes doSearchTask request page 1 for the new tag.
			page = 0;
			// Cancelling the earlier task and clearing isLoading lets doSearchTask below start
			// instead of being skipped by its guard.
			if (isLoading) {// 上一个标签还在加载的那页不要了
				mDiscoverTagSearchTask.cancel(true);
				isLoading = false;
			}
			mAdapter.notifyDataSetChanged();
			// 赋值新的属性
			tv_title.setText(tag.getTagName());
			// 刷新gridview
			mDiscoversAdapter.notifyDataSetChanged();
			// 执行网络请求
			gv_discovers.setVisibility(View.GONE);
			// Non-cancelable progress dialog; onResult of the search callback dismisses it.
			dialog = RollProgressDialog
					.showNetDialog(TagSearchResultActivity.this);
			dialog.setCancelable(false);
			doSearchTask();
		}
	};
	
	
	/**
	 * 是否 执行网络任务
	 */
	protected boolean isLoading;
	
	/**
	 * 显示漫画列表 网络加载框
	 */
	private AlertDialog dialog;
	private BaseAsyncTask mDiscoverTagSearchTask;
	
	/**
	 * Starts at most one request at a time; isLoading stays true until onResult clears it. It asks
	 * for page + 1, e.g. page 1 after entry requests page 2. The channel is read from the manifest
	 * meta-data "UMENG_CHANNEL", and the key is sent empty.
	 */
	protected void doSearchTask() { // 进行任务搜索
		if (!isLoading) {
			isLoading = true;
			int tmp = page + 1;
			
			mDiscoverTagSearchTask = new BaseAsyncTask(mTagDetailSearchCallBack);
			
			DiscoverSearchRequest req = new DiscoverSearchRequest();
			req.setTag_id(tag.getTagId());
			req.setPage(tmp);
			req.setKey("");
			req.setChannel(Tools.getMetaData(this, "UMENG_CHANNEL"));
			
			mDiscoverTagSearchTask.execute(new BaseRequestMessage[]{req});
		}
	}

	
	/**
	 * Collapses the footer with a negative top margin equal to its height, or restores it with a
	 * zero margin; v_foot stays in the list either way.
	 */
	private void showFoot(boolean b) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();
		if (b) {
			mlp.setMargins(0, 0, 0, 0);
		} else {
			mlp.setMargins(0, -footerHeight, 0, 0);
		}
		// 设置后还需要更新布局才能看见变化
		footer.setLayoutParams(mlp);
	}
	
	
	// 格式一定要和adapter中的一致
	class BookItemHelper {
		/**
		 * Holder cached as the row tag, so recycled rows skip findViewById.
		 */
		ImageView iv_cover;
		ImageView iv_read;
		TextView tv_column_3;
		TextView tv_name;
		TextView tv_column_1;
		TextView tv_column_2;

		private int position;

		/**
		 * The read button reads position when clicked, not when created, so it follows rebinds and
		 * opens the reader for the comic currently in the row.
		 */
		void initOnclick() {
			iv_read.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comic comic = books.get(position);
					ActivityStart.startReadForComic(
							TagSearchResultActivity.this, comic);
				}
			});
		}

	}
}
