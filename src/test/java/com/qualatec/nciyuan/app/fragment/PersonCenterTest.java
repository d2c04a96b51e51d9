/*
 * Tests the person-centre drawer of HomeActivity and the login screens it leads to, against the
 * server that BaseAsyncTask calls. Each test starts on Wi-Fi with external storage mounted,
 * TencentQQHelper's static QQ client reset, login type 0 and no local favourites. loggedIn writes
 * a user straight into WorkInfo, while qqAccount and register prepare a QQ sign-in and its server
 * account. cloud and update read and write the server's favourite list under whatever user id and
 * token WorkInfo holds at the time. view finds views inside the fragment held in the drawer's
 * container.
 */
package com.qualatec.nciyuan.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.Host;
import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.QQLogin.ModifyNickNameAcitivity;
import com.qualatec.nciyuan.QQLogin.OpenLoginReqMessage;
import com.qualatec.nciyuan.QQLogin.OpenLoginResult;
import com.qualatec.nciyuan.QQLogin.TencentQQHelper;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.AppRecommendActivity;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.activity.ShelfDownLoadHelpActivty;
import com.qualatec.nciyuan.app.activity.ShelfHistoryHelpActivity;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.FavoriteAsync;
import com.qualatec.nciyuan.net.bean.FavoriteAsyncResult;
import com.qualatec.nciyuan.net.bean.FavoriteUpdate;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/** The person-centre drawer: the header, QQ login and the nickname, logout, the portrait, the list. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	/**
	 * One day in milliseconds, 86,400,000; 31 * DAY puts a login one day past the thirty-day limit
	 * these tests check.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void freshLaunch() {
		Host.network("WIFI");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the static mTencent by reflection makes each test get a new QQ client rather
		// than one still holding an earlier session.
		ReflectionHelpers.setStaticField(TencentQQHelper.class, "mTencent", null);
		NciyuanUserInfo.getUser().setLoginType(0);
		// Deleting every favourite empties the local shelf, so only a test's own favourites are
		// there.
		for (Favorite f : DBFavoriteUtil.queryAllFavorites()) {
			DBFavoriteUtil.deleteFavorite(f);
		}
	}

	@Test
	public void headerShowsTheUsersNamePortraitAndLogoutButton() {
		loggedIn(System.currentTimeMillis());
		HomeActivity home = openPersonCentre();
		assertEquals("路人甲", ((TextView) view(home, R.id.person_name)).getText().toString());
		assertEquals(View.VISIBLE, view(home, R.id.btn_login_out).getVisibility());
		// The portrait is fetched from the userFace100 path, and the drawable is a BitmapDrawable
		// only once that download has finished.
		Host.waitFor("the portrait from the server",
				() -> ((ImageView) view(home, R.id.portrait_imageview)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void qqLoginFromTheHeaderStoresTheUserKeepsTheLocalFavouritesInTheCloudAndClosesTheLogin() throws Exception {
		// One local favourite exists before the login, so the login asks whether to keep it.
		DBFavoriteUtil.createOrUpdate(favourite("1", "101"));
		HomeActivity home = openPersonCentre();
		assertEquals("点击登录", ((TextView) view(home, R.id.person_name)).getText().toString());
		assertEquals(View.GONE, view(home, R.id.btn_login_out).getVisibility());
		// Without a login the header opens LoginActivity, which is then built from the recorded
		// intent.
		view(home, R.id.persion_center_head).performClick();
		LoginActivity login = open(LoginActivity.class, shadowOf(home).getNextStartedActivity());

		// start is taken before the click, so author_time can be checked as written by this login.
		long start = System.currentTimeMillis();
		login.findViewById(R.id.login_qq_btn).performClick();
		// By the time the question shows, the login has stored the user: a name beginning with
		// "QQ", logintype 1, author_time and allow_synchro.
		AlertDialog keep = Host.waitFor("the favourites question", () -> question("是否保留当前收藏的作品？"));
		assertTrue(WorkInfo.getString("user_name").startsWith("QQ"));
		assertEquals(1, WorkInfo.getInt("logintype"));
		assertTrue(WorkInfo.getLong("author_time") >= start);
		assertTrue(WorkInfo.getBoolean("allow_synchro"));
		keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 是
		// Idling lets queued main-thread work run before the login screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		// cloud() asks as the newly logged-in user, so it contains comic 1 once it is uploaded;
		// the local list still holds it too.
		Host.waitFor("the local favourite in the cloud", () -> cloud().contains("1"));
		assertEquals("1", DBFavoriteUtil.queryAllFavorites().get(0).getId());
	}

	@Test
	public void notKeepingTheLocalFavouritesReplacesThemWithTheCloudList() throws Exception {
		String openId = qqAccount();
		// Registers the account this QQ id already has on the server, under the nickname the login
		// will use, so the later login lands on that same user.
		OpenLoginResult elsewhere = register(openId, "QQ" + openId.substring(0, 8));// used before on another phone
		// With that user's id and token in WorkInfo, the update request adds comic 2 to its cloud
		// list; the two fields are then set back to the logged-out values before local favourite 1
		// is saved.
		WorkInfo.put("user_id", elsewhere.getUser_id());
		WorkInfo.put("access_token", elsewhere.getAccess_token());
		new BaseAsyncTask(null).doRequest(update(favourite("2", "201")), new BaseResponseMessage());
		WorkInfo.put("user_id", "");
		WorkInfo.put("access_token", "nciyuan");
		DBFavoriteUtil.createOrUpdate(favourite("1", "101"));

		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.login_qq_btn).performClick();
		Host.waitFor("the favourites question", () -> question("是否保留当前收藏的作品？"))
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();// 否
		// Declining makes the local list equal the cloud list: comic 2 replaces comic 1, leaving
		// one favourite.
		Host.waitFor("the cloud list", () -> DBFavoriteUtil.queryAllFavorites().get(0).getId().equals("2"));
		assertEquals(1, DBFavoriteUtil.queryAllFavorites().size());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aTakenNicknameAsksForAnotherAndLogsInWithIt() {
		String openId = qqAccount();
		// A different openId (the same first eight characters plus "FFFF") takes the nickname "QQ"
		// plus those eight characters first, so the login cannot use it and opens the nickname
		// screen with the openId as an extra.
		register(openId.substring(0, 8) + "FFFF", "QQ" + openId.substring(0, 8));// someone else has this QQ nickname
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.login_qq_btn).performClick();
		Intent ask = Host.waitFor("the nickname screen", () -> shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
		assertEquals(openId, ask.getStringExtra("openId"));

		ModifyNickNameAcitivity modify = open(ModifyNickNameAcitivity.class, ask);
		// The new nickname holds six characters of the random openId, so it is new on every run.
		String nick = "新昵称" + openId.substring(0, 6);
		((EditText) modify.findViewById(R.id.modify_nicename_edit)).setText(nick);
		modify.findViewById(R.id.modify_bt_register).performClick();
		Host.waitFor("the login", modify::isFinishing);
		assertEquals(nick, WorkInfo.getString("user_name"));
		// Registering again with the same openId and nickname returns that account's token, which
		// must equal the stored one.
		assertEquals(register(openId, nick).getAccess_token(), WorkInfo.getString("access_token"));// the token its posts carry
		HomeActivity home = openPersonCentre();// still logged in: the login time was stored
		assertEquals(nick, ((TextView) view(home, R.id.person_name)).getText().toString());
	}

	@Test
	public void logoutForgetsTheUserAndClosesTheQqSession() {
		loggedIn(System.currentTimeMillis());
		// Login type 1 marks a QQ login, so logout also ends the QQ session that the login below
		// opens with empty listeners.
		NciyuanUserInfo.getUser().setLoginType(1);
		Tencent qq = TencentQQHelper.getmTencent(RuntimeEnvironment.getApplication());
		qq.login(null, "get_simple_userinfo", new IUiListener() {
			public void onComplete(Object response) {
			}

			public void onError(UiError e) {
			}

			public void onCancel() {
			}
		});
		HomeActivity home = openPersonCentre();
		assertTrue(qq.isSessionValid());

		view(home, R.id.btn_login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 注销
		// Idling lets the logout's queued work finish before the header is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("点击登录", ((TextView) view(home, R.id.person_name)).getText().toString());
		assertEquals(View.GONE, view(home, R.id.btn_login_out).getVisibility());
		// Logout sets user_id back to "nciyuan", hides the logout button and shows the login text
		// again.
		assertEquals("nciyuan", WorkInfo.getString("user_id"));
		assertFalse(qq.isSessionValid());
	}

	@Test
	public void aLoginOlderThanThirtyDaysIsLoggedOut() {
		// Thirty-one days back is one day past the limit; opening the drawer is enough to log out.
		loggedIn(System.currentTimeMillis() - 31 * DAY);
		HomeActivity home = openPersonCentre();
		assertEquals("点击登录", ((TextView) view(home, R.id.person_name)).getText().toString());
		assertEquals("nciyuan", WorkInfo.getString("user_id"));
	}

	@Test
	public void newPortraitFromTheGalleryIsCroppedUploadedAndShown() {
		loggedIn(System.currentTimeMillis());
		HomeActivity home = openPersonCentre();
		// The portrait opens a popup whose gallery item starts an ACTION_PICK activity for a
		// result.
		view(home, R.id.portrait_imageview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_icon_gallery).performClick();
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// receiveResult hands back the picked URI as the gallery would, and the screen then starts
		// the crop action on that same URI.
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// The crop answer carries a 120x120 bitmap in the "data" extra; after the upload
		// userFace100 holds the server's path for it, starting with the user id.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Yields null until the stored path ends in .jpg, since until the upload it still holds
		// the .png path that loggedIn wrote.
		String face = Host.waitFor("the uploaded portrait",
				() -> WorkInfo.getString("userFace100").endsWith(".jpg") ? WorkInfo.getString("userFace100") : null);
		assertTrue(face, face.startsWith("/faces/10001_"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) view(home, R.id.portrait_imageview)).getDrawable())
				.getBitmap();
		assertEquals(160, shown.getWidth());// scaled up to at least 160 px
	}

	@Test
	public void afterACancelledPortraitPickTheHeaderFollowsTheLoginAgain() {
		loggedIn(System.currentTimeMillis());
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.findViewById(R.id.person_center_top_btn).performClick();
		view(home, R.id.portrait_imageview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_icon_gallery).performClick();
		controller.pause();// the gallery opens, and the user backs out of it
		// The cancelled pick comes back as RESULT_CANCELED with no data.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		WorkInfo.put("author_time", System.currentTimeMillis() - 31 * DAY);// later the login runs out
		// A further pause and resume must read the login again: with author_time 31 days old, the
		// header shows the logged-out text.
		controller.pause().resume();
		assertEquals("点击登录", ((TextView) view(home, R.id.person_name)).getText().toString());
	}

	@Test
	public void listItemsOpenDownloadsHistoryAndRecommendedApps() {
		HomeActivity home = openPersonCentre();
		ListView list = (ListView) view(home, R.id.list_person_center);
		// Positions 1, 2 and 4 open downloads, history and recommended apps; the view argument is
		// null because only the position and id are used here.
		list.performItemClick(null, 1, 1);
		assertEquals(ShelfDownLoadHelpActivty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		assertEquals(ShelfHistoryHelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 4, 4);
		assertEquals(AppRecommendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private static HomeActivity openPersonCentre() {
		// setup runs create, start and resume; the person button then opens the drawer with its
		// fragment.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.person_center_top_btn).performClick();
		return home;
	}

	private static View view(HomeActivity home, int id) {
		// Throws if the container holds no fragment or the fragment has no view yet.
		return home.getSupportFragmentManager().findFragmentById(R.id.ncy_person_center).getView().findViewById(id);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Passing null as the intent is used where the screen needs no extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** User 10001 of the server's data, logged in at the given time. */
	private static void loggedIn(long when) {
		WorkInfo.put("user_id", "10001");
		WorkInfo.put("user_name", "路人甲");
		WorkInfo.put("author_time", when);
		// A .png path, so that a later upload can be told apart by its .jpg ending.
		WorkInfo.put("userFace100", "/faces/10001_100.png");
	}

	/** A QQ account of its own for the stand-in Tencent to sign in. */
	private static String qqAccount() {
		// A random UUID without dashes, in upper case: 32 hex characters, so each test has its own
		// QQ account on the server.
		String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		RuntimeEnvironment.getApplication().getSharedPreferences("tencent_YOUR_QQ_APP_ID", Context.MODE_PRIVATE).edit()
				.putString("openid", openId).commit();
		return openId;
	}

	/** This QQ account's login from elsewhere: its user id and token on the server. */
	private static OpenLoginResult register(String openId, String nick) {
		// Sends an OpenLoginReqMessage with login type 1 and a fixed token, and returns the
		// server's answer cast to OpenLoginResult.
		return (OpenLoginResult) new BaseAsyncTask(null).doRequest(new OpenLoginReqMessage(1, openId, "token", nick),
				new OpenLoginResult());
	}

	private static Favorite favourite(String comicId, String chapterId) throws Exception {
		Comic comic = new Comic();
		// The JSON holds only a comic id and a last chapter id, and that last chapter is then
		// marked as the one last read.
		comic.createFromJSON(new JSONObject("{comic_id:'" + comicId + "', last_chapter:{chapter_id:'" + chapterId + "'}}"));
		Favorite favorite = new Favorite();
		favorite.setComic(comic);
		favorite.setLast_read_chapter(comic.getLast_chapter());
		return favorite;
	}

	private static FavoriteUpdate update(Favorite favorite) {
		// Wraps the favourite in the request that stores it in the current user's cloud list.
		FavoriteUpdate message = new FavoriteUpdate();
		message.setFavorite(favorite);
		return message;
	}

	/** The comic ids of the logged-in user's favourites on the server. */
	private static List<String> cloud() {
		// Asks as whoever WorkInfo holds at the time and collects the comic ids in the order the
		// server returns them.
		FavoriteAsyncResult result = (FavoriteAsyncResult) new BaseAsyncTask(null).doRequest(new FavoriteAsync(),
				new FavoriteAsyncResult());
		List<String> ids = new ArrayList<String>();
		for (Favorite f : result.getFavorite_list()) {
			ids.add(f.getId());
		}
		return ids;
	}

	private static AlertDialog question(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yields the latest alert dialog only while it is showing with exactly this message,
		// otherwise null, so a wait can poll it.
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))
				? dialog : null;
	}
}
