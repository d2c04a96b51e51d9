/*
 * Splash screen that starts the image loader and restores the stored access token, user id and
 * user name into NciyuanUserInfo, replacing empty values with "nciyuan". It then requests welcome
 * info with the current time and channel. When that returns, it picks the splash image, shows it,
 * and starts a 2-second timer that opens HomeActivity and finishes. The login and waiting flags
 * gate the switch between loginCallBack and the timer, so whichever finishes second starts
 * HomeActivity. login is already true after onCreate, so the timer alone is enough to move on.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.LoginResult;
import com.qualatec.nciyuan.net.bean.WelcomeRequestMessage;
import com.qualatec.nciyuan.net.bean.WelcomeResponseMessage;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActiviy extends BaseActivity implements Constant{

	public static final String TAG = WelcomeActiviy.class.getSimpleName();
	private boolean isFirstEnter;
	private SharedPreferences sp;
    private ImageLoader imageLoader;
    private DisplayImageOptions Options;
    private ImageView welcomePhoto;

	private boolean login = false;
    private boolean waiting = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_welcome);
		
	      welcomePhoto = (ImageView) findViewById(R.id.welcomephoto);

			WorkInfo.printMetrics();
			
			//初始化ImageLoader
	        imageLoader = ImageLoader.getInstance();
	        // The loader must be initialized before displayImage is called. The options show the
	        // welcome drawable for an empty or failing URL and cache on disk only.
	        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	        Options = new DisplayImageOptions.Builder()
	            .showImageForEmptyUri(R.drawable.welcome)
	            .showImageOnFail(R.drawable.welcome)
	            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	            .cacheOnDisc(true)
	            .cacheInMemory(false)
	            .build();
	      
	      //初始化资源地址
	      WorkInfo.getComicsSavePath();
	      
	      NciyuanUserInfo user = NciyuanUserInfo.getUser();

	      // A value that reads back empty is replaced by "nciyuan"; the same applies to the user
	      // id and name below.
	      String access_token  = WorkInfo.getString("access_token");
	      if (access_token.equals("")){
	    	  access_token = "nciyuan";
	      }
	      user.setAccessToken(access_token);
	      
	      long auth_time = WorkInfo.getLong("author_time");
	      user.setAuth_time(auth_time);
	      
	      String user_id = WorkInfo.getString("user_id");
	      if (user_id.equals("")){
	    	  user_id = "nciyuan";
	      }
	      user.setUser_id(user_id);

	      String user_name = WorkInfo.getString("user_name");
	      if (user_name.equals("")){
	    	  user_name = "nciyuan";
	      }
	      user.setUserName(user_name);
	      
	      // Marks login as done right away, so only the splash timer gates moving to HomeActivity.
	      login = true;
	      
    	    welcomeCallBack = new BaseAsyncTask.CallBack() {
    			public BaseResponseMessage onCreate() {
    				return new WelcomeResponseMessage();
    			}
    			
    			public void onResult(BaseResponseMessage result, String messageId) {
    				WelcomeResponseMessage  message = (WelcomeResponseMessage) result;
    				String imageUrl = "";
    				// With no response the cached URL is used. Update type null or "1" stores and
    				// uses the new URL; any other type keeps the cached one.
    				if (message == null){
    					imageUrl = WorkInfo.getString("welcomeImageUrl");
    				} else {
    					String type = message.getUpdate_type();

    					if (type==null||type.equals("1")){
    						 WorkInfo.put("welcomeImageUrl",  message.getImageUrl());
    						 imageUrl = message.getImageUrl();
    					}else {
    						imageUrl = WorkInfo.getString("welcomeImageUrl");
    					}
    				}
    			       
    		        imageLoader.displayImage(imageUrl, welcomePhoto,Options);
    		        
    		        //显示多大时间
    		        Timer timer = new Timer(); 
    		        //该匿名类派生自TimerTask 
    		        TimerTask task = new TimerTask() {
    		            public void run() { 
    		            	   waiting = false;
    		            	   //判断是否登录完成，登录完成直接进入界面
    		            	   if (login && !isFinishing()) {
    		            		    startActivity(new Intent(WelcomeActiviy.this,HomeActivity.class));
    		            			finish();
    		            	   }
    		            } 
    		        }; 
		            timer.schedule(task, 2000);
    			}
    		};
       	 new BaseAsyncTask(welcomeCallBack).execute(new BaseRequestMessage[]{new WelcomeRequestMessage(getNowDate(),Tools.getMetaData(this, "UMENG_CHANNEL"))});
	}

	  /**
	   * 返回当前 时间
	   */
      public static String getNowDate(){
          // A new SimpleDateFormat is made per call, with the pattern yyyy-MM-dd HH:mm:ss in the
          // default locale and time zone.
          Date currentTime = new Date();    
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
          String dateString = formatter.format(currentTime);   
	    return dateString;  
	    }  
	
   	
   	//asyntask for login
   	BaseAsyncTask.CallBack loginCallBack = new BaseAsyncTask.CallBack() {
		public BaseResponseMessage onCreate() {
			return new LoginResult();
		}
		
		// On res_code "0", copies the token, user id and nickname into the user object and into
		// storage. Otherwise it resets all three to "nciyuan" in both places. It then sets login
		// and opens HomeActivity if the timer has already fired.
		public void onResult(BaseResponseMessage result, String messageId) {
			
			if (result != null && result.getRes_code().equals("0")){
				LoginResult r = (LoginResult)result;
				NciyuanUserInfo.getUser().setAccessToken(r.getToken());
				NciyuanUserInfo.getUser().setUser_id(r.getUser_id());
				NciyuanUserInfo.getUser().setUserName(r.getNick_name());
				
				WorkInfo.put("user_id", r.getUser_id());
				WorkInfo.put("access_token", r.getToken());
				WorkInfo.put("user_name", r.getNick_name());
				
			} else {
			   
				NciyuanUserInfo.getUser().setAccessToken("nciyuan");
				NciyuanUserInfo.getUser().setUser_id("nciyuan");
				NciyuanUserInfo.getUser().setUserName("nciyuan");
				
				WorkInfo.put("access_token", "nciyuan");
				WorkInfo.put("user_id", "nciyuan");
				WorkInfo.put("user_name", "nciyuan");
			}
			
			login = true;
			
			//判断是否显示多大时间，显示完成直接进入界面
			if (!waiting){
					startActivity(new Intent(WelcomeActiviy.this,HomeActivity.class));
					finish();
			}
		}
	};
	
   	/**
   	 * Assigned in onCreate, because it uses views and the loader set up there.
   	 */
   	BaseAsyncTask.CallBack welcomeCallBack;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
