/*
 * Shows one bitmap stretched into a movable rectangle, mRectF, and lets the user pan it with one
 * finger, pinch-zoom it with two, and double-tap to animate between scales. setImageBitmap fits
 * the bitmap to the screen width and stores that starting rectangle; after that, touches and
 * animations only move or resize mRectF, and onDraw paints the bitmap into it. Pinch and animation
 * steps all go through onLayoutSize, which multiplies mSaveScale and grows the rectangle around
 * mid, with onMesureW keeping it centred or flush with the viewport edges. Animations use a
 * Scroller whose X offset (0 to about 1000) serves as progress; computeScroll advances them each
 * frame while mode is RECOVER, ZOOMIN or ZOOMOUT, and any new ACTION_DOWN cancels them.
 */
package com.qualatec.nciyuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.log.Logger;

@SuppressLint({"HandlerLeak", "FloatMath"})
public class SingleZoomView extends ImageView {
	// 当前的模式
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// LOAD has the same value as ZOOM, so a fresh view's mode compares equal to ZOOM until the
	// first ACTION_DOWN sets DRAG.
	private static final int LOAD = 2;
	// Animation modes; mode is only ever compared by equality, so these values just need to differ
	// from NONE, DRAG, ZOOM and each other.
	public static final int RECOVER = 0x2f77;
	public static final int ZOOMIN = 0x56c6;
	public static final int ZOOMOUT = 0x2f59;
	public static final String TAG = SingleZoomView.class.getSimpleName();
	//是否第一次加载
	private boolean isFirstLoad=true;
	public int getMode() {
		return mode;
	}

	// 当前的模式
	public void setMode(int mode) {
		this.mode = mode;
	}

	// Only the ZOOM branch of onTouchEvent clamps against these bounds; the animations aim at 1 or
	// 2 instead.
	private float maxScale = 3f;
	private float minScale = 0.25f;
	// Running product of every factor passed to onLayoutSize; scrollRecover resets it to 1 when
	// its animation ends.
	private float mSaveScale = 1;// 当前的缩放
	// Per-frame factor computed by the animations and passed to scaleBy.
	private float disScale = 1;
	private float scale = 1;
	// Pinch ratio already applied during the current pinch, so each move applies only scale /
	// lastScale on top.
	private float lastScale = 1;
	private float scrollX;
	private float scrollY;
	private int mode = LOAD;
	// Only setMode can store this value in mode; while it is set, onDoubleTap starts no animation.
	public final int SCROLL = -1;
	private Bitmap mBm;
	private int bitmap_width, bitmap_height;
	private float orig_scale = 1;
	private RectF orig_rect;
	
	// Overwritten in the constructor with the display size, which serves as the viewport for all
	// clamping and centring instead of the view's measured size.
	private int width = 480, height = 800;

	private static final float defaultSize = 30.0f;
	private static float textHeight = 110;
	private float textSize = defaultSize;
	private Canvas mCanvas;
	private Bitmap bm;
	private final Rect mVRect = new Rect();
	// 记录缩放开始的时候两指的中心点以及两指间的距离，只有缩放有效
	private PointF mid = new PointF();
	// 记录拖动的时候一指的点的位置
	private PointF start = new PointF();
	private float oldDist;

