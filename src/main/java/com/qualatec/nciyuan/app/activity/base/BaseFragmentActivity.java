/*
 * Base class for fragment-hosting screens. Whenever content is set, it wires up the shared back
 * view and title text if the layout has them, routes setTitle to that text view, and reports
 * resume and pause to MobclickAgent.
 */
package com.qualatec.nciyuan.app.activity.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用 Fragment 的页面的基类，与 BaseReadActivity 相同：标题栏、onBack 与友盟统计
 */
public class BaseFragmentActivity extends FragmentActivity {

	public static final String TAG = BaseFragmentActivity.class.getSimpleName();

	protected View v_back;
	protected TextView tv_title;

	@Override
	public void onContentChanged() {
		// onContentChanged runs after each setContentView, so the title views are looked up again
		// for the new layout.
		super.onContentChanged();
		initCommendTitle();
	}

	public void initCommendTitle() {
		v_back = findViewById(R.id.iv_commend_back);
		if (v_back != null)
			v_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBack(v);
				}
			});
		tv_title = (TextView) findViewById(R.id.tv_commend_title);
	}

	/**
	 * Falls back to the window title when the layout has no tv_commend_title, for example when
	 * called before setContentView.
	 */
	public void setTitle(CharSequence title) {
		if (tv_title != null)
			tv_title.setText(title);
		else
			super.setTitle(title);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBack(View view) {
		onBackPressed();
	}

}
