/*
 * Settings screen for the app: four slide switches store their positions through WorkInfo, and
 * rows open the download-directory picker, clear the comic cache, check for updates through Umeng,
 * open the market page and show the about screen. The cache line works in steps: each onResume
 * starts GetFileSpace, which measures the cache off the UI thread. Its onPostExecute then asks
 * checkCacheDate whether to clear the cache automatically, or else just shows the size. Manual and
 * automatic clearing share the deleteTask field, where null means no deletion is running; this
 * keeps a second clear from starting while one is in progress.
 */
package com.qualatec.nciyuan.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.AboutActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.loadDirSetting.LoadDirSetting;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.DeleteFile;
import com.qualatec.nciyuan.util.DeleteFile.CallBack;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.SlideSwitch;
import com.qualatec.nciyuan.view.SlideSwitch.OnSwitchChangedListener;
import com.qualatec.nciyuan.view.ToastShow;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingFragment extends Fragment implements OnClickListener, Constant {
	public static final String TAG = SettingFragment.class.getSimpleName();
	private static final int PROGRESS_REFRESH = 100;
	/**
	 * Holds the running cache deletion, or null when none runs; clearCache checks it to avoid
	 * starting a second deletion, and each deletion callback resets it to null.
	 */
	private DeleteFile deleteTask;
	private SlideSwitch updateRemindSwitch;// 升级提醒开关
	private SlideSwitch wifiOnlySwitch;// 非wifi情况下提醒开关
	private SlideSwitch volumeFlipSwitch;// 音量翻页开关
	private SlideSwitch horizontalScreenSwitch;// 自动横屏
	private RelativeLayout downDirLayout;// 下载路径设置布局
	private RelativeLayout cacheClearLayout;// 缓存清除布局
	private TextView verNameTextview;// 版本号
	private TextView downDirTextview;// 下载路径
	private TextView cacheClearTextview;// 缓存大小
	private AlertDialog deleteDialog;
	/**
	 * Last known cache size text, from GetFileSpace or set to "0B" after a deletion finishes.
	 */
	private String cache_size = null;
	/**
	 * Task started in onResume and cancelled and dropped in onPause, so a size result is not
	 * delivered to a paused screen.
	 */
	GetFileSpace getFileSpace = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.ncy_setting_fragment, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		// A fresh task is needed on every resume because an AsyncTask instance can be executed
		// only once; the empty string argument is ignored by doInBackground.
		getFileSpace = new GetFileSpace();
		getFileSpace.execute("");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getFileSpace != null) {
			getFileSpace.cancel(true);
			getFileSpace = null;
		}
	}

	private void initView(View view) {
		updateRemindSwitch = (SlideSwitch) view
				.findViewById(R.id.update_remind_slideSwitch);
		// The update-remind switch is always shown as on when the view is built, whatever
		// "receive_update" holds; the other three switches keep their default status.
		updateRemindSwitch.setStatus(true);
		updateRemindSwitch
				.setOnSwitchChangedListener(new UpdateRemindListener());
		
		wifiOnlySwitch = (SlideSwitch) view
				.findViewById(R.id.wifi_only_slideSwitch);
		wifiOnlySwitch.setOnSwitchChangedListener(new WifiOnlyListener());
		
		volumeFlipSwitch = (SlideSwitch) view
				.findViewById(R.id.volume_flip_slideSwitch);
		volumeFlipSwitch.setOnSwitchChangedListener(new VolumeFlipListener());
		
		horizontalScreenSwitch = (SlideSwitch) view
				.findViewById(R.id.horizontal_screen_slideSwitch);
		horizontalScreenSwitch
				.setOnSwitchChangedListener(new HScreenListener());
		downDirLayout = (RelativeLayout) view
				.findViewById(R.id.downlaod_directory_layout);
		downDirLayout.setOnClickListener(this);
		cacheClearLayout = (RelativeLayout) view
				.findViewById(R.id.cache_clear_layout);
		cacheClearLayout.setOnClickListener(this);
		initUpdate(view);
		downDirTextview = (TextView) view
				.findViewById(R.id.downlaod_directory_textview);
        // An empty stored value means no directory was chosen yet, so the default is the SD path
        // plus "nciyuan". It is saved back so later openings and other readers of "downloadDirKey"
        // see the same path.
        String loadDir = WorkInfo.getString("downloadDirKey");
	    if(loadDir.equals("")) {
		    loadDir = Tools.getSDPath() + File.separator + "nciyuan";
            if(loadDir != null)
            WorkInfo.put("downloadDirKey", loadDir);
	    }
		downDirTextview.setText(loadDir);
		cacheClearTextview = (TextView) view
				.findViewById(R.id.cache_clear_textview);
		initVersionName(view);
		initMark(view);
		initAbout(view);
	}

	/***
	 * @Title: initVersionName
	 * @Description: 初始化当前app版本信息
	 * @param view
	 */
	private void initVersionName(View view) {
		verNameTextview = (TextView) view
				.findViewById(R.id.version_name_textview);

		PackageManager packageManager = this.getActivity()
				.getPackageManager();
		PackageInfo pinfo = null;
		try {
			// Only versionName is read from the result; the text becomes "V " followed by it, for
			// example "V 1.2".
			pinfo = packageManager.getPackageInfo(this.getActivity()
					.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		verNameTextview.setText("V " + pinfo.versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downlaod_directory_layout:// 设置下载路径
			dealChangeDownDir();
			break;
		case R.id.cache_clear_layout:// 清除缓存
			clearCache();
			break;
		default:
			break;
		}
	}

	private void aboutUs() {

	}

	private void markApp() {

	}

	/***
	 * @Title: clearCache
	 * @Description: 清除缓存
	 */
	private void clearCache() {
		// A click while a deletion is still running does nothing, because deleteTask is non-null
		// until onResult clears it.
		if (deleteTask == null) {
			deleteDialog = RollProgressDialog.showNetDialog(getActivity(),"正在清理缓存,请稍候...");
			deleteDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					deleteTask.cancel();
					deleteTask = null;
				}
			});
			// The dialog is made non-cancelable after the listener is attached, so it closes only
			// through dismiss in onResult.
			deleteDialog.setCancelable(false);

			deleteTask = new DeleteFile(new CallBack() {
				@Override
				public void onDelete(int num, int sum) {
				}

				@Override
				public void onResult(boolean result) {
					deleteDialog.dismiss();
					ToastShow.showMessage("缓存清理完成");
					cache_size = "0B";
					cacheClearTextview.setText(cache_size);
					deleteTask = null;
				}
			});
			deleteTask.execute(FileUtil.getComicsSavePath());
		}
	}

	/***
	 * @Title: dealChangeDownDir
	 * @Description: 打开下载路径设置界面
	 */
	private void dealChangeDownDir() {
		Intent intent = new Intent(getActivity(), LoadDirSetting.class);
		// The current path shown on screen is passed as "loadDir" so the picker can start from it;
		// request code 101 ties the reply to onActivityResult.
		intent.putExtra("loadDir", downDirTextview.getText());
		startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the picker returns without a result, leaves the shown path
		// unchanged. Only the label is updated here, not "downloadDirKey".
		if (requestCode == 101 && data != null) {
			String defaultDir = data.getStringExtra("defaultLoadDir");
			downDirTextview.setText(defaultDir);
		}
	}

	/***
	 * @Title: checkCacheDate
	 * @Description: 检查缓存时间是否大于24小时
	 * @return boolean
	 */
	private boolean checkCacheDate() {
        // Decides whether the cache should be cleared automatically. It compares the current time
        // with "cachedatekey", which holds the time of the previous call, and then always
        // overwrites that key with now. On the first ever call "timestampKey" is empty, so it is
        // filled and the result is false.
        boolean flag = false;
		SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("nciyuanInfo",
                        Activity.MODE_PRIVATE);
        String timestampValue = sharedPreferences.getString("timestampKey", "");
        long nowDate = System.currentTimeMillis();
        if (timestampValue.equals("")) {
            sharedPreferences.edit().putString("timestampKey", String.valueOf(nowDate)).commit();
            flag = false;
        } else {
            // If "cachedatekey" is missing the default is nowDate, so the difference is 0 and
            // nothing is cleared.
            long cacheTime = sharedPreferences.getLong("cachedatekey", nowDate);
            // 86400 * 1000 is 86,400,000 ms, one day. For example, a previous call 90,000,000 ms
            // ago gives true, while one 3,600,000 ms ago gives false.
            boolean isOverDate = (nowDate - cacheTime) > 86400 * 1000 ? true : false;
            if (isOverDate) {
                flag = true;
            }
        }
        // Written on every call, whatever the result, so the next check measures from this moment.
        sharedPreferences.edit().putLong("cachedatekey", nowDate).commit();
		return flag;
	}

	private void initDialog() {

		deleteDialog = new ProgressDialog(getActivity(), 0);
		deleteDialog.setCancelable(false);
	}

	@SuppressLint("NewApi")
	private void initUpdate(View view) {
		view.findViewById(R.id.check_update_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

                        // A value of -1 from NetState means no network, so the user is told
                        // instead of starting an update query.
                        if(NetState.checkNetState(v.getContext())==-1){
                            ActivityStart.remindNoneNet(getActivity());
                        }else{
                            // Auto popup is turned off so the listener below decides what to show
                            // for each status.
                            UmengUpdateAgent.setUpdateAutoPopup(false);
                            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                                // 监听更新状态
                                @Override
                                public void onUpdateReturned(int updateStatus,
                                                             UpdateResponse updateInfo) {

                                    switch (updateStatus) {
                                        case 0: // has update
                                            UmengUpdateAgent.showUpdateDialog((getActivity()
                                                            .getApplicationContext()), updateInfo);
                                            break;
                                        case 1: // has no update
                                            ToastShow.showMessage("已是最新版本");
                                            break;
                                        case 2: // none wifi
                                            UmengUpdateAgent.showUpdateDialog((getActivity()
                                                            .getApplicationContext()), updateInfo);
                                            break;
                                        case 3: // time out
                                            ToastShow.showMessage("链接超时");
                                            break;
                                    }
                                }
                            });
                            // forceUpdate starts the check right away; its outcome arrives in
                            // onUpdateReturned of the listener registered just above.
                            UmengUpdateAgent.forceUpdate((getActivity()
                                    .getApplicationContext()));
                        }
					}
				});
	}

	private void initMark(final View view) {
		view.findViewById(R.id.app_mark_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The market URI uses this app's own package name. FLAG_ACTIVITY_NEW_TASK
						// is added to the view intent, and ActivityNotFoundException is caught
						// when no app can handle the URI, in which case a toast asks the user to
						// install a market app.
						Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try{
							startActivity(intent);
						}catch(ActivityNotFoundException e){
							Toast.makeText(getActivity(), "还未安装app市场，请先安装。", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void initAbout(View view) {
		view.findViewById(R.id.about_us_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								AboutActivity.class));
					}
				});
	}

	private class GetFileSpace extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread because measuring the cache walks files on storage.
			return FileUtil.getCacheSpace();
		}

		@Override
		protected void onPostExecute(String cacheSpace) {
			cache_size = cacheSpace;
			// 判断缓存时间是否大于1天,是则清空缓存
			try {
				// checkCacheDate reads and writes SharedPreferences here on the UI thread after
				// the size is known; any exception from the check or from starting deletion is
				// only printed.
				if (checkCacheDate()) {
					// This automatic clear shows no dialog and no toast; its onResult only sets
					// the label to "0B" and frees deleteTask.
					deleteTask = new DeleteFile(new CallBack() {
						@Override
						public void onResult(boolean result) {
							cache_size = "0B";
							cacheClearTextview.setText(cache_size);
							deleteTask = null;
						}

						@Override
						public void onDelete(int num, int sum) {
						}
					});
					deleteTask.execute(FileUtil.getComicsSavePath());

				} else {
					// Shown only when no automatic clear started; otherwise the label waits for
					// the deletion result.
					cacheClearTextview.setText(cacheSpace);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class UpdateRemindListener implements OnSwitchChangedListener {

		@Override
		public void onSwitchChanged(SlideSwitch switchView, int status) {
			// Status 1 is treated as the switch being on, and any other value as off.
			if (status == 1) {
				WorkInfo.put("receive_update", true);
			} else {
				WorkInfo.put("receive_update", false);
			}
		}
	}

	class WifiOnlyListener implements OnSwitchChangedListener {

		@Override
		public void onSwitchChanged(SlideSwitch switchView, int status) {
			if (status == 1) {
				// The switch is named for Wi-Fi only, so on means mobile data is not allowed. Both
				// the stored "allow_3g" and the static NciyuanUserInfo.allow_mobile_net are set,
				// keeping the running process in step with the saved value.
				WorkInfo.put("allow_3g", false);
				NciyuanUserInfo.allow_mobile_net = false;
			} else {
				WorkInfo.put("allow_3g", true);
				NciyuanUserInfo.allow_mobile_net = true;
			}
		}
	}
	
	class VolumeFlipListener implements OnSwitchChangedListener {

		@Override
		public void onSwitchChanged(SlideSwitch switchView, int status) {
			if (status == 1) {
				// Stores the volume-key page flip setting as a boolean under "volume_flip".
				WorkInfo.put("volume_flip", true);
			} else {
				WorkInfo.put("volume_flip", false);
			}
		}
	}
	class HScreenListener implements OnSwitchChangedListener {

		@Override
		public void onSwitchChanged(SlideSwitch switchView, int status) {
			if (status == 1) {
				// Switch on stores 0 under "orientation" and off stores 1.
				WorkInfo.put("orientation", 0);
			} else {
				WorkInfo.put("orientation", 1);
			}
		}
	}
}
