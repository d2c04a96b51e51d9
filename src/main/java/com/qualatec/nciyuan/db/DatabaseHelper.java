/*
 * Opens the app's SQLite database through ORMLite's Android helper, keeping one shared helper that
 * is rebuilt whenever it is missing or closed. On first creation and on every version upgrade, it
 * creates each table in the tables list that does not exist yet. It hands out DAOs that are cached
 * in fields after the first lookup. Schema changes rely on raising DATABASE_VERSION, which routes
 * through onUpgrade.
 */
package com.qualatec.nciyuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.db.table.Cover;
import com.qualatec.nciyuan.db.table.Image;
import com.qualatec.nciyuan.db.table.Tag;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.vo.BookMark;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;
import com.qualatec.nciyuan.vo.ReadedChapter;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
public static final String TAG = DatabaseHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "native.db";
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs.
	 */
	private static final int    DATABASE_VERSION = 4;
	/**
	 * Entity classes whose tables onCreate creates; a class left out here gets its table only
	 * through createTable.
	 */
	private static final Class<?>[] tables = {
		Comic.class,
	    Chapter.class,
		ComicTask.class,
		ChapterTask.class,
		Favorite.class,
		History.class,
		ReadedChapter.class,
		BookMark.class
		};
	
	private static DatabaseHelper dh = null;
	
	private SQLiteDatabase db = null;
	
	private Dao<Cover, String> coverDao = null;
	private Dao<Image, String> imageDao = null;
	private Dao<Tag, String> tagDao = null;
	
	private Dao<Comic, String> mComicDao;
	private Dao<Chapter, String> mChapterDao;
	private Dao<Favorite, Comic> mFavoriteDao;
	private Dao<History, Comic> mHistoryDao;
	private Dao<BookMark, Comic> mBookMarkDao;
	
	private DatabaseHelper(Context context) {
		// The database file lives at the files directory plus database/ncy.db, with the path built
		// from WorkInfo's context.
		super(context, WorkInfo.getContext().getFilesDir()+File.separator+"database"+File.separator+"ncy.db", null, DATABASE_VERSION);					
	}
	
	public static DatabaseHelper getInstance() {
		
		// A closed helper is replaced rather than reopened, so each call after a close yields a
		// fresh instance.
		if (dh == null || !dh.isOpen()){
			dh = new DatabaseHelper(WorkInfo.getContext());
		}
		return dh;
	}
	
	public static DatabaseHelper getInstance(Context context) {
		if (dh == null || !dh.isOpen()){
			dh = new DatabaseHelper(context);
		}
		return dh;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			db = sqLiteDatabase;
			Log.i(DatabaseHelper.class.getSimpleName(), "onCreate");
			// createTableIfNotExists lets this loop run again over an existing schema, which
			// onUpgrade relies on.
			for (Class<?> cz : tables) {
				TableUtils.createTableIfNotExists(connectionSource, cz);
			}		
			
			Log.d(TAG, "table is create");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
			int i, int i2) {
		try {
			// The upgrade only adds tables that are missing; columns of existing tables are not
			// altered and no data is moved.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dropTable(Class<?> c) {
		try {
			// Passing true makes ORMLite ignore errors from the drop, such as the table not
			// existing.
			TableUtils.dropTable(getConnectionSource(), c, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createTable(Class<?> c) {
		try {
			TableUtils.createTableIfNotExists(getConnectionSource(), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These three throw SQLException to the caller, unlike the getters below, which print the
	 * error and return null.
	 */
	public Dao<Cover, String> getCoverDao() throws SQLException {
		if (coverDao == null) {
			coverDao = getDao(Cover.class);
		}
		return coverDao;
	}
	
	public Dao<Image, String> getImageDao() throws SQLException {
		if (imageDao == null) {
			imageDao = getDao(Image.class);
		}
		return imageDao;
	}
	
	public Dao<Tag, String> getTagDao() throws SQLException {
		if (tagDao == null) {
			tagDao = getDao(Tag.class);
		}
		return tagDao;
	}
	
	/**
	 * Cached after the first successful getDao; a failure returns null and is retried on the next
	 * call.
	 */
	public Dao<Comic, String> getComicDao() {
		if(mComicDao == null) {
			try {
				mComicDao = getDao(Comic.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mComicDao;
	}
	
	public Dao<Chapter, String> getChapterDao() {
		if(mChapterDao == null) {
			try {
				mChapterDao = getDao(Chapter.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mChapterDao;
	}
	
	public Dao<Favorite, Comic> getFavoriteDao() {
		if(mFavoriteDao == null) {
			try {
				mFavoriteDao = getDao(Favorite.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFavoriteDao;
	}
	
	public Dao<History, Comic> getHistoryDao() {
		if(mHistoryDao == null) {
			try {
				mHistoryDao = getDao(History.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mHistoryDao;
	}
	
	public Dao<BookMark, Comic> getBookMarkDao(){
		if(mBookMarkDao == null) {
			try {
				mBookMarkDao = getDao(BookMark.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBookMarkDao;
	}
	
}
