/*
 * Shows a recommended comic's cover through WorkInfo.imageLoader and opens ComicDetailActivity for
 * that comic when tapped. Every load goes through a single handler message UPDATE; startUpdate
 * drops any pending one first, so repeated requests collapse into one load. onDraw schedules
 * another load while the bitmap is missing, is the default recommend image, or has been recycled.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.AppInfo;
import com.qualatec.nciyuan.vo.Comic;
import com.umeng.analytics.MobclickAgent;

public class RecommendImageView  extends ImageView{
	
	private AppInfo app;
	private Comic comic;
	private String url;
	private Bitmap mBm;
	
	public RecommendImageView(Context context) {
		this(context,null);
	}
	public RecommendImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// A missing or placeholder bitmap schedules another load after 300 ms, and drawing still
		// goes ahead.
		if(mBm==null||mBm==WorkInfo.getDefaultRecommend())
			startUpdate(300);
		// A recycled bitmap is not drawn; instead a load is scheduled at once.
		if(mBm!=null&&mBm.isRecycled()){
			startUpdate(0);
		}else{
			super.onDraw(canvas);
		}
	}	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	private void startUpdate(int delay){
		// Removing before sending keeps at most one UPDATE queued; for example, three calls within
		// 300 ms end in a single load.
		synchronized (RecommendImageView.this) {
			stopUpdate();
			mHandler.sendEmptyMessageDelayed(UPDATE, delay);
		}
	}
	/**
	 * Stores the app and url and schedules an immediate load.
	 */
	public void setUrl(AppInfo app,String url){
		this.app = app;
		this.url = url;
		startUpdate(0);
	}
	private final int UPDATE = 1000;
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// The handler loads only from comic, so no image is fetched until setComic has
				// been given a comic.
				if(comic!=null){
					WorkInfo.imageLoader.displayImage(WorkInfo.getURL(comic.getCover_url()), RecommendImageView.this,WorkInfo.recommentOptions);
				}
				break;
			}
		};
	};
	
	private void stopUpdate(){
		synchronized (RecommendImageView.this) {
			mHandler.removeMessages(UPDATE);
		}
	}
	public void setComic(Comic comic){
		this.comic = comic;
		startUpdate(0);
	}
	
	private void init(){
		this.setOnClickListener(mOnClickListener);
	}
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.d(""+v.getTag());
			if(comic!=null){
				// The view's tag, set by RecommendItem, serves as the analytics event id, with the
				// comic name as its value.
				MobclickAgent.onEvent(v.getContext(), ""+v.getTag(), comic.getName());
				String bookId = comic.getComic_id();
				Intent intent = new Intent(getContext(), ComicDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the comic id under the "bookId" extra.
				bundle.putString("bookId", bookId);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		}
	};
}
