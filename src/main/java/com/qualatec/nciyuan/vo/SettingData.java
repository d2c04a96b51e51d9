/*
 * Process-wide holder for user settings stored as booleans in the private "nciyuan"
 * SharedPreferences file. getInstance creates the single instance on its first call, opening the
 * preferences and one editor that every setter then reuses. Each getter reads its key with a fixed
 * default for when the key was never written, and each setter writes and commits at once.
 */
package com.qualatec.nciyuan.vo;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingData {
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private static SettingData instance = null;

	// 以下为可设置内容
	// 软件更新时提醒
	private final String update_prompt = "update_prompt";
	// 数据与同步
	private final String open_synchro = "open_synchro";
	// 非wifi下是否允许访问网络
	private final String pass_network = "pass_network";
	// 是否开启音乐
	private final String open_music = "open_music";
	// 是否显示手机电量和时间
	private final String show_time_power = "show_time_power";
	// 是否为竖屏
	private final String isVertical = "isVertical";
	private static final String sharedPre_name = "nciyuan";

	/**
	 * Private marker type: only code inside SettingData can create one, which is how getInstance
	 * reaches the public constructor.
	 */
	private static class Single {
	}

	public SettingData(Context c, Single s) {
		sharedPre = c.getSharedPreferences(sharedPre_name, Context.MODE_PRIVATE);
		editor = sharedPre.edit();
	}

	/**
	 * The Context from the first call is the one kept; later calls get the same instance whatever
	 * they pass.
	 */
	public static SettingData getInstance(Context c) {
		if (instance == null) {
			instance = new SettingData(c, new Single());
		}
		return instance;
	}

	public Boolean get_update_prompt() {
		Boolean result = false;
		result = sharedPre.getBoolean(update_prompt, result);
		return result;
	}

	public void set_update_prompt(boolean val) {
		editor.putBoolean(update_prompt, val);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	public Boolean get_open_synchro() {
		Boolean result = false;
		result = sharedPre.getBoolean(open_synchro, result);
		return result;
	}

	public void set_open_synchro(boolean val) {
		editor.putBoolean(open_synchro, val);
		editor.commit();
	}

	public Boolean get_pass_network() {
		Boolean result = false;
		result = sharedPre.getBoolean(pass_network, result);
		return result;
	}

	public void set_pass_network(boolean val) {
		editor.putBoolean(pass_network, val);
		editor.commit();
	}

	public Boolean get_open_music() {
		Boolean result = false;
		result = sharedPre.getBoolean(open_music, result);
		return result;
	}

	public void set_open_music(boolean val) {
		editor.putBoolean(open_music, val);
		editor.commit();
	}

	public Boolean get_show_time_power() {
		Boolean result = false;
		result = sharedPre.getBoolean(show_time_power, result);
		return result;
	}

	public void set_show_time_power(boolean val) {
		editor.putBoolean(show_time_power, val);
		editor.commit();
	}

	public Boolean get_isVertical() {
		// Unlike the other settings, orientation defaults to true when the key is absent.
		Boolean result = true;
		result = sharedPre.getBoolean(isVertical, result);
		return result;
	}

	public void set_isVertical(boolean val) {
		editor.putBoolean(isVertical, val);
		editor.commit();
	}

}
