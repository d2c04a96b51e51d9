/*
 * Request message for comic recommendations, sent with an empty parameter string.
 */
package com.qualatec.nciyuan.net.bean;

public class ComicsRecommend extends BaseRequestMessage{

	public static final String TAG=ComicsRecommend.class.getSimpleName();
	
	
	@Override
	public MessagType getType() {
		return MessagType.Req_comics_recommend;
	}

	@Override
	public String getParams() {
		return "";
	}

}
