/*
 * Classifies the active connection as connected non-mobile (0), mobile (1) or none (-1), then
 * optionally reacts: no warning, a toast naming the state, or callback and dialog handling. The
 * public entry points only choose the warning mode and share the private checkNetState, which
 * caches the application context and reads ConnectivityManager. The hard-warn entry stores its
 * callback in a static field, so each hard-warn call replaces the callback the previous one left.
 */
package com.qualatec.nciyuan.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.app.dialog.NetWarnDialog;
import com.qualatec.nciyuan.view.ToastShow;

public class NetState {
	private static final String TAG = NetState.class.getSimpleName();
	/**
	 * Keeps the application context from the last non-null call, so a later call passing null
	 * reuses it.
	 */
	private static Context mContext = null;
	private static INetCallBack mCallBack;
	
	/**
	 * 返回网络状态：0、wifi连接；1、移动网络连接；-1、无网络连接
	 * @param context
	 * @return
	 */
	private static int getNetState(Context context) {
		int state = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// 判断是否能够获得网络
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			// Any connected type other than "mobile", for example "wifi" or "ethernet", yields 0,
			// so 0 means connected but not mobile.
			String typeName = activeNetworkInfo.getTypeName().toLowerCase();
			String extraName = activeNetworkInfo.getExtraInfo();
			Log.d("debug", "typeName: " + typeName + "  extraName: " + extraName);
			if (typeName != null) {
				if (typeName.equals("mobile")) {
					state = 1;
				} else {
					state = 0;
				}
			}
		} 
		return state;
	}
	
	public static int checkNetState(Context context) {
		return checkNetState(context, -1);
	}
	
	public static int checkNetStateForSoftWarn(Context context) {
		return checkNetState(context, 0);
	}
	
	public static int checkNetStateForHardWarn(Context context, INetCallBack callBack) {
		// Stored before the check because hardWarn reads the static field rather than a parameter.
		mCallBack = callBack;
		return checkNetState(context, 1);
	}
	
	/**
	 * warn=-1,无警告；warn=0,软警告（Toast提示）；warn=1,硬警告（按键设置）
	 * @param context
	 * @param warn
	 * @return
	 */
	private static int checkNetState(Context context, int warn) {
		if (context != null)
			mContext = context.getApplicationContext();
		
		// Reached only when this call and every earlier call passed a null context.
		if (mContext == null)
			throw new NullPointerException("传入了一个空的Context获取网络连接状态！");
		
		int state = getNetState(mContext);
		
		switch (warn) {
		case -1:
			
			break;
			
		case 0:
			softWarn(state);
			break;
			
		case 1:
			// Passes the caller's context, which may be null, rather than the cached application
			// context, since the dialog is built from it.
			hardWarn(context, state);
			break;
		}
		return state;
	}
	
	/**
	 * 软警告
	 * @param state
	 */
	private static void softWarn(int state) {
		switch (state) {
		case -1:
			ToastShow.showMessage("无连接");
			break;

		case 0:
			ToastShow.showMessage("Wifi连接");
			break;

		case 1:
			ToastShow.showMessage("移动网络连接");
			break;
		}
	}
	
	/**
	 * 硬警告
	 * @param context
	 * @param state
	 */
	private static void hardWarn(Context context, int state) {
		
		switch (state) {
		case -1:
			Log.d(TAG, "无连接");
			if (mCallBack != null)
				mCallBack.onNoneNet();
			break;

		case 0:
			Log.d(TAG, "Wifi连接");
			if (mCallBack != null)
				mCallBack.onConfirm();
			break;

		case 1:
			Log.d(TAG, "移动网络连接");
			// When mobile use is not allowed, the dialog receives the callback, possibly null;
			// otherwise onConfirm fires at once.
			if(!NciyuanUserInfo.allow_mobile_net){
				String str ="您目前的网络为2G/3G,\n需要继续访问吗？";
				NetWarnDialog.show(context, str, mCallBack);
			}else{
				if (mCallBack != null)
					mCallBack.onConfirm();
			}
			break;
		}
	}
	
	/**
	 * 网络警告回调
	 */
	public static interface INetCallBack {
		/**
		 * 确定
		 */
		void onConfirm();
		
		/**
		 * 取消
		 */
		void onCancel();
		
		/**
		 * 无网络
		 */
		void onNoneNet();
	}
}
