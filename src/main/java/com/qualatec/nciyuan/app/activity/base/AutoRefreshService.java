/*
 * Keeps a sticky background service that, on each start while a network is reported, syncs
 * favorites (at most once a minute) and checks the favorites' latest chapters once per day from
 * 13:00. The check is posted as an UPDATE message to mHandler, either at once or delayed to the
 * next 13:00. mHandler sends every favorite's comic id to the server, and mUpdateCallBack compares
 * the returned last chapters with the stored ones. It then writes the changes to the database,
 * records update_time and raises a notification if anything changed. MyReceiver starts or stops
 * the service as connectivity changes.
 */
package com.qualatec.nciyuan.app.activity.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.LastupdateForComics;
import com.qualatec.nciyuan.net.bean.LastupdateForComicsResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 定时更新服务。实现网络连接时自动更新收藏漫画和网络状态广播监听。
 * 
 */
public class AutoRefreshService extends Service{

	
	public static final String TAG = AutoRefreshService.class.getSimpleName();
	
	/**
	 * Request in flight, cleared to null in the callback whatever the result.
	 */
	private BaseAsyncTask mUpdateTask;
	/**
	 * Time of the last immediate UPDATE dispatch, kept only in memory; starting at 0 lets the
	 * first qualifying start dispatch at once, then later starts within 60 s are ignored.
	 */
	private long updateTime = 0;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		//此处写与网络无关代码
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//此处写与网络连接有关代码
		
		if(NetState.checkNetState(this)==-1){
			return super.onStartCommand(intent, START_STICKY, startId);
		}
		
		//现在网络状态
		//检测同步时间是否超过了一分钟
		long time = System.currentTimeMillis();
		long last_async_time = WorkInfo.getLong("async_time");
		// Sync runs only if more than 60000 ms passed since async_time, e.g. a last sync 45 s ago
		// is skipped.
		if(time-last_async_time>1000*60&&!WorkInfo.getString("user_id").equals("nciyuan"))FavoriteAsyncUtil.requestGetAsync();//更新同步
		
