package com.qualatec.nciyuan.app.activity;

/**
 * 程序更新监听
 */
public interface IUpdateListener {
    /**
     * 程序更新类型
     * @param updateType 更新方式
     */
    void onUpdateType(int updateType);
}
