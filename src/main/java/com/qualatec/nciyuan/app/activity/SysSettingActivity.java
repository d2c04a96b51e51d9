/*
 * Settings screen that ties checkboxes and text rows to values stored through WorkInfo, and runs a
 * cache clean with a live progress dialog. onResume rebuilds every row each time the screen
 * returns: it attaches listeners, then loads the stored value, so most checkboxes persist their
 * own changes while tapping the label row just flips the box. The orientation and
 * download-directory rows open child screens with request codes 100 and 101, whose results come
 * back in onActivityResult. Cache cleaning runs a DeleteFile task and a self-reposting Handler
 * message that refreshes the dialog and size label until the task finishes or is cancelled.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.loadDirSetting.LoadDirSetting;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.DeleteFile;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.ToastShow;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 系统设置界面
 */
@SuppressLint("NewApi")
public class SysSettingActivity extends BaseActivity implements Constant {
	/**
	 * 屏幕排列标识
	 */
	TextView tv_screen_orientation;
	/**
	 * 接受更新消息
	 */
	CheckBox cb_receive_update;

	/**
	 * 推送消息
	 */
	CheckBox cb_enable_push;
	/**
	 * 收藏同步
	 */
	CheckBox cb_allow_synchro;
	/**
	 * 允许使用3g网络
	 */
	CheckBox cb_allow_3g;
	
	/**
	 * 音量键翻页
	 */
	CheckBox cb_volume_flip;
	
	/**
	 * 显示时间电量
	 */
	CheckBox cb_show_time_power;

	/**
	 * Shows the download directory; refreshed by the result for request 101 and sent back out as
	 * the "loadDir" extra.
	 */
	private TextView loadDirTextView;

	public static final String TAG = SysSettingActivity.class.getSimpleName();
	/**
	 * Message code for the refresh loop; both the delete callback and the dialog cancel remove
	 * pending messages with this code to stop the loop.
	 */
	private static final int PROGRESS_REFRESH = 100;
	/**
	 * Non-null only while a clean is running; the click handler checks it so a second tap cannot
	 * start a parallel clean, and both ends of a clean reset it to null.
	 */
	private DeleteFile deleteTask;
	/**
	 * Starts as the placeholder from initDialog and is replaced by a new RollProgressDialog on
	 * each clean.
	 */
	private AlertDialog deleteDialog;
	TextView tv_cache_size;
	TextView tv_clean_cache;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread and may touch
	 * views directly.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case PROGRESS_REFRESH:
				deleteDialog.setMessage("已清理" + msg.arg1 + "/已找到" + msg.arg2
						+ "个缓存文件");
				// The size is computed in the background and written to cache_size later, so the
				// label set just below shows the result of the previous run, about two seconds
				// old.
				GetFileSpace getFileSpace=new GetFileSpace();
				getFileSpace.execute("");
				
				if(cache_size!=null)
				tv_cache_size.setText(cache_size);
				
