/*
 * Holds one comic page: a zoomable image view, a centred progress spinner and a page label,
 * stacked on a grey background. setComicImage stores the comic and image, tries to load the bitmap
 * at once, and then polls every 200 ms through a Handler until refresh gets a real bitmap instead
 * of the shared default one. setImageBitmap switches between a loading state, with the spinner and
 * label shown, and an image state, with only the image shown.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;

/**
 * 阅读漫画的页面
 */
public class ComicImageReadView extends RelativeLayout {

	protected ComicSingleZoomView mImageView;
	protected ProgressBar mProgressBar;
	protected TextView mTextView;
	protected Context mContext;

	public ComicImageReadView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public ComicImageReadView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}

	public ComicSingleZoomView getImageView() {
		return mImageView;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * 刷新显示图片
	 */
	public synchronized boolean refresh() {
		// Requires setComicImage to have run first. Builds the full URL from the relative image
		// URL and asks the loader for a bitmap by comic id, chapter id and URL. Getting back the
		// very same object as the default bitmap means the page is not loaded yet, so false is
		// returned and the view is left unchanged.
		String relatUrl = mComicImage.getImage_url();
		String url = WorkInfo.getURL(relatUrl);
		Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
				mComicImage.getChapter_id(), url);
		if (bm == WorkInfo.getDefaultBitmap()) {
			return false;
		}
		setImageBitmap(bm);
		return true;
	}

	protected void init() {
		mImageView = new ComicSingleZoomView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		this.addView(mImageView);
		// The image starts hidden, and setImageBitmap shows it once a usable bitmap arrives.
		mImageView.setVisibility(View.GONE);
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleInverse);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A fixed id lets the label below be placed above the spinner with the ABOVE rule.
		mProgressBar.setId(1235151);
		mProgressBar.setLayoutParams(params);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setPadding(0, 0, 0, 0);
		addView(mProgressBar);

		mTextView = new TextView(mContext);
		mTextView.setTextColor(Color.WHITE);
		// Sizes scale with display density: at density 2 the text size is 40 and the bottom margin
		// is 8 pixels.
		mTextView.setTextSize(20
				* WorkInfo.getDisplayMetrics().density);
		mTextView.setBackgroundColor(Color.TRANSPARENT);
		mTextView.setGravity(Gravity.CENTER);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, 1235151);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, (int) (4 * WorkInfo.getDisplayMetrics().density));
		mTextView.setLayoutParams(params);
		mTextView.setText("");
		this.addView(mTextView);
		setEnabled(false);
		this.setBackgroundColor(Color.GRAY);
	}

	private ComicImage mComicImage;
	private Bitmap bm;
	private Comic mComic;

	public void setComicImage(Comic comic, ComicImage comicImage) {
		mComicImage = comicImage;
		mComic = comic;
		refresh();
		// The first retry is scheduled even when the immediate load succeeded. The handler then
		// stops after its own successful refresh.
		mHandler.sendEmptyMessageDelayed(0, 200);
	}

	// 图片未加载完成时每200毫秒重试一次
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each failed refresh schedules another try 200 ms later, so polling continues until
			// the bitmap is loaded.
			if (!refresh()) {
				mHandler.sendEmptyMessageDelayed(0, 200);
			}
		}

	};

	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			mImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		}
		// Only a bitmap object different from the last one is passed to the image view. A repeated
		// refresh with the same object therefore leaves the image view untouched.
		if (bm != bitmap) {
			mImageView.setImageBitmap(bitmap);
			bm = bitmap;
		}
	}
	/**
	 * 设置页码文字
	 * @param position
	 */
	public void setPosition( String position) {
		mTextView.setText(new StringBuilder().append(position));
	}

}
