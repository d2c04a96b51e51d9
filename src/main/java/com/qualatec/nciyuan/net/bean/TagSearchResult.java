/*
 * Tag-list response: stores the server's update_time and turns each "tag_list" entry into a
 * DiscoverTag.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.DiscoverTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearchResult extends BaseResponseMessage {
	public static final String TAG = TagSearchResult.class.getSimpleName();

	/**
	 * The default holds only until createFromJSON runs; optString then replaces it with "" if the
	 * key is missing.
	 */
	private String update_time = "2000-01-01 00:00:00";

	/**
	 * Appended to by createFromJSON without clearing; setmTags swaps in another list that later
	 * parsing appends to.
	 */
	private List<DiscoverTag> tag_list = new ArrayList<DiscoverTag>();

	public TagSearchResult() {
	}

	public String getUpdateTime() {
		return update_time;
	}

	public void setUpdateTime(String updateTime) {
		this.update_time = updateTime;
	}

	public List<DiscoverTag> getTag_List() {
		return tag_list;
	}

	public void setmTags(List<DiscoverTag> mTags) {
		this.tag_list = mTags;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		update_time = json.optString("update_time");

		JSONArray array = json.optJSONArray("tag_list");
		if (array != null) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// A JSONException on one element skips that tag and continues with the next.
				try {
					DiscoverTag tag = new DiscoverTag();
					tag.createFromJSON(array.getJSONObject(i));
					tag_list.add(tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
