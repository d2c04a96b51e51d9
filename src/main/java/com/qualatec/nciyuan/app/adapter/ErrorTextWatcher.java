/*
 * Clears an EditText's error mark as soon as its text becomes non-empty.
 */
package com.qualatec.nciyuan.app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入内容后清除输入框上的错误提示
 */
public class ErrorTextWatcher implements TextWatcher {

	private EditText editText;

	public ErrorTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting back to an empty field leaves any error in place; only non-empty text clears
		// it.
		if (s.length() > 0) {
			editText.setError(null);
		}
	}
}
