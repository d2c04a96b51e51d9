/*
 * Shows a title in which tag strings are turned into inline images with ImageSpan. Construction
 * appends the text hatch, with the launcher icon covering its first character. setSpannableText
 * builds a new spannable from the name, lets setSpannable put an image span over every occurrence
 * of each bracketed tag, and sets the result as the text, replacing what init appended.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

public class ComicTitleView extends TextView {

	private SpannableString ss;

	public ComicTitleView(Context context) {
		this(context, null);
	}

	public ComicTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		ss = new SpannableString("hatch");

		Drawable d = getResources().getDrawable(R.drawable.ic_launcher);

		// ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);

		// Only the first character is covered by the icon; the rest of the text stays visible.
		ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		append(ss);

	}

	public void setSpannableText(String name) {

		ss = new SpannableString(name);
		setSpannable(name, ss, R.drawable.comic_type_sq, "[accredit]");
		setSpannable(name, ss, R.drawable.comic_type_fh, "[hatch]");
		setSpannable(name, ss, R.drawable.comic_type_ds, "[match]");
		setSpannable(name, ss, R.drawable.comic_type_qy, "[sign]");
		setSpannable(name, ss, R.drawable.comic_type_dj, "[single]");
		setSpannable(name, ss, R.drawable.comic_type_pt, "[norm]");
		setText(ss);

	}

	private SpannableString setSpannable(String name, SpannableString ss,
			int drawableId, String nameType) {

		int start = 0;
		// Searches from start for the next match; moving start past each match lets the loop end
		// and skips overlapping matches. Each match gets its own drawable instance.
		while ((start = name.indexOf(nameType, start)) >= 0) {
			Drawable d = getResources().getDrawable(drawableId);

			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
			ss.setSpan(span, start, start + nameType.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = start + nameType.length();
		}
		return ss;
	}

}
