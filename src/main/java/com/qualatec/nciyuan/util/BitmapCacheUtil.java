/*
 * Keeps app-wide, path-keyed bitmap caches in static maps. Full images are held strongly along
 * with a timestamp, covers are held through weak references, and discover icons are held strongly.
 * add and get move a path to the front of hardRF, a most-recent-first list capped at cache_size.
 * Once the image map exceeds cache_size, clearBitmap recycles images that have fallen out of
 * hardRF, sparing currentImagePath. clearAllBitmap and clearExceptCurrentImage recycle more
 * broadly. Every public method locks on the class, and addInHF, isInHF and clearBitmap also lock
 * on the TAG string around hardRF.
 */
package com.qualatec.nciyuan.util;

import android.graphics.Bitmap;

import com.qualatec.nciyuan.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BitmapCacheUtil {
	/**
	 * Besides logging, this string is the lock object guarding hardRF.
	 */
	public static final String TAG = BitmapCacheUtil.class.getSimpleName();
    /**
     * 内存缓存的图片资源
     */
    private static volatile HashMap<String, WeakReference<Bitmap>> mSoftBitmapMap = new HashMap<String, WeakReference<Bitmap>>();

	/***服务器请求返回的图片对象*/
	private static final HashMap<String,Bitmap> mWeakBitmapMap = new HashMap<String, Bitmap>();

	/**
	 * Time of the last add or successful get per path in mWeakBitmapMap; entries leave together
	 * with that map's entries.
	 */
	private static final HashMap<String, Long> mBitmapUse = new HashMap<String, Long>();
	public static final int clean_time = 1000;

    /**
     * Discover icons filled by addDiscoverIcon; none of this class's clear methods recycle or
     * remove them.
     */
    private static final HashMap<String,Bitmap> mBitmapRefMap = new HashMap<String, Bitmap>();

	/** 判断是否要清除bitmap的路径*/
	private static final List<String> paths = new ArrayList<String>();

	//硬引用缓存区
	private static ArrayList<String> hardRF = new ArrayList<String>();
	//硬引用缓存区最大值
	public static final int default_cache_size = 5;
    // 当前图片
    public static String currentImagePath = "";

    /**
     * Scratch list for clearExceptCurrentImage, created on its first call and reused afterwards.
     */
    private static List<String> clearList;

    //缓存个数
    public static int cache_size = default_cache_size;
	/**
	 * 获取图片帮助类
	 */
	public static class BitmapCacheHelp{
		public BitmapCacheHelp(Bitmap bm, long createTime){
			this.bm = bm;
			this.createTime = createTime;
		}
		public Bitmap bm;
		public long createTime;
	}

	/**
	 * 放入一个Bitmap
	 * @param bitmapPath
	 * @param bm
	 */
	public static synchronized void add(String bitmapPath,
			BitmapCacheHelp bm) {
		// Replaces any earlier bitmap under the same path without recycling it; a null bm throws
		// NullPointerException here.
		mWeakBitmapMap.put(bitmapPath, bm.bm);
		//记录图片的创建时间
		mBitmapUse.put(bitmapPath, bm.createTime);
		//记录图片被缓存的次序
		addInHF(bitmapPath);
	}

    /**
     * 放入一个漫画封面图
     * @param bitmapPath
     * @param bitmap
     */
    public static synchronized void addCover(String bitmapPath,Bitmap bitmap) {
        // Only a weak reference is kept, so once no other code holds the bitmap it can vanish and
        // getCover returns null.
        WeakReference<Bitmap> softReference = new WeakReference<Bitmap>(bitmap);
        mSoftBitmapMap.put(bitmapPath, softReference);
    }
    /**
     * 获取一个漫画封面图
     * @param cover_url
     * @return
     */
    public static synchronized Bitmap getCover(String cover_url) {
        Bitmap bm = null;
        // Cleared or recycled entries stay in the map and are just reported as missing.
        if(mSoftBitmapMap.containsKey(cover_url)){
            bm = mSoftBitmapMap.get(cover_url).get();
            if(bm != null && !bm.isRecycled()){
                return bm;
            }
        }
        return null;
    }

    public static synchronized void addDiscoverIcon(String bitmapPath,Bitmap bm) {
        mBitmapRefMap.put(bitmapPath, bm);
    }

    /**
     * 获取一个图片，没获取到返回null
     * @param bitmapPath
     * @return
     */
    public static synchronized Bitmap getDiscoverIcon(String bitmapPath) {
        // A missing path returns null, as does a path stored with a null bitmap.
        if (mBitmapRefMap.containsKey(bitmapPath)){
            return mBitmapRefMap.get(bitmapPath);
        }
        return null;
    }

    /**
     * 获取一个图片，没获取到返回null
     * @param bitmapPath  根据真实URL得到的文件路径
     * @return
     */
    public static synchronized Bitmap getForDownPath(String bitmapPath) {
        Bitmap bm = null;
        // Unlike get, a hit here neither refreshes the timestamp nor moves the path in hardRF, and
        // a recycled bitmap is left in the map.
        if(mWeakBitmapMap.containsKey(bitmapPath)){
            bm = mWeakBitmapMap.get(bitmapPath);
            if(bm != null && !bm.isRecycled()){
                return bm;
            }
        }
        return null;
    }

    /**
	 * 获取一个图片，没获取到返回null
	 * @param bitmapPath
	 * @return
	 */
	public static synchronized Bitmap get(String bitmapPath) {
		Bitmap bm = null;
		if(mWeakBitmapMap.containsKey(bitmapPath)){
			bm = mWeakBitmapMap.get(bitmapPath);
			if(bm != null && !bm.isRecycled()){
				// 更新创建时间,使其在回收的时候最后回收
				mBitmapUse.put(bitmapPath, System.currentTimeMillis());
				// Putting the path back at the front of hardRF keeps it out of the next
				// clearBitmap sweep.
				addInHF(bitmapPath);
			}else{
				// A null or recycled bitmap is dropped from both maps so later lookups miss at
				// once.
				mBitmapUse.remove(bitmapPath);
				mWeakBitmapMap.remove(bitmapPath);
				bm = null;
			}
		}
		return bm;
	}

	//记录刚刚缓存后图片的路径,用来判断硬引用区有几个图片
	private static synchronized void addInHF(String path){
		// 判断图片是不是在硬引用区域
		int index = isInHF(path);
        // Example with cache_size 5 and hardRF [e,d,c,b,a]: adding f drops a, giving [f,e,d,c,b];
        // getting c instead gives [c,e,d,b,a].
        synchronized (TAG) {
            if(index != -1){//在区域内 移到最前
	    		hardRF.remove(index);
	    		hardRF.add(0, path);
	    	}else{//不在区域内 再添加的时候判断硬引用区域是否已满
	    		// The size > 0 check ends the loop when cache_size is zero or negative; the path
	    		// is still inserted, so the list then holds one entry.
	    		while(hardRF.size() >= cache_size && hardRF.size() > 0){
	    			hardRF.remove(hardRF.size()-1);//去掉最后一个
	    		}
	    		hardRF.add(0, path);
	    	}
        }

	}

    /**
     *
     * @param path
     * @return index 返回在硬缓存区index -1 没在硬缓存区
     */
    private static int isInHF(String path){
        int index = -1;
        synchronized (TAG) {
            for(int i = 0 ; i < hardRF.size() ; i++){
                if(path.equals(hardRF.get(i))){
                    index = i;
                    break;
                }
            }
        }
    	return index;
    }

    //调试用 打印硬引用区的图片
    private static void printHF(){
    	for(int i = 0 ; i < hardRF.size() ; i++){
    		System.out.println(hardRF.get(i));
    	}
    }

	/**
	 * 清除bitmap缓存，目前是缓存5个（硬引用），其余清除
     *  (如果当前页面已经创建的图片数量大于cache_size，清掉硬引用区以外的图片)
     *
	 */
	public static synchronized void clearBitmap(){
		paths.clear();
        synchronized (TAG) {
            //清除一个硬引用区最大个数
            int size = hardRF.size();
            // Trims from the tail, so the least recently used paths are dropped first.
            while(size > cache_size && size > 0 ){
                try{
                    hardRF.remove(hardRF.size()-1);
                }catch(Exception e){
                    break;
                }
                size --;
            }
        }

		Set<String> keySet = mWeakBitmapMap.keySet();
		//当前时间
		long curtime = System.currentTimeMillis();
		// Nothing is recycled unless the map holds more than cache_size entries. For example, with
		// cache_size 5, eight cached images and five paths in hardRF, the other three become
		// candidates.
		if(keySet.size() > cache_size){
			//将要清除的超过最大限制的大小
			int clearSize = keySet.size() - cache_size;
			for(String path : keySet){
				//找出除开硬引用区的剩余图片，放到数组里去
                if(isInHF(path) == -1){
                    // Candidates are gathered first because removing from the map while iterating
                    // its keySet would throw ConcurrentModificationException.
                    paths.add(path);
                }
			}
		}
		for(String path : paths){
			// The current image survives even when it is outside hardRF.
			if(mWeakBitmapMap.containsKey(path) && !path.equals(currentImagePath)){
				Logger.d(TAG, "clearBitmap--" + path);
				Bitmap bm = mWeakBitmapMap.get(path);
				if(bm != null && !bm.isRecycled()){
					//尝试回收
					bm.recycle();
				}
				//bm 为null 一样去除
				mWeakBitmapMap.remove(path);
				//去除创建时间
				mBitmapUse.remove(path);
			}
		}
		// System.gc only requests a collection; recycle has already released the pixel data.
		System.gc();
		paths.clear();
		keySet = mWeakBitmapMap.keySet();
		Logger.d("BitmapMap", "目前缓存的图片：");
		for(String path : keySet){
			Logger.d("BitmapMap", path);
		}
	}

	/**
	 * 清除全部bitmap缓存
	 */
	public static synchronized void clearAllBitmap(){
		// Recycles every image in this map before clearing it, mBitmapUse and hardRF; covers and
		// discover icons are untouched.
		Set<String> weakSet = mWeakBitmapMap.keySet();
		for(String path : weakSet){
			Bitmap bm = mWeakBitmapMap.get(path);
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
			}
		}
		System.gc();
		mWeakBitmapMap.clear();
		mBitmapUse.clear();
		hardRF.clear();
	}

    public static synchronized void clearExceptCurrentImage(){
        if (clearList == null) {
            clearList = new ArrayList<String>();
        } else {
            clearList.clear();
        }

        // Paths are gathered first so the map is not changed during keySet iteration.
        Set<String> weakSet = mWeakBitmapMap.keySet();
        for(String path : weakSet){
            if(mWeakBitmapMap.containsKey(path) && !path.equals(currentImagePath)){
                clearList.add(path);
            }
        }

        Bitmap bm;
        for (int i = 0; i < clearList.size(); i++) {
            String path = clearList.get(i);
            Logger.d(TAG, "clearBitmap--" + path);
            bm = mWeakBitmapMap.get(path);
            if(bm != null && !bm.isRecycled()){
                //尝试回收
                bm.recycle();
            }
            //bm 为null 一样去除
            mWeakBitmapMap.remove(path);
            //去除创建时间
            mBitmapUse.remove(path);
            Logger.d("当前页没被回收的BitmapMap---",path);
        }
        clearList.clear();
        System.gc();
        paths.clear();
        // hardRF is emptied, so even the kept current image is no longer in the recency list.
        hardRF.clear();
    }
}
