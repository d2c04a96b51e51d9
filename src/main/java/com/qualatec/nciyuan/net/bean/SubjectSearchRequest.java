/*
 * Request of type Req_subject_indetail for the comics inside one subject; getParams sends
 * subjectId, currentPage and showCount as JSON numbers.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情（专题下的漫画列表）请求.
 * 
 */
public class SubjectSearchRequest extends BaseRequestMessage {

	private int subjectId;

	private int currentPage;

	/**
	 * There is no default page size: showCount is sent as 0 unless setShowCount is called.
	 */
	private int showCount;

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_subject_indetail;
	}

	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("subjectId", subjectId);
			object.put("currentPage", currentPage);
			object.put("showCount", showCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
