/*
 * Linear layout that reports every touch event to an optional listener before its normal dispatch.
 * The listener sees each event even when a child consumes it, but it cannot stop or change the
 * dispatch.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ComicLinelayout  extends LinearLayout{

	
	DispatchTouchListener touchListener;
	
	public ComicLinelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null){
			touchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	public void setDispatchTouchListener(DispatchTouchListener touchListener){
		this.touchListener = touchListener;
	}
	
	public interface DispatchTouchListener {
	
		void onTouch(MotionEvent ev);
	}

}
