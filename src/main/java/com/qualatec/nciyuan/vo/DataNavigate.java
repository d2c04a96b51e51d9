/*
 * Mutable holder with public fields for one navigation entry: text, id, URL, position and an
 * optional bitmap.
 */
package com.qualatec.nciyuan.vo;

import android.graphics.Bitmap;

public class DataNavigate {
	public String info = "";
	public String id = "";
	public String url = "";
	public int index;
	public Bitmap bmp = null;
}
