/*
 * Returns images for comic pages, covers and discovery and subject icons from in-memory caches,
 * handing back a default bitmap and starting a background load when the cache misses. Each getter
 * builds a save path through FileUtil, checks a BitmapCacheUtil cache and, on a miss, calls
 * startLoader, which uses loadMap to keep one pending task per save path. A task's run calls
 * loadAndSaveBitmap, which tries a copy under the comics download folder, then the save file, then
 * an HTTP fetch into the save file, and decodes through getBitmapOption. The decoded bitmap goes
 * into the cache picked by the task type, and the task then removes its own loadMap entry so a
 * later miss can load again.
 */
package com.qualatec.nciyuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import com.qualatec.nciyuan.WorkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapLoaderUtil {

    public static final String TAG = BitmapLoaderUtil.class.getSimpleName();
    
    /**
     * Keyed by save path; an entry means a task for that path has been started or queued, and
     * tasks remove themselves on completion.
     */
    public static final ConcurrentHashMap<String, BitmapLoaderAsynTask> loadMap = new ConcurrentHashMap<String, BitmapLoaderAsynTask>();

    /**
     * Chapter pages are loaded as COMIC tasks through getBitmapBySavePath.
     */
    public static Bitmap getBitmap(final String comicId, final String charpterId,
            final String imageURL) {
        String savePath = FileUtil.getImageSavePath(comicId, charpterId, imageURL);

        return getBitmapBySavePath(savePath, imageURL);
    }
    
    public static Bitmap getBitmap(final String comicId,
            final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath(comicId, imageURL);
        return getCoverBySavePath(savePath, imageURL);
    }
    
    /**
     * Shares the discover cache and folder key with getDiscoverIcon, so both getters find each
     * other's loaded icons; only the fallback bitmap differs.
     */
    public static Bitmap getCommentIcon(final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath("发现标签", imageURL);
        Bitmap bm = BitmapCacheUtil.getDiscoverIcon(savePath);
        if (bm == null || bm.isRecycled()) {
            startLoader(BitmapLoaderAsynTask.DISCOVER,savePath, imageURL);
            bm = WorkInfo.getDefaultCommentIcon();
        }
        return bm; 
    }
    
    public static Bitmap getRecommendBitmap(final String comicId,
            final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath(comicId, imageURL);
        return getCoverBySavePath(savePath, imageURL);
    }
    public static Bitmap getDiscoverIcon(final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath("发现标签", imageURL);
        Bitmap bm = BitmapCacheUtil.getDiscoverIcon(savePath);
        if (bm == null || bm.isRecycled()) {
            startLoader(BitmapLoaderAsynTask.DISCOVER,savePath, imageURL);
            bm = WorkInfo.getDefaultDisCoverIcon();
        }
        return bm; 
    }
    /**
     * Reads the cover cache, which is where run stores SUBJECT results through addCover.
     */
    public static Bitmap getSujectIcon(final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath("专题", imageURL);
        Bitmap bm = BitmapCacheUtil.getCover(savePath);
        if (bm == null || bm.isRecycled()) {
            startLoader(BitmapLoaderAsynTask.SUBJECT,savePath, imageURL);
            bm = WorkInfo.getDefaultSubject();
        }
        return bm; 
    }
    /**
     * Although the path comes from getCoverImageSavePath, the lookup goes through
     * getBitmapBySavePath, so it uses the general cache and a COMIC task rather than the cover
     * cache.
     */
    public static Bitmap getCover(final String apk_id, final String imageURL) {
        String savePath = FileUtil.getCoverImageSavePath("app" + apk_id, imageURL);

        return getBitmapBySavePath(savePath, imageURL);
    }

    /**
     * A miss starts a COVER task through the private two-argument startLoader.
     */
    public static Bitmap getCoverBySavePath(final String savePath, final String imageUrl) {
        Bitmap bm = BitmapCacheUtil.getCover(savePath);
        if (bm == null || bm.isRecycled()) {
            startLoader(savePath, imageUrl);
            bm = WorkInfo.getDefaultCoverBitmap();
        }
        return bm;
    }

    public static Bitmap getBitmapBySavePath(final String savePath, final String imageUrl) {

        Bitmap bm = BitmapCacheUtil.get(savePath);
        if (bm == null || bm.isRecycled()) {
            startLoader(BitmapLoaderAsynTask.COMIC,savePath, imageUrl);
            bm = WorkInfo.getDefaultBitmap();
        }
        return bm;
    }
    
    /**
     *  start a thread to load image 
     *  @param type 0:cover 1:comic 2:discover 3:subject
     */
    protected final static void startLoader(int type,String savePath, String imageUrl) {
        // First request for a path: cover, subject and discover tasks each get their own thread,
        // while comic tasks are queued in BitmapLoadThreadTool.
        if (!loadMap.containsKey(savePath)) {
            BitmapLoaderAsynTask task = new BitmapLoaderAsynTask(type,savePath, imageUrl,loadMap);
            switch (type) {
            case BitmapLoaderAsynTask.COVER:
            case BitmapLoaderAsynTask.SUBJECT:
            case BitmapLoaderAsynTask.DISCOVER: //封面
                new Thread(task).start();
                break;
                
            case BitmapLoaderAsynTask.COMIC: //漫画
                Log.e(TAG, "bitmaploadthreadtool--"+imageUrl);
                BitmapLoadThreadTool.execute(task);
                break;
            }
            // Registering the task makes repeated misses for the same path take the else branch
            // instead of starting another download.
            loadMap.put(savePath, task);

        } else {
            // A running task is left alone; a finished one has its entry dropped so the next miss
            // starts a fresh load.
            BitmapLoaderAsynTask task = loadMap.get(savePath);
            if (task!=null&&(task.isRunning()||task.isFinished())) {
                if (task.isFinished()) {
                    loadMap.remove(savePath);
                }
            }else if (task!=null){
                //重置队列的等待时间
                if(!BitmapLoadThreadTool.updateTime(task)){
                    if (type==BitmapLoaderAsynTask.COMIC) {
                        task =  new BitmapLoaderAsynTask(type,savePath, imageUrl,
                                loadMap);
                        BitmapLoadThreadTool.execute(task);
                        loadMap.put(savePath, task);
                    }
                }
            }
        }

    }
    
    private static void startLoader(String savePath, String imageUrl) {

            startLoader(BitmapLoaderAsynTask.COVER,savePath, imageUrl);

    }
    
    public static class BitmapLoaderAsynTask implements BitmapLoadThreadTool.LoaderThread{

        private static final int COVER = 0;
        private static final int COMIC = 1;
        private static final int DISCOVER = 2;
        private static final int SUBJECT = 3;
        /**
         * Creation time, refreshed by updateTime; comic results pass it into BitmapCacheHelp
         * alongside the bitmap.
         */
        private long time = -1;
        ConcurrentHashMap<String, BitmapLoaderAsynTask> mLoadmap;
        String mSavePath;
        String mImgURL;
        private boolean running = false;
        private boolean isFinish = false;
		int mType = COVER;

        BitmapLoaderAsynTask(int type,String savePath, String imgURL,ConcurrentHashMap<String, BitmapLoaderAsynTask> loadmap){
        	time = System.currentTimeMillis();
        	mType = type; 
            mLoadmap = loadmap;
            mSavePath = savePath;
            mImgURL = imgURL;
        }
        public boolean isRunning() {
            return running;
        }

        public boolean isFinished(){
            return isFinish;
        }
      
        @Override
        public void run() {
            running = true;
            // Returns null when every source fails, in which case nothing is cached but the entry
            // is still removed below.
            Bitmap bm = loadAndSaveBitmap(mSavePath, mImgURL);
            if(bm!=null){
                	if (mType==COVER) { //封面
                		BitmapCacheUtil.addCover(mSavePath, bm);
                	}else if(mType==COMIC){ //漫画
                		BitmapCacheUtil.add(mSavePath, new BitmapCacheUtil.BitmapCacheHelp(bm,time));
                	}else if(mType==DISCOVER){ //发现
                		BitmapCacheUtil.addDiscoverIcon(mSavePath, bm);
                	} else if(mType==SUBJECT){ //专题
                		BitmapCacheUtil.addCover(mSavePath, bm);
                	} 
            }
            if(mLoadmap!=null)
            	mLoadmap.remove(mSavePath, this);
            running = false;
            // isFinish is set after removal, so startLoader may still see this task through a get
            // it made just before the remove.
            isFinish = true;
        }
		@Override
		public long getCreatTime() {
			return time;
		}
		@Override
		public void updateTime() {
			time = System.currentTimeMillis();
		}
    		
    }

    /**
     * Save the image into a file
     */
    public final static Bitmap loadAndSaveBitmap(String savePath, String imageUrl) {
        WorkInfo.getDisplayMetrics();
        Bitmap bm = null;
        File file = new File(savePath);
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        try {

        	// The last two parent folders of the save path are read as chapter and comic ids, e.g.
        	// .../123/45/p1.jpg gives comic 123 and chapter 45, and the same file name is looked
        	// up under the download path.
        	String chapter_id =file.getParentFile().getName();
        	String comic_id = file.getParentFile().getParentFile().getName();
			File downFile = new File(FileUtil.getComicsDownloadPath()+File.separator+comic_id+File.separator+chapter_id+File.separator+file.getName());
			if (!downFile.getParentFile().exists()) {
				downFile.getParentFile().mkdirs();
			}
			// A downloaded copy is preferred; the save file and network are used only if it is
			// absent or fails to decode.
			if (downFile.exists()) {
				bm = getBitmapOption(downFile.getAbsolutePath());
			}
			if (bm == null) {

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				// A missing save file is created empty before the fetch; an existing one that
				// fails to decode, such as an empty or partial file, is overwritten by a fresh
				// download.
				if (!file.exists()) {
					file.createNewFile();
				} else {
					bm = getBitmapOption(savePath);
				}
				if (bm == null) {
					URL url = new URL(imageUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					InputStream is = connection.getInputStream();
					fos = new FileOutputStream(file);
					byte[] bs = new byte[512];
					int len = 0;
					// Copies the response body to the file in 512-byte chunks until read returns
					// -1.
					while ((len = is.read(bs)) > 0) {
						fos.write(bs, 0, len);
					}
					// Decoding from the written file means network images get the same subsampling
					// and width scaling as disk images.
					bm = getBitmapOption(file.getAbsolutePath());
				}
			}

        } catch (OutOfMemoryError e) {

            // On out-of-memory the cache limit drops by one but never below 3, cached bitmaps
            // other than the current image are cleared, and null is returned.
            if (BitmapCacheUtil.cache_size > 3) {
                BitmapCacheUtil.cache_size--;
            }
            BitmapCacheUtil.clearExceptCurrentImage();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Either fos or connection can still be null here, for example when the image was
            // decoded from disk; the empty catch absorbs the resulting exception.
            try {
                fos.close();
                connection.disconnect();
            } catch (Exception e) {
            }
        }

        return bm;
    }

    /**
     * Unlike loadAndSaveBitmap, no download folder is checked, the file is decoded at full size
     * without getBitmapOption, and out-of-memory clears every cached bitmap.
     */
    public final static Bitmap loadAndSaveUserIconBitmap(ImageView imageview, String savePath, String imageUrl) {

        Bitmap bm = null;
        File file = new File(savePath);
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            } else {
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            if (bm == null) {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream is = connection.getInputStream();

                fos = new FileOutputStream(file);

                byte[] bs = new byte[512];
                int len = 0;
                while ((len = is.read(bs)) > 0) {
                    fos.write(bs, 0, len);
                }

                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

        } catch (OutOfMemoryError e) {

            if (BitmapCacheUtil.cache_size > 3) {
                BitmapCacheUtil.cache_size--;
            }
            BitmapCacheUtil.clearAllBitmap();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                fos.close();
                connection.disconnect();
            } catch (Exception e) {
            }
        }

        return bm;
    }

    /**
     * 获取选项后的位图
     */
    private static Bitmap getBitmapOption(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
         */
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight, so
        // sizing costs no pixel memory.
        int w = options.outWidth;
        int h = options.outHeight;

        /** 限定高度 */
        if (h > 2000) {

            /** 缩放比,表示缩小到原来的 1/scale，取h/2000的整数 */
            boolean heightFix = h % 2000 > 0;
            // Heights over 2000 are subsampled: 3000 gives 2 because the quotient 1 is below 2,
            // 5000 gives its quotient 2, and 7000 gives 3.
            boolean definHeight = h / 2000 < 2;
            if (heightFix) {

                if (definHeight) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = h / 2000;
                }

            } else {
                // Here h is an exact multiple of 2000 above 2000, so the quotient is at least 2,
                // e.g. 4000 gives 2 and 6000 gives 3; heights of 2000 or less keep the default
                // sample size.
                if (h / 2000 >= 2) {
                    options.inSampleSize = h / 2000;
                }
            }

        }
        boolean isScaled = false;
        Matrix matrix = null;
        // Images wider than the screen get a uniform scale of screen width over image width, e.g.
        // 1440 wide on a 1080-pixel screen gives 0.75.
        if (w > (float) WorkInfo.mDisplayMetrics.widthPixels) {
            matrix = new Matrix();
            float scale = (float) WorkInfo.mDisplayMetrics.widthPixels / w;
            matrix.postScale(scale, scale);
            isScaled = true;
        }

        /** 若为false,则直接返回 */
        options.inJustDecodeBounds = false;
        // Second decode reads pixels using the chosen inSampleSize.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        /** 当位图宽度超过手机宽度，用Matrix对位图进行缩放 */
        Bitmap mBitmapOld = bitmap;
        if (isScaled) {
            // The filtered scaled copy replaces the decoded bitmap, and the original is recycled
            // to free its pixel memory before returning.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.getWidth();
            bitmap.getHeight();
            mBitmapOld.recycle();
            System.gc();
        }
        return bitmap;
    }
}
