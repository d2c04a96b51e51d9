/*
 * Keeps, per comic, a record of which chapters have been read, stored through an ORMLite DAO keyed
 * by comic id. The record methods look up or start a ReadedChapter, then createOrUpdate appends
 * the chapter id to its semicolon-delimited list and saves it. The DAO is fetched lazily from
 * DatabaseHelper through the shared instance. Failures are printed and reported as false rather
 * than thrown.
 */
package com.qualatec.nciyuan.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ReadedChapter;

import java.sql.SQLException;

public class DBReadedUtil {
	public static final String TAG = DBReadedUtil.class.getSimpleName();

	private Dao<ReadedChapter, String> mReadedIndexDao;

	private static DBReadedUtil util = null;
	
	private DBReadedUtil() {
		
	}
	
	/**
	 * Lazily builds the one shared instance on the first call; the static methods reach the DAO
	 * through it.
	 */
	public static DBReadedUtil getUtil() {
		if(util == null) {
			util = new DBReadedUtil();
		}
		return util;
	}
	
	/**
	 * 创建或跟新阅读记录
	 */
	public static boolean create(ReadedChapter readedChapter) {

		// True only when ORMLite reports at least one changed row; a null comic id or any
		// exception leaves it false.
		boolean result = false;

		if(readedChapter.getComicId() != null) {
			Dao<ReadedChapter, String> mReadedIndexDao = DBReadedUtil.getUtil().getReadedIndexDao();
			try {
				CreateOrUpdateStatus status = mReadedIndexDao.createOrUpdate(readedChapter);
				int line = status.getNumLinesChanged();
				if(line > 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * 创建或跟新阅读记录
	 */
	public static boolean createOrUpdate(ReadedChapter readedChapter, String chapterId) {

		boolean result = false;

		if(readedChapter.getComicId() != null) {
			Dao<ReadedChapter, String> mReadedIndexDao = DBReadedUtil.getUtil().getReadedIndexDao();
			String ids = readedChapter.getReadedChapterIds();
			// The list starts and ends with ';' so each id is matched whole: an empty list becomes
			// ';', chapter 12 makes it ';12;', then chapter 7 gives ';12;7;', and a search for
			// ';1;' does not match inside ';12;'.
			if(ids.equals("")) {
				ids = ";" + ids;
			}
			// A chapter that is already recorded returns true without writing anything.
			if(ids.contains(";" + chapterId + ";")) {
				return true;
			}
			else {
				ids += chapterId + ";";
			}
			readedChapter.setReadedChapterIds(ids);
			
			try {
				CreateOrUpdateStatus status = mReadedIndexDao.createOrUpdate(readedChapter);
				int line = status.getNumLinesChanged();
				if(line > 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据comicId查询阅读记录
	 */
	public static ReadedChapter querryForComicId(String commicId) {
		Dao<ReadedChapter, String> mReadedIndexDao = DBReadedUtil.getUtil().getReadedIndexDao();
		ReadedChapter readedChapter = null;
		try {
			readedChapter = mReadedIndexDao.queryForId(commicId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return readedChapter;
	}
	
	/**
	 * 阅读状态记录
	 * @param comic
	 * @param chapterIndex
	 */
	public static void record(Comic comic, int chapterIndex) {
		
		if(comic != null) {
			String commicId = comic.getComic_id();
			
			// The lookup uses the comic id as the key, so null means no chapter of this comic has
			// been recorded yet.
			ReadedChapter readedChapter = querryForComicId(commicId);
			if(readedChapter == null) {
				readedChapter = new ReadedChapter();
				readedChapter.setComicId(commicId);
			}
			
			// chapterIndex must lie within the comic's chapter list.
			String chapterId = comic.getChapters().get(chapterIndex).getChapter_id();
			if(!createOrUpdate(readedChapter, chapterId)) {
				Logger.e(TAG, "DBReadedUtil.createOrUpdate false");
			}
		}
	}
	
	/**
	 * 阅读状态记录
	 * @param comic
	 * @param chapter
	 */
	public static void record(Comic comic, Chapter chapter) {
		
		if(comic != null && chapter != null) {
			String commicId = comic.getComic_id();
			
			ReadedChapter readedChapter = querryForComicId(commicId);
			if(readedChapter == null) {
				readedChapter = new ReadedChapter();
				readedChapter.setComicId(commicId);
			}
			
			String chapterId = chapter.getChapter_id();
			if(!createOrUpdate(readedChapter, chapterId)) {
				Logger.e(TAG, "DBReadedUtil.createOrUpdate faild");
			}
		}
	}
	
	/**
	 * Caches the DAO after the first successful lookup; on failure it returns null and tries again
	 * on the next call.
	 */
	public Dao<ReadedChapter, String> getReadedIndexDao() {
		if(mReadedIndexDao == null) {
			try {
				mReadedIndexDao = DatabaseHelper.getInstance().getDao(ReadedChapter.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mReadedIndexDao;
	}
}
