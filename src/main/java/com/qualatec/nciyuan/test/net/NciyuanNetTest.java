/*
 * Exercises network task classes directly rather than through BusinessDataProcessing.
 * GuessULikeTask.doRequest receives a SearchRequest with only a message id set, and each returned
 * Comic is logged. The tag-search test only builds a TagSearchRequest and logs its message text,
 * and two tests are empty.
 */
package com.qualatec.nciyuan.test.net;

import android.test.AndroidTestCase;
import android.util.Log;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.SearchRequest;
import com.qualatec.nciyuan.net.bean.TagSearchRequest;
import com.qualatec.nciyuan.net.iml.DiscoverTagSearchTask;
import com.qualatec.nciyuan.net.iml.GuessULikeTask;
import com.qualatec.nciyuan.vo.Comic;

import java.util.List;

/**
 * 网络任务测试
 *
 */
public class NciyuanNetTest extends AndroidTestCase {
    public static final String TAG = NciyuanNetTest.class.getSimpleName();

    public void testDiscoverSearchTask(){
    }

    public void testGuessULikeTask(){
        GuessULikeTask task = new GuessULikeTask();
        SearchRequest message = new SearchRequest();
        message.setMessageId("1219");
        List<Comic> books = task.doRequest(message);
        for (Comic book : books) {
            Log.d(TAG,""+book);
        }
        
    }
    
    public void testGetBookDetailTask(){
    }

    public void testDiscoverTagSearchTask(){
        // Built with a null argument and never run; only the message below is exercised.
        DiscoverTagSearchTask task = new DiscoverTagSearchTask(null);
        BaseRequestMessage messge = new TagSearchRequest();
        Log.d(TAG,messge.getNetMessageContent());
    }
}
