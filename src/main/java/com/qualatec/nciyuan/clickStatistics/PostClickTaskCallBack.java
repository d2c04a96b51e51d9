/*
 * Supplies a PostClickResult as the response object for a BaseAsyncTask and does nothing when the
 * task's result arrives.
 */
package com.qualatec.nciyuan.clickStatistics;

import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;

public class PostClickTaskCallBack implements BaseAsyncTask.CallBack {

    @Override
    public BaseResponseMessage onCreate() {
        return new PostClickResult();
    }

    @Override
    public void onResult(BaseResponseMessage message, String messageId) {

    }
}
