/*
 * Collects a nickname after an open-platform sign-in and sends it, with the platform code, openId
 * and accessToken taken from the launching Intent, as an OpenLoginReqMessage run by a
 * BaseAsyncTask. onCreate must run first so those Intent values are set before the confirm button
 * can trigger doModifyRegister. On a successful reply the callback copies the token, user id and
 * name into both the NciyuanUserInfo user and WorkInfo, records a login event, then finishes the
 * activity.
 */
package com.qualatec.nciyuan.QQLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.view.ToastShow;
import com.umeng.analytics.MobclickAgent;

public class ModifyNickNameAcitivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = ModifyNickNameAcitivity.class
			.getSimpleName();
	/**
	 * Platform code from the Intent, 0 when the extra is absent; it is sent in the request and
	 * stored as the login type on success.
	 */
	private int platform;
	private TextView backLoginTextView;
	private EditText niceNameEditText;
	private Button confirmButton;
	/**
	 * Both stay null if the Intent lacks the extra, which blocks submission in doModifyRegister.
	 */
	private String openId = null;
	private String accessToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ncy_modify_name);
		ToastShow.INIT(this);
		initView();
		setTitle("昵称修改");
		final Intent intent = getIntent();
		platform = intent.getIntExtra("platform", 0);
		openId = intent.getStringExtra("openId");
		accessToken = intent.getStringExtra("accessToken");
		Logger.d(TAG, "openId=" + openId + "\nplatform=" + platform);

	}

	/**
	 * Must run after setContentView, since findViewById would otherwise return null and the
	 * listener calls would throw.
	 */
	private void initView() {
		backLoginTextView = (TextView) findViewById(R.id.back_login_textview);
		backLoginTextView.setOnClickListener(this);
		niceNameEditText = (EditText) findViewById(R.id.modify_nicename_edit);
		confirmButton = (Button) findViewById(R.id.modify_bt_register);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login_textview:
			// Opens the login screen without finishing this activity, so it stays on the back
			// stack.
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.modify_bt_register:
			doModifyRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failing one acts: an empty nickname sets an error on
	 * the field, while a null openId or accessToken is only logged, with no message to the user. A
	 * nickname of only spaces has non-zero length and is sent as is.
	 */
	private void doModifyRegister() {

		final String niceName = niceNameEditText.getText().toString();
		Logger.d(TAG, "niceName=" + niceName);
		if (niceName.length() == 0) {
			niceNameEditText.setError("昵称不能为空");
			niceNameEditText.requestFocus();
		} else if (openId == null) {
			Logger.e(TAG, "openId is null");
		} else if (accessToken == null) {
			Logger.e(TAG, "accessToken is null");
		} else {
			final BaseAsyncTask openTask = new BaseAsyncTask(mOpenLoginCallBack);
			final OpenLoginReqMessage loginReqMessage = new OpenLoginReqMessage(
					platform, openId, accessToken, niceName);
			openTask.execute(loginReqMessage);
		}
	}

	/**
	 * Handles the reply to the request started in doModifyRegister.
	 */
	BaseAsyncTask.CallBack mOpenLoginCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// Casting null gives null without throwing, so this cast can come before the null
			// check.
			final OpenLoginResult openLoginResult = (OpenLoginResult) result;
			if (result == null) {
				ToastShow.showMessage("登录失败");
			} else if (!result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
			} else {
				final String userId = openLoginResult.getUser_id();
				final String nickName = openLoginResult.getNick_name();
				Logger.d(TAG, "userId=" + userId + "\nnickName=" + nickName);
				// The access token saved here and in WorkInfo is the one the server returned, not
				// the one from the Intent.
				NciyuanUserInfo.getUser().setLoginType(platform);
				NciyuanUserInfo.getUser().setAccessToken(openLoginResult.getAccess_token());
				NciyuanUserInfo.getUser().setUser_id(userId);
				NciyuanUserInfo.getUser().setUserName(nickName);
				MobclickAgent.onEvent(ModifyNickNameAcitivity.this, "login", nickName);
				WorkInfo.put("access_token", openLoginResult.getAccess_token());
				WorkInfo.put("user_id", userId);
				WorkInfo.put("user_name", nickName);
				WorkInfo.put("author_time", openLoginResult.getAuthor_time());
				WorkInfo.put("userFace100", openLoginResult.getUserFace100());
				ModifyNickNameAcitivity.this.finish();
			}
		}

		// The cast in onResult relies on this factory returning an OpenLoginResult.
		@Override
		public BaseResponseMessage onCreate() {
			return new OpenLoginResult();
		}
	};

}
