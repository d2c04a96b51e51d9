/*
 * A TextView subclass that keeps an origin point, which starts at (0, 0). Setting a new point
 * triggers a redraw.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.TextView;

public class TucaoTextView extends TextView {

	private PointF point = new PointF(0f,0f);
	/**
	 * Stores the caller's PointF object itself, then calls invalidate so onDraw runs again.
	 */
	public void setOrigPoint(PointF point){
		this.point = point;
		invalidate();
	}
	public TucaoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TucaoTextView(Context context) {
		// Passes null attributes so both constructors run init.
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		
	}
	private void init(){
		
	}
}
