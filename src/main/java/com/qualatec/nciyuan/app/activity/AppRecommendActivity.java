/*
 * Shows a server-supplied list of recommended apps, each row with an install button driven by the
 * per-package install state kept in WorkInfo. init builds a GetApkList request from the
 * UMENG_CHANNEL metadata value and runs it through BaseAsyncTask. Only a response whose res_code
 * is "0" fills apps, binds the list and starts a one-second refresh loop. The loop redraws rows so
 * buttons track install progress. Tapping a row opens ActivityComicDetail with the full AppInfo;
 * tapping Install logs an analytics event, marks the package as "1" and starts the APK download.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetApkList;
import com.qualatec.nciyuan.net.bean.GetApkListResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.vo.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AppRecommendActivity extends BaseActivity {
	
	
	public static final String TAG = AppRecommendActivity.class.getSimpleName();
	
	/**
	 * Self-rescheduling refresh: each message redraws the list and queues the next one a second
	 * later, until onDestroy removes pending what-0 messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessageDelayed(0, 1000);
		};
	};

	private ListView lv_apps;
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * The adapter reads the apps field on every call, so replacing it in onResult changes what the
	 * rows show.
	 */
	BaseAdapter mAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row is inflated and its child views cached in a ViewHolder; recycled rows get
			// the holder back from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				
				convertView = View.inflate(AppRecommendActivity.this, R.layout.ncy_applist_item, null);
				vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_cover);
				vh.tv_recommend = (TextView) convertView.findViewById(R.id.tv_recommemed);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.installButton=(Button) convertView.findViewById(R.id.bt_install);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			AppInfo app = apps.get(position);
			WorkInfo.imageLoader.displayImage(WorkInfo.getURL(app.getApk_cover_url()), vh.iv_icon, WorkInfo.listOptions);
			// The recommendation text is shown in full, without truncation.
			vh.tv_recommend.setText(app.getRecommend());
			vh.tv_title.setText(app.getApk_name());
			// Button state is reapplied on every bind because a recycled row keeps the previous
			// app's text, listener and background.
			setInstallButtun(vh.installButton,app);

			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}
		
		@Override
		public int getCount() {
			return apps.size();
		}
	};
	
	private class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_recommend;
		private TextView tv_title;
		private Button installButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_applist);
		setTitle("应用推荐");
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return so install states changed elsewhere show immediately.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh chain; otherwise the handler keeps requeueing itself.
		mHandler.removeMessages(0);
	}
	
	private void init() {
		RollProgressDialog.showNetDialog(this);
		
		// The request carries the UMENG_CHANNEL metadata value read through Tools.getMetaData.
		GetApkList r = new GetApkList(Tools.getMetaData(this, "UMENG_CHANNEL"));
		new BaseAsyncTask(new BaseAsyncTask.CallBack() {

			@Override
			public BaseResponseMessage onCreate() {
				// Supplies the empty result object the task fills from the response.
				return new GetApkListResult();
			}

			@Override
			public void onResult(BaseResponseMessage result, String messageId) {
				// Dismissed before the result check, so the dialog closes on failure too.
				RollProgressDialog.dismissNetDialog(AppRecommendActivity.this);

				// res_code "0" is the success case; a null result or any other code leaves the
				// list unbound and the refresh loop unstarted.
				if (result != null && result.getRes_code().equals("0")) 
				{
					GetApkListResult r = (GetApkListResult) result;
					apps = r.getAppinfos();
					lv_apps = (ListView) findViewById(R.id.lv_apps);
					lv_apps.setAdapter(mAdapter);
					lv_apps.setOnItemClickListener(mOnItemClickListener);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}).execute(r);
	}
	
	private void setInstallButtun(final Button installButton,final AppInfo app) {
		
		if(installButton.getTag()==null){//按钮原来的背景，复用的行要还原
			installButton.setTag(installButton.getBackground());
		}
		String packageName=app.getApp_package();
		String appStat=WorkInfo.getAppInstallStat(packageName);
		// State "2" means installed and "1" installing; any other value is treated as not
		// installed. The first two clear the listener so tapping does nothing.
		if(appStat.equals("2")){//已经安装
			installButton.setText("已安装");
			installButton.setOnClickListener(null);
			installButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.installed));
		}else if(appStat.equals("1")){//正在安装
			installButton.setText("安装中");
			installButton.setOnClickListener(null);
			// Restores the original background saved in the tag, since a recycled button may still
			// show the installed drawable.
			installButton.setBackgroundDrawable((Drawable) installButton.getTag());
		}else{
			installButton.setText("安装");
			installButton.setBackgroundDrawable((Drawable) installButton.getTag());
			installButton.setOnClickListener(new View.OnClickListener() {
			    
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("app_name", app.getApk_name());
					// Records the install tap with the app name as the event label.
					MobclickAgent.onEvent(AppRecommendActivity.this, "recommend_list_install", app.getApk_name());
					String packageName=app.getApp_package();
					// The state is re-read at click time; while it is "1", repeated taps do
					// nothing. Marking "1" before doUpdate makes the next refresh show the row as
					// installing.
					String appStat=WorkInfo.getAppInstallStat(packageName);
					if(!appStat.equals("1")){
						Logger.d(TAG, "setInstallButtun");
						installButton.setText("安装中");
						WorkInfo.putAppInstallStat(packageName, "1");
						doUpdate(app);
					}
				}
			});
		}
	
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The whole AppInfo is passed as a Serializable under "app", and the detail screen is
			// started for a result with request code 5.
			AppInfo app = apps.get(position);
			
			Bundle bundle=new Bundle();
			bundle.putSerializable("app", app);
			Intent intent=new Intent(AppRecommendActivity.this,ActivityComicDetail.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		}
	};
	
    
	/**
	 * Resolves the download URL through WorkInfo.getURL and hands the app and its size to
	 * UpdateUtil.downLoadAPK.
	 */
	private void doUpdate(final AppInfo app) {
		UpdateUtil update=new UpdateUtil(this);
		String downloadUrl;
		downloadUrl=app.getApk_download_url();
		Logger.d(TAG, "downloadUrl="+app.getApk_download_url());
		update.downLoadAPK(WorkInfo.getURL(downloadUrl), "", app, false,app.getApp_size());
	}
	
}
