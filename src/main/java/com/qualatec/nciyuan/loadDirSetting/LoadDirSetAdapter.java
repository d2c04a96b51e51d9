/*
 * ListView adapter that shows each FolderEntity's name and modification time. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.qualatec.nciyuan.loadDirSetting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

import java.util.List;

/**
 * 下载目录选择：当前目录下的文件夹列表
 */
public class LoadDirSetAdapter extends BaseAdapter {

	private List<FolderEntity> folderList;

	public LoadDirSetAdapter(List<FolderEntity> folderList) {
		this.folderList = folderList;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {
		return folderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two TextViews looked up only once. Recycled rows get their
		// holder back from getTag, which avoids repeating findViewById on every bind.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.ncy_load_dir_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.load_dir_item_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.load_dir_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FolderEntity folderEntity = folderList.get(position);
		holder.tv_name.setText(folderEntity.getName());
		holder.tv_time.setText(folderEntity.getLastModified());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
	}
}
