/*
 * Keeps the local favorites database in step with a server. requestGetAsync fetches the server
 * list, and its callback retries once when no response arrives. On res_code "0" it removes synced
 * local favorites the server no longer has, merges server entries by modify time, and then pushes
 * every local favorite back through updateFavorite. Each push uses the favorite's id as its
 * message id. A favorite in the delete state is only removed locally after the server confirms
 * with code "0".
 */
package com.qualatec.nciyuan.async;

import android.util.Log;

import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.FavoriteAsync;
import com.qualatec.nciyuan.net.bean.FavoriteAsyncResult;
import com.qualatec.nciyuan.net.bean.FavoriteUpdate;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.vo.Favorite;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAsyncUtil {

	/**
	 * Shared by every fetch and reset only in requestGetAsync, so a second null result for the
	 * same sync ends it silently.
	 */
	private static boolean retried;// 本次同步已重试过

	static BaseAsyncTask.CallBack mFavoriteAsyncCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			if (result == null && !retried) {
				// 请求失败时重新请求一次
				retried = true;
				// The retry keeps the original message id and reuses this callback, so its result
				// comes back here with retried already true.
				FavoriteAsync message = new FavoriteAsync();
				message.setMessageId(messageId);
				BaseAsyncTask task=new BaseAsyncTask(this);
				task.execute(new BaseRequestMessage[]{message});
			} else if (result != null) {
				if (result.getRes_code().equals("0")) {
					FavoriteAsyncResult r = (FavoriteAsyncResult) result;
					ArrayList<Favorite> favorites = r.getFavorite_list();
					List<Favorite> localFavorites = DBFavoriteUtil.queryAllFavorites();
					// 删除服务器上已不存在且已同步过的本地收藏
					for (Favorite localF : localFavorites) {
						boolean found=false;
						for (Favorite f : favorites) {
							// A server entry is matched by its comic id against the local favorite
							// id, so local favorites are keyed by comic id.
							if (f.getComic().getId().equals(localF.getId())) {
								found=true;
								break;
							}
						}
						if (found==false) {
							// Unsynced local favorites are kept because the server has not seen
							// them yet; requestPostAsync sends them afterwards.
							if (localF.isAsynced()) {
								DBFavoriteUtil.delete(localF);
							}
						}
					}
					
					// 合并服务器上的收藏，以修改时间较新的为准
					for (Favorite f : favorites) {
						boolean found=false;
						for (Favorite localF : localFavorites) {
							if (f.getComic().getId().equals(localF.getId())) {
								found=true;
								// For example, local time 100 and server time 200 replace the
								// local row with the server copy; with equal or newer local time,
								// the local row is kept but takes the server create time.
								if (localF.getModify_time()<f.getModify_time()) {
									DBFavoriteUtil.deleteFavorite(localF);
									f.setAsynced(true);
									DBFavoriteUtil.createOrUpdate(f);
								}else {
									localF.setAsynced(true);
									localF.setCreate_time(f.getCreate_time());
									DBFavoriteUtil.update(localF);
								}
								break;
							}
						}
						if (found==false) {
							f.setAsynced(true);
							DBFavoriteUtil.createOrUpdate(f);
						}
					}
					// Runs only after a successful merge, so failed fetches never push.
					FavoriteAsyncUtil.requestPostAsync();
				}
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new FavoriteAsyncResult();
		}
	};

	public static void requestGetAsync() {
		retried = false;
		FavoriteAsync message = new FavoriteAsync();
		BaseAsyncTask task=new BaseAsyncTask(mFavoriteAsyncCallBack);
		task.execute(new BaseRequestMessage[]{message});
		
	}
	
	public static void requestPostAsync(){
		List<Favorite> favorites=DBFavoriteUtil.queryAllFavorites();
		for (Favorite f : favorites) {
			updateFavorite(f);
		}
	}
	
	private static BaseAsyncTask.CallBack mFavoriteUpdateCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {
				
				@Override
				public void createFromJSON(JSONObject json) {
					
				}
			};
		}
	};
	
	private static BaseAsyncTask.CallBack mFavoriteDeleteCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			if (result!=null && result.getRes_code().equals("0")) {
				// messageId is the favorite id set in updateFavorite. The state check leaves the
				// row in place if the favorite left the delete state while the request was
				// pending.
				Favorite f=DBFavoriteUtil.getFavoriteForId(messageId);
				if (f!=null && f.getState()==Favorite.STATE_DELETE) {
					DBFavoriteUtil.delete(f);
				}
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {
				
				@Override
				public void createFromJSON(JSONObject json) {
					
				}
			};
		}
	};
	
	public static void updateFavorite(Favorite favorite){
		FavoriteUpdate message=new FavoriteUpdate();
		message.setFavorite(favorite);
		Log.i("favorite", favorite.toString());
		message.setMessageId(favorite.getId());
		if(favorite.getState()==Favorite.STATE_DELETE){
			(new BaseAsyncTask(mFavoriteDeleteCallBack)).execute(new BaseRequestMessage[]{message});
		}else{
			(new BaseAsyncTask(mFavoriteUpdateCallBack)).execute(new BaseRequestMessage[]{message});
		}
	}

}
