/*
 * Shows an about screen with the app's version name prefixed by "V ". Tapping the link bar opens a
 * fixed web address in an external viewer.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	private TextView versionNameTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_about);

		versionNameTextView = (TextView) findViewById(R.id.versionName_textview);

		LinearLayout linkBar = (LinearLayout) findViewById(R.id.ll_linkBar);

		linkBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoWeb();
			}
		});

		// The version is read from this app's own package entry. A lookup failure is only logged,
		// and pinfo then stays null.
		PackageManager packageManager = getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		versionNameTextView.setText("V " + pinfo.versionName);
	}

	/**
	 * Starts whichever activity handles ACTION_VIEW for the parsed web URI, usually a browser,
	 * leaving this screen on the back stack.
	 */
	private void gotoWeb() {

		Uri uri = Uri.parse("http://www.portal.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}
}
