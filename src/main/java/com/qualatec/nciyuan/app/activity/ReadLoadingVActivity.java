/*
 * Empty ReadLoadingActivity subclass, so it behaves exactly as its parent activity does.
 */
package com.qualatec.nciyuan.app.activity;

public class ReadLoadingVActivity extends ReadLoadingActivity {

}
