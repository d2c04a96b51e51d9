/*
 * A discovery tag (id, name, icon URL) parsed from JSON and passed between components either by
 * Java serialization or as a Parcelable.
 */
package com.qualatec.nciyuan.vo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class DiscoverTag implements Serializable, JSONCreator,Parcelable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as "" and createFromJSON gives "" for missing keys, so getters return non-null
	 * unless a setter or the parcel stores null.
	 */
	private String icon_url = "";
	private String tag_id = "";
	private String tag_name = "";

	public String getTagId() {
		return tag_id;
	}

	public void setTagId(String tagId) {
		this.tag_id = tagId;
	}

	public String getTagName() {
		return tag_name;
	}

	public void setTagName(String tagName) {
		this.tag_name = tagName;
	}

	public String getIconUrl() {
		return icon_url;
	}

	public void setIconUrl(String iconUrl) {
		this.icon_url = iconUrl;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		icon_url = json.optString("icon_url");
		tag_id = json.optString("tag_id");
		tag_name = json.optString("tag_name");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(icon_url);
		dest.writeString(tag_id);
		dest.writeString(tag_name);
	}
	 /**
	  * Reads icon_url, tag_id and tag_name in the order writeToParcel writes them; the two must
	  * change together.
	  */
	 public static final Parcelable.Creator<DiscoverTag> CREATOR = new Parcelable.Creator<DiscoverTag>() {
			public DiscoverTag createFromParcel(Parcel source) {
				DiscoverTag tag=new DiscoverTag();
				tag.icon_url=source.readString();
				tag.tag_id=source.readString();
				tag.tag_name=source.readString();
				return tag;
			}

			public DiscoverTag[] newArray(int size) {
				return new DiscoverTag[size];
			}
		};
}
