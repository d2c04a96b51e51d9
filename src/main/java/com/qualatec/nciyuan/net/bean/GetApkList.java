/*
 * Builds a request for one page of apps in a channel, sent as a fixed type 1 plus page, count and
 * channel.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

/**
 * 
 * 获取APK列表数据
 *
 */
public class GetApkList extends BaseRequestMessage {
	public static final String TAG=GetApkList.class.getSimpleName();
	
	/**
	 * Paging starts at page 0 with 10 apps per page. getParams reads both values when the message
	 * is built, so set them first.
	 */
	private int page=0;
	
	private int count=10;
	
	private String channel="";
	
	/**
	 * channel is fixed here, since no setter exists.
	 */
	public GetApkList(String channel) {
		this.channel=channel;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_apk_list;
	}

	@Override
	public String getParams() {
		JSONObject object=new JSONObject();
		
		try {
			object.put("type", 1);
			object.put("page", page);
			object.put("count", count);
			object.put("channel", channel);
		} catch (Exception e) {
		}
		return object.toString();
	}

}
