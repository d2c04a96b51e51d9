/*
 * Abstract base for requests whose result type T is built by a subclass. doInBackground stores the
 * first request in message, doRequest sends it with MessageUtil.sendMessage and passes the JSON to
 * analyticJsonT, and onPostExecute gives the result and request id to the IResponseCallBack on the
 * UI thread. The context constructor also makes a Handler on the context's main looper, or on the
 * current thread's looper without a context. The two Runnables show or dismiss the progress dialog
 * for mContext when they run.
 */
package com.qualatec.nciyuan.net.iml;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.util.MessageUtil;

import org.json.JSONObject;

/**
 * 请求异步对象
 *
 */
public abstract class NciyuanAsyncTask<T> extends
		AsyncTask<BaseRequestMessage, Integer, T> {
	public static final String TAG = NciyuanAsyncTask.class.getName();

	final Context mContext;
	BaseRequestMessage message;
	final IResponseCallBack<T> mCallBack;
	Handler handler;

	Runnable showNexDialog = new Runnable() {

		@Override
		public void run() {
			RollProgressDialog.showNetDialog(mContext);
		}
	};

	Runnable dismissDialog = new Runnable() {

		@Override
		public void run() {
			RollProgressDialog.dismissNetDialog(mContext);
		}
	};

	/**
	 * Here handler stays null, since only the context constructor creates one.
	 */
	public NciyuanAsyncTask(IResponseCallBack<T> callBack) {
		this.mContext = null;
		this.mCallBack = callBack;
	}

	public NciyuanAsyncTask(final Context context,
			IResponseCallBack<T> callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		if (mContext != null) {
			handler = new Handler(mContext.getMainLooper());
		} else {
			handler = new Handler();
		}
	}
	
	/**
	 * With a null callback, onPostExecute skips delivery entirely.
	 */
	protected NciyuanAsyncTask() {
		this.mContext = null;
		this.mCallBack = null;
	}

	@Override
	protected T doInBackground(BaseRequestMessage... params) {
		Log.d(TAG, params[0].getNetMessageContent());
		T result = null;
		if (params.length > 0) {
			this.message = params[0];
			// analyticJsonT receives whatever sendMessage returned, so subclasses must handle a
			// null JSON.
			result = doRequest(this.message);
		}
		return result;
	}
	
	public T doRequest(BaseRequestMessage message) {
	    JSONObject resultJSON = MessageUtil.sendMessage(message);
	    return analyticJsonT(resultJSON);
	}

	@Override
	protected void onPostExecute(T result) {
		if (mCallBack != null) {
		    // An empty id is passed when no request was stored, so the callback never receives a
		    // null id.
		    String requestID = message == null ? "" : message.getId();
			mCallBack.onResponse(result, requestID);
		}
	};

	/**
	 * 解析json结果
	 * @param json
	 * @return
	 */
	protected abstract T analyticJsonT(JSONObject json);
	
}
