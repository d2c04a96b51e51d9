/*
 * Estimates how far the list has scrolled. computeScrollY measures every adapter row once at the
 * list's width and records each row's top. getComputedScrollY adds the first visible row's stored
 * top to how far that row is scrolled off.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可计算滚动距离的列表，用于底部栏的快速返回效果
 */
public class QuickReturnListView extends ListView {

	private int mItemCount;
	private int[] mItemOffsetY;
	private boolean scrollIsComputed = false;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 计算每一项在列表中的纵向位置
	 */
	public void computeScrollY() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		mItemCount = adapter.getCount();
		mItemOffsetY = new int[mItemCount];
		int height = 0;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < mItemCount; ++i) {
			// Rows are built with a null convertView and measured off-screen, so the list must
			// already be laid out for getWidth to be non-zero.
			View view = adapter.getView(i, null, this);
			view.measure(widthSpec, heightSpec);
			mItemOffsetY[i] = height;
			height += view.getMeasuredHeight();
		}
		scrollIsComputed = true;
	}

	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View view = getChildAt(0);
		if (view == null || pos >= mItemCount) {
			return 0;
		}
		// Example: row 3 starts at 300 and its top sits at -40, so the scroll is 300 - (-40) =
		// 340.
		return mItemOffsetY[pos] - view.getTop();
	}
}
