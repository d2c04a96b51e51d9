/*
 * Holds fixed string names for user actions such as login, favorites, downloads, searches,
 * numbered recommendation slots, comic clicks, game installs and app installs. Callers share one
 * spelling of each name through these public static constants. The class has no state and no
 * methods. Each field is a compile-time constant, so its value is copied into every caller, and a
 * changed value only reaches a caller once that caller is recompiled.
 */
package com.qualatec.nciyuan;

public class EventKey
{
	// 登录 注册
	public static final String EVENT_LOGIN = "login";
	public static final String EVENT_REGISTER = "register";

	// 收藏 下载
	public static final String EVENT_FAVORITE = "favorite";
	public static final String EVENT_DOWNLOAD = "download";
	
	// 发现 搜索
	public static final String EVENT_DISCOVER = "discover";
	public static final String EVENT_SEARCHES = "searches";
	// 推荐
	public static final String EVENT_RECOMMENDATION_01 = "Recommendation_01";
	/**
	 * Together with the constant above, the slots run from 01 to 22 and are zero-padded to two
	 * digits, so a plain string sort keeps numeric order. Unlike the other values, they start with
	 * an uppercase letter, so any comparison with a stored or received name must match that case
	 * exactly.
	 */
	public static final String EVENT_RECOMMENDATION_02 = "Recommendation_02";
	public static final String EVENT_RECOMMENDATION_03 = "Recommendation_03";
	public static final String EVENT_RECOMMENDATION_04 = "Recommendation_04";
	public static final String EVENT_RECOMMENDATION_05 = "Recommendation_05";
	public static final String EVENT_RECOMMENDATION_06 = "Recommendation_06";
	public static final String EVENT_RECOMMENDATION_07 = "Recommendation_07";
	public static final String EVENT_RECOMMENDATION_08 = "Recommendation_08";
	public static final String EVENT_RECOMMENDATION_09 = "Recommendation_09";
	public static final String EVENT_RECOMMENDATION_10 = "Recommendation_10";
	public static final String EVENT_RECOMMENDATION_11 = "Recommendation_11";
	public static final String EVENT_RECOMMENDATION_12 = "Recommendation_12";
	public static final String EVENT_RECOMMENDATION_13 = "Recommendation_13";
	public static final String EVENT_RECOMMENDATION_14 = "Recommendation_14";
	public static final String EVENT_RECOMMENDATION_15 = "Recommendation_15";
	public static final String EVENT_RECOMMENDATION_16 = "Recommendation_16";
	public static final String EVENT_RECOMMENDATION_17 = "Recommendation_17";
	public static final String EVENT_RECOMMENDATION_18 = "Recommendation_18";
	public static final String EVENT_RECOMMENDATION_19 = "Recommendation_19";
	public static final String EVENT_RECOMMENDATION_20 = "Recommendation_20";
	public static final String EVENT_RECOMMENDATION_21 = "Recommendation_21";
	public static final String EVENT_RECOMMENDATION_22 = "Recommendation_22";
	
	// 漫画点击同步
	public static final String EVENT_COMIC_CLICK = "comic_click";
	/**
	 * This value is separate from comic_click, so the two clicks can be told apart by their
	 * recorded string.
	 */
	public static final String EVENT_SYNC_CLICK = "sync_click";
	// 安装游戏
	public static final String EVENT_GAME_INSTALL = "recommend_game_install";
	// 吐槽
	public static final String EVENT_TUCAO = "tucao";
	
	// 推荐应用的安装
	public static final String EVENT_RECOMMON_APP="recommendation_app";
	/**
	 * Detail installs and list installs have distinct values, so counts for the two install paths
	 * stay separate.
	 */
	public static final String EVENT_RECOMMON_DETAIL_INSTALL="recommend_detail_install";
	public static final String EVENT_RECOMMON_LIST_INSTALL="recommend_list_install";
}
