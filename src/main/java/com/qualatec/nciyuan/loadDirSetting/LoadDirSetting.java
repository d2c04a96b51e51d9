/*
 * A directory picker screen that starts from the path in the "loadDir" extra and shows the current
 * path in a text view. Users move up with the back button or down by tapping list rows. That text
 * view is the shared state: the navigation handlers rewrite it, and confirm reads it. The confirm,
 * recover and cancel handlers each finish with result code 101 and a "defaultLoadDir" extra.
 * Confirm and recover also store the path under "downloadDirKey" in WorkInfo. Only doFolderBack
 * creates the adapter; onItemClick refills the same list and notifies it.
 */
package com.qualatec.nciyuan.loadDirSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadDirSetting extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener, Constant {

	public final static String TAG = LoadDirSetting.class.getSimpleName();
	private CharSequence loadDir;
	private TextView loadDirTextView;
	private Button backDirButton;

	private ListView loadSettingListView;
	private List<FolderEntity> folderList = new ArrayList<FolderEntity>();
	private LoadDirSetAdapter loadDirSetAdapter;

	private Button confirmButton;
	private Button cancleButton;
	private Button recoverButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_load_setting);
		this.loadDir = getIntent().getCharSequenceExtra("loadDir");
		initViews();
	}

	private void initViews() {

		loadDirTextView = (TextView) findViewById(R.id.folder_select_textview);
		loadDirTextView.setText(loadDir);

		backDirButton = (Button) findViewById(R.id.folder_back_btn);
		backDirButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.load_setting_confirm_btn);
		confirmButton.setOnClickListener(this);

		cancleButton = (Button) findViewById(R.id.load_setting_cancle_btn);
		cancleButton.setOnClickListener(this);

		recoverButton = (Button) findViewById(R.id.load_setting_recover_btn);
		recoverButton.setOnClickListener(this);

		loadSettingListView = (ListView) findViewById(R.id.load_setting_listview);
		loadSettingListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.folder_back_btn:
			doFolderBack();
			break;
		case R.id.load_setting_confirm_btn:
			doConfirm();
			break;
		case R.id.load_setting_recover_btn:
			doRecover();
			break;
		case R.id.load_setting_cancle_btn:
			doCancle();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the shown path with a "nciyuan" folder under Tools.getSDPath(), saves it and
	 * returns it without checking write access.
	 */
	private void doRecover() {
		String downloadDir = Tools.getSDPath() + File.separator + "nciyuan";
		if (downloadDir != null) {
			WorkInfo.put("downloadDirKey", downloadDir);
		}
		Intent intent = new Intent();
		intent.putExtra("defaultLoadDir", downloadDir);
		this.setResult(101, intent);
		finish();
	}

	/**
	 * Leaves WorkInfo unchanged but still returns the currently saved path, so the caller always
	 * receives a "defaultLoadDir" value.
	 */
	private void doCancle() {
		Intent intent = new Intent();
		intent.putExtra("defaultLoadDir", WorkInfo.getString("downloadDirKey"));
		this.setResult(101, intent);
		finish();
	}

	/**
	 * An empty path does nothing. An unwritable path shows a toast and keeps the screen open. Only
	 * a writable path is saved and returned.
	 */
	private void doConfirm() {
		String downloadDir = loadDirTextView.getText().toString();
		if (downloadDir != null && !downloadDir.equals("")) {
			File dirFile = new File(downloadDir);
			if (dirFile.canWrite()) {
				WorkInfo.put("downloadDirKey", downloadDir);
				Intent intent = new Intent();
				intent.putExtra("defaultLoadDir", downloadDir);
				this.setResult(101, intent);
				finish();
			} else {
				Toast.makeText(this, "抱歉，暂无此路径的读写权限！",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void doFolderBack() {
		// At a filesystem root getParentFile is null, so the path and list stay as they are.
		File parentFile = new File(loadDirTextView.getText().toString())
				.getParentFile();
		if (parentFile != null) {

			folderList.clear();
			// listFiles returns null for an unreadable directory; the list then stays empty while
			// the text already shows the parent.
			File[] parentFileArray = parentFile.listFiles();
			loadDirTextView.setText(parentFile.toString());
			if (parentFileArray != null) {
				for (int i = 0; i < parentFileArray.length; i++) {
					File file = parentFileArray[i];
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Rows follow listFiles order and include plain files as well as folders, each
					// with its last-modified time as year-month-day hour:minute:second.
					folderList.add(i, new FolderEntity(file.getName(), format
							.format(new Date(file.lastModified())), file
							.getAbsolutePath()));
				}
			}
			// The adapter wraps folderList itself, so later in-place changes to that list reach it
			// through notifyDataSetChanged.
			loadDirSetAdapter = new LoadDirSetAdapter(folderList);
			loadSettingListView.setAdapter(loadDirSetAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row is read before the list is cleared, because position indexes the entries
		// currently displayed.
		FolderEntity folderEntity = folderList.get(position);
		loadDirTextView.setText(folderEntity.getAbsolutePath());

		// Tapping a plain file makes listFiles return null, so the list empties while the text
		// shows the file's path.
		File file = new File(folderEntity.getAbsolutePath());
		File[] parentFileArray = file.listFiles();
		folderList.clear();
		if (parentFileArray != null) {
			for (int i = 0; i < parentFileArray.length; i++) {
				File tempFile = parentFileArray[i];
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				folderList.add(i, new FolderEntity(tempFile.getName(), format
						.format(new Date(tempFile.lastModified())), tempFile
						.getAbsolutePath()));
			}
		}
		loadDirSetAdapter.notifyDataSetChanged();
	}
}