    // Destination of the bitmap in view coordinates; panning and zooming change only this
    // rectangle.
    private RectF mRectF = new RectF();
    private float disX;
    private float disY;
    private boolean onLeftSide = true;
    private boolean onTopSide = true;
    private boolean onRightSide = true;
    private boolean onBottomSide = true;
    private int lastCurrY = 0;
    private GestureDetector.SimpleOnGestureListener lis = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Log.d(TAG, "双击事件：" + e.getX() + " " + e.getY());
            // By the time this runs, onTouchEvent has already handled the same ACTION_DOWN (see
            // dispatchTouchEvent) and set DRAG, which is replaced here. Above 1.01, ZOOMIN runs
            // scrollRecover back toward 1; otherwise ZOOMOUT runs zoomTdouble up to 2.
            if (mSaveScale > 1.01 && mode != SCROLL)
            {
                mScroller.forceFinished(true);
                // Scroller X goes 0 to 1000 over 1000 ms and is read as animation progress in
                // computeScroll; mid is half of mRectF's size, taken as view coordinates.
                mScroller.startScroll(0, 0, 1000, 0, 1000);
                mid = new PointF(mRectF.width() / 2, mRectF.height() / 2);
                mode = ZOOMIN;
                invalidate();
            }
            if (mSaveScale <= 1.01 && mode != SCROLL)
            {
                mScroller.forceFinished(true);
                mScroller.startScroll(0, 0, 1000, 0, 1000);
                mid = new PointF(mRectF.width() / 2, mRectF.height() / 2);
                mode = ZOOMOUT;
                invalidate();
            }
            return false;
        }
    };
    private GestureDetector detector;
    private Scroller mScroller;

    public SingleZoomView(Context context)
    {
        this(context, null);
    }

	// Viewport size comes from the display metrics, not from layout.
	public SingleZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);
        mScroller = new Scroller(getContext());
        detector = new GestureDetector(getContext(), lis);
		width = WorkInfo.getDisplayMetrics().widthPixels;
		height = WorkInfo.getDisplayMetrics().heightPixels;
		initP();
	}
	
	public float getOrig_scale() {
		return orig_scale;
	}


	public RectF getOrig_Rect() {
		return orig_rect;
	}


	public Bitmap getBm() {
		return bm;
	}
	
	

	public float getCurrentScale() {
		return mSaveScale;
	}


	private void initP() {
		mSaveScale = 1f;
	}

	private void stopInterceptEvent()
    {
		// Stops parents from taking over the gesture while this view drags or zooms.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void startInterceptEvent()
    {
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, event.getAction() + "");
		// Handled before the mode check so that a new touch can interrupt a running animation and
		// start a drag.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			if (mode == RECOVER || mode == ZOOMIN || mode == ZOOMOUT)
				mScroller.forceFinished(true);
			start.set(event.getX(), event.getY());
			mid = new PointF(start.x, start.y);
			mode = DRAG;
			stopInterceptEvent();
		}

		// While an animation runs, every event except the ACTION_DOWN above is ignored.
		if (mode == RECOVER || mode == ZOOMIN || mode == ZOOMOUT) {

		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				// Releasing below scale 1 starts the RECOVER animation.
				checkMinScale();
				startInterceptEvent();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// Unlike ACTION_UP, this does not let the parent intercept again; after one of two
				// fingers lifts, mode is NONE, so the remaining finger does not drag until a new
				// down.
				mode = NONE;
				checkMinScale();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// The 10 px minimum keeps oldDist, later a divisor, away from zero.
				if (oldDist > 10f)
                {
					midPoint(mid,event);
					mode = ZOOM;
					lastScale = 1f;
					Log.e(TAG, "mScale-" + mSaveScale);
				}
				break;
			case MotionEvent.ACTION_MOVE:

				if (mode == DRAG)
                {

                    // Deltas are measured since the previous event because start is reset after
                    // every move.
                    disY = (event.getY() - start.y);

                    disX = (event.getX() - start.x);
                    // When the scaled width fits the screen, horizontal movement is blocked;
                    // otherwise it is blocked only when it would pull an edge inward, e.g. left
                    // already at 0 and the finger moving right.
                    float scaleWidth = Math.round(width * mSaveScale);
                    if (scaleWidth <= width)
                    {
                        disX = 0;
                    } else
                    {
                        if (mRectF.left >= -0.1 && disX > 0)
                        {
                            disX = 0;
                        }
                        if (mRectF.right <= width + 0.1 && disX < 0)
                        {
                            disX = 0;
                        }
                    }

                    if (disX == 0)
                    {
                        // A blocked horizontal drag lets the parent intercept, so a scrolling
                        // container can take the swipe.
                        startInterceptEvent();
                    } else
                    {
                        stopInterceptEvent();
                    }
                    // The image moves 1.2 times as far as the finger.
                    disX *= 1.2f;
                    disY *= 1.2f;
                    scrollBy(disX, disY);
                    start.set(event.getX(), event.getY());

				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f)
                    {
						// scale is the cumulative ratio since the pinch began. With mSaveScale 2,
						// lastScale 1.2 and scale 2, the would-be total 3.33 exceeds 3, so scale
						// becomes 1.8 and the step factor 1.8/1.2 = 1.5 lands exactly on 3.
						scale = newDist / oldDist;
						if (mSaveScale * scale / lastScale >= maxScale) {
							scale = maxScale * lastScale / mSaveScale;
							Log.e(TAG, "scale->" + scale);
						}
						if (mSaveScale * scale / lastScale < minScale) {
							scale = minScale * lastScale / mSaveScale;
						}
						Log.d(TAG, "scale-" + scale + " lastScale-" + lastScale
								+ " disScale-" + disScale + " " + mSaveScale
								* scale);

						ZoomTo(lastScale, scale);
						lastScale = scale;
					}
				}
				break;
			}
		}
		return true; // indicate event was handled
	}

	// These override View's scroll methods, so scrolling moves mRectF instead of the view's scroll
	// offset.
	public void scrollBy(int x, int y) {
		scrollBy(x * 1f, y);
	}

	public void scrollTo(int x, int y) {
		scrollTo(x * 1f, y);
	}

	public void scrollBy(float deltaX, float deltaY) {
		scrollTo(mRectF.left + deltaX, mRectF.top + deltaY);
	}

    // des_x and des_y are the requested left and top. An edge that would leave a gap is snapped
    // back. Example: width 480, w 960, left -100, drag +150 gives des_x 50, which becomes 0. A
    // rectangle narrower than the viewport keeps its current left.
    public void scrollTo(float des_x, float des_y)
    {
        float w = mRectF.width();
        float h = mRectF.height();
        Log.e(TAG, "mRectF.width()=" + w + "///mRectF.height ==" + h);
        Log.e(TAG, "scrollTo-x==" + des_x + "scrollTo-y==" + des_y);
        onLeftSide = false;
        onRightSide = false;
        onTopSide = false;
        onBottomSide = false;
        if (des_x >= 0) {
            des_x = mRectF.left < 0 ? 0
                    : mRectF.left;
            onLeftSide = true;
        }
        // This test uses des_x as possibly already changed by the left-side test above.
        if (des_x + w <= width) {
            des_x = mRectF.right > width ? width - w
                    : mRectF.left;
            onRightSide = true;
        }
        if (des_y >= 0) {
            des_y = mRectF.top < 0 ? 0
                    : mRectF.top;
            onTopSide = true;
        }
        if (des_y + h <= height) {
            des_y = mRectF.bottom > height ? (height - h)
                    : (mRectF.top);
            onBottomSide = true;
        }
        mRectF.set(des_x, des_y, (des_x + w), (des_y + h));

        invalidate();
        Log.e(TAG, "mRect.left==" + mRectF.left);
        Log.e(TAG, "mRect.right==" + mRectF.right);
        Log.e(TAG, "mRect.top==" + mRectF.top);
        Log.e(TAG, "mRect.bottom==" + mRectF.bottom);
    }

    // Both this and scaleTo multiply the current size by the factor rather than setting an
    // absolute scale.
    public void scaleBy(float scale)
    {
        onLayoutSize(scale);
        invalidate();
    }

	public void scaleTo(float scale) {
		onLayoutSize(scale);
		invalidate();
	}

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        mBm = bm;
        if (mBm != null)
        {
            mRectF = new RectF();

            //获取原始图片大小
            Logger.e(bm.getWidth() + "      " + bm.getHeight());
            int w = bm.getWidth();
            int h = bm.getHeight();
            float bm_scale = bm.getWidth() * 1.f / bm.getHeight();
            float rect_scale = width * 1f / height;
            //获取默认缩放值
            orig_scale = w * 1f / width;

            //求得在标准缩放值下图片的大小
            w = width;
            // Height that keeps the aspect ratio at full screen width. For a 480x800 screen and a
            // 1000x500 bitmap, h is 240.
            h = (int) (width * 1.f * bm.getHeight() / bm.getWidth());

            //得到图片显示在默认缩放值情况下的矩形
            if (bm_scale > rect_scale)
            {
                // A bitmap wider in proportion than the screen is centred vertically; in the
                // example the result is (0, 280, 480, 520).
                mRectF.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            } else
            {
                // A taller bitmap is aligned to the top and may run below the screen; 500x2000
                // gives (0, 0, 480, 1920).
                mRectF.set((width - w) / 2, 0, (width + w) / 2, h);
            }
        } else
        {
            mRectF = new RectF(0, 0, width, height);
        }
        // Separate copy, so later changes to mRectF leave this starting rectangle intact.
        orig_rect = new RectF(mRectF);
        Logger.e(mRectF.toString() + " --- " + orig_scale);
        invalidate();
    }

    private void onLayoutSize(float scale)
    {
        // Each axis splits its growth between the two sides by mid's relative position, so the
        // point under mid stays put before onMesureW corrects it. Example: left 0, width 480,
        // mid.x 120, factor 2 gives a nominal left shift of 120 and a right shift of 360.
        mSaveScale *= scale;
        Log.d("onLayoutSize", "onLayoutSize[ mScale-" + scale + "  "
                + mSaveScale);
        float w = mRectF.width();
        float distantx = (w * scale - w);
        if (mid == null)
            mid = new PointF(width / 2, height / 2);
        float wRatio = (mid.x - mRectF.left) / w;
        float leftDX = onMesureW(distantx * wRatio, distantx, mRectF.left, mRectF.right, width);
        float rightDX = distantx - leftDX;
        mRectF.left = mRectF.left - leftDX;
        mRectF.right = mRectF.right + rightDX;

        float distanty = (mRectF.height() * scale - mRectF.height());
        float hRatio = (mid.y - mRectF.top) / mRectF.height();
        float scaledDistanceY = distanty * hRatio;
        float topDY = onMesureW(distanty * hRatio, distanty, mRectF.top, mRectF.bottom, height);
        float bottomDY = distanty - topDY;
        mRectF.set(mRectF.left, mRectF.top - topDY,
                mRectF.right, mRectF.bottom + bottomDY); // 拿这个来缩放，距离上下不变
    }

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
    {
        // Clears to white on every frame, because the bitmap may cover only part of the view.
        canvas.drawColor(Color.rgb(255, 255, 255));
        if (null != mBm && !mBm.isRecycled())
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(255);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(mBm, null, mRectF, paint);
        } else
        {
            // Without a usable bitmap, a placeholder text is drawn centred in mRectF.
            drawText(canvas, mSaveScale, "正在加载", mRectF);
        }
	}

	// Returns a corrected left share of the growth. l and r are the distances of the new left edge
	// from 0 and of the new right edge from width. A result narrower than the viewport is centred;
	// a wider one that would show a gap is made flush with that edge; one covering both edges, or
	// a tie with l equal to r, is left unchanged. Example: width 480, rect 0 to 480, distantx
	// -240, leftDX -60 gives l 60 and r 180, so the result is -120 and the rectangle becomes 120
	// to 360.
	private float onMesureW(float leftDX, float distantx, float left,float right, int width) {
		float dxL = left - leftDX;
		float dxR = (right + (distantx)) - (leftDX);
		float l =  Math.abs(dxL);
		float r =Math.abs( dxR - width);
		if (dxL>0) {
			if (dxR>width) {
				if ( l>r) {
					leftDX += (r + l) / 2;
				} else if ( l<r) {
					leftDX += (  dxL);
				}
			} else {
				if ( l>r) {
					leftDX += (( dxL ) - (l + r) / 2);
				} else if ( l<r) {
					leftDX -= (((l + r) / 2) - ( dxL ));
				}
			}
		} else {
			if (dxR<width) {
				if (dxL<0) {
					if ( l>r) {
						leftDX -= (  ( r));
					} else if ( l<r) {
						leftDX -= ( r + l) / 2;
					}
				} else {
					if ( l>r) {
						leftDX += ((r + l) / 2 - ( dxL));
					} else if ( l<r) {
						leftDX -=(((r + l) / 2) - ( dxL ));
					}
				}
			}
		}
		
		return leftDX;
	}

	private void drawText(Canvas canvas, float scale, String text, RectF rect) {
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.CENTER);

		// Text size and stroke width follow the current scale.
		paint1.setStrokeWidth((textSize * scale / 40f));
		paint1.setStyle(Paint.Style.FILL);
		paint1.setStrokeCap(Paint.Cap.ROUND);
		paint1.setStrokeJoin(Paint.Join.ROUND);
		paint1.setFilterBitmap(true);

		paint1.setTextSize(textSize * scale);

		canvas.drawText(text, rect.left + rect.width() / 2,
				rect.top + rect.height() / 2, paint1);

	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Uses only pointers 0 and 1, so callers need at least two pointers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void ZoomTo(float lastScale, float scale) {
		// Converts the cumulative pinch ratio into the step factor for this move.
		onLayoutSize(scale / lastScale);
		invalidate(); // mRectF有效
	}


	
	// 当最小化的时候回到原来的位置
	public void checkMinScale()
    {
        // Animates back only from below 1; the Scroller runs from 1 to 1001 over 700 ms.
        if (mSaveScale < 1)
        {
            mScroller.forceFinished(true);
            mScroller.startScroll(1, 0, 1000, 0, 700);
            mode = RECOVER;
            invalidate();
		}
	}

	public void resetScale() {
		// Same as checkMinScale, but for any scale other than 1.
		if (mSaveScale != 1) {
            mScroller.forceFinished(true);
            mScroller.startScroll(1, 0, 1000, 0, 700);
            mode = RECOVER;
            invalidate();
		}
	}


    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // super first, so onTouchEvent updates mode before the GestureDetector can report a double
        // tap.
        boolean res = super.dispatchTouchEvent(event);
        detector.onTouchEvent(event);
        return res;
    }

    @Override
    public void computeScroll()
    {
        // Called while drawing; each step's scaleBy invalidates, which brings another call until
        // the animation sets mode to NONE.
        switch (mode)
        {
            case RECOVER:
                scrollRecover();
                break;
            case ZOOMIN:
                scrollRecover();
                break;
            case ZOOMOUT:
                zoomTdouble();
                break;
        }
        super.computeScroll();
    }

    private void zoomTdouble()
    {
        if (mScroller.computeScrollOffset())
        {
            Log.d(TAG, "mScroller.getCurrX()->" + mScroller.getCurrX()
                    + "\n" + "mScroller.getFinalX()->"
                    + mScroller.getFinalX());
            // The step factor is recomputed from the current mSaveScale every frame, so steps
            // compound. From 1 at X 100: 1.1; then at X 200: 1 + 0.0009 × 200 = 1.18, giving
            // 1.298.
            float ds = (2.f - mSaveScale) / 1000;
            disScale = 1 + ds * mScroller.getCurrX();

            // Near the end, or if the next step would pass 2, the factor is chosen to land exactly
            // on 2.
            if ((mScroller.getFinalX() - mScroller.getCurrX() <= 10)
                    || (disScale * mSaveScale > 2))
            {
                mScroller.forceFinished(true);
                disScale = 2.f / mSaveScale;
            }
            scaleBy(disScale);
            mode = ZOOMOUT;
        } else
        {
            // Once finished, the scale is snapped to 2, scrollBy(0, 0) re-clamps the position, and
            // the animation ends.
            scaleBy(2.f / mSaveScale);
            scrollBy(0, 0);
            mode = NONE;
        }
    }

    public void scrollRecover()
    {
        if (mScroller.computeScrollOffset())
        {
            // Shrinks above 1 and grows below 1. At 2, ds is 0.0005, so X 100 gives 0.95; at 0.5,
            // ds is -0.001, so the factor rises above 1.
            float ds = (1.f - 1.f / mSaveScale) / 1000;
            disScale = 1 - ds * mScroller.getCurrX();
            if ((mScroller.getFinalX() - mScroller.getCurrX() <= 10))
            {
                mScroller.forceFinished(true);
            }
            scaleBy(disScale);
            mode = RECOVER;
        } else
        {
            // Sets the counter to 1 without resizing mRectF, so the rectangle keeps the size the
            // last step left it at.
            mSaveScale = 1;
            scrollBy(0, 0);
            mode = NONE;
        }
    }

    public RectF getDrawRect()
    {
        // Returns the field itself, so changes a caller makes to it move the drawn image.
        return mRectF;
    }
}
