/*
 * Overlays tucao (comment) controls on the comic reader. These are a show/hide toggle saved under
 * "tucao_show", an add button, and collapse/expand buttons that swap the tucao strip for a small
 * expand button. A tap on the add button either opens a login prompt or shows the embedded
 * AddTucaoView. Touches on the strip or the expand button set a one-shot onTouch flag, which
 * isInFocusRect reads and clears so the host can tell whether a tap belongs to these controls.
 * onComicDisplayChanged gets the current page from the hosting HorizontalReadActivity and hands
 * that page's tucao items to the slide view.
 */
package com.qualatec.nciyuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.HorizontalReadActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.dialog.LeftDialog;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Tucao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ReadTucaoView extends FrameLayout {
	public static final String TAG = ReadTucaoView.class.getSimpleName();
	private AddTucaoView addTucaoView;
	private ImageView iv_display;
	private ComicLinelayout ll_tucao;
	private ImageView iv_add;
	private boolean tucaoShow = false;
	private ImageView iv_collapse;
	private ImageView iv_expand;
	private ImageView iv_pre;
	private ImageView iv_next;
	/**
	 * Set through setTucaoListener; the add-button path calls resetScale on it, so it must be set
	 * before a logged-in user taps add.
	 */
	AddTucaoView.TucaoListener listener;
	Map<String, List<Tucao>> tucaoMap = new HashMap<String, List<Tucao>>();
	boolean isAdding = false;
	public ReadTucaoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.ncy_read_tucao, this);
		// Restores the saved display state before initView, because initDislay draws the toggle
		// icon from this value.
		tucaoShow = WorkInfo.getBoolean("tucao_show");
		initView();
		setFocusable(true);
	    setFocusableInTouchMode(true);
	    requestFocus();
	    // Added after the inflated layout, so the add view is the last child and is drawn above
	    // the other controls.
	    addTucaoView = new AddTucaoView(getContext());
		addTucaoView.setVisibility(View.GONE);
		addView(addTucaoView);
		// Assigned only at the end of the constructor; the login dialog in initAdd reads it later,
		// at click time.
		this.context = context;
	}
	private Context context;
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(visibility == View.VISIBLE){
			isAdding = true;
		}else{
			isAdding = false;
		}
	}
	/**
	 * Reports the add view's own visibility, so it is true only while AddTucaoView is shown.
	 */
	public boolean isAdding(){
		return addTucaoView.getVisibility() == View.VISIBLE;
	}
	private void initView(){
		ll_tucao = (ComicLinelayout) findViewById(R.id.ll_tucao);
		ll_tucao.setDispatchTouchListener(touchListener);
		initDislay();
		initAdd();
		initCollapse();
		initExpand();
	}
	public void setPreTucaoPageOnClickListener(OnClickListener listener){
		findViewById(R.id.iv_pre).setOnClickListener(listener);
	}
	public void setNextTucaoPageOnClickListener(OnClickListener listener){
		findViewById(R.id.iv_next).setOnClickListener(listener);
	}
	private void initDislay(){
		iv_display = (ImageView) findViewById(R.id.iv_display);
		iv_display.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the flip of tucaoShow depends on the save returning true. The refresh, log
				// and notify below run on every click.
				if(WorkInfo.put("tucao_show", !tucaoShow))
					tucaoShow = !tucaoShow?true:false;
					refreshTucaoDisplay();
					Logger.d("显示吐槽");
					notifyTucaoShow();
			}
			
		});
		refreshTucaoDisplay();
	}
	private void refreshTucaoDisplay(){
		
		if(tucaoShow){
			iv_display.setImageResource(R.drawable.tucao_on);
		}else{
			iv_display.setImageResource(R.drawable.tucao_off);
		}
	}
	
	public interface OnTucaoDisplayChangedListener{
		public void onDisplayChanged(boolean display);
	}
	private OnTucaoDisplayChangedListener mOnDisplayChangedListener;
	private void notifyTucaoShow(){
		if(mOnDisplayChangedListener!=null)
			mOnDisplayChangedListener.onDisplayChanged(tucaoShow);
	}
	/**
	 * The new listener is called at once with the current state, so it never has to wait for the
	 * first toggle.
	 */
	public void setOnTucaoDisplayChangedListener(OnTucaoDisplayChangedListener l){
		mOnDisplayChangedListener = l;
		notifyTucaoShow();
	}
	private void initAdd(){
		findViewById(R.id.iv_add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored user id "nciyuan" leads to the login dialog; any other id opens the
				// add view.
				if (WorkInfo.getString("user_id").equals("nciyuan")) {
					final LeftDialog leftDialog = new LeftDialog(context);
					leftDialog.setTitleIcon(R.drawable.tucao_dialog_icon);
					leftDialog.setMsgText("添加吐槽，需要登录。");
					leftDialog.setFocusMsgText("请登录~");
					leftDialog.setLeftTextView("取消");
					leftDialog.setRightTextView("登陆");
					leftDialog.setLeftOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							leftDialog.dismiss();
						}
					});
					leftDialog.setRightOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							leftDialog.dismiss();
							// Starts the login screen from the view's context after closing the
							// dialog.
							getContext().startActivity(new Intent(getContext(),LoginActivity.class));
						}
					});
				}else{
					// Hides the strip and the expand button before showing the add view, so only
					// the add view remains visible.
					listener.resetScale();
					ll_tucao.setVisibility(View.GONE);
					iv_expand.setVisibility(View.GONE);
					Logger.d("添加吐槽");
					addTucaoView.setVisibility(View.VISIBLE);
				}
			}
		
			
		});
	}
	private void initCollapse(){
		findViewById(R.id.iv_collapse).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the strip and the add view and brings back the expand button.
				hidMenu();
			}
		});
	}
	public void setTucaoListener(AddTucaoView.TucaoListener listener){
		this.listener = listener;
		// Also passed to the embedded add view, so both share one listener.
		addTucaoView.setTucaoListener(listener);
	}
	
	private void initExpand(){
		iv_expand = (ImageView) findViewById(R.id.iv_expand);
		iv_expand.setOnTouchListener(mOnTouchListener);
		iv_expand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
	}
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the click listener below still receives the tap after the flag is
			// set.
			onTouch = true;
			return false;
		}
	};
	ComicLinelayout.DispatchTouchListener touchListener = new ComicLinelayout.DispatchTouchListener() {
		
		@Override
		public void onTouch(MotionEvent ev) {
			// Marks any touch dispatched through the strip, for isInFocusRect to consume.
			onTouch = true;
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
 public void onComicDisplayChanged(SlideImageView comicSlideImageView,int previousPosition, int currentPosition, int totalPagecount) {
	 // Pages at or past the adapter count are skipped. The context must be a
	 // HorizontalReadActivity, because it is cast to one.
	 if(currentPosition<comicSlideImageView.getAdapter().getCout()){
		 ComicImage data = ((HorizontalReadActivity)getContext()).getPageDate(currentPosition);
		 ((ComicSlideImageView)comicSlideImageView).addTucao(data.getImage_id()+"", getTucao(data.getImage_id()+""));
	 }
 }
 public void hidMenu(){
	ll_tucao.setVisibility(View.GONE);
	addTucaoView.setVisibility(View.GONE);
	iv_expand.setVisibility(View.VISIBLE);
 }
 public void showMenu(){
	 ll_tucao.setVisibility(View.VISIBLE);
	 iv_expand.setVisibility(View.GONE);
 }
 // 生成固定的测试吐槽数据
 public List<Tucao> getTucao(String image_id){
	 // Builds ten items for i from 0 to 9, each with x = i*50 and y = i*60; for example, i = 3
	 // gives (150, 180).
	 List<Tucao> tucaos = new ArrayList<Tucao>();
		Tucao tucaoData;
		for(int i=0;i<10;i++){
			tucaoData = new Tucao();
			tucaoData.setImage_id(image_id);
			tucaoData.setTucao_content(image_id+"这是一条吐槽信息"+"，编号为"+i);
			tucaoData.setX(i*50);
			tucaoData.setY(i*60);
			tucaos.add(tucaoData);
		}
		return tucaos;
 }
 boolean onTouch = false;
 /*
  * 这里判断点击事件的传递
  */
	public boolean isInFocusRect(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		// A touch already seen by the strip or the expand button counts once and clears the flag,
		// so the next event is tested by position.
		if(onTouch){
			onTouch = false;
			return true;
		}
		if(ll_tucao.getVisibility() == View.VISIBLE){
			// Only the left and top edges are tested, each of which must be positive. With left =
			// 600 and top = 400, a tap at (700, 500) is inside, but a tap at (700, 300) is not.
			if(x>ll_tucao.getLeft() && ll_tucao.getLeft() > 0){
				if(y>ll_tucao.getTop()&&ll_tucao.getTop()>0){
					return true;
				}
			}
		}else{
			if(x>iv_expand.getLeft() && iv_expand.getLeft() > 0){
				if(y>iv_expand.getTop()&&iv_expand.getTop()>0){
					return true;
				}
			}
		}
		return false;
	}
}