				// Re-posts itself every 2000 ms, so the loop runs until
				// removeMessages(PROGRESS_REFRESH) is called.
				sendEmptyMessageDelayed(PROGRESS_REFRESH, 2000);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Null until the first size computation finishes; set to "0B" after a clean. Kept across
	 * onResume so the size is not recomputed on every return.
	 */
	private String cache_size = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_setting);
		// Gives deleteDialog a value before any clean has started.
		initDialog();
	}

	@Override
	protected void onResume() {
		// Each init sets its listener before loading the stored value, so when setChecked changes
		// a box's state the listener runs and writes that same value back; for the sync box this
		// also sends a favorites sync request.
		super.onResume();
		initShowTimePower();//显示时间电量
		initReceiveUpdate();
		initMsgPush();
		initAllowSynchro();
		initAllo3g();
		initDownLoadDir();
		initVolumeFlip();
		initScreenChang();
		initCleanCache();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from the orientation row. A missing extra counts as portrait; any
		// other orientation value leaves the label unchanged.
		if (requestCode == 100 && data != null) {
			int or = data.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			switch (or) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				tv_screen_orientation.setText("横屏模式");
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				tv_screen_orientation.setText("竖屏模式");
				break;
			}
		} else if (requestCode == 101 && data != null) {
			// Request 101 comes from the download-directory row; the chosen path is returned under
			// "defaultLoadDir".
			loadDirTextView.setText(data.getStringExtra("defaultLoadDir"));
		}
	}

	private void initCleanCache() {
		findViewById(R.id.tv_clean_cache).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while a clean is already running are ignored.
				if (deleteTask == null) {
					deleteDialog = RollProgressDialog.showNetDialog(SysSettingActivity.this, "正在清理缓存,请稍候...");
					deleteDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							deleteTask.cancel();
							mHandler.removeMessages(PROGRESS_REFRESH);// 移除
							deleteTask = null;
						}
					});
					// The back key and outside touches do not dismiss the dialog while files are
					// being deleted.
					deleteDialog.setCancelable(false);
					deleteTask = new DeleteFile(new DeleteFile.CallBack() {
						@Override
						public void onResult(boolean result) {
							deleteDialog.dismiss();
							ToastShow.showMessage("缓存清理完成");
							// After a clean the label shows "0B" directly instead of measuring the
							// folder again.
							cache_size = "0B";
							tv_cache_size.setText(cache_size);
							deleteTask = null;
							mHandler.removeMessages(PROGRESS_REFRESH);// 移除
						}

						@Override
						public void onDelete(int num, int sum) {
						}
					});
					// Deletes under the comics save path, then posts the first refresh message at
					// once; after that the handler repeats every two seconds.
					deleteTask.execute(FileUtil.getComicsSavePath());
					mHandler.obtainMessage(PROGRESS_REFRESH).sendToTarget();
				}
			}
		});
		tv_cache_size=(TextView)findViewById( R.id.tv_cache_size);
		// Only the first resume measures the cache; later resumes reuse the last known value.
		if(cache_size==null){
			GetFileSpace getFileSpace=new GetFileSpace();
			getFileSpace.execute("");
		}else{
			tv_cache_size.setText(cache_size);
		}
		
	}
	
	/**
	 * Measures the cache size off the main thread; the string parameter is not used. onPostExecute
	 * runs on the main thread, which makes it safe to update both the field and the label there.
	 */
	private class GetFileSpace extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			return FileUtil.getCacheSpace();
		}
		
		@Override
		protected void onPostExecute(String result) {
			cache_size=result;
			tv_cache_size.setText(cache_size);
		}
	}

	private void initScreenChang() {
		findViewById(R.id.tv_change_screen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SysSettingActivity.this, ScreenOrientationSettingActivity.class), 100);
			}
		});
		// Any stored value other than portrait is shown as landscape, e.g. a stored
		// SCREEN_ORIENTATION_LANDSCAPE gives "横屏模式".
		int or = WorkInfo.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tv_screen_orientation = (TextView) findViewById(R.id.tv_screen_orientation);
		if (or != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			tv_screen_orientation.setText("横屏模式");
		} else {
			tv_screen_orientation.setText("竖屏模式");
		}
	}

	private void initReceiveUpdate() {
		cb_receive_update = (CheckBox) findViewById(R.id.cb_receive_update);
		cb_receive_update.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("receive_update", isChecked);
			}
		});
		// The row only flips the checkbox; saving the value happens in the checkbox listener.
		findViewById(R.id.tv_receive_update).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_receive_update.setChecked(!cb_receive_update.isChecked());
			}
		});
		cb_receive_update.setChecked(WorkInfo.getBoolean("receive_update"));
	}
	
	private void initMsgPush() {
		cb_enable_push = (CheckBox) findViewById(R.id.cb_enable_push);
		// Captured as final so the listener below can switch the push service on and off.
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		cb_enable_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("enable_push", isChecked);
				// The agent is enabled or disabled only when its current state differs from the
				// checkbox.
				if (isChecked) {
					if (!mPushAgent.isEnabled()) {
						mPushAgent.enable();
					}
				} else {
					if (mPushAgent.isEnabled()) {
						mPushAgent.disable();
					}
				}
			}
		});
		findViewById(R.id.tv_enable_push).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_enable_push.setChecked(!cb_enable_push.isChecked());
			}
		});
		// Push defaults to on when no value has been stored.
		cb_enable_push.setChecked(WorkInfo.getBoolean("enable_push", true));
	}

	private void initAllowSynchro() {
		cb_allow_synchro = (CheckBox) findViewById(R.id.cb_allow_synchro);
		cb_allow_synchro.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching sync on with no network (checkNetState returns -1) only shows a
				// reminder and stores nothing. Switching it off, or on while a network is present,
				// sends a favorites sync request and stores the new value.
				if (isChecked && NetState.checkNetState(SysSettingActivity.this) == -1) {
					ActivityStart.remindNoneNet(SysSettingActivity.this);
				} else {
					FavoriteAsyncUtil.requestGetAsync();// 同步收藏
					WorkInfo.put("allow_synchro", isChecked);
				}
			}
		});
		findViewById(R.id.tv_allow_synchro).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the stored user id is "nciyuan", tapping the row offers a login screen
				// instead of toggling sync.
				if (WorkInfo.getString("user_id").equals("nciyuan")) {
					AlertDialog.Builder builder;
					// Below API 15 the dialog uses the default theme; from 15 up it uses the Holo
					// light theme.
					if(Build.VERSION.SDK_INT < 15){
						builder = new AlertDialog.Builder(v.getContext());
					}else{
						builder = new AlertDialog.Builder(v.getContext(), android.app.AlertDialog.THEME_HOLO_LIGHT);
					}
					builder.setMessage("同步需要登录，现在去登录吗？");
					builder.setNegativeButton("不去", null);
					builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SysSettingActivity.this,LoginActivity.class));
						}
					});
					builder.show();
				} else {
					cb_allow_synchro.setChecked(!cb_allow_synchro.isChecked());
				}
			}
		});
		cb_allow_synchro.setChecked(WorkInfo.getBoolean("allow_synchro"));
	}

	private void initAllo3g() {
		cb_allow_3g = (CheckBox) findViewById(R.id.cb_allow_3g);
		cb_allow_3g.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("allow_3g", isChecked);
				// Also updates the in-memory flag, so code already running sees the change without
				// reading WorkInfo again.
				NciyuanUserInfo.allow_mobile_net = isChecked;
			}
		});
		findViewById(R.id.tv_allow_3g).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_allow_3g.setChecked(!cb_allow_3g.isChecked());
			}
		});
		cb_allow_3g.setChecked(WorkInfo.getBoolean("allow_3g"));
	}

	private void initDownLoadDir() {
		loadDirTextView = (TextView) findViewById(R.id.tv_load_dir);
		String loadDir = WorkInfo.getString("downloadDirKey");
		// An empty stored path is replaced by an "nciyuan" folder on the SD path and saved. For
		// example, if getSDPath returns "/sdcard", the result is "/sdcard/nciyuan".
		if (loadDir.equals("")) {
			loadDir = Tools.getSDPath() + File.separator + "nciyuan";
			if (loadDir != null) {
				WorkInfo.put("downloadDirKey", loadDir);
			}
		}

		loadDirTextView.setText(loadDir);
		findViewById(R.id.load_setting_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SysSettingActivity.this, LoadDirSetting.class);
				// Passes the path currently shown, so the chooser starts from it.
				intent.putExtra("loadDir", loadDirTextView.getText());
				SysSettingActivity.this.startActivityForResult(intent, 101);
			}
		});
	}

	private void initVolumeFlip() {
		cb_volume_flip = (CheckBox) findViewById(R.id.cb_volume_flip);
		cb_volume_flip.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("volume_flip", isChecked);
			}
		});
		findViewById(R.id.tv_volume_flip).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_volume_flip.setChecked(!cb_volume_flip.isChecked());
			}
		});
		cb_volume_flip.setChecked(WorkInfo.getBoolean("volume_flip"));
	}
	
	
	private void initShowTimePower() {
		cb_show_time_power = (CheckBox) findViewById(R.id.cb_show_time_power);
		cb_show_time_power.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("show_time_power", isChecked);
			}
		});
		findViewById(R.id.tv_show_time_power).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_show_time_power.setChecked(!cb_show_time_power.isChecked());
			}
		});
		cb_show_time_power.setChecked(WorkInfo.getBoolean("show_time_power"));
	}
	private void initDialog() {
		// Theme 0 selects the default dialog theme; this dialog only fills the field until a clean
		// creates the real one.
		deleteDialog = new ProgressDialog(this, 0);
		deleteDialog.setCancelable(false);
	}

}
