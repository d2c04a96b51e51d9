/*
 * Bottom sheet for choosing a new avatar. Each button dismisses the window first, and the camera
 * and gallery buttons then start an activity through the fragment, so results reach that
 * fragment's onActivityResult rather than the activity's. The camera is asked to write its photo
 * to usericon.jpg at the root of external storage, while the gallery pick returns the chosen
 * image's URI. startPhotoZoom then sends an image on to a square crop.
 */
package com.qualatec.nciyuan.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qualatec.nciyuan.R;

import java.io.File;

/**
 * 更换头像：拍照(请求码1)、从相册选择(请求码2)，再裁剪(请求码3)，结果交给 fragment 的 onActivityResult
 */
public class UserIconPopupwindow extends PopupWindow {

	public static final String TAG = UserIconPopupwindow.class.getSimpleName();

	private Fragment fragment;

	public UserIconPopupwindow(Fragment fragment, Activity activity) {
		super(View.inflate(activity, R.layout.ncy_user_icon_pop, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.fragment = fragment;
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, here a transparent one, is what lets outside touches and Back
		// dismiss a PopupWindow on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0));
		View view = getContentView();
		view.findViewById(R.id.user_icon_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The path is fixed, so whoever handles request code 1 must read the photo from
				// this same file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory() + "/usericon.jpg")));
				UserIconPopupwindow.this.fragment.startActivityForResult(intent, 1);
			}
		});
		view.findViewById(R.id.user_icon_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				UserIconPopupwindow.this.fragment.startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.user_icon_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showPopup(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 裁剪图片，裁剪后的图片以 "data" 返回
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 160 by 160 px result, matching the 1:1 aspect set above.
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		fragment.startActivityForResult(intent, 3);
	}
}
