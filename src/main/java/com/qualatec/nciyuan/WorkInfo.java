/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate stores the instance and application context and captures the display metrics. It
 * registers a push-notification click handler that opens one of two activities with the message
 * extras, initializes the shared ImageLoader with five display option sets, starts a repeating
 * bitmap-cache purge and opens two SharedPreferences files. The static helpers cover the "comic"
 * preferences file, lazily decoded default bitmaps, an in-memory app install-state map, URL
 * building and shrinking an image for sharing. Accessors that read workInfo, mContext or
 * mSharedPreferences need onCreate to have run first; before that they throw NullPointerException.
 */
package com.qualatec.nciyuan;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.SubjectSearchResultActivity;
import com.qualatec.nciyuan.util.BitmapCacheUtil;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.ToastShow;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class WorkInfo extends Application {

	public static final String TAG = WorkInfo.class.getName();

	public static boolean isExit = false;

	/**
	 * Assigned once in onCreate; getContext() dereferences it, so it has to be set before anything
	 * calls getContext().
	 */
	private static WorkInfo workInfo = null;

	private static Context mContext = null;

	private static SharedPreferences mSharedPreferences = null;

	private static Bitmap defaultCoverBitmap = null;
	
	private static Bitmap defaultDiscCoverIcon = null;

	private static Bitmap defaultCommentIcon = null;
	
	/**
	 * Built once when the class loads and returned unchanged by getDefaultBitmap; unlike the other
	 * default bitmaps it is never decoded again.
	 */
	private final static Bitmap defaultBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);

	private PushAgent mPushAgent;
	
	/**
	 * Backs the separate "isFirstCome" preferences file handed out by getFirst(); the put/get
	 * helpers below never touch it.
	 */
	static SharedPreferences shared;
	
	private static Bitmap mRecommendIcon;

	private static Bitmap mSubjectIcon;
	//缓存开启下载下来的应用的安装状态
	private static HashMap<String, String> appRecomHashMap = new HashMap<String, String>(); 
	//应用包名，安装状态（0代表该应用未下载，2代表该应用已安装）

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before ToastShow.INIT(getContext()) and the next line, because getContext()
		// reads this field.
		workInfo = this;
		ToastShow.INIT(getContext());
		mContext = getContext();

		// Replaces the empty placeholder created at field initialization with the real screen
		// metrics, which getDisplayMetrics() then returns.
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		Log.d(TAG, "mDisplayMetrics " + mDisplayMetrics.heightPixels + " "
				+ mDisplayMetrics.widthPixels);

		mPushAgent = PushAgent.getInstance(mContext);
		// 开启调试模式
		mPushAgent.setDebugMode(true);
		UmengMessageHandler umHandler = new UmengMessageHandler(){
			@Override
			public Notification getNotification(Context context,UMessage msg) {
				return super.getNotification(context, msg);
			}
		};
		// After the default handling, umg.activity is compared with the fully qualified class
		// names of two activities. A match starts that activity with the message extras copied in;
		// any other value gets only the default behaviour.
		UmengNotificationClickHandler uHandler = new UmengNotificationClickHandler(){
			@Override
			public void launchApp(Context context, UMessage umg) {
				super.launchApp(context, umg);
			}
			@Override
			public void openActivity(Context context, UMessage umg) {
				super.openActivity(context, umg);
				Log.i(TAG, umg.custom+"--"+umg.extra+"--"+umg.activity);
				String comicDetailName = ComicDetailActivity.class.getName();
				String subjectSearchResultName = SubjectSearchResultActivity.class.getName();
				if(comicDetailName.equals(umg.activity)){
					Intent intent = new Intent(context,ComicDetailActivity.class);
					intent = addMessageToIntent(intent,umg);					
					// Needed because startActivity here runs on the Application context, not on an
					// Activity, so there is no existing task to join.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(subjectSearchResultName.equals(umg.activity)){
					Intent intent = new Intent(context,SubjectSearchResultActivity.class);
					intent = addMessageToIntent(intent,umg);					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		mPushAgent.setNotificationClickHandler(uHandler);

		// The singleton has to be initialized before any display call that uses the option sets
		// below.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The recommendation sets show nothing for an empty URI. The list and comment sets fall
		// back to drawables, and readOptions also shows nothing on failure and subsamples by an
		// integer factor instead of stretching.
		recommentOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(null)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.build();
		
		gameRecommentOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(null)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		
		listOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.cover_default)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		
		commentOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_comment_icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.build();
		
		readOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(null)
		.showImageOnFail(null)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.build();
		
		// The first purge runs 3 s after startup and then every 2 s on the Timer's own background
		// thread for the life of the process.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				BitmapCacheUtil.clearBitmap();
			}

		}, 3000, 2000);
		
		final String PREFERENCE_NAME = "comic";
		// Mode 0 is Context.MODE_PRIVATE; every put and get helper below reads and writes this
		// file.
		mSharedPreferences = getSharedPreferences(PREFERENCE_NAME, 0);
		shared = getSharedPreferences("isFirstCome", 0); 

		// clear
		appRecomHashMap.clear();
	}
	
	/***
	 * 把 umg 中的数据添加到 intent 中
	 * @param intent 要添加数据的intent
	 * @param msg 消息
	 * @return
	 */
	private Intent addMessageToIntent(Intent intent, UMessage msg){
		// Returns the same intent it was given. A null intent, message or extra map adds nothing,
		// and entries with a null key are skipped while null values are stored as null String
		// extras.
		if(intent!=null && msg!=null) {
			if(msg.extra!=null) {
				for(Map.Entry<String, String> entry : msg.extra.entrySet()) {
					String key = entry.getKey();
					String val = entry.getValue();
					if(key!=null) intent.putExtra(key, val);
				}
			}
		}
		return intent;
	}
	
	/** 是否第一次登陆   */
	public static synchronized SharedPreferences getFirst() {
		// Null until onCreate has opened the "isFirstCome" file.
		return shared;
	}

	/**
	 * Each put overload commits synchronously and returns commit()'s success flag, locking on the
	 * preferences object so that writes from different threads are serialized.
	 */
	public synchronized static boolean put(String key, String value) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.edit().putString(key, value).commit();
		}
	}

	/**
	 * Empties only the "comic" file; the "isFirstCome" file reached through getFirst() keeps its
	 * keys.
	 */
	public synchronized static void clear(){
		mSharedPreferences.edit().clear().commit();
	}

	public synchronized static boolean put(String key, boolean value) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.edit().putBoolean(key, value).commit();
		}
	}

	public synchronized static boolean put(String key, int value) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.edit().putInt(key, value).commit();
		}
	}

	/**
	 * Writes every entry through one editor and a single commit, so the whole map is stored as one
	 * change; a null map throws before anything is written.
	 */
	public synchronized static boolean put(Map<String, String> map){
		synchronized (mSharedPreferences) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				mEditor.putString(key, map.get(key));
			}
			return mEditor.commit();
		}
	}

	/**
	 * Unlike the other overloads this one is not declared synchronized, but it still locks the
	 * preferences object.
	 */
	public static boolean put(String key, long value) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.edit().putLong(key, value).commit();
		}
	}

	public static String getString(String key) {
		synchronized (mSharedPreferences) {
			// A missing key reads as the empty string; getInt gives 0 and getBoolean gives false.
			return mSharedPreferences.getString(key, "");
		}
	}

	public static int getInt(String key) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getInt(key, 0);
		}
	}

	public static int getInt(String key, int defaltValue) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getInt(key, defaltValue);
		}
	}
	
	public static boolean getBoolean(String key) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getBoolean(key, false);
		}
	}
	public static boolean getBoolean(String key, boolean defValue) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getBoolean(key, defValue);
		}
	}

	public static long getLong(String key){
		synchronized (mSharedPreferences) {
			// The default of -1 lets callers tell a missing key from a stored 0.
			return mSharedPreferences.getLong(key, -1);
		}
	}

	public static DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	
	/***
	 * 获取屏幕的宽度，高度
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Returns the shared instance set in onCreate, so any change a caller makes to it is seen
		// by every other reader.
		return mDisplayMetrics;
	}

	public static void printMetrics() {
		Log.d(TAG, "widthPixels -> " + mDisplayMetrics.widthPixels);
		Log.d(TAG, "heightPixels -> " + mDisplayMetrics.heightPixels);
		Log.d(TAG, "density -> " + mDisplayMetrics.density);
		Log.d(TAG, "densityDpi -> " + mDisplayMetrics.densityDpi);
		Log.d(TAG, "scaledDensity -> " + mDisplayMetrics.scaledDensity);
		Log.d(TAG, "xdpi -> " + mDisplayMetrics.xdpi);
		Log.d(TAG, "ydpi -> " + mDisplayMetrics.ydpi);
	}

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static String IMAG_CACHE_DIR = "";

	public static String getComicsSavePath() {
		return FileUtil.getComicsSavePath();
	}

	/***
	 * 测试地址
	 * 
	 * @param context
	 */
	private static void testFilePath(Context context) {

		// Any exception ends the remaining logging silently. For example, getExternalCacheDir()
		// can return null when external storage is unavailable, and calling getAbsolutePath() on
		// it then throws.
		try {
			Log.d(TAG, "context取得的------------------------------------");
			File sdDir = context.getExternalFilesDir("comics");
			Log.d(TAG, "文件外部路径，与应用绑定在一起的" + sdDir.getAbsolutePath());

			sdDir = context.getCacheDir();
			Log.d(TAG, "文件缓存路径：" + sdDir.getAbsolutePath());

			sdDir = context.getExternalCacheDir();
			Log.d(TAG, "文件外部卡缓存路径：" + sdDir.getAbsolutePath());

			sdDir = context.getDir("comics", Context.MODE_PRIVATE);
			Log.d(TAG, "文件路径0：" + sdDir.getAbsolutePath());

			sdDir = context.getDir("comics", Context.MODE_APPEND);
			Log.d(TAG, "文件路径0：" + sdDir.getAbsolutePath());

			sdDir = context.getFilesDir();
			Log.d(TAG, "文件路径1：" + sdDir.getAbsolutePath());

			sdDir = context.getFileStreamPath("comics");
			Log.d(TAG, "文件FileStream路径：" + sdDir.getAbsolutePath());

			Log.d(TAG, "Environment取得的------------------------------------");
			sdDir = Environment.getDataDirectory();
			Log.d(TAG, "文件DataDirectory路径：" + sdDir.getAbsolutePath());

			sdDir = Environment.getExternalStorageDirectory();
			Log.d(TAG, "文件ExternalStorage路径：" + sdDir.getAbsolutePath());

			sdDir = Environment.getDownloadCacheDirectory();
			Log.d(TAG, "文件DownloadCache路径：" + sdDir.getAbsolutePath());

			sdDir = Environment.getExternalStoragePublicDirectory("comics");
			Log.d(TAG, "文件ExternalStoragePublicDirectory路径：" + sdDir.getAbsolutePath());

			sdDir = Environment.getRootDirectory();
			Log.d(TAG, "文件RootDirectory路径：" + sdDir.getAbsolutePath());


		} catch (Exception e) {

		}
	}


	public static Context getContext() {
		// Throws NullPointerException if called before onCreate has stored the instance.
		return workInfo.getApplicationContext();
	}

	/***
	 * 获取默认的封面位图对象
	 * 
	 * @return
	 */
	public static Bitmap getDefaultCoverBitmap() {
		// Decodes on first use and again whenever the cached bitmap has been recycled, so callers
		// always get a usable bitmap; the next three getters follow the same pattern.
		if (defaultCoverBitmap == null || defaultCoverBitmap.isRecycled()) {
			defaultCoverBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.cover_default);
		}
		return defaultCoverBitmap;
	}
	/**
	 * 获取默认的发现收藏封面位图对象
	 * @return
	 */
	public static Bitmap getDefaultDisCoverIcon() {
		if (defaultDiscCoverIcon == null || defaultDiscCoverIcon.isRecycled()) {
			defaultDiscCoverIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.a00);
		}
		return defaultDiscCoverIcon;

	}
	public static Bitmap getDefaultCommentIcon() {
		if (defaultCommentIcon == null || defaultCommentIcon.isRecycled()) {
			defaultCommentIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_comment_icon);
		}
		return defaultCommentIcon;
		
	}
	/**
	 * 默认图片，小尺寸
	 * @return
	 */
	public static Bitmap getDefaultBitmap(){
		return defaultBitmap;
	}

	/***
	 * 获取默认推荐位置的默认bitmap
	 * @return
	 */
	public static Bitmap getDefaultRecommend(){
		if(mRecommendIcon == null || mRecommendIcon.isRecycled()){
			// Uses mContext rather than getContext(); both are set in onCreate, so this only works
			// after startup.
			mRecommendIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.recommend_logo);
		}
		return mRecommendIcon;
	}
	/***
	 * 获取专题位置的默认bitmap
	 * @return
	 */
	public static Bitmap getDefaultSubject(){
		if(mSubjectIcon == null || mSubjectIcon.isRecycled()){
			mSubjectIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.subject_item_bg);
		}
		return mSubjectIcon;
	}
	
	/**
	 * 缓存下载过的应用状态
	 * @param packageName
	 * @param stat
	 */
	public static void putAppInstallStat(String packageName, String stat) {
		// Stored states are strings, for example "0" for not downloaded and "2" for installed, as
		// the field comment describes.
		appRecomHashMap.put(packageName, stat);
	}
	
	/**
	 * 清除应用安装缓存
	 * @param packageName
	 */
	public static void removeAppInstallStat(String packageName) {
		appRecomHashMap.remove(packageName);
	}
	/**
	 * 获取安装的状态
	 * @param packageName
	 * @return
	 */
	
	public static String  getAppInstallStat(String packageName) {
		// A real installation check wins: an installed package returns "2" whatever the map holds.
		// Otherwise the cached state is returned, or "0" if the package was never recorded.
		if(Tools.isInstalled(getContext(), packageName)) {
			return "2";
		} else {
			return appRecomHashMap.containsKey(packageName) ? appRecomHashMap.get(packageName) : "0";
		}
	}

	/***
	 * 进入动画
	 */
	public static void Anim_enter(Activity context) {
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish on the same activity.
		context.overridePendingTransition(R.anim.anim_enter,R.anim.anim_exit);
	}

	/***
	 * 退出动画
	 */
	public static void Anim_exit(Activity context) {
		context.overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}
	/**
	 * 获取URL地址
	 * @param str
	 * @return
	 */
	public static String getURL(String str){
		// Input without "http:" is treated as a path. The base comes from the "nciyuan.server"
		// system property or the built-in default, followed by "/app", so "/img/a.jpg" becomes
		// base + "/app/img/a.jpg". A null str throws.
		if(!str.contains("http:")){
			return System.getProperty("nciyuan.server", "http://img.imagehost.example") + "/app"+str;
		}
		return str;
	}
	
	public static Bitmap getShareImage(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		//开始读入图片，此时把options.inJustDecodeBounds 设为true  
		newOpts.inJustDecodeBounds = true;  
		// With inJustDecodeBounds set, this pass returns null and only fills in the size fields;
		// the real decode comes further down.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);  
		newOpts.inJustDecodeBounds = false;  
		int w = image.getWidth();  
		int h = image.getHeight();  
		float hh = 800f; //这里设置高度为800f  
		float ww = 480f; //这里设置宽度为480f  
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
		int be = 1; //be=1表示不缩放  
		// Example: 1600x1200 is wider than 480, so be = (int)(1600/480) = 3; 720x1280 gives
		// (int)(1280/800) = 1. A square image matches neither branch and keeps be = 1 at any size.
		if (w > h && w > ww) { //如果宽度大的话根据宽度固定大小缩放  
			be = (int) (w / ww);  
		} else if (w < h && h > hh) { //如果高度高的话根据高度固定大小缩放  
			be = (int) (h / hh);  
		}  
		if (be <= 0) be = 1;  
		// The decoder may round this sample size down to a power of two, so be = 3 can decode at
		// half size rather than a third.
		newOpts.inSampleSize = be;//设置缩放比例  
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了  
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;  
		isBm = new ByteArrayInputStream(baos.toByteArray());  
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);  
		return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
	}
	
	private static Bitmap compressImage(Bitmap image) {  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
		int options = 100;  
		// Integer division lets anything under 33,792 bytes pass. Otherwise it re-encodes at
		// quality 100, 90, and so on down to 0, then stops when options reaches -10, so the result
		// can still exceed 32 KB.
		while ( baos.toByteArray().length / 1024>32 && options >= 0) {  //循环判断如果压缩后图片是否大于32kb,大于继续压缩，质量降到0为止        
		baos.reset();//重置baos即清空baos  
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
		options -= 10;//每次都减少10  
		}  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
		// Decodes the last encoding written to baos, which is the smallest quality tried, into a
		// new bitmap.
		return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
	}

	public static ImageLoader imageLoader;

	/**
	 * All five option sets stay null until onCreate builds them; each one decides the placeholder
	 * and scaling for one kind of image view.
	 */
	public static DisplayImageOptions recommentOptions;
	public static DisplayImageOptions gameRecommentOptions;
	public static DisplayImageOptions listOptions;
	public static DisplayImageOptions commentOptions;
	public static DisplayImageOptions readOptions;

	public static String userName;
	public static String passWord;

}
