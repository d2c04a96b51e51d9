/*
 * Holds one comic page like the handler-based view, but inflates its image view, spinner and page
 * label from a layout and hands loading to the shared Universal Image Loader instance.
 * setComicImage stores the comic and image and starts a single load. When the loader reports
 * completion, the image is shown and the spinner and label are hidden. No retry is scheduled, so a
 * failed or cancelled load leaves the view in its previous state.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;

/**
 * 阅读漫画的页面
 */
public class ComicImageReadView1 extends RelativeLayout {

	protected ComicSingleZoomView mImageView;
	protected ProgressBar mProgressBar;
	protected TextView mTextView;
	protected Context mContext;
	View view;
	public ComicImageReadView1(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public ComicImageReadView1(Context ctx, AttributeSet attrs) {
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
		// Requires setComicImage to have run first. The loader displays the image into mImageView
		// using the shared read options. The result arrives later through the listener, so this
		// method always returns true.
		String relatUrl = mComicImage.getImage_url();
		String url = WorkInfo.getURL(relatUrl);
		WorkInfo.imageLoader.displayImage(url, mImageView, WorkInfo.readOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Makes the same switch to the image state as the non-null branch of
				// setImageBitmap.
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		return true;
	}

	protected void init() {
		// The inflated layout must hold views with ids readview, read_progressbar and tv_page of
		// these types, or the casts fail or the fields stay null.
		view = LayoutInflater.from(mContext).inflate(R.layout.comic_image_readview, null);
		mImageView = (ComicSingleZoomView)view.findViewById(R.id.readview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.read_progressbar);
		mTextView = (TextView)view.findViewById(R.id.tv_page);		
		this.addView(view);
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
	}

	public void setImageBitmap(Bitmap bitmap) {
		// A null or recycled bitmap shows the loading state instead of an image.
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
