/*
 * Parses an advert JSON object and applies it straight to a LotteryPopupWindow. The constructor
 * caches the popup's circular image and its two buttons, so those views must exist before
 * construction. createFromJSON stores the link URL on the popup and shows or hides both buttons
 * depending on whether that link is empty. It then acts on the atype: it shows the image and sends
 * message 1, hides it and sends message 2, or, when the JSON is null, sends message 3 to the
 * popup's handler.
 */
package com.qualatec.nciyuan.lottery;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.view.CircularImage;

import org.json.JSONObject;

/**
 * <pre>
 * 类描述：抽奖广告回调结果类 
 * </pre>
 */
public class LotteryAdvertResult extends BaseResponseMessage {

	public static final String TAG           = LotteryAdvertResult.class.getSimpleName();
	private LotteryPopupWindow lottery_pop   = null;

	//标题
	private String title;
	//描述
	private String description;
	//图片类型
	private int    aType;
	//图片地址
	private String imgUrl;
	//链接地址
	private String linkUrl;
	//圆形图片控件 
	private CircularImage ci;
	//关闭按钮
	private Button btn_close;
	//进入按钮
	private Button btn_enty;
	//图片控件
	private ImageView contentImageView;

	/**
	 * 构造方法
	 * @param lottery_pop 抽奖弹出窗口
	 */
	public LotteryAdvertResult(LotteryPopupWindow lottery_pop){
		this.lottery_pop = lottery_pop;
		// These cached references are the ones createFromJSON changes later; it does not look them
		// up on the popup again.
		this.ci          = lottery_pop.getCi();
		this.btn_close   = lottery_pop.getBtn_close();
		this.btn_enty    = lottery_pop.getBtn_enty();
	}

	@Override
	public void createFromJSON(JSONObject json) {
		Logger.d(TAG, "json="+json);
		if (json != null) {
			linkUrl     = json.optString("linkUrl", "");
			// If atype is absent it defaults to -1, which matches neither branch below, so the
			// image visibility stays as it was and no handler message is sent.
			aType       = json.optInt("atype",-1);
			imgUrl      = json.optString("imgUrl", "");
			title       = json.optString("title", "");
			description = json.optString("description", "");
			Logger.d(TAG, "linkUrl"+linkUrl);
			Logger.d(TAG, "imgUrl"+imgUrl);
			lottery_pop.setLinkUrl(linkUrl);
			// The link is missing or empty, so both buttons are hidden together; any other value
			// shows both.
			if(linkUrl.equals("")){
				btn_close.setVisibility(View.GONE);
				btn_enty.setVisibility(View.GONE);
			} else {
				btn_close.setVisibility(View.VISIBLE);
				btn_enty.setVisibility(View.VISIBLE); 
			}
			//图片类型为1时显示圆形图片，为2时隐藏图片控件
			if(aType==1){
				ci.setVisibility(View.VISIBLE);
				// With atype 1 and an empty imgUrl, the circle becomes visible but no load message
				// is sent.
				if(!imgUrl.equals("")){
					Handler handler = lottery_pop.getHandler();
					// Message what=1 carries the full address built by WorkInfo.getURL from imgUrl
					// in obj.
					Message msg = handler.obtainMessage(1);
					msg.obj = WorkInfo.getURL(imgUrl);
					lottery_pop.getHandler().sendMessage(msg);
				}
			} else if(aType==2){
				ci.setVisibility(View.GONE);
				lottery_pop.getHandler().sendEmptyMessage(2);
			}
		} else {
			// A null JSON leaves the fields and views untouched and only sends message 3.
			lottery_pop.getHandler().sendEmptyMessage(3);
		}
	}
	
	/**
	 * contentImageView is set only through the setter below and is never read by createFromJSON.
	 */
	public ImageView getContentImageView() {
		return contentImageView;
	}

	public void setContentImageView(ImageView contentImageView) {
		this.contentImageView = contentImageView;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * This returns -1 after parsing if atype was absent, and 0 before any parse.
	 */
	public int getaType() {
		return aType;
	}
	public void setaType(int aType) {
		this.aType = aType;
	}
}
