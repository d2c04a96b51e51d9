/*
 * Login screen with a single button that starts QQ login through a new TencentQQHelper bound to
 * this activity.
 */
package com.qualatec.nciyuan.app.activity;

import android.os.Bundle;
import android.view.View;

import com.qualatec.nciyuan.QQLogin.TencentQQHelper;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;

/**
 * 登录页面：QQ登录，登录完成后由 TencentQQHelper 关闭本页面
 */
public class LoginActivity extends BaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_login);
		setTitle("登录");
		findViewById(R.id.login_qq_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new helper is built on every tap, with this activity as its context.
				new TencentQQHelper(LoginActivity.this).login();
			}
		});
	}
}
