/*
 * Shows one bitmap on a white canvas inside the rectangle mRectF and lets the user drag, pinch and
 * double-tap it. Each event first reaches the GestureDetector, for double taps, and then
 * onTouchEvent. A drag moves mRectF through scrollBy and scollTo, and a pinch rescales it around
 * mid through ZoomTo and onLayoutSize. A double tap, or a release below scale 1, starts a Scroller
 * that serves as a 0-to-1000 clock, and computeScroll then steps the scale each frame until mode
 * returns to NONE. mSaveScale tracks the total scale of mRectF against its fitted size.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;

/**
 * 实现任意大小小图拖动和放大效果
 */
public class SingleZoomView1 extends ImageView {

	private Canvas mCanvas;
	/**
	 * Screen size in pixels; the constructor replaces these defaults before setImageBitmap fits
	 * the rectangle to them.
	 */
	private int width = 480, height = 800;
	private int bitmap_width, bitmap_height;
	private float orig_scale = 1.0f;
	private RectF orig_rect;
	/**
	 * Last touch point; it is reset after every drag move, so each ACTION_MOVE yields only the
	 * delta since the previous event.
	 */
	private PointF start = new PointF();
	/**
	 * Anchor for scaling in onLayoutSize: the finger midpoint of a pinch, the touch point of a
	 * drag, or a point taken from the rectangle size for a double tap.
	 */
	private PointF mid = new PointF();
	// 触摸及动画状态
	private int mode = LOAD;
	/**
	 * LOAD has the same value 2 as ZOOM, so the initial mode compares equal to ZOOM until a touch
	 * sets another mode.
	 */
	private static final int LOAD = 2;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int NONE = 0;
	// 放大缩小比率
	private float scale = 1f; // 默认缩放比为1
	/**
	 * Pinch ratio already applied; ZoomTo applies only the step from lastScale to the new ratio.
	 */
	private float lastScale = 1f;
	private float maxScale = 3f;
	private float minScale = 0.25F;
	private float mSaveScale = 1.0f;
	private float disX, disY; // 偏移量
	private float disScale = 1f;
	// 缩放开始时的手指间距
	private float oldDist;

