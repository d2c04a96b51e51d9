/*
 * A comment placed at an x, y point on one comic image; createFromJSON fills it from a server
 * object and toString prints it for logs.
 */
package com.qualatec.nciyuan.vo;

import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 吐槽信息</br> <p>
 * 1. image_id -- String 漫画图ID </p> 2. x -- int x坐标 </p> 3. y -- int y坐标
 * </p> 4. tucao_content -- String 吐槽信息 </p>
 *
 */
@DatabaseTable(tableName = "tucaodata")
public class Tucao implements Serializable, JSONCreator {
	/**
	 * An explicit serialVersionUID keeps the serialized form compatible across builds that leave
	 * the fields unchanged.
	 */
	private static final long serialVersionUID = -2651570202444258204L;
	private String image_id;// 漫画图ID
	private int x;// x坐标
	private int y;// y坐标
	private String tucao_content;// 吐槽数据

	public Tucao() {
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getTucao_content() {
		return tucao_content;
	}

	public void setTucao_content(String tucao_content) {
		this.tucao_content = tucao_content;
	}

	/**
	 * Missing keys give an empty string for the text fields and 0 for the coordinates, as org.json
	 * optString and optInt do.
	 */
	@Override
	public void createFromJSON(JSONObject json) {
		image_id = json.optString("image_id");
		tucao_content = json.optString("tucao_content");
		x = json.optInt("x");
		y = json.optInt("y");
	}

	@Override
	public String toString() {
		return "[" + image_id + " " + x + "-" + y + " [" + tucao_content + "]]";
	}

}
