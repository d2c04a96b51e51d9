/*
 * Lists bookmarks as chapter name plus page number, with an edit mode in which each row shows a
 * checkbox for picking bookmarks to act on. Checked state lives in a map keyed by bookmark id, so
 * it survives row rebuilding; row checkboxes, row clicks in edit mode, and the checkAll and
 * unCheckAll methods all write to that map. After each user toggle the activity's onCheckedChanged
 * is told whether every bookmark is now checked. setEdit swaps the list view's item click listener
 * between the activity's own and a toggling one, then redraws.
 */
package com.qualatec.nciyuan.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.BookMarkActivity;
import com.qualatec.nciyuan.vo.BookMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkListAdapter extends BaseAdapter {

	private List<BookMark> bookMarks;
	private boolean isEditable = false;
	private BookMarkActivity context;
	/**
	 * Bookmark id to checked flag; a missing entry counts as unchecked everywhere it is read.
	 */
	private HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
	private AbsListView listView;
	/**
	 * Listener to restore when edit mode ends; first captured from the list view at construction.
	 */
	private AdapterView.OnItemClickListener lastOnItemClickListener;
	
	public BookMarkListAdapter(AbsListView listView, BookMarkActivity context,
			List<BookMark> bookMarks) {
		this.listView = listView;
		this.lastOnItemClickListener = listView.getOnItemClickListener();
		this.context = context;
		this.bookMarks = bookMarks;
	}

	@Override
	public int getCount() {
		return bookMarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookMarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row gets a
		// fresh holder and listener.
		ViewHelp vh = new ViewHelp();
		View view = View.inflate(context, R.layout.ncy_bookmark_item, null);
		vh.cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
		vh.tv_chapter_name = (TextView) view.findViewById(R.id.bm_chapter_name);
		vh.setOnchecked();
		view.setTag(vh);
		
		ViewHelp ncyViewHelp = (ViewHelp)view.getTag();
		ncyViewHelp.position = position;
		
		//填充数据设置进去
		try {
			// The chapter contents are a JSON string whose chapter_name is shown, followed by the
			// page made one-based, so stored page 0 displays as page 1; on a JSON error the label
			// keeps its layout text.
			ncyViewHelp.tv_chapter_name.setText(new JSONObject(
					bookMarks.get(position).getCurrentChapter().getContents())
							.getString("chapter_name").toString()
							+ "   第"
							+ (bookMarks.get(position).getCurrentPage() + 1)
							+ "页");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Checkboxes appear only in edit mode, but their checked state is restored either way.
		if (isEditable) {
			ncyViewHelp.cb_checked.setVisibility(View.VISIBLE);
		} else {
			ncyViewHelp.cb_checked.setVisibility(View.GONE);
		}
		
		// Because the listener is already attached, setting a box checked here also runs it,
		// re-storing true and reporting the all-checked state to the activity.
		if (isCheckedMap.get(bookMarks.get(position).getId()) != null
				&& isCheckedMap.get(bookMarks.get(position).getId())) {
			if (isCheckedMap.get(bookMarks.get(position).getId()) != null
					&& isCheckedMap.get(bookMarks.get(position).getId())) {
				ncyViewHelp.cb_checked.setChecked(true);
			}
		} else {
			ncyViewHelp.cb_checked.setChecked(false);
		}
		return view;
		
	}

	private class ViewHelp {
		CheckBox cb_checked;
		TextView tv_chapter_name;
		int position;
		
		public void setOnchecked(){
			cb_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isCheckedMap.put(bookMarks.get(position).getId(),
									isChecked);
							context.onCheckedChanged(checkAllChecked());
						}
					});
		}
		
	}

	/**
	 * Stops at the first bookmark that is missing or false in the map; with no bookmarks the loop
	 * is skipped and true is returned.
	 */
	protected boolean checkAllChecked() {

		boolean isAllChecked = true;
		for (int i = 0; i < getCount(); i++) {
			if (isCheckedMap.get(bookMarks.get(i).getId()) == null
					|| !isCheckedMap.get(bookMarks.get(i).getId())) {
				//只要有一个没选中就返回false
				isAllChecked = false;
				return isAllChecked;
			}
		}
		//到这里都是全选中了，那么就返回true
		return isAllChecked;
	}

	public void checkAll() {
		// Clearing first drops ids of bookmarks no longer in the list.
		isCheckedMap.clear();
		for (int i = 0; i < getCount(); i++) {
			isCheckedMap.put(bookMarks.get(i).getId(), true);
		}
		notifyDataSetChanged();
	}

	public void unCheckAll() {
		isCheckedMap.clear();
		for (int i = 0; i < getCount(); i++) {
			// Stores explicit false for each bookmark rather than leaving entries absent, which
			// reads the same as unchecked.
			isCheckedMap.put(bookMarks.get(i).getId(), false);
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Returns checked bookmarks in list order; an empty list means nothing is checked.
	 */
	public List<BookMark> getCheckedItems(){
		
		List<BookMark> cBookMarks = new ArrayList<BookMark>();
		for (int i = 0; i < getCount(); i++) {
			if (isCheckedMap.get(bookMarks.get(i).getId()) != null
					&& isCheckedMap.get(bookMarks.get(i).getId())) {
				cBookMarks.add(bookMarks.get(i));
			}
		}
		return cBookMarks;
	}
	
	/**
	 * Used only in edit mode: a row click flips that bookmark's flag, with an absent entry
	 * becoming true, then reports the all-checked state and redraws.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			String image_id = bookMarks.get(position).getId();
			if (isCheckedMap.containsKey(image_id) && isCheckedMap.get(image_id)) {
				isCheckedMap.put(image_id, false);
			} else {
				isCheckedMap.put(image_id, true);
			}
			
			context.onCheckedChanged(checkAllChecked());
			notifyDataSetChanged();

		}
	};

	/**
	 * 设置是否处于编辑状态
	 * 
	 * @param isEditable
	 */
	public void setEdit(boolean isEditable) {
		this.isEditable = isEditable;
		
		// Entering edit mode saves whatever listener is current before installing the toggling
		// one, and leaving edit mode puts the saved one back.
		if(isEditable){
			lastOnItemClickListener = listView.getOnItemClickListener();
			listView.setOnItemClickListener(onItemClickListener);
		}else{
			listView.setOnItemClickListener(lastOnItemClickListener);
		}
		
		// Redraw so every row shows or hides its checkbox to match the new mode.
		notifyDataSetChanged();
	}

}
