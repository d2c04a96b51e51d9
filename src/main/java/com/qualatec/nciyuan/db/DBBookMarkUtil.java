/*
 * Static helpers that save, look up and delete bookmark rows through an ORMLite DAO. Every helper
 * goes through the lazily created singleton, which fetches the DAO from DatabaseHelper on first
 * use and caches it. SQL errors are printed and turned into default results.
 */
package com.qualatec.nciyuan.db;

import com.j256.ormlite.dao.Dao;
import com.qualatec.nciyuan.vo.BookMark;
import com.qualatec.nciyuan.vo.Comic;

import java.sql.SQLException;
import java.util.List;

/**
 * 书签
 */
public class DBBookMarkUtil {

    private static DBBookMarkUtil mUtil;
    private Dao<BookMark, Comic> mBookMarkDao;

    public static DBBookMarkUtil getUtil() {
        if (mUtil == null) {
            mUtil = new DBBookMarkUtil();
        }
        return mUtil;
    }

    public static void createOrUpdate(BookMark bookMark) {
        Dao<BookMark, Comic> dao = getUtil().getBookMarkDao();
        try {
            dao.createOrUpdate(bookMark);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bookmarks whose comicId column equals the argument, or null if the query throws.
     */
    public static List<BookMark> queryForEq(String comicId) {
        Dao<BookMark, Comic> dao = getUtil().getBookMarkDao();
        List<BookMark> bookMarks = null;
        try {
            bookMarks = dao.queryForEq("comicId", comicId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bookMarks;
    }

    /**
     * Caches the DAO after the first successful lookup; if the lookup throws, the field stays null
     * and the next call tries again.
     */
    public Dao<BookMark, Comic> getBookMarkDao() {
        if (mBookMarkDao == null) {
            try {
                mBookMarkDao = DatabaseHelper.getInstance().getDao(BookMark.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBookMarkDao;
    }


    /**
     * True only when at least one row was removed; false when nothing matched or an SQL error was
     * thrown.
     */
    public static boolean delete(BookMark mark) {
        Dao<BookMark, Comic> dao = getUtil().getBookMarkDao();
        boolean result = false;
        try {
            result = (dao.delete(mark) > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
