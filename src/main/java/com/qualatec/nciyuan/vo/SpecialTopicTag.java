/*
 * Tag attached to a topic, built from server JSON through createFromJSON and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR use the same field order,
 * icon_url, tag_id, tag_name, upline_time, hot, and must stay matched.
 */
package com.qualatec.nciyuan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 专题的标签类</br>
 * <p>
 * 1. tag_id -- String 标签id </br> 2. tag_name-- String 标签名 </br> 3. icon_url--
 * String 标签图标 </br> 4. upline_time -- String 上线时间 </br> 5. hot -- String 热度
 * </br>
 */
public class SpecialTopicTag implements Serializable, Parcelable, JSONCreator {

	private String tag_id = "";

	private String tag_name = "";

	private String icon_url = "";

	private String upline_time = "";

	private String hot = "";

	public String getUpline_time() {
		return upline_time;
	}

	public void setUpline_time(String upline_time) {
		this.upline_time = upline_time;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * Only three keys are read; optString yields an empty string for a missing key, and
	 * upline_time and hot keep their empty defaults.
	 */
	@Override
	public void createFromJSON(JSONObject json) {
		this.icon_url = json.optString("icon_url");
		this.tag_id = json.optString("tag_id");
		this.tag_name = json.optString("tag_name");
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags stay 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(icon_url);
		parcel.writeString(tag_id);
		parcel.writeString(tag_name);
		parcel.writeString(upline_time);
		parcel.writeString(hot);
	}

	/**
	 * Required static field that Android's Parcelable machinery uses to rebuild tags and arrays of
	 * tags.
	 */
	public static final Creator<SpecialTopicTag> CREATOR = new Creator<SpecialTopicTag>() {

		@Override
		public SpecialTopicTag[] newArray(int arg0) {
			// Returns an array of nulls of the requested size for the system to fill.
			return new SpecialTopicTag[arg0];
		}

		@Override
		public SpecialTopicTag createFromParcel(Parcel parcel) {
			// 读取顺序与 writeToParcel 的写入顺序一致
			SpecialTopicTag tag = new SpecialTopicTag();
			tag.setIcon_url(parcel.readString());
			tag.setTag_id(parcel.readString());
			tag.setTag_name(parcel.readString());
			tag.setUpline_time(parcel.readString());
			tag.setHot(parcel.readString());
			return tag;
		}
	};

}
