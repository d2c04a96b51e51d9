package com.qualatec.nciyuan.app.activity.base;

/**
 * 普通页面的基类：标题栏(iv_commend_back / tv_commend_title)、onBack 与友盟统计都由 BaseReadActivity 提供
 */
public class BaseActivity extends BaseReadActivity {

}
