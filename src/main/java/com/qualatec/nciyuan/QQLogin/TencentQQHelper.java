/*
 * Runs QQ sign-in through the Tencent SDK and then signs the user in to the app's own server.
 * login() gets an SDK token, saves it, and fetches the QQ profile. It then sends an
 * OpenLoginReqMessage through BaseAsyncTask. mQQLoginCallBack stores the server's user details and
 * starts remindUpdate, which asks whether to keep local favorites. asyncFavorite then fetches
 * server favorites, and mFavoriteGetCallBack either merges them with the local database or
 * replaces it. The callbacks share the token, userInfo, dialog, figureurl_qq_2 and retry fields,
 * so each step depends on the one before it having filled them in.
 */
package com.qualatec.nciyuan.QQLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.FavoriteAsync;
import com.qualatec.nciyuan.net.bean.FavoriteAsyncResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQHelper {

	public static final String TAG = TencentQQHelper.class.getSimpleName();
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * One static SDK instance is shared by every helper. It is created by whichever runs first,
	 * the constructor or getmTencent, and the other then reuses it.
	 */
	private static Tencent mTencent = null;
	private Context context = null;
	/**
	 * Set only when the SDK login completes. The "-3" branch of mQQLoginCallBack reads it and logs
	 * instead of starting an activity if it is still null.
	 */
	private TencentQQToken token = null;

	private static final String SCOPE = "get_simple_userinfo";

	private UserInfo userInfo;

	private AlertDialog dialog;

	/**
	 * The context is later cast to Activity for login and finish, so callers must pass an
	 * Activity.
	 */
	public TencentQQHelper(Context pContext) {
		this.context = pContext;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, pContext);
		}
	}

	/**
	 * Acts as a toggle: with a valid SDK session it logs out instead of logging in.
	 */
	public void login() {
		if (!mTencent.isSessionValid()) {
			Logger.d(TAG, "login");
			mTencent.login((Activity) context, SCOPE, new BaseUIListener() {
				@Override
				protected void doComplete(JSONObject obj) {
					Logger.d(TAG, "login openid=" + obj.optString("openid"));
					token = new TencentQQToken();
					// The progress dialog stays up through the profile fetch and the server
					// request. mQQLoginCallBack.onResult dismisses it.
					dialog = RollProgressDialog.showNetDialog(context);
					dialog.setMessage("QQ登陆正在进行后台注册");
					dialog.show();
					// If a key is missing, the fields after it stay unset, but the token is still
					// written and the flow continues.
					try {
						token.setOpenid(obj.getString("openid"));
						token.setAccess_token(obj.getString("access_token"));
						token.setExpires_in(obj.getString("expires_in"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					QQTokenKeeper.writeAccessToken(context, token);
					// getUserInfo depends on this field, so it must run only after this completion
					// handler has set it.
					userInfo = new UserInfo(context, mTencent.getQQToken());
					getUserInfo(token);
				}
			});
		} else {
			Logger.d(TAG, "logout");
			Tools.tencentLogout(mTencent, context);
		}
	}

	public void getUserInfo(final TencentQQToken token) {
		userInfo.getUserInfo(new BaseUIListener() {
			@Override
			protected void doComplete(JSONObject obj) {
				Logger.d(TAG, "getUserInfo obj=" + obj.toString());
				String nickname = null;
				try {
					nickname = obj.getString("nickname");
					// Kept in a field because the success branch of mQQLoginCallBack later stores
					// it as the open face.
					figureurl_qq_2 = obj.getString("figureurl_qq_2");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final BaseAsyncTask openTask = new BaseAsyncTask(
						mQQLoginCallBack);
				// The leading 1 matches the "platform" extra and the login type 1 set by the
				// callback below.
				final OpenLoginReqMessage loginReqMessage = new OpenLoginReqMessage(
						1, token.getOpenid(), token.getAccess_token(), nickname);
				openTask.execute(loginReqMessage);
			}
		});
	}

	String figureurl_qq_2 = null;

	BaseAsyncTask.CallBack mQQLoginCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			final OpenLoginResult openLoginResult = (OpenLoginResult) result;
			// Dismissed before branching, so every outcome closes the dialog that login opened.
			dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("登录失败");
			} else if (result.getRes_code().equals("-3")) {
				((Activity) context).finish();
				Tools.tencentLogout(mTencent, context);
				ToastShow.showMessage(result.getMessage());

				if (token == null) {
					Logger.d(TAG, "token is null");
				} else {
					final Intent intent = new Intent(context,
							ModifyNickNameAcitivity.class);
					intent.putExtra("platform", 1);
					intent.putExtra("openId", token.getOpenid());
					intent.putExtra("accessToken", token.getAccess_token());
					context.startActivity(intent);
				}
			} else if (!result.getRes_code().equals("0")) {
				Tools.tencentLogout(mTencent, context);
				ToastShow.showMessage(result.getMessage());
			} else {

				final String userId = openLoginResult.getUser_id();
				final String nickName = openLoginResult.getNick_name();
				final String userFace100 = openLoginResult.getUserFace100();
				final String userFace70 = openLoginResult.getUserFace70();
				Logger.d(TAG, "userId=" + userId + "\nnickName=" + nickName);
				// The same user details are kept in the NciyuanUserInfo singleton and under
				// WorkInfo keys.
				NciyuanUserInfo.getUser().setLoginType(1);
				NciyuanUserInfo.getUser().setAccessToken(openLoginResult.getAccess_token());
				NciyuanUserInfo.getUser().setUser_id(userId);
				NciyuanUserInfo.getUser().setUserName(nickName);
				NciyuanUserInfo.getUser().setOpenFace(figureurl_qq_2);
				NciyuanUserInfo.getUser().setUserFace100(userFace100);
				NciyuanUserInfo.getUser().setUserFace70(userFace70);
				NciyuanUserInfo.getUser().setAuth_time(
						openLoginResult.getAuthor_time());

				MobclickAgent.onEvent(context, "login", nickName);
				WorkInfo.put("logintype", 1);
				WorkInfo.put("access_token", openLoginResult.getAccess_token());
				WorkInfo.put("user_id", userId);
				WorkInfo.put("user_name", nickName);
				WorkInfo.put("author_time", openLoginResult.getAuthor_time());
				WorkInfo.put("open_face", figureurl_qq_2);
				WorkInfo.put("userFace100", userFace100);
				WorkInfo.put("userFace70", userFace70);
				WorkInfo.put("allow_synchro", true);
				remindUpdate();
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new OpenLoginResult();
		}
	};
	private BaseAsyncTask mFavoriteGetTask;
	/**
	 * Reset by each asyncFavorite call, so one request chain gets at most one retry.
	 */
	private boolean mFavoriteGetRetried;

	/**
	 * Casts SDK responses to JSONObject and passes them to doComplete, which subclasses override.
	 * Errors and cancellation only show a toast.
	 */
	public class BaseUIListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消操作", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Creates the shared instance lazily, the same way the constructor does.
	 */
	public static Tencent getmTencent(Context mContext) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, mContext);
			return mTencent;
		}
		return mTencent;
	}

	@SuppressLint("NewApi")
	protected void remindUpdate() {
		List<Favorite> favorites = DBFavoriteUtil.queryAllFavorites();

		if (favorites.size() == 0) {
			asyncFavorite(false);
			((Activity) context).finish();
		} else {
			AlertDialog.Builder builder = null;
			// Below SDK 15 the builder takes no theme argument.
			if (Build.VERSION.SDK_INT < 15) {
				builder = new AlertDialog.Builder(context);
			} else {
				builder = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT);
			}
			// Not cancelable, so the user must pick one of the two buttons.
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			builder.setTitle("收藏同步提醒");
			builder.setMessage("是否保留当前收藏的作品？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					asyncFavorite(true);
					((Activity) context).finish();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					asyncFavorite(false);
					((Activity) context).finish();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 同步收藏列表
	 */
	private void asyncFavorite(boolean async) {
		final FavoriteAsync message = new FavoriteAsync();
		message.setToken("nciyuan");
		// The callback receives this id as messageId: "000" selects merge and "111" selects
		// replace.
		message.setMessageId(async ? "000" : "111");
		mFavoriteGetRetried = false;
		mFavoriteGetTask = new BaseAsyncTask(mFavoriteGetCallBack);
		mFavoriteGetTask.execute(message);

	}

	BaseAsyncTask.CallBack mFavoriteGetCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// When offline it only shows a toast. Otherwise it retries once, reusing the same
			// messageId so the mode is kept.
			if (result == null) {// 请求失败,重试一次
				if (NetState.checkNetState(context) == -1) {
					ToastShow
							.showMessage("网络已断开，收藏同步失败，收藏同步将在网络再次连接时自动开始!");
				} else if (!mFavoriteGetRetried) {
					mFavoriteGetRetried = true;
					final FavoriteAsync message = new FavoriteAsync();
					message.setMessageId(messageId);
					mFavoriteGetTask = new BaseAsyncTask(mFavoriteGetCallBack);
					mFavoriteGetTask.execute(message);
				}

			} else {
				FavoriteAsyncResult favoriteAsyncResult = (FavoriteAsyncResult) result;
				ArrayList<Favorite> favorite_list = favoriteAsyncResult
						.getFavorite_list();

				boolean async = messageId.equals("000") ? true : false;

				if (async) {// async
					List<Favorite> localFavorites = DBFavoriteUtil
							.queryAllFavorites();
					// First pass: a local favorite missing from the server list is deleted only if
					// it was marked synced before. Local-only favorites that were never synced are
					// kept.
					for (Favorite localF : localFavorites) {
						boolean exist = false;
						for (Favorite f : favorite_list) {
							if (f.getComic().getId()
									.equals(localF.getId())) {
								// 网络收藏列表有，本地收藏有
								exist = true;
								break;
							}
						}

						if (!exist) {
							if (localF.isAsynced()) {
								DBFavoriteUtil.delete(localF);
							}
						}
					}

					// Second pass, for each server favorite. Example: local modify_time 100 and
					// server 200, so the server copy replaces the local row. With local 300, the
					// local row stays, is marked synced and takes the server create_time. A server
					// favorite with no local match is inserted as synced.
					for (Favorite f : favorite_list) {
						boolean exist = false;
						for (Favorite localF : localFavorites) {
							if (f.getComic().getId()
									.equals(localF.getId())) {
								// 网络收藏列表有，本地收藏有
								exist = true;
								if (localF.getModify_time() < f
										.getModify_time()) {
									DBFavoriteUtil.deleteFavorite(localF);
									f.setAsynced(true);
									DBFavoriteUtil.createOrUpdate(f);
								} else {
									localF.setAsynced(true);
									localF.setCreate_time(f.getCreate_time());
									DBFavoriteUtil.update(localF);
								}
								break;
							}
						}

						if (!exist) {
							f.setAsynced(true);
							DBFavoriteUtil.createOrUpdate(f);
						}
					}
					// Called only after both passes, so it runs on the merged table.
					FavoriteAsyncUtil.requestPostAsync();
				} else {// not async
					// Replace mode: clear the local favorites and store the server list. Where the
					// comic already exists locally, its last chapter is updated from the server's
					// last read chapter before it is attached.
					DBFavoriteUtil.deleteAllFavorites();
					for (Favorite f : favorite_list) {
						Comic comic = DBUtil.getComicForId(f.getComic()
								.getComic_id());
						if (comic != null) {
							comic.setLast_chapter(f.getLast_read_chapter());
							DBUtil.createOrUpdate(comic);
							f.setComic(comic);
						}

						f.setAsynced(true);
						DBFavoriteUtil.createOrUpdate(f);
					}
				}
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			// Must match the FavoriteAsyncResult cast in onResult.
			return new FavoriteAsyncResult();
		}
	};
}
