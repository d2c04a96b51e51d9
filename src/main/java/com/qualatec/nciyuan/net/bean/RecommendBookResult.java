/*
 * Request class whose getType and getParams both return null; it carries no data beyond its TAG.
 */
package com.qualatec.nciyuan.net.bean;

/**
 * 用户推荐的内容返回类.
 * 
 */
public class RecommendBookResult extends BaseRequestMessage {
	public static final String TAG = RecommendBookResult.class.getSimpleName();


	public RecommendBookResult() {

	}

	public MessagType getType() {
		return null;
	}

	public String getParams() {
		return null;
	}

}
