/*
 * Extends the support ViewPager for paging through comic images. It tracks the settled page,
 * forwards page events to two optional listeners, and runs a GestureDetector over touches to
 * notice drags past the first or last page. init wires up the page-change callback and the
 * detector. dispatchTouchEvent and onTouchEvent feed the detector, whose onScroll uses
 * previousPosition and the shared count field to fire OnLimitDisplay callbacks. A touch-down also
 * arms notCanScroll, so the next scrollTo moves only two pixels.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GalleryViewPager extends ViewPager {
    private static final String TAG = "ImageViewTouchViewPager";

    public static final String VIEW_PAGER_OBJECT_TAG = "image#"; //$NON-NLS-1$

    private OnPageSelectedListener onPageSelectedListener;
    private int previousPosition = 0;
    private int currentPositon = 0;
    private GestureDetector detector;
    private int end_num = 0;
    private int first_num = 0;
    public ComicImageReadView mCurrentView;
    private int scroll_state;
    int i = 0;

    boolean notCanScroll = false;

    public static interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }

    /**
     * Calls the new listener at once with the last selected position, so a listener set after the
     * pager settles still learns the current page; passing null just clears it.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener l) {
        this.onPageSelectedListener = l;
        if (l != null) {
            l.onPageSelected(currentPositon);
        }
    }

    public GalleryViewPager(Context context) {
        super(context);
        init();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        Log.d(TAG, "scrollBy  x->" + x + " y->" + y);
        super.scrollBy(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and up reach the detector here even when a child view handles the event, and
        // resetting count on down starts a fresh edge-pull measurement for this gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            detector.onTouchEvent(ev);
            notCanScroll = true;
            count = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // dx is taken from the unadjusted x, so the logged delta can differ from the step actually
        // applied; a repeated x skips the super call entirely.
        int dx = x - this.lastX;
        if (x != lastX) {
            // the first scroll after a touch-down only moves a small fixed step
            if (notCanScroll) {
                notCanScroll = false;
                x = lastX + 2;
            }
            lastX = x;

            Log.d(TAG, "scrollTo 1 x->" + x + " y->" + y + " dx->" + dx);
            super.scrollTo(x, y);
        }
    }

    int lastX = 0;

    boolean enabled = true;

    /**
     * When disabled, touches are never intercepted, so children such as the zoomable image receive
     * the whole drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (enabled)
            super.onScrollChanged(oldl, t, oldl, oldt);
    }

    /**
     * previousPosition is set directly, so a programmatic jump is not later seen as a page change
     * by the settling branch and does not reset the image scale.
     */
    @Override
    public void setCurrentItem(int index) {
        previousPosition = index;
        super.setCurrentItem(index);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        previousPosition = item;
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Horizontal drag accumulated toward the outer edge while on the first or last page; the
     * MIN_VALUE and MAX_VALUE sentinels block further callbacks until the next touch-down.
     */
    int count = 0;

    protected void init() {
        detector = new GestureDetector(getContext(), mOnGestureListener);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "position->" + position);

                currentPositon = position;
                if (onPageSelectedListener != null)
                    onPageSelectedListener.onPageSelected(position);

                if (listener != null)
                    listener.onPageSelected(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Log.d(TAG, "position->" + position + "  previousPosition->" + previousPosition + "  positionOffset->"
                        + positionOffset + "  positionOffsetPixels->" + positionOffsetPixels);

                if (listener != null)
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged  state->" + state);
                // Idle clears the two counters; settling onto an item other than previousPosition
                // records it and resets the zoom of mCurrentView.
                scroll_state = state;
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {// 0.结束滚动
                        end_num = 0;
                        first_num = 0;
                    }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING: {// 2.浮动
                        if (previousPosition != getCurrentItem()) {
                            previousPosition = getCurrentItem();
                            if (null != mCurrentView) {
                                mCurrentView.getImageView().resetScale();
                            }
                        }
                    }
                        break;
                }

                if (listener != null)
                    listener.onPageScrollStateChanged(state);
            }
        });
    }

    OnPageChangeListener listener;

    GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            count = 0;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i(TAG, "distanceX->" + distanceX + "  distanceY->" + distanceY + "  count->" + count);

            // Positive distanceX pushes the content past the last page, and a drag back the other
            // way sets the sentinel so this gesture can no longer trigger. With a single page,
            // position 0 is also the last, so only the footer branch runs.
            if (previousPosition == getAdapter().getCount() - 1) {
                if (distanceX > 0) {
                    count += distanceX;
                } else if (distanceX < 0) {
                    count = Integer.MIN_VALUE;
                }
            } else if (previousPosition == 0) {
                if (distanceX < 0) {
                    count += distanceX;
                } else if (distanceX > 0) {
                    count = Integer.MAX_VALUE;
                }
            }

            // On the last page, distances 8.6, 7.5 and 6 give count 8, 15 and 21, because each
            // float sum is truncated to int; 21 exceeds 20, so onFooter fires once and count jumps
            // to MIN_VALUE.
            if (previousPosition == getAdapter().getCount() - 1) {
                if (count > 20) {
                    count = Integer.MIN_VALUE;
                    if (mOnLimitDisplay != null)
                        mOnLimitDisplay.onFooter(GalleryViewPager.this);
                }
            } else if (previousPosition == 0) {
                if (count < -20) {
                    count = Integer.MAX_VALUE;
                    if (mOnLimitDisplay != null)
                        mOnLimitDisplay.onHeader(GalleryViewPager.this);
                }
            }

            // The return value is ignored by both callers of detector.onTouchEvent.
            return false;
        }
    };

    /**
     * Fired once per touch-down when the user drags past the last page (onFooter) or before the
     * first (onHeader).
     */
    public static interface OnLimitDisplay {
        public void onFooter(GalleryViewPager view);

        public void onHeader(GalleryViewPager view);
    }

    OnLimitDisplay mOnLimitDisplay;

    public void setOnLimitDisplay(OnLimitDisplay onLimitDisplay) {
        this.mOnLimitDisplay = onLimitDisplay;
    }

    public void removeOnLimitDisplay() {
        mOnLimitDisplay = null;
    }

    /**
     * A separate slot from setOnPageSelectedListener that receives all three page-change callbacks
     * after the pager's own handling.
     */
    public void setOnPageListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

}
