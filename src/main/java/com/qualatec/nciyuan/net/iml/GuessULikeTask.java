/*
 * Fetches recommended comics for one id and turns the JSON reply into Comic objects. doRequest
 * calls BusinessDataProcessing.guessYouLike with the request's id and passes the reply to
 * analyticJsonT, which builds the list.
 */
package com.qualatec.nciyuan.net.iml;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.GuessULikeRequest;
import com.qualatec.nciyuan.net.util.BusinessDataProcessing;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢请求
 *
 */
public class GuessULikeTask extends NciyuanAsyncTask<List<Comic>>{

    public static final String TAG = GuessULikeTask.class.getSimpleName();

    public GuessULikeTask(IResponseCallBack<List<Comic>> iCallBack) {
        super(iCallBack);
    }

    public GuessULikeTask() {
        super();
    }

    @Override
    public List<Comic> doRequest(BaseRequestMessage message) {
        // The message must be a GuessULikeRequest; any other subtype throws ClassCastException
        // here.
        GuessULikeRequest request = (GuessULikeRequest)message;
        JSONObject reponse =  BusinessDataProcessing.guessYouLike(request.getId());
        return analyticJsonT(reponse);
    }
    @Override
    protected List<Comic> analyticJsonT(JSONObject result) {
        ArrayList<Comic> reults = new ArrayList<Comic>();
        try {
            // A null reply or a status_code other than "1" yields an empty list, while a missing
            // status_code key throws JSONException, so the method returns null.
            if(result != null&&result.getString("status_code").equals("1")){
                JSONArray bookArray = result.getJSONArray("list");
                for(int i=0;i<bookArray.length();i++){
                    Comic book = new Comic();
                    JSONObject bookObject = bookArray.getJSONObject(i);
                    book.setId(bookObject.getString("id"));
                    book.setName(bookObject.getString("name"));
                    book.setCoverUrl(bookObject.getString("cover"));
                    reults.add(book);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One entry lacking id, name or cover drops the whole list, so callers must handle
            // null as well as empty.
            return null;
        }
        return reults;
    }
}
