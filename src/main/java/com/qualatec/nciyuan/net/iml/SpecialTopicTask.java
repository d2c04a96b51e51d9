/*
 * Sends a topic request in the background through MessageUtil.sendMessage_subjcet and fills a
 * SpecialTopicResult supplied by the callback's onCreate. doRequest sets the token for every type
 * except the three listed and remembers the request for onPostExecute. anaylsisJsonTResponse turns
 * a null JSON into a null result and otherwise fills the object, logging any parse exception.
 * onPostExecute then passes the result and the request id to the callback on the UI thread.
 */
package com.qualatec.nciyuan.net.iml;

import android.os.AsyncTask;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.SpecialTopicResult;
import com.qualatec.nciyuan.net.util.MessageUtil;

import org.json.JSONObject;

/**
 * 专题请求异步对象
 *
 */
public class SpecialTopicTask extends
		AsyncTask<BaseRequestMessage, Integer, SpecialTopicResult> {
    public static final String TAG = BaseAsyncTask.class.getSimpleName();

	private SpecialCallBack mCallBack;

	BaseRequestMessage mRequestMessage;

	public SpecialTopicTask(SpecialCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected SpecialTopicResult doInBackground(BaseRequestMessage... params) {
		// onCreate runs on the background thread, and mCallBack is used here without the null
		// check that onPostExecute makes.
		return doRequest(params[0], mCallBack.onCreate());
	}

	/**
	 * 任务请求
	 * 
	 * @param message
	 */
	public SpecialTopicResult doRequest(BaseRequestMessage message,SpecialTopicResult response) {

		switch (message.getType()) {
			case Req_tucao_add:
	    	case Req_favorite_update:
	    	case Req_favorite_sync:
				// 这些请求不设置token
				break;
			default:
				message.setToken("nciyuan");
		}

		// Read by onPostExecute for the id it reports.
		mRequestMessage = message;

		JSONObject object = MessageUtil.sendMessage_subjcet(message);

		return anaylsisJsonTResponse(object,response);
	}

	/**
	 * 解析Response
	 * 
	 * @param object
	 */
	public SpecialTopicResult anaylsisJsonTResponse(JSONObject object, SpecialTopicResult message) {
	    if (object == null) {
			message = null;
		} else {
		    if(object != null){
		        try {
                    // No res_code is copied before parsing here, so the result's contents depend
                    // only on createFromJSON.
                    message.createFromJSON(object);
                } catch (Exception e) {
                    Logger.d(TAG, e);
                }
		    }
		}
		return message;
	}
	

	@Override
	protected void onPostExecute(SpecialTopicResult result) {
		if (mCallBack != null) {
			// mRequestMessage is set by doRequest, which always runs before this.
			mCallBack.onResult(result, mRequestMessage.getId());
		}
	};

	public interface SpecialCallBack {
		public void onResult(SpecialTopicResult result, String id);

		/**
		 * 初始化SpecialTopicResult
		 * 
		 * @return
		 */
		public SpecialTopicResult onCreate();
	}
}
