/*
 * Shows one game identified by the intent extras "itemId", "isGroup" and "title", and loads
 * everything else from the server. onCreate reads the extras and sets the title bar; init then
 * binds the views and sends a GameRequest through CommentsAsyncTask. On a reply with code 1, the
 * callback stores the GameApp and fills the name, description, size, icon and up to five
 * screenshots. It then posts a message so mHandler sets the install button from the WorkInfo
 * status of the game's package. Until that reply arrives a tap only disables the button;
 * afterwards a tap logs an analytics event and starts the game download.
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
import com.qualatec.nciyuan.net.bean.GameDetailResult;
import com.qualatec.nciyuan.net.bean.GameRequest;
import com.qualatec.nciyuan.net.iml.CommentsAsyncTask;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.view.AppGameRecommendImageView;
import com.qualatec.nciyuan.vo.GameApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivityGameDetail extends BaseReadActivity {

	public static final String TAG = ActivityGameDetail.class.getSimpleName();

	private static final int UPDATE_INSTALL_BUTTUN = 1;

	TextView tv_title;
	TextView tv_install_count;
	TextView tv_desc;
	Button bt_install;
	ImageView iv_icon;
	LinearLayout ll_images;
	AppGameRecommendImageView[] ivs = new AppGameRecommendImageView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.INIT(this);
		setContentView(R.layout.ncy_activity_appdetail);
		initData();
		// A missing or empty title extra falls back to the fixed detail label.
		if(title!=null&&!title.equals("")){
			setTitle(title);
		}else{
			setTitle("应用详情");
		}
		init();
	}
	/**
	 * initData fills these with 0 and -1 when the matching extras are absent, and init copies them
	 * into the request.
	 */
	private int id;
	private int isGroup;
	private String title;
	
	private void initData(){
		id = getIntent().getIntExtra("itemId", 0);
		isGroup = getIntent().getIntExtra("isGroup", -1);
		title = getIntent().getStringExtra("title");
	}

	
	/**
	 * Only the base behaviour runs here; the install button is refreshed solely by the message
	 * posted from the detail callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
	 * Unlike the comic screen, the status is looked up by the packageName passed in the message,
	 * which is the package from the server reply.
	 */
	private void setInstallButtun(String packageName) {
		String appInstallStat = WorkInfo.getAppInstallStat(packageName);
		// 判断是否已安装
		if (appInstallStat.equals("2")) {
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

	CommentsAsyncTask.CallBack getAppDetailCallBack = new CommentsAsyncTask.CallBack() {
		public void onResult(final BaseResponseMessage result, final String messageId) {
			// A null result casts to null and is rejected by the check below; only a code of 1
			// counts as success.
			gameDetailResult = (GameDetailResult) result;

			if (gameDetailResult == null ||  gameDetailResult.getCode()!=1) {
				return;
			}
		
			GameApp info = gameDetailResult.getGameApp();
			// Kept so installOnClick can reach the package, name, download URL and size; it stays
			// null until a successful reply.
			ActivityGameDetail.this.gameApp = info;

			tv_title.setText(info.getName());
			tv_desc.setText(info.getDes());
			tv_install_count.setText("文件大小：" + FileUtil.showFileSize(info.getSize()));
			WorkInfo.imageLoader.displayImage(WorkInfo.getURL(info.getIcon()), iv_icon, WorkInfo.listOptions);
			
			Message message = mHandler.obtainMessage();
			message.obj = info.getApp_package();
			message.what = UPDATE_INSTALL_BUTTUN;
			mHandler.sendMessage(message);

			// For example, two image URLs show slots 0 and 1 and hide slots 2 to 4.
			String[] urls = info.getImages();
			for (int i = 0; i < ivs.length; i++) {
				if (urls.length > i) {
					ivs[i].setVisibility(View.VISIBLE);
					ivs[i].setUrl(info, urls[i]);
				} else {
					ivs[i].setVisibility(View.GONE);
				}
			}
		}

		// Gives the task a GameDetailResult, which onResult casts back from the
		// BaseResponseMessage.
		public BaseResponseMessage onCreate() {
			return new GameDetailResult();
		}
	};

	private GameApp gameApp;

	private GameRequest gameRequest;

	private GameDetailResult gameDetailResult;

	private void init() {
		ll_images = (LinearLayout) findViewById(R.id.ll_images);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_install_count = (TextView) findViewById(R.id.tv_install_count);
		bt_install = (Button) findViewById(R.id.bt_install);
		bt_install.setOnClickListener(installOnClick);
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		ivs[0] = (AppGameRecommendImageView) findViewById(R.id.iv_image0);
		ivs[1] = (AppGameRecommendImageView) findViewById(R.id.iv_image1);
		ivs[2] = (AppGameRecommendImageView) findViewById(R.id.iv_image2);
		ivs[3] = (AppGameRecommendImageView) findViewById(R.id.iv_image3);
		ivs[4] = (AppGameRecommendImageView) findViewById(R.id.iv_image4);

		// The intent's title is shown until a successful reply replaces it with the server's game
		// name.
		tv_title.setText(title);
		
		gameRequest = new GameRequest();
		gameRequest.setGameId(id);
		gameRequest.setIsGroup(isGroup);
		
		new CommentsAsyncTask(getAppDetailCallBack).execute(new BaseRequestMessage[] { gameRequest });
	}
	
	View.OnClickListener installOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap before the detail reply has stored gameApp disables the button and returns
			// without any download.
			if (gameApp == null) {
				v.setEnabled(false);
				return;
			}
			Logger.d(TAG, "WorkInfo.getAppInstallStat=" + WorkInfo.getAppInstallStat(gameApp.getApp_package()));
			//友盟计数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app_name", gameApp.getName());
			MobclickAgent.onEvent(ActivityGameDetail.this, "recommend_game_install", map);
			// Marking the status "1" before the download starts makes later taps skip this block
			// while the status stays "1".
			if (!WorkInfo.getAppInstallStat(gameApp.getApp_package()).equals("1")) {
				WorkInfo.putAppInstallStat(gameApp.getApp_package(), "1");
				bt_install.setText("安装中");
				UpdateUtil util = new UpdateUtil(ActivityGameDetail.this);
				String downloadUrl = gameApp.getDownLoadUrl();
				Logger.d(TAG, "downloadUrl=" + gameApp.getDownLoadUrl());
				util.downLoadGameAPK(
						WorkInfo.getURL(downloadUrl), "", gameApp, false , gameApp.getSize());
			}
		}
	};
}
