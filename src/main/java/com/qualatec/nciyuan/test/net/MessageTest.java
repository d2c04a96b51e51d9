/*
 * Builds a SearchRequest with a message id, a key and page 0, then logs the text
 * getNetMessageContent produces from it, without asserting anything.
 */
package com.qualatec.nciyuan.test.net;

import android.test.AndroidTestCase;
import android.util.Log;

import com.qualatec.nciyuan.net.bean.SearchRequest;

/**
 * 请求消息内容测试
 */
public class MessageTest extends AndroidTestCase{

    public static final String TAG = MessageTest.class.getSimpleName();

    public void testSearchResquestMessage(){
        SearchRequest message = new SearchRequest();
        message.setMessageId("123419");
        message.setKey("hello");
        message.setPage(0);
        Log.d(TAG,message.getNetMessageContent());
    }
}
