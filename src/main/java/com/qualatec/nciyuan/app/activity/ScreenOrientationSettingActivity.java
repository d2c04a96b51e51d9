/*
 * Lets the user pick portrait or landscape with two check boxes that exclude each other. The
 * choice is saved under "orientation" in WorkInfo (1 for portrait, 0 for landscape) and mirrored
 * in ORIENTATION. Pressing back returns that value to the caller.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;

public class ScreenOrientationSettingActivity extends BaseActivity {

	/**
	 * Stays 1 (portrait) until initDate reads the stored value.
	 */
	private int ORIENTATION = 1;
	CheckBox cb_portrait;//竖屏
	CheckBox cb_landscape;//横屏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ncy_activity_screen_setting);
		initOnClick();
		// initChecked must run before initDate, which calls setChecked on the fields initChecked
		// assigns; the reverse order would throw NullPointerException.
		initChecked();
		initDate();

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("orientation", ORIENTATION);
		// The caller receives result code 100 and reads the choice from the "orientation" extra.
		setResult(100, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		ORIENTATION = WorkInfo.getInt("orientation", 1);
		// Any stored value other than 1, not just 0, selects landscape.
		if (ORIENTATION != 1) {
			cb_landscape.setChecked(true);
		} else {//1
			cb_portrait.setChecked(true);
		}

	}

	/**
	 * 初始化点击事件
	 */
	private void initOnClick() {
		findViewById(R.id.tv_portrait).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the label only checks the box; the box's change listener does
						// the saving.
						cb_portrait.setChecked(true);
					}
				});
		findViewById(R.id.tv_landscape).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cb_landscape.setChecked(true);
					}
				});

	}

	private void initChecked() {
		cb_portrait = (CheckBox) findViewById(R.id.cb_portrait);
		cb_portrait
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							buttonView.setVisibility(View.VISIBLE);
							// If landscape was checked, unchecking it fires its own listener,
							// which hides it, so only the selected mark stays visible.
							cb_landscape.setChecked(false);
							WorkInfo.put("orientation",1);
							ORIENTATION = 1;
						} else {
							buttonView.setVisibility(View.INVISIBLE);
						}
					}
				});

		cb_landscape = (CheckBox) findViewById(R.id.cb_landscape);
		cb_landscape
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							buttonView.setVisibility(View.VISIBLE);
							cb_portrait.setChecked(false);
							// Landscape is saved as 0, while initDate treats any non-1 value as
							// landscape.
							WorkInfo.put("orientation",0);
							ORIENTATION = 0;
						} else {
							buttonView.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

}
