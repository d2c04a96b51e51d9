/*
 * ListView subclass that only supplies the XML-inflation constructor and changes no behavior.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 页面中使用的列表
 */
public class BaseListView extends ListView {

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
