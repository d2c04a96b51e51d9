/*
 * Shows an animated loading screen while it fetches the comic's details, then the chosen chapter's
 * details, then one page image, and finally opens a reading activity with the results. The state
 * field drives both halves: doSearch starts the step for the current state, and each successful
 * step advances the state and calls doSearch again. A 10 ms handler tick moves the progress bar
 * within a band tied to that state, and calls gotoRead once the image step is done. In offline
 * mode both requests become one-second waits, and the refresh button reruns doSearch to retry the
 * step that failed.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;

public class ReadLoadingActivity extends BaseActivity {

    public static final String TAG = ReadLoadingActivity.class.getSimpleName();
	
	TextView tv_message;

	ProgressBar pg_load;

	ImageView iv_refresh;

	/**
	 * Progress bar position on a 0–500 scale; refreshProgress advances it by one unit per tick.
	 */
	int progress = 0;
	final int REFRESH = 1212;

	
	ImageView iv_gif;
	
	Handler mHandler= new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH:
				// The next tick is queued before refreshProgress runs, so when refreshProgress
				// reaches gotoRead, its removeMessages call also clears this queued tick and the
				// loop stops.
				mHandler.sendEmptyMessageDelayed(REFRESH, 10);
				refreshProgress();
				break;
			default:
				break;
			}
		};

	};
	
	ImageView iv_back;
	
	Bundle mBundle;
	
	private Comic mComic;
	
	private Chapter mChapter;
	
	private ComicImage mComicImage;
	
	/**
	 * 当前章节的序号
	 */
	private int chapter_index;
	/**
	 * 当前页码
	 */
	private int page;
	
	BaseAsyncTask.CallBack mChapterDetailCallBack = new BaseAsyncTask.CallBack() {
		
		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// A null result or a non-"0" res_code shows a message and the refresh button; state
			// stays unchanged, so pressing refresh repeats the chapter request.
			if(result ==null) {
				ToastShow.showMessage("网络好像不太给力，刷新试试");
				iv_refresh.setVisibility(View.VISIBLE);
			}else if (!result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
				iv_refresh.setVisibility(View.VISIBLE);
			}else {
				GetChapterComicResult r = (GetChapterComicResult) result;
				mChapter = r.getChapter();
				DBUtil.createOrUpdate(mChapter);
				
				
				 // A chapter with no images skips the image step and opens the reader directly.
				 if(mChapter.getImage_list().size()==0) {
					gotoRead();
				} else {
					//获取所选的图片
					if(page >= mChapter.getImage_list().size()) {
						// Clamps a saved page past the end to the last image, e.g. page 7 with 5
						// images becomes 4.
						page = mChapter.getImage_list().size() -1;
					}
					mComicImage = mChapter.getImage_list().get(page);
					
					state = GET_CHAPTER;
					doSearch();
				}
				
			}
			
		}
		
		@Override
		public BaseResponseMessage onCreate() {
			return new GetChapterComicResult();
		}
	};
	
	BaseAsyncTask.CallBack mComicDetailCallBack = new BaseAsyncTask.CallBack() {
		
		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			
			if(result ==null) {
				ToastShow.showMessage("网络好像不太给力，刷新试试");
				iv_refresh.setVisibility(View.VISIBLE);
			}else if (!result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
				iv_refresh.setVisibility(View.VISIBLE);
			}else {
				GetComicResult r = (GetComicResult) result;
				mComic = r.getInfo();
				
				// With no chapters there is nothing to read, so the refresh button is shown and
				// state stays at GET_IDE, which makes a retry request the comic again.
				if(r.getInfo().getChapters().size() == 0) {
					ToastShow.showMessage("该漫画还没有开始写呢...");
					iv_refresh.setVisibility(View.VISIBLE);
				} else {
					// Picks the chapter by its position in the comic's chapter list, taken from
					// the chapter_index extra.
					mChapter = r.getInfo().getChapters().get(chapter_index);
					
					//开始搜寻章节
					state = GET_COMIC;
					doSearch();
				}
				
			}
		}
		
		@Override
		public BaseResponseMessage onCreate() {
			return new GetComicResult();
		}
	};
	
	/**
	 * Starts as a task with no callback, so onDestroy always has a task to cancel even before any
	 * request runs.
	 */
	private BaseAsyncTask mAsyncTask = new BaseAsyncTask(null);

	private final int GET_IDE = -1;

	private final int GET_COMIC = 0;

	private final int GET_CHAPTER = 1;
	
	private final int GET_COMICIMAGE = 2;
	
	/**状态*/
	private int state = GET_IDE;
	
	boolean isOffRead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ncy_read_loading);

		mBundle = getIntent().getExtras();

		// After a restart, the saved bundle replaces the extras, so the saved state, chapter,
		// image and page resume the flow at the step it had reached.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

		initData();
		// initData has already called finish here; returning skips view setup and the first
		// request.
		if (mBundle == null) {
			return;
		}
		initView();
		doSearch();
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes go into mBundle, not just outState, so the same values are also carried to the
		// reader when gotoRead passes mBundle on.
		mBundle.putInt("state", state);
		mBundle.putParcelable("chapter", mChapter);
		mBundle.putSerializable("image", mComicImage);
		mBundle.putInt("page", page);

		outState.putAll(mBundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(REFRESH);
		// Cancels the last network request, so its callback does not run against a finished
		// activity.
		mAsyncTask.cancel(true);
	}

	private void initView() {

		initBack();

		initRefresh();

		pg_load = (ProgressBar) findViewById(R.id.pg_load);
		// Splits into three 200-unit bands: 0–200 for the comic step, 200–400 for the chapter step
		// and 400–500 for the image step.
		pg_load.setMax(500);
		tv_message = (TextView) findViewById(R.id.tv_message);
		
		// Starts the tick loop; handleMessage then keeps it running until gotoRead or onDestroy
		// removes it.
		mHandler.sendEmptyMessageAtTime(REFRESH, 10);
	}

	private void initData() {
		
		if(mBundle==null) {
			finish();
			return;
		}
		
		mComic = mBundle.getParcelable("comic");
		mChapter = mBundle.getParcelable("chapter");
		chapter_index = mBundle.getInt("chapter_index",0);
		page = mBundle.getInt("page",0);

		state = mBundle.getInt("state", GET_IDE);
		mComicImage = (ComicImage) mBundle.getSerializable("image");
		
		isOffRead = mBundle.getBoolean("isOffLine");

	}

	private void initRefresh() {
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
	}
	/**
	 * 设置页面标题
	 * @param pageTitle
	 */
	public void setTitle(String pageTitle) {
		tv_message.setText(pageTitle);
	}
	
	private void initBack() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void doSearch() {
		switch (state) {
		case GET_IDE:
			doComicSearch(mComic);
			break;
		case GET_COMIC:
			doChapterSearch(mChapter);
			break;
		case GET_CHAPTER:
			doComicImageDown(mComicImage);
			break;

		default:
			break;
		}
	}
	
	private void doComicSearch(Comic comic) {
		if(isOffRead) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					state = GET_COMIC;
					doSearch();
				}
				
			}.execute();
		} else {
			GetComicRequest message = new GetComicRequest();
			message.setBookId(comic.getId());
			// A new task is built for each request rather than reusing mAsyncTask.
			mAsyncTask = new BaseAsyncTask(mComicDetailCallBack);
			mAsyncTask.execute(message);
		}
	}
	
	
	private void doChapterSearch(Chapter chapter) {
		if(isOffRead) {
			// Offline, the chapter already held from the extras supplies the page's image
			// directly, with no request.
			mComicImage = mChapter.getImage_list().get(page);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					state = GET_CHAPTER;
					doSearch();
				}
				
			}.execute();
		} else {
			GetChapterComic message = new GetChapterComic();
			message.setChapter_id(chapter.getChapter_id());
			mAsyncTask = new BaseAsyncTask(mChapterDetailCallBack);
			mAsyncTask.execute(message);
		}
		
	}
	
	
	private void doComicImageDown(ComicImage image) {
		String url = image.getImage_url();
		
		String finalUrl = WorkInfo.getURL(url);

		// The returned bitmap is not used here; the call is made with the comic and chapter ids
		// before the reader opens.
		BitmapLoaderUtil.getBitmap(mComic.getComic_id(), mChapter.getChapter_id(), finalUrl);
		
		//完成最后一次模拟，准备阅读
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// doSearch does nothing for this state; the next progress tick sees it and calls
				// gotoRead.
				state = GET_COMICIMAGE;
				doSearch();
			}
		}.execute();
	}
	
	/**
	 * 进度条
	 */
	private void refreshProgress() {
		switch (state) {
		case GET_IDE:
			// While waiting, the bar climbs to 200 and then holds there: any value above 200 is
			// reset to 200 on each tick.
			if (progress > 200) {
				progress = 200;
			}
			pg_load.setProgress(progress++);
			break;
		case GET_COMIC:
			if (progress < 200) {
				progress = 200;
			}
			if (progress > 400) {
				// With the reset to 399 followed by the increment, the bar moves between 399 and
				// 400 until the chapter step completes.
				progress = 399;
			}
			pg_load.setProgress(progress++);
			break;
		case GET_CHAPTER:
			if (progress < 400) {
				progress = 400;
			}
			pg_load.setProgress(progress++);
			break;
		case GET_COMICIMAGE:
			gotoRead();
			break;

		default:
			break;
		}
	}
	
	private void gotoRead() {
		mHandler.removeMessages(REFRESH);
		Intent intent;
		
		// An orientation setting of 0 selects the horizontal reader; any other value, including
		// the default 1, selects the vertical one.
		if (WorkInfo.getInt("orientation", 1) == 0) {
			intent = new Intent(ReadLoadingActivity.this, HorizontalReadActivity.class);
		}else {
			intent = new Intent(ReadLoadingActivity.this, VerticalReadActivity.class);
		}
		
		mBundle.putParcelable("chapter", mChapter);
		mBundle.putParcelable("comic", mComic);
		mBundle.putInt("page", page);
		
		intent.putExtras(mBundle);
		startActivity(intent);
		// Finishing removes the loading screen, so pressing back from the reader does not return
		// to it.
		finish();
	}

}
