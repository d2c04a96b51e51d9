/*
 * A task subclass with no behavior of its own; its constructor only passes the callback to
 * BaseAsyncTask.
 */
package com.qualatec.nciyuan.net.iml;

/**
 * 请求异步对象
 *
 */
public class DiscoverSearchTask2 extends BaseAsyncTask {
    public static final String TAG = DiscoverSearchTask2.class.getSimpleName();

    public DiscoverSearchTask2(CallBack callBack) {
        super(callBack);
    }

}