	/**
	 * A double tap at scale 1.01 or less animates toward scale 2 (mode ZOOMOUT); above 1.01 it
	 * animates back toward 1 (mode ZOOMIN).
	 */
	private GestureDetector.SimpleOnGestureListener lis = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 双击事件
			if (mSaveScale > 1.01 && mode != SCROLL) {
				mScroller.forceFinished(true);
				mScroller.startScroll(0, 0, 1000, 0, 1000);
				mid = new PointF(mRectF.width() / 2, mRectF.height() / 2);
				mode = ZOOMIN;
				invalidate();
			}
			if (mSaveScale <= 1.01 && mode != SCROLL) {
				mScroller.forceFinished(true);
				mScroller.startScroll(0, 0, 1000, 0, 1000);
				mid = new PointF(mRectF.width() / 2, mRectF.height() / 2);
				mode = ZOOMOUT;
				invalidate();
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	};
	private Scroller mScroller;
	private GestureDetector detector;
	private Bitmap bm;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	public SingleZoomView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.a00);
		mScroller = new Scroller(getContext());
		detector = new GestureDetector(getContext(), lis);
		// The display size must be read before setImageBitmap, which sizes mRectF from width and
		// height.
		width = WorkInfo.getDisplayMetrics().widthPixels;
		height = WorkInfo.getDisplayMetrics().heightPixels;
		this.setImageBitmap(bm);
		initP();
	}

	private void initP() {
		mSaveScale = 1.0f;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		// ACTION_DOWN always cancels a running animation and starts a drag; during an animation
		// mode, any other event is consumed with no effect.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (mode == RECOVER || mode == ZOOMIN || mode == ZOOMOUT) {
				mScroller.forceFinished(true);
			}
			start.set(event.getX(), event.getY());
			mid = new PointF(start.x, start.y);
			mode = DRAG;
			stopInterceptEvent();
		}
		if (mode != RECOVER && mode != ZOOMIN && mode != ZOOMOUT) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			// 单指滑动事件
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					disY = event.getY() - start.y;
					disX = event.getX() - start.x;

					// Horizontal movement is dropped when the scaled image is no wider than the
					// screen, or when its edge already meets the screen edge in the drag
					// direction.
					int scaleWidth = Math.round(width * mSaveScale);
					if (scaleWidth <= width) {
						disX = 0;
					} else {
						if (mRectF.left >= -0.1 && disX > 0) {
							disX = 0;
						}
						if (mRectF.right <= width + 0.1 && disX < 0) {
							disX = 0;
						}
					}
					// With no horizontal movement left, the parent may intercept again and take a
					// sideways swipe.
					if (disX==0) {
						startInterceptEvent();
					}else {
						stopInterceptEvent();
					}
					// The image moves 1.2 times as far as the finger: a 10 px move shifts it 12 px
					// before scollTo clamps it.
					disX *= 1.2f;
					disY *= 1.2f;
					scrollBy(disX, disY);
					start.set(event.getX(), event.getY());
				} else if (mode == ZOOM) {
					// 两指屏幕
					float newDist = spacing(event);
					if (newDist > 10f) {
						// scale is the distance ratio since ACTION_POINTER_DOWN, and the checks
						// keep mSaveScale inside minScale..maxScale. E.g. mSaveScale 2.8,
						// lastScale 1 and scale 1.2 would give 3.36, so scale becomes 3 / 2.8 ≈
						// 1.071.
						scale = newDist / oldDist;
						if ((mSaveScale * scale / lastScale) >= maxScale) {
							scale = maxScale * lastScale / mSaveScale;
						}
						if (mSaveScale * scale / lastScale < minScale) {
							scale = minScale * lastScale / mSaveScale;
						}
						ZoomTo(lastScale, scale);
						lastScale = scale;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release ends the gesture and starts the recovery animation if the scale fell
				// below 1.
				mode = NONE;
				checkMinScale();
				startInterceptEvent();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger sets mode to NONE, so further moves do nothing until the next
				// ACTION_DOWN.
				mode = NONE;
				checkMinScale();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A pinch starts only with the fingers more than 10 px apart, so the divisor
				// oldDist is never near zero.
				if (oldDist > 10f) {
					// 求出两手指中点
					midPoint(mid, event);
					mode = ZOOM;
					lastScale = 1.0f;
				}
				break;

			}
			res = super.onTouchEvent(event);
		}
		return res;
	}

	// 根据起点和缩放比例重新计算偏移量
	private void ZoomTo(float previousScale, float currentScale) {
		onLayoutSize(currentScale / previousScale);
		invalidate();
	}

	/**
	 * Grows mRectF by the factor around mid. The extra width is split in proportion to where mid
	 * lies, corrected by onMesureW, and the right side takes the rest, so the width changes by
	 * exactly w * (scale - 1). E.g. w 480, scale 1.5, left 0, mid.x 240: leftDX 120 stays
	 * unchanged, and the new span is -120..600. Height is handled the same way.
	 */
	private void onLayoutSize(float scale) {
		mSaveScale *= scale;
		float w = mRectF.width();
		float distantx = (w * scale - w);
		if (mid == null) {
			mid = new PointF(width / 2, height / 2);
		}
		float wRatio = (mid.x - mRectF.left) / w;
		float leftDX = onMesureW(distantx * wRatio, distantx, mRectF.left,
				mRectF.right, width);
		float rightDX = distantx - leftDX;
		mRectF.left = mRectF.left - leftDX;
		mRectF.right = mRectF.right + rightDX;
		float distanty = (mRectF.height() * scale - mRectF.height());
		float hRatio = (mid.y - mRectF.top) / mRectF.height();
		float scaledDistanceY = distanty * hRatio;
		float topDY = onMesureW(distanty * hRatio, distanty, mRectF.top,
				mRectF.bottom, height);
		float bottomDY = distanty - topDY;
		mRectF.set(mRectF.left, mRectF.top - topDY, mRectF.right, mRectF.bottom+ bottomDY);
	}

	/**
	 * Corrects the proposed left growth by where the unadjusted edges dxL and dxR would land
	 * against 0 and width. leftDX stays unchanged when l equals r, or when the left edge is at or
	 * past 0 and the right edge reaches width.
	 */
	private float onMesureW(float leftDX, float distantx, float left,
			float right, int width) {
		// pic缩放后左侧边距
		float dxL = left - leftDX;
		// pic缩放后右侧边沿位置
		float dxR = right + distantx - leftDX;
		float l = Math.abs(dxL);
		float r = Math.abs(dxR);

		// pic的左侧边距大于0的话
		if (dxL > 0) {
			// pic的右侧边沿超出屏幕的话
			if (dxR > width) {
				if (l > r) {
					leftDX += (l + r) / 2;
				} else if (l < r) {
					leftDX += (l);
				}

			} else {
				if (l > r) {
					leftDX += (l - (l + r) / 2);
				} else if (l < r) {
					leftDX -= ((l + r) / 2 - l);
				}
			}
		} else {
			// pic的右侧边沿未到屏幕右边的话
			if (dxR < width) {
				// pic的左侧边距小于0的话
				if (dxL < 0) {
					if (l > r) {
						leftDX -= (r);
					} else if (l < r) {
						leftDX -= ((l + r) / 2);
					}
				} else {
					if (l > r) {
						leftDX += ((l + r) / 2 - l);
					} else if (l < r) {
						leftDX -= ((l + r) / 2 - l);
					}
				}

			}
		}
		return leftDX;
	}

	// 拖动事件
	private void scrollBy(float deltaX, float deltaY) {
		scollTo(mRectF.left + deltaX, mRectF.top + deltaY);

	}

	/**
	 * Clamps each axis separately. A move that would open a gap at the left snaps x to 0 if the
	 * image extended past the left edge, and otherwise keeps x at its current value; the right,
	 * top and bottom edges work the same way. E.g. left -50 plus a delta of 80 gives 0. A
	 * rectangle that lies wholly inside the screen cannot move sideways.
	 */
	private void scollTo(float x, float y) {
		float w = mRectF.width();
		float h = mRectF.height();
		onBottomSide = false;
		onTopSide = false;
		onRightSide = false;
		onLeftSide = false;
		// 判断X轴边界
		if (x >= 0) {
			if (mRectF.left < 0) {
				x = 0;
			} else {
				x = (mRectF.left);
			}
			onLeftSide = true;
		}
		if (x + w <= width) {
			if (mRectF.right > width) {
				x = width - w;
			} else {
				x = (mRectF.left);
			}
			onRightSide = true;
		}
		// 判断Y轴边界
		if (y >= 0) {
			if (mRectF.top < 0) {
				y = 0;
			} else {
				y = (mRectF.top);
			}
			onTopSide = true;
		}
		if (y + h <= height) {
			if (mRectF.bottom > height) {
				y = height - h;
			} else {
				y = (mRectF.top);
			}
			onBottomSide = true;
		}
		mRectF.set(x, y, x + w, y + h);
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBm = bm;
		if (mBm != null) {
			mRectF = new RectF();
			int w = bm.getWidth();
			int h = bm.getHeight();
			float bm_scale = bm.getWidth() * 1.0f / bm.getHeight();
			float rect_scale = width * 1.0f / height;
			orig_scale = w * 1.0f / width;
			w = width;
			h = (int) (width * 1.0f * bm.getHeight() / bm.getWidth());
			if (bm_scale > rect_scale) {
				mRectF.set((width - w) / 2,
						(height - h) / 2,
						(width + w) / 2,
						(height + h) / 2);
			} else {
				mRectF.set((width - w) / 2, 0, (width + w) / 2, h);
			}
		} else {
			mRectF = new RectF(0, 0, width, height);
		}
		orig_rect = new RectF(mRectF);
		super.setImageBitmap(bm);
	}

	public static final int ZOOMIN = 22214;
	public static final int ZOOMOUT = 12121;
	public final int SCROLL = -1;
	public static final int RECOVER = 12151;
	private float textSize = 30;
	private static float textHeight = 110;
	private static final float defaultSize = 30.0f;
	/**
	 * Destination of the bitmap in view coordinates; drag, pinch and the animations all edit this
	 * one rectangle in place.
	 */
	private RectF mRectF = new RectF();
	private Bitmap mBm;
	private final Rect mVRect = new Rect();
	/**
	 * scollTo resets these flags and sets one true for each edge its clamp touched.
	 */
	private boolean onLeftSide = true;
	private boolean onTopSide = true;
	private boolean onRightSide = true;
	private boolean onBottomSide = true;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The white fill covers whatever super.onDraw painted, so only the bitmap drawn into
		// mRectF stays visible.
		canvas.drawColor(Color.rgb(255, 255, 255));
		if (mBm != null && !mBm.isRecycled()) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setAlpha(255);
			p.setFilterBitmap(true);
			canvas.drawBitmap(mBm, null, mRectF, p);
		} else {
			drawText(canvas, mSaveScale, "正在加载", mRectF);
		}
	}

	private void drawText(Canvas canvas, float scale, String text_string,
			RectF rect) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.WHITE);
		// With textSize 30 and scale 2, the text is 60 px high with a 1.5 px stroke.
		paint.setStrokeWidth(textSize * scale / 40);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setFilterBitmap(true);
		paint.setTextSize(textSize * scale);
		float x = (rect.left + rect.width() / 2f);
		float y = (rect.top + rect.height() / 2f);
		canvas.drawText(text_string, x, y, paint);
	}

	/**
	 * Needs two pointers; it is called only on ACTION_POINTER_DOWN and in ZOOM mode.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void computeScroll() {
		// Each step invalidates through scaleBy, which draws another frame and calls this again,
		// until the step sets mode to NONE.
		switch (mode) {
		case ZOOMOUT:
			zoomTdouble();
			break;
		case RECOVER:
		case ZOOMIN:
			scrollRecover();
			break;
		}
		super.computeScroll();
	}

	/**
	 * Multiplies the scale each frame by 1 + (2 - mSaveScale) / 1000 * currX, so the steps
	 * compound: from scale 1 at currX 100 the factor is 1.1. If the next step would pass 2, or
	 * currX is within 10 of the end, the factor becomes 2 / mSaveScale. Once the animation ends,
	 * scrollBy(0, 0) clamps the edges again.
	 */
	private void zoomTdouble() {
		if (mScroller.computeScrollOffset()) {
			float ds = (2.0f - mSaveScale) / 1000;
			disScale = 1 + ds * mScroller.getCurrX();
			if (mScroller.getFinalX() - mScroller.getCurrX() > 10) {
				if ((disScale * mSaveScale) > 2.0f) {
					mScroller.forceFinished(true);
					disScale = 2.0f / mSaveScale;
				}
			} else {
				mScroller.forceFinished(true);
				disScale = 2.0f / mSaveScale;
			}
			scaleBy(disScale);
			mode = ZOOMOUT;
		} else {
			scaleBy(2.0f / mSaveScale);
			scrollBy(0, 0);
			mode = NONE;
		}
	}

	/**
	 * The factor 1 - (1 - 1/mSaveScale) / 1000 * currX grows the image below scale 1 and shrinks
	 * it above 1: scale 0.5 at currX 100 gives 1.1. At the end, mSaveScale is set to 1 without
	 * resizing the rectangle.
	 */
	private void scrollRecover() {
		if (mScroller.computeScrollOffset()) {
			float ds = (1 - 1 / mSaveScale) / 1000;
			disScale = 1 - ds * mScroller.getCurrX();
			if (mScroller.getFinalX() - mScroller.getCurrX() <= 10) {
				mScroller.forceFinished(true);
			}
			scaleBy(disScale);
			mode = RECOVER;
		} else {
			mSaveScale = 1.0f;
			scrollBy(0, 0);
			mode = NONE;
		}
	}

	private void scaleBy(float scale) {
		onLayoutSize(scale);
		invalidate();
	}

	/**
	 * 缩放比例小于1时启动恢复动画
	 */
	private void checkMinScale() {
		if (mSaveScale < 1.0f) {
			mScroller.forceFinished(true);
			mode = RECOVER;
			// Runs from 1 to 1001 over 700 ms, which is shorter than the 1000 ms double-tap
			// animation.
			mScroller.startScroll(1, 0, 1000, 0, 700);
			invalidate();
		}
	}
	/**
	 * Asks the parent to leave the rest of this gesture to the view.
	 */
	private void stopInterceptEvent() {
		getParent().requestDisallowInterceptTouchEvent(true);
	}
	private void startInterceptEvent() {
		getParent().requestDisallowInterceptTouchEvent(false);
	}
	
	/**
	 * Returns the live rectangle rather than a copy, so a caller that changes it moves what onDraw
	 * paints next.
	 */
	public RectF getDrawRect() {
		return mRectF;
	}

}
