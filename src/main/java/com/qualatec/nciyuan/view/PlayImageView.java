/*
 * ImageView subclass with only the XML constructor; it adds no drawing or behavior of its own.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 书架列表中的"继续阅读"按钮
 */
public class PlayImageView extends ImageView {

	public PlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
