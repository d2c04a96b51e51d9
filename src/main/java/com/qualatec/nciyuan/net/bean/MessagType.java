/*
 * Enumerates every request type together with the string name it stands for on the wire. toString
 * returns that name instead of the constant's identifier, so request classes return a constant
 * from getType and its text is what callers get.
 */
package com.qualatec.nciyuan.net.bean;

/**
 * 消息类型定义.
 * 
 * 
 */
public enum MessagType {
	Req_Login("req_login"),

	Req_Sync_Wlc("req_sync_wlc"),

	Req_discover_search("req_discover_search"),

	Req_discover_tag("req_discover_tag"),

	Req_getcomic_comic("req_getcomic_comic"),

	Req_getchapter_comic("req_getchapter_comic"),

	Req_guess_ulike("req_guess_ulike"),

	Req_sms("req_sms"),

	Req_register("req_register"),

	Req_tucao_by_image("req_tucao_by_image"),

	Req_tucao_add("req_tucao_add"),

	Req_comics_recommend("req_comics_recommend"),

	Req_favorite_update("req_favorite_update"),

	Req_loginbytoken("req_loginbytoken"),

	Req_favorite_sync("req_favorite_sync"),

	Req_comics_for_author("req_comics_for_author"),

	Req_lastupdate_for_comics("req_lastupdate_for_comics"),

	Req_apk_list("req_apk_list"),

	Req_apk_detail("req_apk_detail"),

	Req_apk_install("req_apk_install"),
	
	/**
	 * Its identifier starts with lower-case "req", unlike its neighbours, but only the string
	 * argument is what toString yields.
	 */
	req_comic_click_add("req_comic_click_add"),
	// 获取通知
	Req_get_notices("req_get_notices"),
	// 获取广告
	Req_get_activity("req_get_activity"),
	
	// 第三方登录
	Req_open_longin("req_open_longin"),

	/**
	 * String values are returned exactly as written, including spellings such as "req_open_longin"
	 * and "req_addcoment"; renaming a constant does not change them, but editing a string does.
	 */
	Req_file_upload("req_file_upload"),
	// 获取专辑列表
	Req_subject_getlist("req_subject_getlist"),
	// 获取专辑详情
	Req_subject_indetail("req_subject_indetail"),
	// 默认（漫次元）
	Req_default("nciyuan"),
	// 获取评论列表
	Req_getComments("req_get_comments"),
	// 获取回复
	Req_getReplys("req_getreplys"),
	// 添加评论
	Req_addComment("req_addcoment"),
	// 添加回复
	Req_addReply("req_addreply"), 
	// 请求游戏
	Req_getGames("req_getgames"),
	// 游戏详情
	Req_getGame_indetail("req_getgame_indetail")
	;

	private String mTypeName;

	private MessagType(String typeName) {
		mTypeName = typeName;
	}

	/**
	 * Overrides Enum.toString, so string concatenation and logging show the wire name, for example
	 * "req_getreplys" for Req_getReplys.
	 */
	public String toString() {
		return mTypeName;
	}

}
