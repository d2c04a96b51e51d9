/*
 * A full-screen overlay for writing a short comment ("tucao") and choosing where it sits on an
 * image. When setVisibility(VISIBLE) is called, it reads the valid area, the excluded area and the
 * scale from the TucaoListener, then shows the input box and the keyboard. Pressing bt_add moves
 * the text into the tv_msg label. After that, each confirmed tap moves the label through remove2P,
 * which keeps it inside validRect. The confirm icon sends the text and a position to the listener
 * and closes the parent ReadTucaoView's menu. setTucaoListener must be called before the view is
 * first made visible.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.adapter.ErrorTextWatcher;
import com.umeng.analytics.MobclickAgent;

public class AddTucaoView extends RelativeLayout {

	private LinearLayout ll_tucao_edit;
	private EditText et_key;
	private TextView tv_msg;
	private Button bt_add;
	private ImageView iv_ok;
	/**
	 * Scale from the listener; it multiplies the validRect-relative coordinates sent on confirm.
	 */
	private float mScale = 1.0f;
	private float mOrig_textSize = 16;
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = et_key.getText().toString();
			// An empty entry only shows an error on the field; the label stays hidden and the
			// keyboard stays open.
			if (key.length() == 0) {
				et_key.setError("吐槽不能为空");
			} else {
				tv_msg.setText(key);
				tv_msg.setVisibility(View.VISIBLE);
				iv_ok.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);// and the word on it
				ll_tucao_edit.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
				// Starts the label at the origin; when validRect is set, remove2P raises it to the
				// rect's top-left corner.
				remove2P(new Point(0, 0));
				ToastShow.showMessage("点击图片更换吐槽位置！", 5000);
			}
		}
	};
	OnClickListener mOkOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getContext(), "tucao");
			// With an excluded rect, the tapped point is sent as it is; otherwise y is taken
			// relative to validRect.top and both values are scaled. For example, (50, 300) with
			// top 100 and scale 2 is sent as (100, 400). If both rects are null, nothing is sent
			// and the menu stays open.
			if (unValidRect != null) {
				float tucaoToRight = tucaoPoint.x;
				float tucaoToTop = tucaoPoint.y;
				int h = tv_msg.getHeight();
				// The parent must be a ReadTucaoView, or this cast throws.
				mListener.add(tv_msg.getText().toString(), tucaoPoint.x, tucaoPoint.y);
				((ReadTucaoView) getParent()).hidMenu();
			} else if (validRect != null) {
				mListener.add(tv_msg.getText().toString(), (int) (tucaoPoint.x * mScale),
						(int) ((tucaoPoint.y - validRect.top) * mScale));
				((ReadTucaoView) getParent()).hidMenu();
			}
		}
	};

	GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
			// Taps only move the label once the text is confirmed. remove2P clamps tucaoPoint in
			// place, so the confirm step reports the clamped position.
			if (tv_msg.getVisibility() == View.VISIBLE) {
				tucaoPoint = new Point();
				tucaoPoint.x = (int) e.getX();
				tucaoPoint.y = (int) e.getY();
				remove2P(tucaoPoint);
			}
			return true;
		}
	};

	public AddTucaoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AddTucaoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddTucaoView(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(getContext(), R.layout.ncy_tucao_add, this);
		// A dark gray backdrop at alpha 170 of 255, so the image shows through.
		setBackgroundColor(Color.argb(170, 51, 51, 51));
		ll_tucao_edit = (LinearLayout) findViewById(R.id.ll_tucao_edit);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		et_key = (EditText) findViewById(R.id.et_key);
		 et_key.addTextChangedListener(new ErrorTextWatcher(et_key));
		iv_ok = (ImageView) findViewById(R.id.iv_ok);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(mOnClickListener);
		iv_ok.setOnClickListener(mOkOnClickListener);
		tv_msg.setVisibility(View.GONE);
		iv_ok.setVisibility(View.GONE);
		mDetector = new GestureDetector(getContext(), mOnGestureListener);
		// Clickable and focusable, so the overlay takes touches instead of the views under it.
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Both rects are still null here, so this first placement is not clamped.
		Point p = new Point(100, 200);
		remove2P(p);
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			// mListener must already be set; each time the view is shown, the rects and scale are
			// read again.
			validRect = mListener.getValidRect();
			unValidRect = mListener.getUnValidRect();
			mScale = mListener.getScale();
			if (validRect != null) {
				tucaoPoint = new Point((int)validRect.left,(int) validRect.top);
			} else {
				tucaoPoint = new Point(0, 0);
			}
			ll_tucao_edit.setVisibility(View.VISIBLE);
			et_key.setSelectAllOnFocus(true);
			et_key.requestFocus();
			InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(et_key, 0);
			// The label and confirm controls stay hidden until bt_add accepts the text.
			tv_msg.setVisibility(View.INVISIBLE);
			iv_ok.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_ok).setVisibility(View.INVISIBLE);
		} else {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Sets the label margin, clamps point in place, then sets it again. x is capped so that about
	 * three characters plus 10dp fit before the right edge. For example, with text size 32px,
	 * density 2 and right 720, the cap is 720 - (96 + 20) = 604. y is capped so that two lines, or
	 * one line if the text fits on one, plus padding and 4dp fit above the bottom. The top and
	 * left bounds are applied last, so they win when the rect is too small.
	 */
	public void remove2P(Point point) {
		LayoutParams lp = (LayoutParams) tv_msg.getLayoutParams();
		lp.setMargins(point.x, point.y, 0, 0);
		tv_msg.setLayoutParams(lp);
		tv_msg.invalidate();
		RectF validRect = this.validRect;
		if (unValidRect != null) {
			int lc = (this.getLineCount((int) (unValidRect.right - point.x)));
			if (point.x > unValidRect.right - (tv_msg.getTextSize() * 3 + 10 * WorkInfo.getDisplayMetrics().density)) {
				point.x = (int)(unValidRect.right - (tv_msg.getTextSize() * 3 + 10 * WorkInfo.getDisplayMetrics().density));
			}
		}
		if (validRect != null) {
			int lc = (this.getLineCount((int) (validRect.right - point.x)));
			if (point.x > validRect.right
					- (tv_msg.getTextSize() * 3 + 10 * WorkInfo.getDisplayMetrics().density)) {
				point.x =(int) (validRect.right - (tv_msg.getTextSize() * 3 + 10 * WorkInfo.getDisplayMetrics().density));
			}
			if (point.y > validRect.bottom
					- (tv_msg.getLineHeight() * 2 + tv_msg.getPaddingTop() + tv_msg.getPaddingBottom() + 4
							* WorkInfo.getDisplayMetrics().density) && this.getLineCount((int) (validRect.right - point.x)) > 1) {
				point.y = (int) (validRect.bottom  - (tv_msg.getLineHeight() * 2 + tv_msg.getPaddingTop() + tv_msg.getPaddingBottom() + 4 * WorkInfo.getDisplayMetrics().density));
			}
			if (this.getLineCount((int) (validRect.right - point.x)) == 1) {
				if (point.y > validRect.bottom
						- (tv_msg.getLineHeight() + tv_msg.getPaddingTop() + tv_msg.getPaddingBottom() + 4
								* WorkInfo.getDisplayMetrics().density)) {
					point.y = (int)(validRect.bottom
							- (tv_msg.getLineHeight() + tv_msg.getPaddingTop() + tv_msg.getPaddingBottom() + 4
									* WorkInfo.getDisplayMetrics().density));
				}
			}
			if(point.y<validRect.top){
				point.y=(int)validRect.top;
			}
			if(point.x<validRect.left){
				point.x=(int)validRect.left;
			}
		}
		LayoutParams lp1 = (LayoutParams) tv_msg.getLayoutParams();
		lp1.setMargins(point.x, point.y, 0, 0);
		tv_msg.setLayoutParams(lp1);
		// Near the top, the confirm icon goes below the label; otherwise it sits directly above
		// it. Before the first layout the icon's height is 0, so the second branch is taken.
		if (point.y < iv_ok.getHeight()) {
			LayoutParams iv_lp = (LayoutParams) iv_ok.getLayoutParams();
			iv_lp.setMargins(point.x, 0, 0, 0);
			iv_lp.addRule(RelativeLayout.BELOW, tv_msg.getId());
			iv_ok.setLayoutParams(iv_lp);
		} else {
			LayoutParams iv_lp = (LayoutParams) iv_ok.getLayoutParams();
			iv_lp.setMargins(point.x, point.y - iv_ok.getHeight(), 0, 0);
			iv_ok.setLayoutParams(iv_lp);
			iv_lp.addRule(RelativeLayout.BELOW, -1);
		}
		invalidate();
	}

	/**
	 * Estimates how many lines the label text wraps to in width w. Characters per line is the
	 * inner width divided by text size, capped at 20. For example, w 400 with 20px padding on each
	 * side and size 36 gives 10 characters per line, so 25 characters give 2.5 lines, rounded up
	 * to 3.
	 */
	private int getLineCount(int w) {
		float linewidth = w - tv_msg.getPaddingLeft() - tv_msg.getPaddingRight();
		float linewidthWord = (linewidth) / tv_msg.getTextSize();
		if (linewidthWord > 20)// 每行最多20个字
			linewidthWord = 20;
		float linecount = tv_msg.getText().length() / linewidthWord;
		// Adding 1 to a fraction and then truncating rounds up; whole numbers are left as they
		// are.
		if (linecount % 1 > 0) {
			linecount += 1;
		}
		return (int) linecount;
	}

	/**
	 * The area the label is kept within; it is also the origin and scale basis for reported y.
	 */
	private RectF validRect;
	/**
	 * When non-null, confirm sends the raw point instead of the scaled one.
	 */
	private RectF unValidRect;
	/**
	 * The label position that confirm reports.
	 */
	private Point tucaoPoint;

	/**
	 * The rect must not be null; the label snaps to its top-left corner.
	 */
	public void setRect(RectF rectF) {
		this.validRect = rectF;
		remove2P(new Point((int)validRect.left,(int) validRect.top));

	}

	private TucaoListener mListener;
	private GestureDetector mDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector, and true is returned so the whole gesture keeps
		// arriving here.
		mDetector.onTouchEvent(event);
		return true;
	}

	public void setTucaoListener(TucaoListener listener) {
		mListener = listener;
	}

	public interface TucaoListener {
		RectF getValidRect();

		float getScale();

		void resetScale();

		RectF getUnValidRect();

		boolean add(String content, int x, int y);
	}

}
