/*
 * Response for the comic click request; createFromJSON reads nothing, so the reply body is
 * ignored.
 */
package com.qualatec.nciyuan.clickStatistics;

import com.qualatec.nciyuan.net.bean.BaseResponseMessage;

import org.json.JSONObject;

/**
 * Comic点击数增加的result
 */
public class PostClickResult extends BaseResponseMessage {

    @Override
    public void createFromJSON(JSONObject jsonObject) {

    }
}
