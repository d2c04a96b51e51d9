/*
 * Stores comics and their chapters through lazily fetched ORMLite DAOs held by one shared
 * instance, and reads them back by id. Each method catches exceptions, prints them and returns
 * false or null instead.
 */
package com.qualatec.nciyuan.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

import java.util.List;

public class DBUtil {

	private Dao<Comic, String> mComicDao;
	private Dao<Chapter, String> mChapterDao;
	
	private static DBUtil util = null;
	
	private DBUtil() {
		
	}
	
	public static DBUtil getUtil() {
		if(util == null) {
			util = new DBUtil();
		}
		return util;
	}
	
	public static boolean createOrUpdate(Comic comic) {
		
		boolean result = false;
		
		Dao<Comic, String> mComicDao = DBUtil.getUtil().getComicDao();
		Dao<Chapter, String> mChapterDao = DBUtil
				.getUtil().getChapterDao();
		
		int commicNum = 0;
		try {
			CreateOrUpdateStatus status = mComicDao.createOrUpdate(comic);
			commicNum = status.getNumLinesChanged();
			List<Chapter> chapterList = comic.getChapters();
			for (Chapter chapter : chapterList) {
				// Each chapter is tied to the comic's id and inserted only if its id is not stored
				// yet, so existing chapter rows are left as they are.
				chapter.setComic_id(comic.getComic_id());
				mChapterDao.createIfNotExists(chapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The result reflects only the comic row: commicNum is set before the chapter loop, so a
		// failing chapter still returns true if the comic was written.
		if(commicNum > 0) {
			result = true;
		}
		
		return result;
	}
	
	public static Comic getComicForId(String comicId) {
		
		Comic comic = null;
		
		Dao<Comic, String> mComicDao = DBUtil.getUtil().getComicDao();
		
		try {
			// Null when no comic has this id or the query fails.
			comic = mComicDao.queryForId(comicId);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return comic;
	}
	
	public static boolean createOrUpdate(Chapter chapter) {
		boolean result = false;
		Dao<Chapter, String> mChapterDao = DBUtil.getUtil().getChapterDao();
		try {
			int chapterNum = mChapterDao.createOrUpdate(chapter)
					.getNumLinesChanged();
			if (chapterNum > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static Chapter getChapterForId(String chapterId) {
		
		Chapter chapter = null;
		
		Dao<Chapter, String> mChapterDao = DBUtil.getUtil().getChapterDao();
		
		try {
			chapter = mChapterDao.queryForId(chapterId);
			if(chapter != null) {
				// A found chapter is passed through refreshFromContens before it is returned.
				chapter.refreshFromContens();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapter;
	}
	
	/**
	 * Cached after the first successful lookup; null when getDao failed, and retried on the next
	 * call.
	 */
	public Dao<Comic, String> getComicDao() {
		if(mComicDao == null) {
			try {
				mComicDao = DatabaseHelper.getInstance().getDao(Comic.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mComicDao;
	}
	
	public Dao<Chapter, String> getChapterDao () {
		if(mChapterDao == null) {
			try {
				mChapterDao = DatabaseHelper.getInstance().getDao(Chapter.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mChapterDao;
	}
	
}