		//检测更新
		Calendar calenda = Calendar.getInstance();
		if(calenda.get(Calendar.HOUR_OF_DAY)>=13){//13点钟后才检测
			
			Date date = new Date(WorkInfo.getLong("update_time"));
			Calendar updateCalendar = Calendar.getInstance();
			updateCalendar.setTime(date);
			
			//如果是第二天就更新
			if(calenda.get(Calendar.DAY_OF_YEAR)!=updateCalendar.get(Calendar.DAY_OF_YEAR)){
				
				if(System.currentTimeMillis()-updateTime>1000*60){
					updateTime = System.currentTimeMillis();
					mHandler.sendEmptyMessage(UPDATE);
				}
			}else{
				
				// Already checked today: drop any pending UPDATE so repeated starts leave one,
				// then aim at 13:00 tomorrow; the lenient Calendar rolls day+1 over, e.g. Jan 31
				// becomes Feb 1, and from 15:00 the delay is 22 h.
				mHandler.removeMessages(UPDATE);
				calenda.set(calenda.get(Calendar.YEAR), calenda.get(Calendar.MONTH), calenda.get(Calendar.DAY_OF_MONTH)+1, 13, 00);
				mHandler.sendEmptyMessageDelayed(UPDATE,calenda.getTimeInMillis()-System.currentTimeMillis());
				
			}
			
		}else{
			
			// Before 13:00 the check is delayed to 13:00 today, e.g. 3.5 h from 09:30.
			mHandler.removeMessages(UPDATE);
			calenda.set(calenda.get(Calendar.YEAR), calenda.get(Calendar.MONTH), calenda.get(Calendar.DAY_OF_MONTH), 13, 00);
			mHandler.sendEmptyMessageDelayed(UPDATE,calenda.getTimeInMillis()-System.currentTimeMillis());
			
		}
		
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Starts itself again, so stopping it only ends this instance.
		startService(new Intent(this,AutoRefreshService.class));
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported.
		return null;
	}
	
	
	private static final int UPDATE = 2;
	/**
	 * Created with the thread that constructs the service, so handleMessage and the database reads
	 * run there.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE:
				// The request lists every normal favorite's comic id; an empty favorites list
				// still sends a request.
				List<Favorite> favorites = DBFavoriteUtil.queryAllFavoritesForNorm();
				mUpdateTask = new BaseAsyncTask(mUpdateCallBack);
				LastupdateForComics message = new LastupdateForComics();
				for(Favorite f : favorites){
					message.addComicId(Integer.valueOf(f.getComic().getComic_id()));
				}
				mUpdateTask.execute(message);
				break;
			}
		};
	};
	
	//检测更新，异步回调
	BaseAsyncTask.CallBack mUpdateCallBack = new BaseAsyncTask.CallBack() {
					
		public void onResult(BaseResponseMessage result,String messageId) {
			// Only res_code "0" is processed; otherwise only the task reference is cleared.
			if(result!=null&&result.getRes_code().equals("0")){
				LastupdateForComicsResult lastupdate = (LastupdateForComicsResult) result;
				hasUpdate = false;
				ArrayList<Comic> comics = lastupdate.getComics();
				List<Favorite> favorites = DBFavoriteUtil.queryAllFavoritesForNorm();
				for(Comic comic : comics){
					for(Favorite f : favorites){
						// Matches by id and stops at the first matching favorite.
						if(comic.getId().equals(f .getComic().getId())){
							// A differing last chapter id means new chapters, and the favorite is
							// flagged and saved.
							if(!f.getComic().getLast_chapter().getChapter_id().equals(comic.getLast_chapter().getChapter_id())){
								f.setHas_update(true);
								// An existing stored comic keeps its other fields and takes only
								// the new last chapter; otherwise the returned comic is stored
								// whole.
								Comic c = DBUtil.getComicForId(comic.getComic_id());
								if(c!=null){
									c.setLast_chapter(comic.getLast_chapter());
									DBUtil.createOrUpdate(c);
									f.setComic(c);
								}else{
									DBUtil.createOrUpdate(comic);
								}
								DBFavoriteUtil.update(f);
								hasUpdate = true;
							}else{
								f.setHas_update(false);
							}
							
							break;
						}
					}
				}
				// Marks today as checked, which makes onStartCommand schedule tomorrow instead of
				// checking again.
				WorkInfo.put("update_time", System.currentTimeMillis());
				
				hasUpdate(hasUpdate);
			}
			mUpdateTask = null;
		}
		public BaseResponseMessage onCreate() {
			// Empty result object the task fills, which the cast in onResult relies on.
			return new LastupdateForComicsResult();
		}
	};
	
	/**
	 * Set by the callback across the whole comparison loop.
	 */
	private boolean hasUpdate = false;

	 
	
	/*
	 * 当检测到有更新时
	 */
	protected void hasUpdate(boolean hasUpdate) {

		if (hasUpdate) {
			
			PendingIntent pIntent;
			Intent intent = new Intent(this, HomeActivity.class);// 启动程序
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			pIntent = PendingIntent.getActivity(this, 0, intent, 0);// 点击通知后执行该intent
			
			// NotificationManager类
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification类，显示通知显示在屏幕位置，显示通知文字，通知标题
			Notification notif = new Notification(R.drawable.ic_launcher2,
			"您收藏的漫画有更新啦！", System.currentTimeMillis());
			notif.contentView = new RemoteViews(getPackageName(),
					R.layout.ncy_notifycation_hasupdate);
			notif.contentIntent = pIntent;// 点击执行某个intent
			notif.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动消失
			// A random id in 0..999999 makes each notice separate instead of replacing the last.
			int id = (int) (Math.random() * 1000000);
			manager.notify(id, notif);// 显示通知
		}
	}

	
	
	/**
	 * Starts the service whenever an active network exists and stops it when none is.
	 */
	public static class MyReceiver extends BroadcastReceiver{

		 
		public void onReceive(Context context, Intent intent) {

		    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		    NetworkInfo netInfo = manager.getActiveNetworkInfo();    
		    if(netInfo != null)  
		    	context.startService(new Intent(context, AutoRefreshService.class));
		    else	
			    context.stopService(new Intent(context,AutoRefreshService.class));  
		    
		    manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		    manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		    
		    if(netInfo != null)  
		    	context.startService(new Intent(context, AutoRefreshService.class));
		    else	
			    context.stopService(new Intent(context,AutoRefreshService.class)); 
			
		}
		
	}
	
}
