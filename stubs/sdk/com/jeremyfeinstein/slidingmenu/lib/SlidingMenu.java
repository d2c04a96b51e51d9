/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not obtainable): a
 * small working replacement written from HomeActivity's calls. It holds the activity's content and two menus,
 * the left (primary) one and the right (secondary) one, which show over the content (dimmed by the fade degree)
 * leaving the behind offset of it visible; a tap on that part of the content, or a horizontal drag towards the
 * menu's side, closes the menu. Touch mode 1 (full screen) lets a horizontal drag on the content open a menu;
 * any other mode, such as the 6 HomeActivity passes to stop sliding, does not.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int LEFT_RIGHT = 2;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	private final View mShade;
	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final int mTouchSlop;
	private int mMode;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private float mDownX, mDownY;
	private boolean mDragged;
	private OnOpenListener mOpenListener, mSecondaryOpenListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	/** The content goes below the menus, at index 0 (SlidingFragmentActivity adds it there). */
	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mShade = new View(context);
		mShade.setBackgroundColor(Color.BLACK);
		mShade.setAlpha(0f);
		mShade.setVisibility(View.GONE);
		mShade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(context);
		mMenu.setVisibility(View.GONE);
		mMenu.setClickable(true);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mSecondaryMenu = new FrameLayout(context);
		mSecondaryMenu.setVisibility(View.GONE);
		mSecondaryMenu.setClickable(true);
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** 0 left menu only, 1 right only, 2 (LEFT_RIGHT) both: a drag may open the secondary menu only in mode 2. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How much of the content stays visible beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mShade.setAlpha(degree);
	}

	public void setSecondaryMenu(int layoutResId) {
		mSecondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
	}

	/** The left menu's frame; SlidingFragmentActivity.setBehindContentView puts its views in it. */
	public View getMenu() {
		return mMenu;
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mSecondaryOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu() {
		open(mMenu, mSecondaryMenu, mOpenListener);
	}

	public void showSecondaryMenu() {
		open(mSecondaryMenu, mMenu, mSecondaryOpenListener);
	}

	private void open(View menu, View other, OnOpenListener listener) {
		if (menu.getVisibility() == View.VISIBLE) {
			return;
		}
		other.setVisibility(View.GONE);
		mShade.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onOpen();
		}
	}

	private void close() {
		if (mShade.getVisibility() != View.VISIBLE) {
			return;
		}
		mMenu.setVisibility(View.GONE);
		mSecondaryMenu.setVisibility(View.GONE);
		mShade.setVisibility(View.GONE);
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	/** Takes a horizontal drag from the views it covers: it opens or closes a menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	/** A drag over views that take no touches comes here. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		drag(ev);
		return true;
	}

	/** Opens or closes a menu, once a gesture, when it moves far enough across; says whether it did. */
	private boolean drag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragged = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mDragged || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			if (mMenu.getVisibility() == View.VISIBLE) {
				mDragged = dx < 0;
				if (mDragged) {
					close();
				}
			} else if (mSecondaryMenu.getVisibility() == View.VISIBLE) {
				mDragged = dx > 0;
				if (mDragged) {
					close();
				}
			} else if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
				if (dx > 0) {
					mDragged = true;
					showMenu();
				} else if (mMode == LEFT_RIGHT) {
					mDragged = true;
					showSecondaryMenu();
				}
			}
			return mDragged;
		}
		return false;
	}
}
