/*
 * Adds nothing to BaseAsyncTask except a log tag; the callback passes straight through.
 */
package com.qualatec.nciyuan.net.iml;

/**
 * 请求异步对象
 *
 */
public class DiscoverTagSearchTask extends BaseAsyncTask{
	public static final String TAG = DiscoverTagSearchTask.class.getSimpleName();

	public DiscoverTagSearchTask(CallBack callBack) {
		super(callBack);
	}


}
