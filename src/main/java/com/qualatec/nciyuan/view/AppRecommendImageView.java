/*
 * An ImageView that shows an app's recommendation image through BitmapLoaderUtil, cached under the
 * app's apk id, and opens ImageDetailActivity with the AppInfo under key "appg" when tapped.
 * setUrl queues an UPDATE message. Handling it shows a logo placeholder while the loader still
 * returns the default bitmap; otherwise it fits the real image and widens the view to the bitmap's
 * aspect ratio. onDraw re-queues the update every 300ms while no real bitmap is present.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ImageDetailActivity;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.AppInfo;

public class AppRecommendImageView extends ImageView {

	private AppInfo app;

	private Bitmap mBm;
	private String url;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// Nothing is loaded before setUrl.
				if (url == null) {
					break;
				}
				mBm = BitmapLoaderUtil.getCover(app.getApk_id(),WorkInfo.getURL(url));
				// Receiving the shared default bitmap means the real one isn't loaded yet.
				if (mBm == WorkInfo.getDefaultBitmap()) {
					setImageResource(R.drawable.recommend_logo);
					setBackgroundColor(Color.argb(255, 238, 238, 238));
				} else {
					setScaleType(ScaleType.FIT_XY);
					setImageBitmap(mBm);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
					// Width becomes height times the bitmap's width over its height. For example,
					// height 200 and a 150x300 bitmap give 100. This requires LinearLayout params.
					lp.width = (lp.height * mBm.getWidth() / mBm.getHeight());
					setLayoutParams(lp);
				}
				invalidate();
				break;

			default:
				break;
			}
		};
	};

	private final int UPDATE = 1000;

	protected void onDraw(Canvas canvas) {
		if (mBm == null || mBm == WorkInfo.getDefaultBitmap()) {
			// Polls every 300ms while only the placeholder or nothing is shown.
			startUpdate(300);
		}
		// A recycled bitmap is skipped for drawing and reloaded immediately.
		if (mBm != null && mBm.isRecycled()) {
			startUpdate(0);
		} else {
			super.onDraw(canvas);// 画在画布上
		}

	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	/**
	 * Clears any queued UPDATE before sending, so repeated calls leave a single pending message.
	 */
	private void startUpdate(int delay) {
		synchronized (this) {
			stopUpdate();
			mHandler.sendEmptyMessageDelayed(UPDATE, delay);
		}
	}

	private void stopUpdate() {
		synchronized (this) {
			mHandler.removeMessages(UPDATE);
		}
	}

	public AppRecommendImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppRecommendImageView(Context context) {
		this(context, null);
	}
	OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getContext(),ImageDetailActivity.class);
			intent.putExtra("appg", app);
			getContext().startActivity(intent);
			
		}
	};

	public void setUrl(AppInfo app,String url) {
		this.app=app;
		this.url = url;
		startUpdate(0);
	}

	private void init() {
		this.setOnClickListener(onClickListener);
	}
}
