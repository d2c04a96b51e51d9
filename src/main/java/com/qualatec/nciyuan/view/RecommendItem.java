/*
 * Pairs a RecommendImageView cover with a title for one recommended comic. It stores a tag and
 * passes it to the cover, so the cover's click event is reported under that tag.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Comic;

public class RecommendItem extends LinearLayout {
	public static final String TAG = RecommendItem.class.getSimpleName();
	private TextView tv_title;
	public RecommendImageView iv_cover;
	private Comic comic;
	public RecommendItem(Context context) {
		this(context,null);
	}
	public RecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Called from the constructor, when children declared in XML may not be attached yet, so both
	 * lookups can return null.
	 */
	public void init(){
		iv_cover = (RecommendImageView) findViewById(R.id.iv_cover);
		tv_title = (TextView) findViewById(R.id.tv_title);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// On each layout pass, missing children are looked up again, then the stored tag
				// is copied to the cover.
				if(iv_cover==null){
					iv_cover = (RecommendImageView) findViewById(R.id.iv_cover);
					tv_title = (TextView) findViewById(R.id.tv_title);
				}
				iv_cover.setTag(tag);
			}
		});
	}
	public void setComic(Comic comic){
		// Needs iv_cover to be resolved; it is only null-checked in the layout callback and in
		// setTag.
		iv_cover.setComic(comic);
		if(comic!=null)
			tv_title.setText(""+comic.getName());
	}
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.d(TAG,"bookId=start");
			if(comic!=null){
				String bookId = comic.getComic_id();
				Logger.d(TAG,"bookId="+bookId);
				Intent intent = new Intent(getContext(), ComicDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookId);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		}
	};
	private Object tag;
	/**
	 * Keeps the tag so the layout callback can apply it once the cover exists; it is also applied
	 * at once if the cover is already known.
	 */
	@Override
	public void setTag(Object tag) {
		this.tag = tag;
		if(iv_cover!=null)
			iv_cover.setTag(tag);
		super.setTag(tag);
	}
}
