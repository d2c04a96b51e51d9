/*
 * Runs one request off the main thread. doInBackground asks the callback for an empty response
 * object, doRequest sends the message through MessageUtil, and anaylsisJsonTResponse fills that
 * response from the returned JSON. onPostExecute then hands the result and the request's id back
 * on the main thread. For replies to login, register, favorite update/sync and tucao add, the
 * returned token and auth time are stored on the shared NciyuanUserInfo user.
 */
package com.qualatec.nciyuan.net.iml;

import android.os.AsyncTask;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.MessagType;
import com.qualatec.nciyuan.net.util.MessageUtil;

import org.json.JSONObject;

public class BaseAsyncTask extends AsyncTask<BaseRequestMessage, Integer, BaseResponseMessage> {
    public static final String TAG = BaseAsyncTask.class.getSimpleName();
    private CallBack mCallBack;
    BaseRequestMessage mRequestMessage;

    public interface CallBack {
        BaseResponseMessage onCreate();

        void onResult(BaseResponseMessage result, String id);
    }

    public BaseAsyncTask(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {
        // Only the first message is sent; onCreate supplies the response subclass that knows how
        // to parse the param object.
        return doRequest(params[0], mCallBack.onCreate());
    }

    public BaseResponseMessage doRequest(BaseRequestMessage message, BaseResponseMessage response) {
        // These three types keep the token already on the message; every other type is sent with
        // the fixed token set below.
        switch (message.getType()) {
            case Req_tucao_add:
            case Req_favorite_update:
            case Req_favorite_sync:
                break;
            default:
                message.setToken("nciyuan");
                break;
        }
        // Kept so onPostExecute can report the request id; it is set before sending, so the id is
        // known even when the reply is null.
        mRequestMessage = message;
        JSONObject json = MessageUtil.sendMessage(message);
        return anaylsisJsonTResponse(json, response);
    }

    public BaseResponseMessage anaylsisJsonTResponse(JSONObject resp, BaseResponseMessage response) {
        // A null reply gives a null result, so onResult must accept null.
        if (resp == null) {
            response = null;
        } else {
            // Absent fields default to "-1" for id and res_code, "" for the strings and 0 for
            // auth_time.
            response.setId(resp.optString("id", "-1"));
            response.setType(resp.optString("type", ""));
            response.setRes_code(resp.optString("res_code", "-1"));
            response.setToken(resp.optString("token", ""));
            response.setMessage(resp.optString("message", ""));
            response.setAuthor_time(resp.optLong("auth_time"));
            // The reply's type string must equal the enum constant's toString exactly for the
            // user's token and auth time to be replaced.
            if (response.getType().equals(MessagType.Req_Login.toString()) || response.getType().equals(MessagType.Req_register.toString())|| response.getType().equals(MessagType.Req_favorite_update.toString()) 
            		|| response.getType().equals(MessagType.Req_favorite_sync.toString()) || response.getType().equals(MessagType.Req_tucao_add.toString())) {
                NciyuanUserInfo.getUser().setAccessToken(response.getToken());
                NciyuanUserInfo.getUser().setAuth_time(response.getAuthor_time());
            }
            JSONObject param = resp.optJSONObject("param");
            if (param != null) {
                try {
                    // A parse failure is only logged, so the response still returns with its
                    // header fields filled.
                    response.createFromJSON(param);
                } catch (Exception e) {
                    Logger.d(TAG, e);
                }
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(BaseResponseMessage result) {
        if (mCallBack != null) {
            // The id passed on is the request's id, not the one read from the reply.
            mCallBack.onResult(result, mRequestMessage.getId());
        }
    }
}
