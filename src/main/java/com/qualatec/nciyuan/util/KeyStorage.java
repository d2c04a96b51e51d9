/*
 * Shared string constants with no behaviour: six bracketed tags, key names for stored account
 * data, and key names for user settings.
 */
package com.qualatec.nciyuan.util;

public class KeyStorage {

	/**
	 * These values include the square brackets, so none of them can equal a plain key name below.
	 */
	public static final String ACCREDIT = "[accredit]";
	public static final String MATCH = "[match]";
	public static final String HATCH = "[hatch]";
	public static final String SINGLE = "[single]";
	public static final String SIGN = "[sign]";
	public static final String NORM = "[norm]";

	/**
	 * The values are the literal key strings, and several differ from their constant names, for
	 * example userFace100 and logintype.
	 */
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_ICON100 = "userFace100";
	public static final String KEY_USER_ICON70 = "userFace70";
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final String KEY_ASYNC_TIME = "async_time";
	public static final String KEY_AUTHOR_TIME = "author_time";
    public static final String KEY_OPEN_FACE = "open_face";
    public static final String KEY_LOGIN_TYPE = "logintype";


	
	/**
	 * Keys for the individual setting toggles, each value being the lowercase form of its
	 * constant's name.
	 */
	public static final String ALLOW_SYNCHRO = "allow_synchro";
	public static final String ORIENTATION = "orientation";
	public static final String VOLUME_FLIP = "volume_flip";
	public static final String TUCAO_SHOW = "tucao_show";
	public static final String RECEIVE_UPDATE = "receive_update";
	public static final String SHOW_TIME_POWER = "show_time_power";
	public static final String ALLOW_3G = "allow_3g";
    public static final String ENABLE_PUSH = "enable_push";
}
