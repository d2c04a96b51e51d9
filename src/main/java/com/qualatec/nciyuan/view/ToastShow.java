/*
 * Shows a short message as a centered custom toast with white text on the system toast frame. It
 * inflates the ncy_toast layout using the context from WorkInfo. The last toast and its text view
 * are kept in static fields, so each call first cancels the previous toast and the new message
 * takes its place. The constructor and INIT do nothing, so no setup call is needed first.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;

public class ToastShow {
	static Toast toast;
	static TextView tv_toast;

	ToastShow(Context ctx) {
	}

	public static void INIT(Context ctx) {
	}

	public static void showMessage(String msg) {
		// Cancelling the stored toast hides the earlier message before the new one is built.
		if (toast != null)
			toast.cancel();
		toast = new Toast(WorkInfo.getContext());
		View view = LayoutInflater.from(WorkInfo.getContext()).inflate(
				R.layout.ncy_toast, null);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		toast.setGravity(Gravity.CENTER, 0, 0);
		tv_toast.setText(msg);
		tv_toast.setTextColor(Color.WHITE);
		tv_toast.setBackgroundResource(android.R.drawable.toast_frame);
		// 0 is the value of Toast.LENGTH_SHORT.
		toast.setDuration(0);
		toast.setView(view);
		toast.show();
	}

	public static void showMessage(String msg, int time) {
		if (toast != null)
			toast.cancel();
		toast = new Toast(WorkInfo.getContext());
		View view = LayoutInflater.from(WorkInfo.getContext()).inflate(
				R.layout.ncy_toast, null);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		toast.setGravity(Gravity.CENTER, 0, 0);
		tv_toast.setText(msg);
		tv_toast.setTextColor(Color.WHITE);
		tv_toast.setBackgroundResource(android.R.drawable.toast_frame);
		// Integer division of milliseconds: 1500 gives 1 (Toast.LENGTH_LONG), and anything under
		// 1000 gives 0 (LENGTH_SHORT).
		toast.setDuration(time/1000);
		toast.setView(view);
		toast.show();
	}
}
