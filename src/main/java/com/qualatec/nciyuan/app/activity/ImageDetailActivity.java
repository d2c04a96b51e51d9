/*
 * Shows an app's or a game's screenshots full screen, one per ViewPager page. The URL array comes
 * from a Serializable intent extra. Each URL is loaded into a fresh ImageView through the shared
 * WorkInfo image loader, and the finished views are handed to ShelfViewPagerAdapter.
 */
package com.qualatec.nciyuan.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.ShelfViewPagerAdapter;
import com.qualatec.nciyuan.vo.AppInfo;
import com.qualatec.nciyuan.vo.GameApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看应用("appg", AppInfo)或游戏("app", GameApp)的截图
 */
public class ImageDetailActivity extends BaseActivity {

	public static final String TAG = ImageDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws, so this
		// order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ncy_image_detail);

		String[] urls = null;
		AppInfo appInfo = (AppInfo) getIntent().getSerializableExtra("appg");
		if (appInfo != null) {
			urls = appInfo.getApk_image_urls();
		}
		// When both extras are present, the GameApp images win because this assignment comes
		// second.
		GameApp gameApp = (GameApp) getIntent().getSerializableExtra("app");
		if (gameApp != null) {
			urls = gameApp.getImages();
		}

		List<View> views = new ArrayList<View>();
		// With neither extra, urls stays null and the pager gets an empty list, so it shows no
		// pages.
		if (urls != null) {
			for (String url : urls) {
				ImageView imageView = new ImageView(this);
				WorkInfo.imageLoader.displayImage(WorkInfo.getURL(url), imageView,
						WorkInfo.recommentOptions);
				views.add(imageView);
			}
		}
		ViewPager vp_images = (ViewPager) findViewById(R.id.image_detail_pager);
		vp_images.setAdapter(new ShelfViewPagerAdapter(views));
	}
}
