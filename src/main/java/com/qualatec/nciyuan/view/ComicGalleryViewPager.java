/*
 * GalleryViewPager whose getAdapter narrows the return type by a cast, so any adapter other than a
 * VerticalReadAdapter makes getAdapter throw ClassCastException.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qualatec.nciyuan.app.adapter.VerticalReadAdapter;

/**
 * 竖版阅读的翻页控件，适配器为 VerticalReadAdapter
 */
public class ComicGalleryViewPager extends GalleryViewPager {

	public ComicGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public VerticalReadAdapter getAdapter() {
		return (VerticalReadAdapter) super.getAdapter();
	}
}
