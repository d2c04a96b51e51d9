/*
 * Shows the lottery advert as a full-screen popup with a large circular image, a close button and
 * an entry button. The constructor reads the stored timestamp from the "nciyuanInfo" preferences,
 * and init builds the views. show or showPopup then displays the window against an anchor view,
 * loading the image only if a URL is given. The entry button builds the lottery URL from linkUrl,
 * channel, version and a code derived from the timestamp. It opens LotteryMainActivity with that
 * URL and dismisses the popup. setLinkUrl should be called before the user taps entry.
 */
package com.qualatec.nciyuan.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.MD5Class;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.CircularImage;

/**
 * <pre>
 * 类描述：自定义弹出窗口类
 * </pre>
 */
public class LotteryPopupWindow implements Constant{

	private static final String TAG = "LotteryPopupWindow";
	private LayoutInflater inflater;
	//主activity对象
	private Activity context;
	//链接地址
	private String linkUrl;
	//handler消息
	private Handler handler;
	//圆形图片控件 
	private CircularImage ci;
	//弹出窗口
	private PopupWindow pop;
	//关闭广告按钮
	private Button btn_close;
	//进入抽奖按钮
	private Button btn_enty;
	//屏幕宽度
	int width;
	//屏幕高度
	int height;
	//timestamp 时间 
	private String timestamp;
	//渠道
	private String            channel;
	//版本
	private String            version;
	//shared参数存取文件对象
	private SharedPreferences sharedPreferences;

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Handler getHandler() {
		return handler;
	}

	public Button getBtn_enty() {
		return btn_enty;
	}

	public void setBtn_enty(Button btn_enty) {
		this.btn_enty = btn_enty;
	}

	public Button getBtn_close() {
		return btn_close;
	}

	public void setBtn_close(Button btn_close) {
		this.btn_close = btn_close;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @param context 主activity
	 * @param handler 句柄
	 * @param version 版本
	 * @param channel 渠道
	 */
	public LotteryPopupWindow(Activity context,Handler handler,String version,String channel){
		this.context      = context;
		this.handler      = handler;
		this.channel      = channel;
		this.version      = version;
		sharedPreferences = context.getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE);
		// The timestamp is read only once here, so a timestamp stored later is not seen by this
		// instance. A missing key gives an empty string.
		timestamp         = sharedPreferences.getString("timestampKey", "");
		// init uses context, so it runs after the fields are assigned.
		init();
	}
	
	/**
	 * 初始化弹出窗口
	 */
	private void init(){
		width  = WorkInfo.getDisplayMetrics().widthPixels;
		height = WorkInfo.getDisplayMetrics().heightPixels;
		inflater           = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		View contentView   = inflater.inflate(R.layout.lottery_popup_layout, null);
		// -1 is MATCH_PARENT for both width and height, so the popup fills the window.
		pop                = new PopupWindow(contentView, -1, -1);
		pop.setOutsideTouchable(false);
		ci = (CircularImage)contentView.findViewById(R.id.lottery_ci);
		/**
		 * 设置ci控件的宽高
		 */
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ci.getLayoutParams();
		// The circle is a square whose side is the screen width minus 80 px, centred in its
		// parent. For example, a 1080 px wide screen gives 1000 x 1000.
		lp.width  = width-80;
		lp.height = width-80;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ci.setLayoutParams(lp);
		btn_close          = (Button)contentView.findViewById(R.id.lottery_close);
		/**
		 * 设置btn_close 关闭广告按钮样式
		 */
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)btn_close.getLayoutParams();
		// The size is given as 35 dp and converted to pixels, so the close button keeps the same
		// physical size across screen densities.
		lp2.width = dip2px(context, 35);
		lp2.height = dip2px(context, 35);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The top and right margins divide before multiplying, so they move in steps of 12. A side
		// of 1000 gives 1000/100*12 = 120, and a side of 640 (on a 720 px screen) gives 6*12 = 72
		// instead of 76.8.
		lp2.setMargins(0, lp.width/100*12, lp.width/100*12, 0);
		btn_close.setLayoutParams(lp2);
		btn_enty = (Button)contentView.findViewById(R.id.lottery_ok);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		btn_enty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,LotteryMainActivity.class);
				Logger.d(TAG, linkUrl+"?channel="+channel+"&version="+version+"&code="+MD5Class.MD5Encode(timestamp+"_nciyuan")+"&timestamp="+timestamp);
				// The extra is linkUrl?channel=..&version=..&code=..&timestamp=.., and
				// LotteryMainActivity appends its own &code and &timestamp to it. linkUrl is read
				// at click time, and if it was never set, string concatenation writes the text
				// null.
				intent.putExtra("linkUrl", linkUrl+"?channel="+channel+"&version="+version+"&code="+MD5Class.MD5Encode(timestamp+"_nciyuan")+"&timestamp="+timestamp);
				context.startActivity(intent);
				pop.dismiss();
			}
		});
	}

	/**
	 * 关闭广告窗口
	 */
	public void dismiss(){
		// Calls the same dismiss the close and entry buttons use, so the owner can remove the
		// popup, for example when the hosting activity goes away.
		pop.dismiss();
	}
	
	/**
	 * 显示弹出窗口
	 */
	public void showPopup(View v){
		// showAtLocation uses the anchor only to find its window. The popup is placed with
		// CENTER_VERTICAL and zero offsets within that window.
		pop.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * 显示弹出窗口及圆形图片
	 * @param imgUrl
	 */
	public void show(View v,String imgUrl){
		// The window is shown first. The image is loaded only for a non-empty imgUrl; otherwise
		// the circle keeps its previous content.
		showPopup(v);
		if(ci!=null){
			if(imgUrl!=null&&!imgUrl.equals("")){
				Tools.setImageViewBitmap(ci, imgUrl);
			}
		}
	}

	public CircularImage getCi() {
		return ci;
	}

	public void setCi(CircularImage ci) {
		this.ci = ci;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
		// example, 35 dp at density 1.5 is 52.5, plus 0.5 gives 53.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 100 px at density 1.5 is 66.67, plus 0.5 gives 67.17,
		// which casts to 67.
		return (int) (pxValue / scale + 0.5f);
	}
}
