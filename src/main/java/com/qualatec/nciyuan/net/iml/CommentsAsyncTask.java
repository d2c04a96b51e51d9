/*
 * Runs a comment or game request on a background thread and hands the parsed result back to a
 * callback. doInBackground takes the first request and asks the callback's onCreate for an empty
 * response object. doRequest picks a URL path from the request type, sends it through MessageUtil
 * and fills that object from the returned JSON. The request is kept in mRequestMessage so that
 * onPostExecute, on the UI thread, can pass the result to onResult with that request's id.
 * doInBackground calls onCreate without a null check, so a callback must be supplied.
 */
package com.qualatec.nciyuan.net.iml;

import android.os.AsyncTask;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.util.MessageUtil;

import org.json.JSONObject;

/**
 * 评论请求异步对象
 *
 */
public class CommentsAsyncTask extends
		AsyncTask<BaseRequestMessage, Integer, BaseResponseMessage> {
	public static final String TAG = CommentsAsyncTask.class.getSimpleName();

	private CallBack mCallBack;

	BaseRequestMessage mRequestMessage;

	public CommentsAsyncTask(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {
		return doRequest(params[0], mCallBack.onCreate());
	}

	/**
	 * 任务请求
	 * 
	 * @param message
	 */
	public BaseResponseMessage doRequest(BaseRequestMessage message,
			BaseResponseMessage response) {
		// Only Req_getGame_indetail and types with no case reach default and get the token. The
		// other five listed types are sent without one, and an unlisted type is sent with this
		// empty path.
		String url = "";
		switch (message.getType()) {
		case Req_getComments:// 获取书评
			url = "/comment/getComments";
			break;
		case Req_getReplys:// 获取回复
			url = "/comment/getReplys";
			break;
		case Req_addComment:// 添加书评
			url = "/comment/addComment";
			break;
		case Req_addReply:// 添加回复
			url = "/comment/addReply";
			break;
		case Req_getGames:
			url = "/games/getGames";
			break;
		case Req_getGame_indetail:
			url = "/games/indetail";
			// 继续执行default，同时设置token
		default:
			message.setToken("nciyuan");
		}

		// Stored so onPostExecute can read the request id after the background work finishes.
		mRequestMessage = message;
		JSONObject object = MessageUtil.sendMessage(message, url);
		return anaylsisJsonTResponse(object, response);
	}

	/**
	 * 解析Response
	 * 
	 * @param object
	 */
	public BaseResponseMessage anaylsisJsonTResponse(JSONObject object,
			BaseResponseMessage message) {
		if (object == null) {
			// A null JSON result becomes a null result, so onResult gets null rather than the
			// object from onCreate.
			message = null;
		} else {
			// A missing res_code is recorded as "-1". It is set before createFromJSON, so it stays
			// in place even when parsing throws and the exception is only logged.
			String res_code = object.optString("res_code", "-1");
			message.setRes_code(res_code);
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
