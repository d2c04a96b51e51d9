/*
 * Shows one recommended app, passed in the intent as a serializable AppInfo, and drives its
 * install button. init binds the views and sends a GetApkDetail request through BaseAsyncTask. On
 * success the callback copies the download URL, description, screenshots and size into the shared
 * app object, fills the views and posts a message so mHandler refreshes the button. The button
 * label follows a WorkInfo status string: "2" installed, "1" installing, anything else
 * installable. Tapping it logs an analytics event, marks the status "1" and starts the APK
 * download through UpdateUtil.
 */
package com.qualatec.nciyuan.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseReadActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetApkDetail;
import com.qualatec.nciyuan.net.bean.GetApkDetailResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.view.AppRecommendImageView;
import com.qualatec.nciyuan.vo.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivityComicDetail extends BaseReadActivity {

	public static final String TAG = ActivityComicDetail.class.getSimpleName();
	
	/**
	 * The message.what value that asks mHandler to redraw the install button; it is the handler's
	 * only case.
	 */
	private static final int UPDATE_INSTALL_BUTTUN = 1;

	TextView tv_title;
	TextView tv_install_count;
	TextView tv_desc;
	Button bt_install;
	ImageView iv_icon;
	LinearLayout ll_images;
	/**
	 * Five fixed screenshot slots. The detail callback shows one per returned URL and ignores any
	 * URLs past the fifth.
	 */
	AppRecommendImageView[] ivs = new AppRecommendImageView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.INIT(this);
		setContentView(R.layout.ncy_activity_app_comicdetail);
		setTitle("应用详情");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The install status is read again on every resume, so the label catches installs that
		// finished while this screen was in the background.
		setInstallButtun(app.getApp_package());
	}

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_INSTALL_BUTTUN:
				String packageName = (String) msg.obj;
				setInstallButtun(packageName);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A "2" status removes the click listener and swaps the background. "1" changes only the text
	 * and leaves the current listener. Any other value restores installOnClick, so a failed or
	 * reset install can be retried.
	 */
	private void setInstallButtun(String packageName) {
		String appInstallStat = WorkInfo.getAppInstallStat(app.getApp_package());
		// 判断是否已安装
		if ( appInstallStat.equals("2")) {
			bt_install.setText("已安装");
			bt_install.setOnClickListener(null);
			bt_install.setBackgroundDrawable(getResources().getDrawable(R.drawable.installed));
		} else if (appInstallStat.equals("1")) {
			bt_install.setText("安装中");
		} else {
			bt_install.setText("安装");
			bt_install.setOnClickListener(installOnClick);
		}
	}

	BaseAsyncTask.CallBack getAppDetailCallBack = new BaseAsyncTask.CallBack() {
		public void onResult(final BaseResponseMessage result, final String messageId) {
			// A null reply, or a res_code other than "0", leaves the screen as it was bound from
			// the intent. The download URL then stays at whatever the intent's AppInfo held.
			if (result == null) {
				return;
			} else if (!result.getRes_code().equals("0")) {
				return;
			}
			GetApkDetailResult r = (GetApkDetailResult) result;

			AppInfo info = r.getAppInfo();

			app.setApk_download_url(info.getApk_download_url());
			app.setApk_desc(info.getApk_desc());
			app.setApk_image_urls(info.getApk_image_urls());
			app.setApp_size(info.getApp_size());

			tv_desc.setText(app.getApk_desc());
			tv_install_count.setText("文件大小：" + FileUtil.showFileSizeOfKB(app.getApp_size()));
			
			// The button refresh is posted as a later message on mHandler, not called inline, so
			// it runs after this callback returns.
			Message message = mHandler.obtainMessage();
			message.obj = info.getApp_package();
			message.what = UPDATE_INSTALL_BUTTUN;
			mHandler.sendMessage(message);

			// For example, three URLs make slots 0 to 2 visible with those images, and slots 3 and
			// 4 are set to GONE.
			String[] urls = info.getApk_image_urls();
			for (int i = 0; i < ivs.length; i++) {
				if (urls.length > i) {
					ivs[i].setVisibility(View.VISIBLE);
					ivs[i].setUrl(app, urls[i]);
				} else {
					ivs[i].setVisibility(View.GONE);
				}
			}
		}

		// Gives the task a GetApkDetailResult as its response object; onResult casts the result
		// back to that type.
		public BaseResponseMessage onCreate() {
			return new GetApkDetailResult();
		}
	};

	private AppInfo app;

	private void init() {
		// The extras must hold an AppInfo under "app". Without it this line throws. The icon,
		// title and the request's apk id all come from this object.
		app = (AppInfo) this.getIntent().getExtras().getSerializable("app");

		ll_images = (LinearLayout) findViewById(R.id.ll_images);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		WorkInfo.imageLoader.displayImage(WorkInfo.getURL(app.getApk_cover_url()), iv_icon, WorkInfo.listOptions);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_install_count = (TextView) findViewById(R.id.tv_install_count);
		bt_install = (Button) findViewById(R.id.bt_install);
		bt_install.setOnClickListener(installOnClick);
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		tv_title.setText(app.getApk_name());
		ivs[0] = (AppRecommendImageView) findViewById(R.id.iv_image0);
		ivs[1] = (AppRecommendImageView) findViewById(R.id.iv_image1);
		ivs[2] = (AppRecommendImageView) findViewById(R.id.iv_image2);
		ivs[3] = (AppRecommendImageView) findViewById(R.id.iv_image3);
		ivs[4] = (AppRecommendImageView) findViewById(R.id.iv_image4);

		// The request carries only the apk id. Its reply fills in the download URL and size that
		// installOnClick later passes to the downloader.
		GetApkDetail message = new GetApkDetail();
		message.setApk_id(app.getApk_id());
		BaseAsyncTask task = new BaseAsyncTask(getAppDetailCallBack);
		task.execute(new BaseRequestMessage[] { message });
	}

	View.OnClickListener installOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The analytics event is recorded on every tap, even while an install is already
			// marked as in progress.
			Logger.d(TAG, "WorkInfo.getAppInstallStat=" + WorkInfo.getAppInstallStat(app.getApp_package()));
			//友盟计数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app_name", app.getApk_name());
			MobclickAgent.onEvent(ActivityComicDetail.this, "recommend_detail_install", map);
			// Setting the status to "1" before starting the download means repeated taps during a
			// download do not start a second one.
			if (!WorkInfo.getAppInstallStat(app.getApp_package()).equals("1")) {
				WorkInfo.putAppInstallStat(app.getApp_package(), "1");
				bt_install.setText("安装中");
				UpdateUtil util = new UpdateUtil(ActivityComicDetail.this);
				String downloadUrl = app.getApk_download_url();
				Logger.d(TAG, "downloadUrl=" + app.getApk_download_url());
				util.downLoadAPK(
						WorkInfo.getURL(downloadUrl), "", app, false ,app.getApp_size());
			}
		}
	};
}
