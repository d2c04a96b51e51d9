/*
 * Topic entry that doubles as the container for a paged topic-list response. createFromJSON builds
 * a new SpecialTopicResult for each element of "result" and adds it to list. It also copies most
 * of each element's fields onto the outer object. Instances travel between Android components as a
 * Parcelable via CREATOR, and writeToParcel and createFromParcel must keep the same field order.
 */
package com.qualatec.nciyuan.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题.
 * 
 */

public class SpecialTopicResult implements Serializable, Parcelable, JSONCreator {
	
	/**
	 * 开始时间.
	 */
	private String startTime;
	
	/**
	 * 专题ID.
	 */
	private int id;
	
	/**
	 * 专题标题.
	 */
	private String title;
	
	/**
	 * 专题描述.
	 */
	private String des;
	
	/**
	 * 计数.
	 */
	private int clickNum;
	
	/**
	 * 专题链接.
	 */
	private String subjectUrl;
	
	/**
	 * 专题icon.
	 */
	private String iconUrl;
	
	/**
	 * 专题类型.
	 */
	private int subjectType;
	
	/**
	 * 返回码.
	 */
	private String code;
	
	/**
	 * result对象.
	 */
	private String result;
	
	/**
	 * 返回数据列表.
	 */
	private List<SpecialTopicResult> list = new ArrayList<SpecialTopicResult>();
	
	/**
	 * 消息提示.
	 */
	private String message;
	
	/**
	 * 总页数.
	 */
	private int totalPage;
	
	
	/**
	 * Filled by createFromJSON from the "total" key of the response.
	 */
	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public String getSubjectUrl() {
		return subjectUrl;
	}

	public void setSubjectUrl(String subjectUrl) {
		this.subjectUrl = subjectUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(int subjectType) {
		this.subjectType = subjectType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * Returns the live list, so changes a caller makes show up in this object.
	 */
	public List<SpecialTopicResult> getList() {
		return list;
	}

	/**
	 * Replaces the list reference, and later createFromJSON calls append to the list passed in.
	 */
	public void setList(List<SpecialTopicResult> list) {
		this.list = list;
	}

	@Override
	public void createFromJSON(JSONObject object) {
		// This local int hides the String field code, which parsing therefore leaves unchanged;
		// parsing goes ahead only when the numeric code is 1, otherwise nothing is read.
		int code = object.optInt("code");
		if (code == 1) {
			totalPage = object.optInt("total");
			JSONArray result = object.optJSONArray("result");
			if (result != null) {
				// Elements are appended to list without clearing it, so a second call for the next
				// page adds to the entries already present.
				for (int i = 0; i < result.length(); i++) {
					try {
						JSONObject jsonObject = result.getJSONObject(i);
						SpecialTopicResult sresult = new SpecialTopicResult();
						// These assignments overwrite the outer object on each pass. After a
						// three-element array it holds the third element's startTime, id, des,
						// clickNum, iconUrl, subjectUrl and subjectType, but not its title.
						startTime = jsonObject.optString("startTime");
						id = jsonObject.optInt("id");
						des = jsonObject.optString("des");
						clickNum = jsonObject.optInt("clickNum");
						iconUrl = jsonObject.optString("iconUrl");
						subjectUrl = jsonObject.optString("subjectUrl");
						subjectType = jsonObject.optInt("subjectType");
						// The child gets all eight item fields, including title, taken fresh from
						// the same JSON element.
						sresult.setStartTime(jsonObject.optString("startTime"));
						sresult.setId(jsonObject.optInt("id"));
						sresult.setTitle(jsonObject.optString("title"));
						sresult.setDes(jsonObject.optString("des"));
						sresult.setClickNum(jsonObject.optInt("clickNum"));
						sresult.setIconUrl(jsonObject.optString("iconUrl"));
						sresult.setSubjectUrl(jsonObject.optString("subjectUrl"));
						sresult.setSubjectType(jsonObject.optInt("subjectType"));
						list.add(sresult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public SpecialTopicResult() {
		super();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel exactly: message,
		// result, startTime, id, title, des, clickNum, subjectUrl, iconUrl, subjectType, code,
		// totalPage.
		dest.writeString(this.message);
		dest.writeString(this.result);
		dest.writeString(this.startTime);
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.des);
		dest.writeInt(this.clickNum);
		dest.writeString(this.subjectUrl);
		dest.writeString(this.iconUrl);
		dest.writeInt(this.subjectType);
		dest.writeString(this.code);
		dest.writeInt(this.totalPage);
	}

	public static final Parcelable.Creator<SpecialTopicResult> CREATOR = new Creator<SpecialTopicResult>() {
		public SpecialTopicResult createFromParcel(Parcel source) {
			// Fills a new instance field by field, in the same order writeToParcel wrote them.
			SpecialTopicResult tag = new SpecialTopicResult();
			tag.message = source.readString();
			tag.result = source.readString();
			tag.startTime = source.readString();
			tag.id = source.readInt();
			tag.title = source.readString();
			tag.des = source.readString();
			tag.clickNum = source.readInt();
			tag.subjectUrl = source.readString();
			tag.iconUrl = source.readString();
			tag.subjectType = source.readInt();
			tag.code = source.readString();
			tag.totalPage = source.readInt();
			return tag;
		}

		public SpecialTopicResult[] newArray(int size) {
			return new SpecialTopicResult[size];
		}
	};

	
}
