package com.qualatec.nciyuan.app.activity;

import com.qualatec.nciyuan.app.activity.base.BaseActivity;

/**
 * 横版离线阅读
 */
public class HorizontalOffReadActivity extends BaseActivity {

}
