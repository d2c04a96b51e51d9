/*
 * A ScrollView that remembers the last y passed to scrollTo and exposes it through getScrollH.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RecommendScrollView extends ScrollView {
	private int scrollY= 0;
	public RecommendScrollView(Context context) {
		this(context,null);
	}
	public RecommendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
	}
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Updated only by scrollTo calls, so it stays 0 until the first one.
		scrollY = y;
	}
	public int getScrollH(){
		return scrollY;
	}
}
