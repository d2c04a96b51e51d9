/*
 * Turns face codes such as "[name]" into inline images. init must run once with any Context before
 * getInstance, which returns null until then, and only the application context is kept. strToFace
 * resolves each code to a drawable by name and covers it with an ImageSpan.
 */
package com.qualatec.nciyuan.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把文字中的表情代码"[名称]"替换为表情图片（drawable "face_名称"）
 * 
 */
public class FaceParser {

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[(\\w+)\\]");

	private static final int FACE_SIZE_DP = 20;

	private static FaceParser sInstance;

	private Context mContext;

	private FaceParser(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new FaceParser(context);
		}
	}

	public static FaceParser getInstance() {
		return sInstance;
	}

	/**
	 * 把文字中的表情代码替换为表情图片，没有对应图片的代码保持原样
	 */
	public CharSequence strToFace(String text) {
		SpannableString ss = new SpannableString(text);
		Resources res = mContext.getResources();
		// Example: at density 2.0 each face is 20 × 2 = 40 pixels square.
		int size = (int) (FACE_SIZE_DP * res.getDisplayMetrics().density);
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			int id = res.getIdentifier("face_" + m.group(1), "drawable",
					mContext.getPackageName());
			// getIdentifier returns 0 when no drawable named "face_" plus the code name exists, so
			// that code stays as plain text.
			if (id != 0) {
				Drawable d = res.getDrawable(id);
				d.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(d), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
