/*
 * Shows the lottery advert as a dialog. Construction inflates the layout and wires both buttons,
 * and showDialog opens the dialog and loads an optional image. The entry button starts
 * LotteryMainActivity with the stored linkUrl. setLinkUrl should be called before the user taps
 * entry, because the click handler reads the field at that moment. Both buttons hide the dialog
 * rather than dismiss it, so the same instance can be shown again.
 */
package com.qualatec.nciyuan.lottery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.util.Tools;

/**
 * <pre>
 * 类描述：抽奖弹出对话框类
 * </pre>
 */
public class LotteryDialog extends Dialog {

	private static final String TAG   = "LotteryDialog";
	//标题TextView
	private TextView titleTextView;
	//内容TextView
	private TextView contentTextView;
	//广告内容ImageView
	private ImageView contentImageView;
	//退出按钮
	private Button exiButton;
	//进入抽奖按钮
	private Button entryButton;
	//链接地址
	private String linkUrl;
	//上下文对象
	private Context mContext;
	//handler对象
	private Handler handler;

	/**
	 * @param context
	 */
	public LotteryDialog(Context context,Handler handler) {
		super(context);
		this.mContext = context;
		this.handler  = handler;
		// Both constructors end here, so the views and listeners exist as soon as construction
		// returns.
		initDialog();
	}

	/**
	 * @param context
	 * @param theme
	 */
	public LotteryDialog(Context context,Handler handler,int theme) {
		super(context, theme);
		this.mContext = context;
		this.handler  = handler;
		initDialog();
	}
	
	/**
	 * 初始化Dialog视图
	 */
	public void initDialog(){
		setContentView(R.layout.ncy_lottery_dialog);
		// Taps outside the dialog do not close it.
		this.setCanceledOnTouchOutside(false);
		titleTextView        = (TextView)findViewById(R.id.lottery_title_textview);
		contentTextView      = (TextView)findViewById(R.id.lottery_content_textview);
		contentImageView     = (ImageView)findViewById(R.id.lottery_content_imageview);
		entryButton          = (Button)findViewById(R.id.lottery_entry_button);
		exiButton            = (Button)findViewById(R.id.lottery_exit_btn);
		exiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
		entryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// LotteryMainActivity appends &code and &timestamp to the "linkUrl" extra, so
				// linkUrl should already carry a query string.
				Intent intent = new Intent(mContext,LotteryMainActivity.class);
				Logger.d(TAG, "linkUrl="+linkUrl);
				intent.putExtra("linkUrl", linkUrl);
				mContext.startActivity(intent);
				// The dialog is hidden after the activity is started, so it is gone when the user
				// comes back.
				hide();
			}
		});
	}
	
	/**
	 * 显示提示框
	 */
	public void showDialog(String imgUrl){
		// show() runs before any image is loaded. The dialog therefore appears even when imgUrl is
		// null or empty, and it then keeps whatever image the layout or an earlier call left.
		show();
		if(contentImageView!=null){
			if(imgUrl!=null&&!imgUrl.equals("")){
				Tools.setImageViewBitmap(contentImageView, imgUrl);
			}
		}
	}

	public ImageView getContentImageView() {
		return contentImageView;
	}


	/**
	 * Only the field changes here; listeners and layout stay as they are, and showDialog will load
	 * images into the new view.
	 */
	public void setContentImageView(ImageView contentImageView) {
		this.contentImageView = contentImageView;
	}


	public TextView getTitleTextView() {
		return titleTextView;
	}


	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}


	public TextView getContentTextView() {
		return contentTextView;
	}


	public void setContentTextView(TextView contentTextView) {
		this.contentTextView = contentTextView;
	}


	public Button getExiButton() {
		return exiButton;
	}


	public void setExiButton(Button exiButton) {
		this.exiButton = exiButton;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * The value is read when the entry button is clicked, not when the dialog is shown.
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
