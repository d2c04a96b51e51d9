/*
 * Shows one comic's detail page: a header with cover, author, description and shelf and continue
 * buttons, above a list of chapters split into regular and special ones. On the first resume it
 * fetches the comic through a BaseAsyncTask. The fetch callback fills mComic, sorts the chapters
 * into nChapters and sChapters, and renders the header and list. On later resumes it rereads
 * favorite, history and read-chapter state from the local database and redraws. Tapping a row or
 * the continue button builds a bundle with the comic, chapter index and page, opens the reader,
 * records the read and posts a click statistic. Shelf changes go to the local favorites table and,
 * when sync is allowed, to the server, and a popup shares through the Umeng social service.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseFragmentActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.fragment.NetConnectView;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.clickStatistics.PostClickRequest;
import com.qualatec.nciyuan.clickStatistics.PostClickTaskCallBack;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBReadedUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.ComicsForAuthor;
import com.qualatec.nciyuan.net.bean.ComicsForAuthorResult;
import com.qualatec.nciyuan.net.bean.FavoriteUpdate;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask.CallBack;
import com.qualatec.nciyuan.net.iml.IResponseCallBack;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.view.ComicTitleView;
import com.qualatec.nciyuan.view.QuickReturnListView;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;
import com.qualatec.nciyuan.vo.ReadedChapter;
import com.qualatec.nciyuan.vo.SpecialChapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicDetailActivity extends BaseFragmentActivity implements
		IResponseCallBack<Comic>, Constant {
	public static final String TAG = ComicDetailActivity.class.getSimpleName();

	/**
	 * Message codes handled by mHandler; each handler case reschedules itself, so one send starts
	 * a repeating cycle.
	 */
	private static final int COVER_INVALIDATE = 1001;
	private static final int REFRESH = 1002;

	/**
	 * Comic id read from the launch extras in initDate; used for the detail fetch, the
	 * download-queue lookups, read records and click posts.
	 */
	private String bookId;

	private QuickReturnListView lv_list;

	private ImageView iv_cover;

	private ImageView iv_expand;

	private TextView tv_hot;

	private ComicTitleView tv_name;

	private TextView tv_author;

	private TextView tv_comic_num;

	private TextView tv_last_update;

	private TextView tv_description;

	private ImageView iv_share;

	private ImageView iv_order;

	private ImageView iv_special;

	private ImageView iv_continue_play;

	private ImageView iv_add_in_shelf;

	private ImageView iv_top;

	/**
	 * Loaded comic; stays null until the detail fetch or the offline fallback succeeds, and
	 * onResume treats null as the signal to fetch.
	 */
	private Comic mComic;

	/**
	 * History row for this comic; it is the resume point for the continue button and the row
	 * highlight when no favorite exists.
	 */
	private History mHistory = null;

	/**
	 * When non-empty, back navigation opens HomeActivity with CLEAR_TOP instead of a normal back
	 * press.
	 */
	private String backActivity;

	private PopupWindow mPopupWindow;

	/**
	 * Refreshed as a side effect of isChapterLoaded and isLoadedContent; the row click handler
	 * reads it right after calling isChapterLoaded.
	 */
	private ComicTask comicTask;

	private int totalcount;

	private List<ChapterTask> chapterTasks;

	private ChapterTask chapterTask;

	private ReadedChapter readedChapter;

	/**
	 * Semicolon-delimited ids of chapters already read, taken from DBReadedUtil; getView tests for
	 * ";id;", so every id must be wrapped in semicolons to match, including the first and last.
	 */
	private String readedChapterIds;

	private int chapters_size;

	AlertDialog dialog;

	private LinearLayout ll_sharelayout;

	private TextView enter_comment;

	BaseAsyncTask mAuthorOtherComicTask;

	private RelativeLayout rl_tiyan_game;

	private Bundle bundle;

	/**
	 * Height of the bottom bar, measured on each layout pass; it is the scroll distance that hides
	 * the bar and the offset used while it slides back.
	 */
	private int mQuickReturnHeight;
	private TranslateAnimation anim;

	/**
	 * Quick-return states: the bar follows the scroll, the bar is hidden, or the bar slides back
	 * in after an upward scroll.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mState = STATE_ONSCREEN;
	private int mScrollY;
	/**
	 * Deepest scroll offset seen while the bar is hidden; the return offset is measured from it.
	 */
	private int mMinRawY = 0;
	/**
	 * Sort flag for special chapters, using the same scheme as order: a nonzero value lists them
	 * in reverse index order and zero lists them in index order.
	 */
	private int order_special = 1;
	/**
	 * Type-1 chapters go into sChapters and type-0 chapters into nChapters. Each SpecialChapter
	 * keeps its index into mComic.getChapters().
	 */
	private List<SpecialChapter> sChapters = new ArrayList<SpecialChapter>();

	private List<SpecialChapter> nChapters = new ArrayList<SpecialChapter>();

	private boolean isHaveSpecialChapter = false;

	/**
	 * List position of the first special chapter: nChapters.size() plus one for the header view,
	 * since ListView positions count the header.
	 */
	private int special_index;

	private int type = 0;
	/**
	 * Sort flag for regular chapters, toggled by onOrderChanged; it starts at 1, so regular
	 * chapters first appear in reverse index order.
	 */
	int order = 1;
	boolean expand = false;
	private boolean isInShelf = false;
	BaseAsyncTask mBookDetailTask;
	private Favorite mFavorite = null;
	BaseAsyncTask mFavoriteCreateTask;
	private NetConnectView mNetConnectView;
	boolean needUpdate = false;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COVER_INVALIDATE:

				// Polls the cover. While BitmapLoaderUtil still returns the shared default bitmap,
				// the message reschedules itself every 100 ms, and each pass shows whatever bitmap
				// is current.
				Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
						WorkInfo.getURL(mComic.getCover_url()));
				// Identity comparison with the default cover object, so any other bitmap ends the
				// polling.
				if (bm == WorkInfo.getDefaultCoverBitmap()) {
					mHandler.sendEmptyMessageDelayed(COVER_INVALIDATE, 100);
				} else {
					mHandler.removeMessages(COVER_INVALIDATE);
				}
				iv_cover.setImageBitmap(bm);
				break;
			case REFRESH:
				// Once sent, REFRESH repeats every second until removed; each redraw re-queries
				// download state through getView.
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(REFRESH, 1000);
				break;
			default:
				break;
			}
		}

	};

	BaseAsyncTask postClickTask;

	/**
	 * Adapter over every chapter. The header is added to the ListView separately, so adapter
	 * position 0 is the first chapter row.
	 */
	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ComicDetailActivity.this,
						R.layout.ncy_book_detail_list_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_loaded = (ImageView) convertView
						.findViewById(R.id.iv_loaded);
				holder.ll_chapter_classification = (LinearLayout) convertView
						.findViewById(R.id.ll_chapter_classification);
				holder.order_special = (ImageView) convertView
						.findViewById(R.id.iv_order_special);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset the colour and the downloaded mark first, because convertView may be a
			// recycled row that showed another chapter.
			holder.tv.setTextColor(getResources().getColor(R.color.text_black));
			holder.iv_loaded.setVisibility(View.GONE);
			SpecialChapter chapter;
			// With special chapters, positions 0 to n-1 are regular chapters and positions from n
			// onward are special ones, where n is nChapters.size(). Only the row at n shows the
			// classification bar and gets a fresh sort listener.
			if (isHaveSpecialChapter) {
				if (position == nChapters.size()) {
					holder.ll_chapter_classification.setVisibility(View.VISIBLE);
					holder.order_special
							.setOnClickListener(new OnOrderChangeSpecial(
									holder.order_special));
				} else {
					holder.ll_chapter_classification.setVisibility(View.GONE);
				}
				// A nonzero order reverses the list: with 10 regular chapters, position 0 maps to
				// nChapters index 9 and position 9 to index 0.
				if (position <= nChapters.size() - 1) {
					if (Math.abs(order) == 0) {
						chapter = nChapters.get(position);
					} else {
						chapter = nChapters.get(nChapters.size() - 1 - position);
					}
				} else {
					if (Math.abs(order_special) == 0) {
						chapter = sChapters.get(position - nChapters.size());
					} else {
						// The reversed special index counts back from getCount(). When every
						// chapter has type 0 or 1, getCount() is n plus sChapters.size(); with
						// n=10 and 3 specials, position 10 maps to index 2 and position 12 to
						// index 0.
						chapter = sChapters.get(getCount() - position - 1);
					}
				}
			} else {
				if (Math.abs(order) == 0) {
					chapter = nChapters.get(position);
				} else {
					chapter = nChapters.get(nChapters.size() - 1 - position);
				}
			}
			// Chapters whose id appears in the read list are drawn grey; with no read record, all
			// rows keep the default colour.
			if (readedChapterIds != null) {
				String chaperId = chapter.getChapter_id();
				Logger.d(TAG, "chaperId=" + chaperId);
				if (readedChapterIds.contains(";" + chaperId + ";")) {
					holder.tv.setTextColor(getResources().getColor(
							R.color.book_gray));
				}
			}
			holder.tv.setText(chapter.getChapter_name());
			// Highlight the last-read chapter, taking the favorite's record first and the
			// history's only when there is no favorite.
			if (mFavorite != null
					&& mFavorite.getLast_read_chapter().getChapter_id()
							.equals((chapter.getChapter_id()))) {
				convertView
						.setBackgroundResource(R.drawable.ncy_comic_detail_list_selector2);
			} else if (mHistory != null
					&& mHistory.getLast_read_chapter().getChapter_id()
							.equals((chapter.getChapter_id()))) {
				convertView
						.setBackgroundResource(R.drawable.ncy_comic_detail_list_selector2);
			} else {
				convertView
						.setBackgroundResource(R.drawable.ncy_comic_detail_list_selector1);
			}

			String chapterId = chapter.getChapter_id();
			// isChapterLoaded rescans the download queue for this comic on every row drawn.
			if (isChapterLoaded(chapterId)) {
				holder.iv_loaded.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public int getCount() {

			// The count comes from the full chapter list, not from nChapters plus sChapters, so
			// chapters of any other type still add rows.
			return mComic.getChapters().size();
		}
	};

	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the loading dialog aborts the detail fetch and closes the page, since
			// nothing can be shown without mComic.
			stopSreachTask();
			finish();

		}
	};

	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Subtract the header so the position indexes adapter rows; a tap on the header gives
			// a negative value and does nothing.
			position = position - lv_list.getHeaderViewsCount();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (position >= 0) {
				Chapter chapter;
				// Same position mapping as getView: the position is rewritten into an index into
				// nChapters or sChapters according to order or order_special.
				if (position <= nChapters.size() - 1) {
					if (Math.abs(order) == 0) {
						;
					} else {
						position = nChapters.size() - 1 - position;
					}
					// The read record and the chapter_index extra use the SpecialChapter's
					// chapter_index, which is the chapter's position in mComic.getChapters().
					DBReadedUtil.record(mComic,
							nChapters.get(position).getChapter_index());
					chapter = mComic.getChapters().get(
							nChapters.get(position).getChapter_index());
					bundle.putInt("chapter_index", nChapters.get(position)
							.getChapter_index());
				} else {
					if (Math.abs(order_special) == 0) {
						position = position - nChapters.size();
					} else {
						position = mComic.getChapters().size() - position - 1;

					}
					DBReadedUtil.record(mComic,
							sChapters.get(position).getChapter_index());
					chapter = mComic.getChapters().get(
							sChapters.get(position).getChapter_index());
					bundle.putInt("chapter_index", sChapters.get(position)
							.getChapter_index());
				}
				bundle.putSerializable("comic", mComic);
				// This branch relies on isChapterLoaded having just refreshed comicTask for this
				// bookId.
				if (isChapterLoaded(chapter.getChapter_id())) {
					int deviation = 0;
					int size = comicTask.getChapterTasks().size();
					// Find the download task for this chapter. It is always present here because
					// isChapterLoaded found the same id in the same list.
					for (int i = 0; i < size; i++) {
						if (comicTask.getChapterTasks().get(i).getChapter()
								.getChapter_id()
								.equals(chapter.getChapter_id())) {
							deviation = i;
							break;
						}
					}
					ChapterTask chapterTask = comicTask.getChapterTasks().get(
							deviation);
					// state 3: chapter download finished
					if (chapterTask.getState() == ChapterTask.DOWNLOADFINISHED) {
						chapter = new Chapter();
						try {
							chapter.createFromJSON(new JSONObject(chapterTask
									.getContent()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Only downloaded chapters add the chapter object and the loadedChapter extra;
					// other chapters pass just the comic and chapter_index.
					bundle.putSerializable("chapter", chapter);
					bundle.putString("loadedChapter", "loaded");
				}
				// A row tap always opens the chapter at its first page, unlike the continue
				// button.
				bundle.putInt("page", 0);
				intent.putExtras(bundle);
				ActivityStart.startReadActivity(ComicDetailActivity.this,
						intent);
				postClick(bookId);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_book_detail);
		setTitle("");
		bundle = getIntent().getExtras();
		// initView runs before initDate, so the views exist before bookId is known; the detail
		// fetch itself waits for onResume.
		initView();
		initDate();

		postClick(bookId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clear the cover first. It is redrawn below only when mComic is loaded; otherwise the
		// fetch callback draws it.
		iv_cover.setImageBitmap(null);
		// Reread the read-chapter ids on every resume so chapters read in the reader show grey on
		// return.
		ReadedChapter readedChapter = DBReadedUtil
				.querryForComicId(this.bookId);
		if (readedChapter != null) {
			this.readedChapterIds = readedChapter.getReadedChapterIds();
			Logger.d(TAG, "readedChapterIds=" + readedChapterIds);
		} else {
			Logger.d(TAG, "readedChapter=null");
		}

		// The first resume fetches the comic. Later resumes refresh favorite, history and the
		// button icons from the database, since the reader can change them.
		if (mComic == null) {
			onRefresh();
		} else {
			Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
					WorkInfo.getURL(mComic.getCover_url()));
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				mHandler.sendEmptyMessageDelayed(COVER_INVALIDATE, 100);
			} else {
				mHandler.removeMessages(COVER_INVALIDATE);
			}
			iv_cover.setImageBitmap(bm);

			mFavorite = DBFavoriteUtil.getFavoriteForComic(mComic);
			mHistory = DBFavoriteUtil.getHistoryForComic(mComic);
			// A favorite in STATE_DELETE counts as not on the shelf. Otherwise its has_update flag
			// is cleared and written back on each resume.
			if (mFavorite == null || mFavorite.getState() == Favorite.STATE_DELETE) {
				iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
			} else {
				mFavorite.setHas_update(false);
				DBFavoriteUtil.update(mFavorite);
				iv_add_in_shelf.setImageResource(R.drawable.remove_out_shelf);

			}
			// The continue button shows the begin icon only when neither a favorite nor a history
			// row exists.
			if (mFavorite == null && mHistory == null) {
				iv_continue_play.setImageResource(R.drawable.ncy_read_begin);
			} else {
				iv_continue_play.setImageResource(R.drawable.ncy_read_continue);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns true only if this comic's task in the TaskQue has a chapter task with this id in
	 * state DOWNLOADFINISHED. A task with a null or empty id counts as no download; sets comicTask
	 * and chapterTasks as a side effect.
	 */
	private boolean isChapterLoaded(String chapterId) {
		boolean isLoaded = false;
		comicTask = TaskQue.getQue(this).getComicTaskForComic(this.bookId);
		if (comicTask != null && comicTask.getId() != null
				&& !comicTask.getId().equals("")) {
			chapterTasks = comicTask.getChapterTasks();
			if (chapterTasks.size() > 0) {
				for (int i = 0; i < chapterTasks.size(); i++) {
					if (chapterId.equals(chapterTasks.get(i).getChapter()
							.getChapter_id())
							&& chapterTasks.get(i).getState() == ChapterTask.DOWNLOADFINISHED) {
						return true;
					}
				}
			}
		}
		return isLoaded;
	}

	/**
	 * Same lookup as isChapterLoaded, but true if any chapter of the comic has finished
	 * downloading; the fetch callback uses it to decide whether an offline copy exists.
	 */
	private boolean isLoadedContent() {
		boolean isLoaderContent = false;
		comicTask = TaskQue.getQue(this).getComicTaskForComic(this.bookId);
		if (comicTask != null && comicTask.getId() != null
				&& !comicTask.getId().equals("")) {
			chapterTasks = comicTask.getChapterTasks();
			if (chapterTasks.size() > 0) {
				for (int i = 0; i < chapterTasks.size(); i++) {
					if (chapterTasks.get(i).getState() == ChapterTask.DOWNLOADFINISHED) {
						return true;
					}
				}
			}
		}
		return isLoaderContent;
	}

	@Override
	public void initCommendTitle() {
		v_back = findViewById(R.id.iv_commend_back);
		if (v_back != null) {
			v_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack(v);
				}
			});
		}
		tv_title = (TextView) findViewById(R.id.tv_commend_title);
	}

	/**
	 * Posts a click statistic for the comic with type "1" on a background task;
	 * PostClickTaskCallBack receives the result and nothing here reads it.
	 */
	private void postClick(String bookId) {
		PostClickRequest message = new PostClickRequest(bookId, "1");
		postClickTask = new BaseAsyncTask(new PostClickTaskCallBack());
		postClickTask.execute(message);
	}

	/**
	 * Reads bookId and backActivity from the launch extras; a missing or empty bookId closes the
	 * page. Without extras, an empty bundle is kept so onSaveInstanceState has one to write into.
	 */
	private void initDate() {
		if (bundle != null) {
			bookId = bundle.getString("bookId");
			backActivity = bundle.getString("backActivity");
			if (bookId == null || bookId.equals("")) {
				this.finish();
			}
		} else {
			bundle = new Bundle();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (bundle != null) {
			// Writes the current sort flag into the launch bundle and nests that bundle under
			// "save".
			bundle.putInt("order", order);
			outState.putBundle("save", bundle);
		}
	}

	private void initView() {
		mNetConnectView = new NetConnectView();
		iv_top = (ImageView) findViewById(R.id.iv_top);
		rl_tiyan_game = (RelativeLayout) findViewById(R.id.rl_tiyan_game);
		// The share popup is built here, but its share content is set only in initShare after the
		// comic has loaded.
		initPopuWindow(this, R.layout.share_broad);
		enter_comment = (TextView) findViewById(R.id.tv_comment);
		enter_comment.setText("···");
		View view = View.inflate(this, R.layout.ncy_book_detail_head, null);
		lv_list = (QuickReturnListView) findViewById(R.id.lv_list);
		// The header is added before any adapter is set; older ListView versions accept headers
		// only before setAdapter.
		lv_list.addHeaderView(view);
		lv_list.setOnItemClickListener(mOnItemClickListener);
		// Shows the back-to-top button once the first row is past the top. initBottomAnim later
		// replaces this listener when the bottom bar is shown, and the button then no longer
		// follows the scroll.
		lv_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 0) {
					iv_top.setVisibility(View.VISIBLE);
				} else {
					iv_top.setVisibility(View.GONE);
				}
			}
		});
		iv_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lv_list.setSelection(0);
			}
		});
		tv_author = (TextView) view.findViewById(R.id.tv_author);
		tv_comic_num = (TextView) view.findViewById(R.id.tv_comic_num);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		tv_hot = (TextView) view.findViewById(R.id.tv_hot);
		tv_last_update = (TextView) view.findViewById(R.id.tv_update);
		tv_name = (ComicTitleView) view.findViewById(R.id.tv_name);
		iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
		iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
		iv_order = (ImageView) view.findViewById(R.id.iv_order);
		iv_special = (ImageView) view.findViewById(R.id.iv_special);
		iv_add_in_shelf = (ImageView) view.findViewById(R.id.iv_add_in_shelf);
		initContinuePlay(view);
		tv_comic_num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check blocks a second author request while one is running; the callback
				// sets the field back to null.
				if (mAuthorOtherComicTask == null) {
					dialog = RollProgressDialog.showNetDialog(ComicDetailActivity.this);
					dialog.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mAuthorOtherComicTask.cancel(true);
						}
					});
					mAuthorOtherComicTask = new BaseAsyncTask(
							mAuthorOtherComicCallBack);
					ComicsForAuthor message = new ComicsForAuthor();
					message.setAuthor_id(mComic.getAuthor().getAuthor_id());
					// Requests the first page of up to 100 comics by this comic's author.
					message.setCount(100);
					message.setPage(1);
					mAuthorOtherComicTask.execute(message);
				}
			}
		});

	}

	/**
	 * Makes the bottom bar rl_tiyan_game slide off as the list scrolls down and come back as it
	 * scrolls up, driven by the pixel scroll offset from QuickReturnListView.
	 */
	private void initBottomAnim() {
		lv_list.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Remeasured on every layout pass; computeScrollY lets the list report
						// pixel offsets to the scroll listener below.
						mQuickReturnHeight = rl_tiyan_game.getHeight();
						lv_list.computeScrollY();
					}
				});
		// Replaces the scroll listener set in initView, since a ListView holds only one.
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			@SuppressLint("NewApi")
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Treat the offset as 0 until the list has computed its row heights.
				mScrollY = 0;
				int translationY = 0;
				if (lv_list.scrollYIsComputed()) {
					mScrollY = lv_list.getComputedScrollY();
				}
				int rawY = mScrollY;
				switch (mState) {
				case STATE_OFFSCREEN:
					// While hidden, keep the deepest offset; any upward movement switches to
					// returning.
					if (rawY >= mMinRawY) {
						mMinRawY = rawY;
					} else {
						mState = STATE_RETURNING;
					}
					translationY = rawY;
					break;
				case STATE_ONSCREEN:
					// Example with a 50 px bar: scrolling to 80 switches to OFFSCREEN with
					// mMinRawY at 80, and scrolling back to 70 switches to RETURNING.
					if (rawY > mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					translationY = rawY;
					break;
				case STATE_RETURNING:
					// Continuing the example, at rawY 60 the bar sits at (60-80)+50 = 30. At rawY
					// 20 the value -10 is clamped to 0 and mMinRawY becomes 70, so the baseline
					// follows further upward scrolling.
					translationY = (rawY - mMinRawY) + mQuickReturnHeight;
					System.out.println(translationY);
					if (translationY < 0) {
						translationY = 0;
						mMinRawY = rawY + mQuickReturnHeight;
					}
					// Back at the very top, the bar is fully shown and normal following resumes.
					if (rawY == 0) {
						mState = STATE_ONSCREEN;

						translationY = 0;
					}
					// Scrolling down by more than the bar height while returning hides it again
					// from the new depth.
					if (translationY > mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}

					break;
				}
				// setTranslationY exists only from API 11. Older versions use a zero-distance
				// TranslateAnimation with fillAfter to hold the bar at the offset.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
					anim = new TranslateAnimation(0, 0, translationY,
							translationY);
					anim.setFillAfter(true);
					anim.setDuration(100);
					rl_tiyan_game.startAnimation(anim);
				} else {
					rl_tiyan_game.setTranslationY(translationY);
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	private void initContinuePlay(View view) {
		iv_continue_play = (ImageView) view
				.findViewById(R.id.iv_continue_play);

		iv_continue_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("comic", mComic);
				Chapter chapter;
				int i = 0;
				// Resume point priority: the favorite's last chapter and image, then the history's
				// chapter and image index, then the comic's first chapter.
				if (mFavorite != null) {
					chapter = mFavorite.getLast_read_chapter();
					int page = 0;
					// The page is the index of the favorite's image id in the chapter's image
					// list. It stays 0 when nothing matches, as with the "-1" id set by
					// onAddInShelf.
					for (i = 0; i < chapter.getImage_list().size(); i++) {
						if (chapter.getImage_list().get(i).getImage_id()
								.equals(mFavorite.getImage_id())) {
							page = i;
							break;
						}
					}
					bundle.putInt("page", page);
				} else if (mHistory != null) {
					chapter = mHistory.getLast_read_chapter();
					bundle.putInt("page", mHistory.getImage_index());
				} else {
					// The first-chapter case adds no page extra.
					chapter = mComic.getChapters().get(0);
				}
				// Looks up the chapter's index by id without stopping at a match, so the last
				// match wins; if none matches, chapter_index is left out of the bundle.
				for (i = 0; i < mComic.getChapters().size(); i++) {
					Chapter cp = mComic.getChapters().get(i);
					if (cp.getChapter_id().equals(chapter.getChapter_id())) {
						bundle.putInt("chapter_index", i);
					}
				}
				intent.putExtras(bundle);
				ActivityStart.startReadActivity(ComicDetailActivity.this,
						intent);
				// Records the chapter as read after the reader is started, so the grey marks
				// refresh on the next resume.
				DBReadedUtil.record(mComic, chapter);
				postClick(bookId);
			}
		});
	}

	@Override
	public void onBack(View view) {
		// Non-empty backActivity means the page should not just pop: it goes to HomeActivity with
		// CLEAR_TOP and finishes.
		if (backActivity != null && !backActivity.equals("")) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		// Back follows the same rule as onBack. In the HomeActivity branch bl stays false, so the
		// method returns false even though it acted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d(TAG, "按下了back键 onKeyDown()");
			if (backActivity != null && !backActivity.equals("")) {
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				bl = super.onKeyDown(keyCode, event);
			}

		} else {
			bl = super.onKeyDown(keyCode, event);
		}
		return bl;

	}

	public void onDownload(View view) {
		Intent intent = new Intent(this, DownloadDirectoryActivity.class);
		// The cast requires getChapters() to return an ArrayList of Parcelable chapters; any other
		// list type throws ClassCastException.
		intent.putParcelableArrayListExtra("chapters",
				(ArrayList<? extends Parcelable>) mComic.getChapters());
		Bundle bundle = new Bundle();
		bundle.putParcelable("comic", mComic);
		intent.putExtras(bundle);
		startActivity(intent);
		Log.d(TAG, "去下载页面");
	}

	public void enterComment(View view) {

		Intent i = new Intent(ComicDetailActivity.this, CommentsActivity.class);
		i.putExtra("comicId", mComic.getComic_id());
		ComicDetailActivity.this.startActivity(i);
	}

	public void onAddInShelf(View view) {
		// No favorite means the tap adds to the shelf; an existing favorite means it removes.
		if (mFavorite == null) {
			mFavorite = new Favorite();
			mFavorite.setComic(mComic);
			// Copy the history's chapter and image id. A failure, such as an image index outside
			// the list, is printed and leaves the image id unset.
			if (mHistory != null) {
				try {
					mFavorite
							.setLast_read_chapter(mHistory.getLast_read_chapter());
					mFavorite.setImage_id(mHistory.getLast_read_chapter()
							.getImage_list().get(mHistory.getImage_index())
							.getImage_id());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mFavorite.setLast_read_chapter(mComic.getChapters().get(0));
				// "-1" matches no image id, so continue reading later starts this chapter at page
				// 0.
				mFavorite.setImage_id("-1");
			}
			mFavorite.setState(Favorite.STATE_ADD);
			// On a failed write, mFavorite is reset to null so the next tap tries to add again.
			boolean result = DBFavoriteUtil.createOrUpdate(mFavorite);
			if (result) {
				MobclickAgent.onEvent(this, "favorite", mComic.getName());
				ToastShow.showMessage("成功添加到书架");
				iv_add_in_shelf.setImageResource(R.drawable.remove_out_shelf);
			} else {
				mFavorite = null;
				ToastShow.showMessage("添加书架失败");
				iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
			}
			// The server is told only when user_id is not the literal "nciyuan" and allow_synchro
			// is set. The task is a local variable, so the mFavoriteCreateTask field is not set
			// here.
			if (!WorkInfo.getString("user_id").equals("nciyuan")
					&& WorkInfo.getBoolean("allow_synchro")) {
				FavoriteUpdate message = new FavoriteUpdate();
				message.setFavorite(mFavorite);
				BaseAsyncTask mFavoriteCreateTask = new BaseAsyncTask(mFavoriteCreateCallBack);
				mFavoriteCreateTask.execute(message);
			}
			Log.d(TAG, "加入书架");
		} else {
			mFavorite.setState(Favorite.STATE_DELETE);
			// For that user id the row is deleted outright. Any other user keeps it, marked
			// STATE_DELETE with a fresh time, so the removal can be sent to the server.
			if (WorkInfo.getString("user_id").equals("nciyuan")) {
				boolean bl = DBFavoriteUtil.delete(mFavorite);
				if (bl) {
					ToastShow.showMessage("成功从书架中移出");
					mFavorite = null;
					iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
				} else {
					ToastShow.showMessage("移出失败");
					iv_add_in_shelf
							.setImageResource(R.drawable.remove_out_shelf);
				}
			} else {
				mFavorite.update_time();
				boolean bl = DBFavoriteUtil.update(mFavorite);
				if (bl) {
					ToastShow.showMessage("成功从书架中移出");
					iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
					// mFavorite ends as null in both branches, so the next tap adds again.
					if (!WorkInfo.getBoolean("allow_synchro")) {
						mFavorite = null;
					} else {
						FavoriteUpdate message = new FavoriteUpdate();
						message.setFavorite(mFavorite);
						mFavoriteCreateTask = new BaseAsyncTask(
								mFavoriteDeleteCallBack);
						mFavoriteCreateTask.execute(message);
						mFavorite = null;
					}
				} else {
					ToastShow.showMessage("移出失败");
					iv_add_in_shelf
							.setImageResource(R.drawable.remove_out_shelf);
				}
			}
		}
	}

	public void onContinuePlay(View view) {
		Log.d(TAG, "继续阅读");
	}

	public void onOrderSpecial(View view) {
		// Jumps to the first special chapter row; special_index already includes the header.
		lv_list.setSelection(special_index);

	}

	/**
	 * 更改排序
	 */
	public void onOrderChanged(View view) {
		Log.d(TAG, "更改排序");
		// Toggle sequence 1, 0, -1, 0, -1: after the first tap only 0 and -1 occur, and getView
		// reads every nonzero value as reversed.
		order = Math.abs(order) - 1;
		if (order == 1 || order == -1) {
			iv_order.setImageResource(R.drawable.order_dec);
		} else if (order == 0) {
			iv_order.setImageResource(R.drawable.order);
		}
		iv_order.invalidate();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 更改描述信息的伸展
	 */
	public void onExpand(View view) {
		Log.d(TAG, "更改描述信息的展开");
		if (!expand) {
			// Single-line mode truncates the description; turning it off shows all lines.
			tv_description.setSingleLine(false);
			iv_expand.setImageResource(R.drawable.unfold);
		} else {
			tv_description.setSingleLine(true);
			iv_expand.setImageResource(R.drawable.fold);
		}
		expand = !expand;
	}

	private void onRefresh() {
		// A cancelable loading dialog whose cancel aborts the fetch and closes the page; any
		// earlier fetch is cancelled before the new one starts.
		dialog = RollProgressDialog.showNetDialog(this);
		dialog.setOnCancelListener(mCancelListener);
		GetComicRequest message = new GetComicRequest();
		message.setBookId(bookId);
		stopSreachTask();
		mBookDetailTask = new BaseAsyncTask(mBookDetailTaskCallBack);
		mBookDetailTask.execute(message);
	}

	/**
	 * Dismisses the dialog and, when res_code is "0", opens AuthorComicsActivity with the author
	 * and the returned comics. It always clears mAuthorOtherComicTask so the author link works
	 * again.
	 */
	BaseAsyncTask.CallBack mAuthorOtherComicCallBack = new CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.getRes_code().equals("0")) {
				ComicsForAuthorResult r = (ComicsForAuthorResult) result;
				Intent intent = new Intent(ComicDetailActivity.this,
						AuthorComicsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("author", mComic.getAuthor());
				bundle.putParcelableArrayList("comics", r.getComics());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			mAuthorOtherComicTask = null;
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new ComicsForAuthorResult();
		}
	};

	/**
	 * Wraps each chapter with its position in the full list and sorts it by type into sChapters
	 * (type 1) or nChapters (type 0); other types go into neither. It appends without clearing, so
	 * it runs once per loaded comic, and it hides the special jump button when there are no
	 * special chapters.
	 */
	private void ClassifyChapter(Comic comic) {
		chapters_size = comic.getChapters().size();

		for (int i = 0; i < chapters_size; i++) {
			SpecialChapter sChapter = new SpecialChapter();
			sChapter.getInfo(comic.getChapters().get(i), i);

			if (comic.getChapters().get(i).getType() == 1) {
				sChapters.add(sChapter);
				isHaveSpecialChapter = true;
			}

			if (comic.getChapters().get(i).getType() == 0) {
				nChapters.add(sChapter);
			}
		}
		special_index = nChapters.size() + 1;
		if (!isHaveSpecialChapter) {
			iv_special.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Fills the header from mComic and attaches the adapter; it does nothing while mComic is null.
	 */
	private void refreshBook() {
		if (mComic != null) {
			Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
					WorkInfo.getURL(mComic.getCover_url()));
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				// The first poll waits 300 ms, and the handler then polls every 100 ms.
				mHandler.sendEmptyMessageDelayed(COVER_INVALIDATE, 300);
			}

			iv_cover.setImageBitmap(bm);
			// A fetching value of 1 labels the name as the source and hides the author's comic
			// count, which also disables the author-list link.
			if (mComic.getFetching()==1) {
				tv_author.setText("来源："+mComic.getAuthor().getAuthor_name());
				tv_comic_num.setVisibility(View.GONE);
			} else {
				tv_author.setText("作者："+mComic.getAuthor().getAuthor_name());
				tv_comic_num.setText("共 "+mComic.getAuthor().getComic_num()+" 本");
			}
			tv_description.setText(mComic.getDescription());
			tv_hot.setText("人气：" + mComic.getHot());
			tv_last_update.setText("最近更新：" + mComic.getLast_update_chapter());
			tv_name.setSpannableText(mComic.getComic_name()
					+ " "
					+ ((mComic.isAccredit()) ? "[accredit] " : "")
					+ ((mComic.isHatch()) ? "[hatch] " : "")
					+ ((mComic.isSingle()) ? "[single] " : "")
					+ ((mComic.isSign()) ? "[sign] " : "")
					+ ((mComic.isMatch()) ? "[match] " : "")
					+ ((mComic.isNorm()) ? "[norm] " : ""));
			// The adapter is attached only after ClassifyChapter has filled the lists that getView
			// reads.
			lv_list.setAdapter(mAdapter);
			// The bottom bar is visible only when the fetch reported a nonzero itemId, so the
			// quick-return animation is set up only then.
			if (rl_tiyan_game.getVisibility() == View.VISIBLE) {
				initBottomAnim();
			}
		}
	}

	BaseAsyncTask.CallBack mBookDetailTaskCallBack = new CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On success, store the comic and classify its chapters before any view reads them.
			if (result != null && result.getRes_code().equals("0")) {
				final GetComicResult comic = (GetComicResult) result;
				mComic = comic.getInfo();
				ClassifyChapter(mComic);
				MobclickAgent.onEvent(ComicDetailActivity.this, "comic_click",
						mComic.getName());
				// A nonzero itemId shows the bottom bar, which opens AppGameRecommendActivity with
				// that item and group name.
				if (comic.getItemId() != 0) {
					rl_tiyan_game.setVisibility(ViewGroup.VISIBLE);
					rl_tiyan_game.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ComicDetailActivity.this,
									AppGameRecommendActivity.class);
							intent.putExtra("isGroup", 1);
							intent.putExtra("itemId", comic.getItemId());
							intent.putExtra("title", comic.getGameGroupName());
							startActivity(intent);
						}
					});
				}
			}
			// A failed request with no comic loaded falls back to the stored copy, but only if
			// some chapter has finished downloading; otherwise the page reports the failure and
			// closes.
			if (mComic == null && result == null) {

				if (isLoadedContent()) {
					JSONObject object;
					try {
						// The stored comic's contents field holds the comic as JSON and is parsed
						// into a fresh Comic.
						Comic comic = DBUtil.getComicForId(bookId);
						String contents = comic.getContents();
						object = new JSONObject(contents);
						mComic = new Comic();
						mComic.createFromJSON(object);
						ClassifyChapter(mComic);
						mFavorite = DBFavoriteUtil.getFavoriteForComic(mComic);
						mHistory = DBFavoriteUtil.getHistoryForComic(mComic);
						if (mFavorite == null
								|| mFavorite.getState() == Favorite.STATE_DELETE) {
							iv_add_in_shelf
									.setImageResource(R.drawable.add_in_shelf);
							mFavorite = null;
						} else {
							mFavorite.setHas_update(false);
							DBFavoriteUtil.update(mFavorite);
							iv_add_in_shelf
									.setImageResource(R.drawable.remove_out_shelf);
						}
						if (mFavorite == null && mHistory == null) {
							iv_continue_play
									.setImageResource(R.drawable.ncy_read_begin);
						} else {
							iv_continue_play
									.setImageResource(R.drawable.ncy_read_continue);
						}
						refreshBook();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastShow.showMessage("漫画信息获取失败");
					finish();
				}
			} else if (result != null && !result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
				finish();
			} else {
				// Reached on success, and also when result is null but mComic was already set.
				// Share setup happens only on this path, not on the offline one.
				initShare();
				Logger.d(mComic.toString());
				mFavorite = DBFavoriteUtil.getFavoriteForComic(mComic);
				mHistory = DBFavoriteUtil.getHistoryForComic(mComic);
				if (mFavorite == null || mFavorite.getState() == Favorite.STATE_DELETE) {
					iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
					mFavorite = null;
				} else {
					mFavorite.setHas_update(false);
					DBFavoriteUtil.update(mFavorite);
					iv_add_in_shelf
							.setImageResource(R.drawable.remove_out_shelf);
				}
				if (mFavorite == null && mHistory == null) {
					iv_continue_play.setImageResource(R.drawable.ncy_read_begin);
				} else {
					iv_continue_play
							.setImageResource(R.drawable.ncy_read_continue);
				}
				// The comic is saved on a background thread; the offline branch above reads stored
				// comics through DBUtil.getComicForId.
				new Thread() {
					@Override
					public void run() {
						DBUtil.createOrUpdate(mComic);
					}
				}.start();
				refreshBook();
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new GetComicResult();
		}

	};

	/**
	 * Fire-and-forget shelf sync: the result is ignored and the response object parses nothing.
	 */
	BaseAsyncTask.CallBack mFavoriteCreateCallBack = new CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {

		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {

				@Override
				public void createFromJSON(JSONObject json) {

				}
			};
		}

	};

	BaseAsyncTask.CallBack mFavoriteDeleteCallBack = new CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {

		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {

				@Override
				public void createFromJSON(JSONObject json) {

				}
			};
		}
	};

	protected void stopSreachTask() {
		// Cancels and drops the running detail fetch, if any; onRefresh and the dialog's cancel
		// listener call it.
		if (mBookDetailTask != null) {
			mBookDetailTask.cancel(true);
			mBookDetailTask = null;
		}
	}

	@Override
	public void onResponse(Comic t, String messageId) {
		// Fills the header and list from a delivered Comic like refreshBook, but without
		// classifying chapters, the source label or the author count. The dialog must already
		// exist.
		if (t != null) {
			dialog.dismiss();
			mComic = t;
			Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
					WorkInfo.getURL(mComic.getCover_url()));
			Log.e(TAG, mComic.getCover_url());
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				mHandler.sendEmptyMessageDelayed(COVER_INVALIDATE, 300);
			}
			iv_cover.setImageBitmap(bm);
			tv_author.setText("作者："+mComic.getAuthor().getAuthor_name());
			tv_description.setText(mComic.getDescription());
			tv_hot.setText("人气：" + mComic.getHot());
			tv_last_update.setText("最近更新：" + mComic.getLast_update_chapter());
			tv_name.setSpannableText(mComic.getComic_name()
					+ " "
					+ ((mComic.isAccredit()) ? "[accredit] " : "")
					+ ((mComic.isHatch()) ? "[hatch] " : "")
					+ ((mComic.isSingle()) ? "[single] " : "")
					+ ((mComic.isSign()) ? "[sign] " : "")
					+ ((mComic.isMatch()) ? "[match] " : "")
					+ ((mComic.isNorm()) ? "[norm] " : ""));
			lv_list.setAdapter(mAdapter);
		}
	}

	private void initPopuWindow(final Context context, int menuViewID) {
		final View sub_view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				menuViewID, null);
		// Full-width popup at content height, built once and reused each time the share button is
		// tapped.
		mPopupWindow = new PopupWindow(sub_view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// PopupWindow dismisses on outside touches and back only when it has a background
		// drawable, even an empty one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		// Focusable in touch mode so the menu key reaches the onKey listener and closes the open
		// popup.
		sub_view.setFocusableInTouchMode(true);

		sub_view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bl = false;
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					bl = true;
				}
				return bl;
			}
		});
		ll_sharelayout = (LinearLayout) (sub_view
				.findViewById(R.id.ll_sharelayout));
		final View[] menu = {

		sub_view.findViewById(R.id.menu_0),

		sub_view.findViewById(R.id.menu_1) };

		// menu_0 shares to WEIXIN_CIRCLE and menu_1 to WEIXIN, each dismissing the popup first;
		// both pass isToast false.
		menu[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				postShare(context, mController, SHARE_MEDIA.WEIXIN_CIRCLE, false);
			}
		});
		menu[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPopupWindow.dismiss();
				postShare(context, mController, SHARE_MEDIA.WEIXIN, false);

			}
		});
	}

	private void postShare(Context context, UMSocialService controller,
			SHARE_MEDIA share_media, final boolean isToast) {
		final Context cont = context;
		// Success is eCode 200, and -101 adds an extra text to the failure toast. All toasts
		// depend on isToast, which both callers set to false.
		controller.postShare(context, share_media,
				new SnsPostListener() {
					@Override
					public void onStart() {
						if (isToast) {
							Toast.makeText(cont, "开始分享.", Toast.LENGTH_SHORT)
									.show();
						}
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							if (isToast) {
								Toast.makeText(cont, "分享成功.",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							if (isToast) {
								Toast.makeText(cont,
										"分享失败[" + eCode + "] " + eMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private class ShareOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Shows the share popup at the bottom centre of the page's root layout.
			mPopupWindow.showAtLocation(
					(View) findViewById(R.id.comicdetail_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		}
	}

	/**
	 * One social service instance for the whole page; initShare configures it and postShare posts
	 * through it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Needs mComic loaded, since the share link, title, text and image all come from it; it also
	 * wires the share button, so the button stays inert until this runs.
	 */
	private void initShare() {
		iv_share = (ImageView) findViewById(R.id.iv_share);

		// Removes these platforms from the service's config before the two chat targets used by
		// the popup are configured below.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN);

		// The share link carries the comic id and a from marker naming the Android app.
		String shareTargetUrl = "http://m.comicsite.example/read/reading.htm?comicId="
				+ mComic.getComic_id() + "&from=androidApp";
		// Circle shares use the name and description on two lines; plain chat shares use the
		// description alone with the name as title.
		String shareContent = mComic.getComic_name() + "\n"
				+ mComic.getDescription();

		UMImage mUMImgBitmap = new UMImage(this,
				WorkInfo.getURL(mComic.getCover_url()));

		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				"YOUR_WECHAT_APP_ID", shareTargetUrl);
		wxHandler.setWXTitle(mComic.getComic_name());

		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(mComic.getDescription());
		mController.setShareMedia(weixinContent);

		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, "YOUR_WECHAT_APP_ID",
						shareTargetUrl);
		circleHandler.setCircleTitle(shareContent);
		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		circleMedia.setShareContent(shareContent);
		mController.setShareMedia(circleMedia);

		iv_share.setOnClickListener(new ShareOnClickListener());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismiss any loading dialog before the window goes away so it is not leaked with the
		// activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv;
		ImageView iv_loaded;
		LinearLayout ll_chapter_classification;
		ImageView order_special;
	}

	/**
	 * Toggles order_special with the same 1, 0, -1, 0 sequence as onOrderChanged and redraws the
	 * list. A new instance is attached each time the first special row is drawn.
	 */
	private class OnOrderChangeSpecial implements OnClickListener {
		ImageView iv;

		public OnOrderChangeSpecial(ImageView iv) {
			this.iv = iv;
		}

		@Override
		public void onClick(View arg0) {
			order_special = Math.abs(order_special) - 1;
			if (order_special == 1 || order_special == -1) {
				iv.setImageResource(R.drawable.order_dec);
			} else if (order_special == 0) {
				iv.setImageResource(R.drawable.order);
			}
			iv.invalidate();
			mAdapter.notifyDataSetChanged();
		}
	}
}
