/*
 * Supplies the callback that builds a LotteryAdvertResult bound to the given popup. It logs an
 * error only when no result comes back; all other work happens inside the result object.
 */
package com.qualatec.nciyuan.lottery;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;

/**
 * <pre>
 * 类描述：抽奖广告回调类 
 * </pre>
 */
public class LotteryAdvertResponse implements BaseAsyncTask.CallBack {

	public static final String TAG           = LotteryAdvertResponse.class.getSimpleName();
	private LotteryPopupWindow lotteryPopup  = null;
	private LotteryDialog lotteryDialog      = null;

	/**
	 * @param lotteryPopup 抽奖弹出窗口
	 */
	public LotteryAdvertResponse(LotteryPopupWindow lotteryPopup){
		this.lotteryPopup = lotteryPopup;
	}
	@Override
	public BaseResponseMessage onCreate() {
		// The result object is built fresh on each call, and its constructor reads the popup's
		// view references at that moment.
		return new LotteryAdvertResult(lotteryPopup);
	}

	@Override
	public void onResult(BaseResponseMessage request, String msg) {
		// A non-null result needs no handling here because createFromJSON has already updated the
		// popup.
		if(request==null){
			Logger.e(TAG, "获取抽奖广告信息错误");
		}
	}
}
