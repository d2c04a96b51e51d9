/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SHARE_MEDIA (not obtainable): the share
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN, EMAIL, SMS, TENCENT, QZONE
}
