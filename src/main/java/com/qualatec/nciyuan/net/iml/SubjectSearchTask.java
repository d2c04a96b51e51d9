/*
 * Sends a topic search request in the background through MessageUtil.sendMessage_subjcetSearch and
 * fills a response object created by the callback's onCreate. doRequest sets the token on every
 * request regardless of type and stores the request so that onPostExecute can report its id to the
 * callback on the UI thread.
 */
package com.qualatec.nciyuan.net.iml;

import android.os.AsyncTask;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.util.MessageUtil;

import org.json.JSONObject;

/**
 * 专题搜索请求异步对象
 *
 */
public class SubjectSearchTask extends
		AsyncTask<BaseRequestMessage, Integer, BaseResponseMessage> {
    public static final String TAG = BaseAsyncTask.class.getSimpleName();

	private CallBack mCallBack;

	BaseRequestMessage mRequestMessage;

	public SubjectSearchTask(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {
		// onCreate is called on the background thread, so its implementation must not touch views.
		return doRequest(params[0], mCallBack.onCreate());
	}

	/**
	 * 任务请求
	 * 
	 * @param message
	 */
	public BaseResponseMessage doRequest(BaseRequestMessage message,BaseResponseMessage response) {

		message.setToken("nciyuan");
		mRequestMessage = message;
		JSONObject object = MessageUtil.sendMessage_subjcetSearch(message);

		return anaylsisJsonTResponse(object,response);
	}

	/**
	 * 解析Response
	 * 
	 * @param object
	 */
	public BaseResponseMessage anaylsisJsonTResponse(JSONObject object, BaseResponseMessage message) {
        if(object == null){
            // A null JSON result gives onResult a null result, and the object from onCreate is
            // dropped.
            message = null;
        }else{
            // res_code defaults to "-1" when it is absent. It is set before parsing, so it
            // survives even if createFromJSON throws and the exception is only logged.
            message.setRes_code(object.optString("res_code", "-1"));
            try {
                message.createFromJSON(object);
            } catch (Exception e) {
                Logger.d(TAG, e);
            }
        }
		return message;
	}

	@Override
	protected void onPostExecute(BaseResponseMessage result) {
		if (mCallBack != null) {
			mCallBack.onResult(result, mRequestMessage.getId());
		}
	};

	public interface CallBack {
		public void onResult(BaseResponseMessage result, String id);

		/**
		 * 初始化BaseResponseMessage
		 * 
		 * @return
		 */
		public BaseResponseMessage onCreate();
	}

}
