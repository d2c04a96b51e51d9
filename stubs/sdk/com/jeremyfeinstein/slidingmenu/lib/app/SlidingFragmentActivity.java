/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (not
 * obtainable): a small working replacement written from HomeActivity's calls. A support FragmentActivity whose
 * window holds a SlidingMenu: setContentView puts the layout in it below the menus, and setBehindContentView
 * puts the left menu's views in it, so that the FragmentManager finds their containers.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private View mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		if (mContent != null) {
			mSlidingMenu.removeView(mContent);
		}
		mContent = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
		mSlidingMenu.addView(mContent, 0);
	}

	public void setBehindContentView(int layoutResID) {
		ViewGroup menu = (ViewGroup) mSlidingMenu.getMenu();
		menu.removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu, true);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
