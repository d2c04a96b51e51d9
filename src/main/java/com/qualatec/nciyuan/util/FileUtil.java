/*
 * Builds the on-device directory paths used for comics, downloads, screenshots and installer
 * files. It picks external storage when it is mounted and an internal directory otherwise. INIT
 * must run before getNewAppSaveDir returns a path. The other path methods rebuild their result on
 * each call, mostly by appending comic and chapter ids and a URL-derived file name onto
 * getDirDefaultSDCard or WorkInfo paths. The remaining methods turn free and total space into
 * readable strings through showFileSize, and deleteDir passes a chapter's download folder to
 * DeleteFile.
 */
package com.qualatec.nciyuan.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.download.ChapterTask;

import java.io.File;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtil implements Constant {

	/**
	 * These are 1024, 1024² and 1024³ bytes, held as doubles so that showFileSize's divisions keep
	 * fractional units.
	 */
	private static final double GB = 1.073741824E09;
	private static final double KB = 1024.0;
	private static final double MB = 1.048576E06;

	public static final String TAG = UpdateUtil.class.getSimpleName();

	/**
	 * Only INIT sets this, so it stays null until INIT has run with a non-null Context.
	 */
	private static String NewAppSaveDir;

	/**
	 * Calls are serialized on the class lock. A null Context returns early and leaves
	 * NewAppSaveDir as it was.
	 */
	public static synchronized void INIT(Context context) {

		if (null == context) {
			Log.e(TAG, "想要使用空指针的Context初始化文件目录！");
			return;
		}

		if (existSDCard()) {
			NewAppSaveDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "nciyuan" +
					File.separator + "appfile";
			File NewAppSaveDirFl = new File(NewAppSaveDir);
			
			if (!NewAppSaveDirFl.exists()) {
				// mkdirs also creates the missing parent nciyuan directory.
				NewAppSaveDirFl.mkdirs();
			}

		} else {
			NewAppSaveDir = Environment.getDownloadCacheDirectory()
					.getAbsolutePath()
					+ File.separator + "nciyuan" + File.separator + "appfile";

			File NewAppSaveDirFl = new File(NewAppSaveDir);
			if (!NewAppSaveDirFl.exists()) {
				NewAppSaveDirFl.mkdirs();
			}

		}
	}
	
	public static String getNewAppSaveDir() {
		return NewAppSaveDir;
	}
	
	/**
	 * 判断是否有外部设备存储器
	 */
	public static boolean existSDCard() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount is treated as having no
		// external storage.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取外部设备存储器绝对路径路径
	 */
	public static String getExternalStorageDirectory() {

		// The last value of the environment map is returned only if it starts with /mnt/ and
		// differs from the primary external storage path; otherwise the result is null. The map's
		// iteration order decides which variable is last, and an empty environment makes
		// arr.length - 1 equal -1, which throws.
		String path = null;
		Map<String, String> map = System.getenv();
		String[] arr = new String[map.values().size()];
		map.values().toArray(arr);

		String last = arr[arr.length - 1];
		if (last.startsWith("/mnt/")
				&& !Environment.getExternalStorageDirectory()
						.getAbsolutePath().equals(last)) {
			path = last;
		}
		return path;
	}

	/**
	 * 获取默认的SD 卡上的漫画保存路径
	 */
	public static String getComicsSavePath(){
		// getAbsolutePath drops the trailing separator that getDirDefaultSDCard adds, so
		// "<sd>/nciyuan/comics/" comes back as "<sd>/nciyuan/comics".
		File comicsPath = new File(getDirDefaultSDCard("comics"));
		return comicsPath.getAbsolutePath();
	}
	
	/**
	 * 获取漫画下载路径
	 */
	public static String getComicsDownloadPath(){
		// The result is empty when external storage isn't mounted. Otherwise it is
		// getDirDefaultSDCard("download") without the trailing separator.
		String comicsDownloadPath = "";
		if(existSDCard()){
			String path = WorkInfo.getContext().getExternalFilesDir("download")+File.separator;
			File comicsPath = new File(getDirDefaultSDCard("download"));
			comicsDownloadPath = comicsPath.getAbsolutePath();
		}
		return comicsDownloadPath;
	}
	
	/**
	 * 获取图片截屏保存路径
	 */
	public static String getScreenShootSavePath(String name){
		// The result is empty without external storage. Otherwise it is <sd path>/n次元保存图片/<name>,
		// normalized by File.
		String screenShootPath = "";
		if(existSDCard()){
			screenShootPath = Tools.getSDPath()+File.separator+"n次元保存图片"
					+File.separator+name;
			File file = new File(screenShootPath);
			screenShootPath = file.getAbsolutePath();
		}
		return screenShootPath;
	}

	/**
	 * 根据Url等信息获取图片在 SD 卡上的下载路径
	 * @param comicId 漫画Id
	 * @param charpterId 章节Id
	 * @param imageURL 图片Url
	 * @return 图片在 SD 卡上的下载路径
	 */
	public static String getImageDownloadPath(
			String comicId, String charpterId, String imageURL){
		// The result is null without external storage. The chapter directory has no trailing
		// separator, and the image name is appended to it directly.
		String imagePath = null;
		if(existSDCard()){
			File file = new File(getComicsDownloadPath()+File.separator+comicId+File.separator+charpterId);
			imagePath = file.getAbsolutePath()+getImageNameByUrl(imageURL);
		}
		return imagePath;
	}
	
	/**
	 * 根据id等信息获取图片在 SD 卡上的保存路径
	 *
	 * @param comicId 漫画Id
	 * @param charpterId 章节Id
	 * @param imageURL 图片Url
	 * @return 图片在 SD 卡上的保存路径
	 */
	public static String getImageSavePath(
			String comicId, String charpterId, String imageURL) {
		// Unlike getImageDownloadPath, this does no storage check and takes its base from
		// WorkInfo.getComicsSavePath.
		String imagePath = null;
			File file = new File(
					WorkInfo.getComicsSavePath() + File.separator + comicId + File.separator+  charpterId);
			imagePath = file.getAbsolutePath() + getImageNameByUrl(imageURL);

		return imagePath;
	}

    /**
     * 获取封面保存的位置
     */
	public static String getCoverImageSavePath(String comicId, String imageURL) {
		// Covers sit directly in the comic's folder, and here a separator is added before the
		// image name.
		String imagePath = null;
			File file = new File(
					WorkInfo.getComicsSavePath() + File.separator + comicId);
			imagePath = file.getAbsolutePath()+File.separator+getImageNameByUrl(imageURL);

		return imagePath;
	}
	
	/**
	 * 根据Url获取图片在 SD 卡上的保存名称
	 * @param imageURL 图片Url
	 * @return 图片在 SD 卡上的保存名称
	 */
	private static String getImageNameByUrl(String imageURL){
		// Any exception, such as one from a null URL, is swallowed and leaves the empty string as
		// the result.
		String imagePath = "";
		try{
			int potstion = imageURL.lastIndexOf("/");
			Log.i("ImageUrl-------", imageURL);
			imagePath = imageURL.substring(potstion)+1;
			// Text from the last dot onward is dropped only when that dot is past the first
			// character; the .ncy suffix is then added in either case.
			int index = imagePath.lastIndexOf(".");
			if(index >0){
				imagePath = imagePath.substring(0 , index);
			}
			imagePath += ".ncy";
		}catch(Exception exception){

		}
		return imagePath;
	}
	
	/**
	 * 获取默认的SD 卡上路径
	 * @param dirName
	 */
	public static String getDirDefaultSDCard(String dirName){
		// A non-empty custom download directory replaces "<sd>/nciyuan". Without external storage
		// the app's internal files directory is used, and every branch ends the result with a
		// separator.
		String cacheDir = "";
		if (existSDCard()) {
			String path = WorkInfo.getString("downloadDirKey");// 读取“自定义下载”的路径
			if (path.equals("")) {
				cacheDir = Tools.getSDPath() + File.separator + "nciyuan"
						+ File.separator + dirName + File.separator;
			} else {
				cacheDir = path + File.separator + dirName + File.separator;
			}

		} else {
			cacheDir = WorkInfo.getContext().getFilesDir()
					+ File.separator + dirName + File.separator;
		}
		return cacheDir;
	}
	
	
	
	/**
	 * 显示SDcard存储的容量，以及使用状况
	 */
	@SuppressWarnings("deprecation")
	public static String showFileAvailable() {
		// The result stays empty unless external storage is mounted.
		String ret = "";

		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			StatFs sf = new StatFs(
					Environment.getExternalStorageDirectory().getPath());

			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			// getBlockSize is widened to long before multiplying, so large volumes don't overflow.
			long totalSize = blockSize * blockCount;
			long availavleSize = availCount * blockSize;

			ret = showFileSize(availavleSize) + " / "
					+ showFileSize(totalSize);
		}

		return ret;
	}

	/**
	 * 获取某一具体路径的可用空间/总空间
	 */
	public static String showFileAvailableSpace(String path) {

		String ret = "";
		File file = new File(path);

		if (file.exists()) {
			
			// Usable space counts only what this process may write, which can be less than the
			// free space.
			long allsSize = file.getTotalSpace();
			long usableSize = file.getUsableSpace();
			
			ret = showFileSize(usableSize) + "/" + showFileSize(allsSize);
		}
		return ret;
	}
	
	/**
	 * 获取某一具体路径的可用存储器大小
	 */
	public static String getFileAvailableSpace(String path) {

		String ret = "";
		File file = new File(path);

		if (file.exists()) {

			long availavleSize = file.getUsableSpace();
			ret = showFileSize(availavleSize) ;
		}
		return ret;
	}
	/**
	 * 获取某一具体路径的存储器可用状况
	 */
	@SuppressWarnings("deprecation")
	public static String getFileAvailable(String path) {
		String ret = "";
		File file = new File(path);
		// The path is checked for existence before StatFs; a missing path yields an empty string.
		if (file.exists()) {
			StatFs sf = new StatFs(path);

			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			long totalSize = blockSize * blockCount;
			long availavleSize = availCount * blockSize;

			ret = showFileSize(availavleSize) + " / "
					+ showFileSize(totalSize);
		}

		return ret;
	}

	/**
	 * 文件大小显示--格式化
	 */
	public static String showFileSize(long fileS) {
		String fileSizeString = "";
		// For example, 1536 is not below 1024 but is below 1048576, so it gives 1536/1024 =
		// "1.5KB". String.format uses the default locale, so the decimal mark may be a comma.
		if (fileS < KB) {
			fileSizeString = fileS + "B";
		} else if (fileS < MB) {
			fileSizeString = String.format("%.1f", fileS / KB) + "KB";
		} else if (fileS < GB) {
			fileSizeString = String.format("%.1f", fileS / MB) + "MB";
		} else {
			fileSizeString = String.format("%.1f", fileS / GB) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 文件大小显示--格式化(KB)
	 */
	public static String showFileSizeOfKB(long fileS) {
		String fileSizeString = "";
		// The input is read as kilobytes: 500 gives "500.0KB" and 2048 gives "2.0MB".
		if (fileS < KB) {
			fileSizeString = String.format("%.1f", (double) fileS) + "KB";
		} else if (fileS < MB) {
			fileSizeString = String.format("%.1f", fileS / KB) + "MB";
		} else {
			fileSizeString = String.format("%.1f", fileS / MB) + "GB";
		}
		return fileSizeString;
	}

	//计算缓存占用空间。格式化
	public static String getCacheSpace() {
		try {
			// Any failure, including one from GetFileSize, is printed and returns an empty string.
			return showFileSize(GetFileSize.getFileSize(new File(getComicsSavePath())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	//计算下载占用空间，格式化
	public static String getDownLoadSpace() {
		try {
			// On exception, the stack trace is printed and an empty string is returned.
			return showFileSize(GetFileSize.getFileSize(new File(getComicsDownloadPath())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 删除文件夹
	 */
	public  static void deleteDir(ChapterTask task){
        // This is the same download/<comic_id>/<chapter_id> layout that getImageDownloadPath
        // builds. The actual removal is handed to DeleteFile.execute.
        String path = getComicsDownloadPath()+File.separator+task.getComicTask().getComic().getComic_id()
                +File.separator+task.getChapter().getChapter_id();
         DeleteFile dt = new DeleteFile(null);
         dt.execute(path);
	}

}
