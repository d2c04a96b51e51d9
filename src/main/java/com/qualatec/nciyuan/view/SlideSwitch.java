/*
 * Two-state toggle drawn by hand: a rounded track shaded by the status and a round knob at the
 * matching end. During a drag the knob follows mKnobX. On release the switch either flips (a tap)
 * or takes the half where the finger stopped (a slide). The listener hears only changes made by
 * touch, not those from setStatus.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：状态 1 为开，0 为关
 */
public class SlideSwitch extends View {

	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;

	private int mSwitchStatus = SWITCH_OFF;
	private OnSwitchChangedListener mOnSwitchChangedListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	/** 滑块中心的位置，滑动时不为负 */
	private float mKnobX = -1;
	/**
	 * Where the gesture began; compared on release to tell a tap from a slide.
	 */
	private float mDownX;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSwitchChangedListener {
		public void onSwitchChanged(SlideSwitch switchView, int status);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mOnSwitchChangedListener = listener;
	}

	public void setStatus(boolean on) {
		mSwitchStatus = on ? SWITCH_ON : SWITCH_OFF;
		// Only redraws; the listener is not called.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp unless the parent's measure spec dictates otherwise.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		mPaint.setColor(mSwitchStatus == SWITCH_ON ? Color.rgb(76, 175, 80) : Color.rgb(204, 204, 204));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// -1 means no drag, so the knob sits at its status end; the clamp keeps a dragged knob
		// inside the track, e.g. with h = 60 and w = 104 any x is held to 30..74.
		float x = mKnobX >= 0 ? mKnobX : (mSwitchStatus == SWITCH_ON ? w - radius : radius);
		x = Math.max(radius, Math.min(w - radius, x));
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, radius, radius - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// Stops a scrolling parent from taking the drag away mid-gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mKnobX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int status;
			// Movement under a quarter of the height counts as a tap: at 60 px high, a 14 px move
			// still toggles while 15 px is a slide.
			if (Math.abs(event.getX() - mDownX) < getHeight() / 4) {
				// 点击：切换
				status = mSwitchStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
			} else {
				// 滑动：停在哪一半就是哪个状态
				status = event.getX() > getWidth() / 2 ? SWITCH_ON : SWITCH_OFF;
			}
			// Reset before the redraw so the knob snaps to the end for the final status.
			mKnobX = -1;
			if (status != mSwitchStatus) {
				mSwitchStatus = status;
				if (mOnSwitchChangedListener != null) {
					mOnSwitchChangedListener.onSwitchChanged(this, mSwitchStatus);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mKnobX = -1;
			invalidate();
			break;
		}
		return true;
	}
}
