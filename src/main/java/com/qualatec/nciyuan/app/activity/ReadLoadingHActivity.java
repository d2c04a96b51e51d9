/*
 * Subclass of ReadLoadingActivity that adds no members, so all its behavior is inherited
 * unchanged.
 */
package com.qualatec.nciyuan.app.activity;

public class ReadLoadingHActivity extends ReadLoadingActivity{

}
