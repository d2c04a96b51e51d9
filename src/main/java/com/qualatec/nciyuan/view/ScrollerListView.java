/*
 * A ScrollView that logs each scroll change and forwards it to an optional ScrollViewListener. It
 * also holds a tab view with slide animations: hideTab slides the tab up by its height, and when
 * that ends, showTab plays a downward slide.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.umeng.common.message.Log;

public class ScrollerListView extends ScrollView {
	private View tab;
	public ScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setTab(View view) {
		this.tab = view;
	}
	/**
	 * Optional; scroll changes are forwarded only while it is set.
	 */
	private ScrollViewListener scrollViewListener = null;
	  
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {  
        this.scrollViewListener = scrollViewListener;  
    }
    
    private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			// Message 1000 is received but does nothing.
			case 1000:
				break;
			}
    	};
    };
    
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    	super.onScrollChanged(x, y, oldx, oldy);
    	// Logs the new and old x and y positions for every scroll change.
    	Log.e("scrollListView", x+"");
    	Log.e("ScrollListView", y+"");
    	Log.e("ScrollListView", oldx+"");
    	Log.e("ScrollListView", oldy+"");
    	
    	if(scrollViewListener != null){
    		scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    	}
	}
    
    /**
     * Moves the tab down by its own height over 5 seconds with a mild overshoot; unlike hideTab,
     * it does not check that tab is set.
     */
    private void showTab(){
    	TranslateAnimation trAnimation = new TranslateAnimation(0, 0, 0, tab.getHeight());
    	trAnimation.setDuration(5000);
        trAnimation.setInterpolator(new OvershootInterpolator(0.6f));
        tab.startAnimation(trAnimation);
    }
    private void hideTab(){
    	// Nothing is animated when no tab is set or the tab is GONE.
    	if(tab == null){
    		return;
    	}else if(tab.getVisibility() == View.GONE){
    		return;
    	}
    	TranslateAnimation trAnimation = new TranslateAnimation(0, 0, 0, -tab.getHeight());
    	trAnimation.setDuration(5000);
        trAnimation.setInterpolator(new OvershootInterpolator(0.6f));
        tab.startAnimation(trAnimation);
        // Attached right after start; this still works because the animation only runs on later
        // frames.
        trAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				showTab();
			}
		});
    }
    /**
     * Receives the same positions as onScrollChanged, together with the scrolling view.
     */
    public static interface ScrollViewListener {  
  
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);  
  
    }  
}
