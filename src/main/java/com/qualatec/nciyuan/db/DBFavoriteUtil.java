/*
 * Stores comic favorites and reading history in a local database through two ORMLite DAOs, which
 * are fetched lazily and cached on one shared instance. Each static operation gets its DAO through
 * getUtil(). The data operations catch exceptions inside their try blocks, print them, and report
 * failure as false, null or an empty list. Favorites are removed softly: update2delete marks a row
 * STATE_DELETE, getFavoriteForComic and queryAllFavoritesForNorm skip such rows, and
 * deleteAllIsDelete or deleteAllFavorites purge them. Saving through update, createOrUpdate or
 * create(History) first saves the comic, and for favorites the last-read chapter, through DBUtil,
 * and stops with false if that save fails.
 */
package com.qualatec.nciyuan.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏数据
 */
public class DBFavoriteUtil {
    /**
     * Shared instance created on the first getUtil() call; it holds the cached DAOs.
     */
    private static DBFavoriteUtil util = null;
    /**
     * Cached DAO; stays null if fetching it failed, so the next getFavoriteDao() call tries again.
     */
    private Dao<Favorite, String> mFavoriteDao = null;
    private Dao<History, String> mHistoryDao = null;

    private DBFavoriteUtil() {

    }

    /**
     * Creates the instance on first use and returns that same one on every later call.
     */
    public static DBFavoriteUtil getUtil() {
        if (util == null) {
            util = new DBFavoriteUtil();
        }
        return util;
    }

    /**
     * Uses the comic id as the favorite's primary key, so there is one row per comic. Only the
     * favorite row is written here, not its comic or chapter. Returns true when at least one row
     * was inserted and false if the insert threw.
     */
    public static boolean create(Favorite mFavorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        boolean flag = false;
        try {
            mFavorite.setId(mFavorite.getComic().getComic_id());
            flag = dao.create(mFavorite) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean update(Favorite mFavorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        boolean flag = false;
        try {
            mFavorite.setId(mFavorite.getComic().getComic_id());
            // The comic and last-read chapter are saved first; if either save reports false, the
            // favorite row is not touched and false is returned.
            if (!DBUtil.createOrUpdate(mFavorite.getComic())) {
                return false;
            }
            if (!DBUtil.createOrUpdate(mFavorite.getLast_read_chapter())) {
                return false;
            }
            flag = dao.update(mFavorite) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Upserts the favorite and marks it STATE_ADD, which also revives a row soft-deleted by
     * update2delete. Returns true when ORMLite reports at least one changed line.
     */
    public static boolean createOrUpdate(Favorite mFavorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            if (!DBUtil.createOrUpdate(mFavorite.getComic())) {
                return false;
            }
            if (!DBUtil.createOrUpdate(mFavorite.getLast_read_chapter())) {
                return false;
            }
            Favorite f = getFavoriteForComic(mFavorite.getComic());
            if (f != null) {
                mFavorite.setId(f.getId());
            }
            // The comic id always becomes the key here, replacing any id copied from an existing
            // active favorite just above.
            mFavorite.setId(mFavorite.getComic().getComic_id());
            mFavorite.setState(Favorite.STATE_ADD);
            return dao.createOrUpdate(mFavorite).getNumLinesChanged() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按照Comic拿到对象
     */
    public static Favorite getFavoriteForComic(Comic comic) {
        // Rows marked STATE_DELETE count as absent, so a soft-deleted favorite reads as null here.
        Favorite f = getFavoriteForId(comic.getComic_id());
        if (f != null) {
            if (f.getState() == Favorite.STATE_DELETE) {
                f = null;
            }
        }
        return f;
    }

    /**
     * 按照Id拿到对象
     */
    public static Favorite getFavoriteForId(String id) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        Favorite favorite = null;
        try {
            favorite = dao.queryForId(id);
            // For a missing id, queryForId returns null and this call throws. The catch below
            // turns that into a null result, as it also does for a favorite without a comic or
            // chapter.
            favorite.getComic().refreshFromContents();
            favorite.getLast_read_chapter().refreshFromContens();
        } catch (Exception e) {
            e.printStackTrace();
            favorite = null;
        }
        return favorite;
    }

    public static boolean delete(Favorite mFavorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            // Removes the row outright instead of marking it; true is returned even when this
            // throws.
            dao.delete(mFavorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean deleteAllIsDelete() {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            DeleteBuilder<Favorite, String> deleteBuilder = dao.deleteBuilder();
            // Purges only the rows already soft-deleted by update2delete.
            deleteBuilder.setWhere(deleteBuilder.where().eq("state", Favorite.STATE_DELETE));
            PreparedDelete<Favorite> delete = deleteBuilder.prepare();
            dao.delete(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean update2delete(Favorite mFavorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        boolean flag = false;
        try {
            // Calls update_time() and sets STATE_DELETE on the object, then writes both with one
            // update. The row stays in the table until a purge.
            mFavorite.update_time();
            mFavorite.setState(Favorite.STATE_DELETE);
            flag = dao.update(mFavorite) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 拿到所有收藏列表
     */
    public static List<Favorite> queryAllFavoritesForNorm() {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        List<Favorite> result = null;
        try {
            // Only active favorites, newest create_time first. Each non-null comic and chapter
            // then gets refreshFromContents or refreshFromContens called.
            result = dao.queryBuilder().orderBy("create_time", false).where().eq("state", Favorite.STATE_ADD).query();
            for (Favorite f : result) {
                if (f.getComic() != null) {
                    f.getComic().refreshFromContents();
                }
                if (f.getLast_read_chapter() != null) {
                    f.getLast_read_chapter().refreshFromContens();
                }
            }
        } catch (Exception e) {
            // Any failure yields an empty list, so callers never get null from this method.
            result = new ArrayList<>();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拿到所有收藏列表
     */
    public static List<Favorite> queryAllFavorites() {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        List<Favorite> result = null;
        try {
            QueryBuilder<Favorite, String> qb = dao.queryBuilder();
            // Unlike queryAllFavoritesForNorm, this returns every row, soft-deleted ones included,
            // with no ordering and without refreshing comic or chapter.
            result = qb.query();
        } catch (Exception e) {
            result = new ArrayList<>();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除收藏
     *
     * @param favorite
     */
    public static void deleteFavorite(Favorite favorite) {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            // Deletes by primary key, which create and update set to the comic id.
            dao.deleteById(favorite.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清洗同步标识
     */
    public static void cleanFavoriteAsy() {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            UpdateBuilder<Favorite, String> builder = dao.updateBuilder();
            // Resets every row flagged isAsynced=true back to false in a single update.
            builder.setWhere(builder.where().eq("isAsynced", true));
            builder.updateColumnValue("isAsynced",false);
            builder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除收藏
     */
    public static void deleteAllFavorites() {
        Dao<Favorite, String> dao = getUtil().getFavoriteDao();
        try {
            DeleteBuilder<Favorite, String> b = dao.deleteBuilder();
            // Matches rows whose user_id equals the literal "nciyuan" or whose state is
            // STATE_DELETE.
            b.setWhere(b.where().eq("user_id", "nciyuan").or().eq("state", Favorite.STATE_DELETE));
            dao.delete(b.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////History/////////////////////////////////////////////

    public static boolean create(History mHistory) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        boolean flag = false;
        try {
            // The comic must be stored first; if that save fails, the history is not written and
            // false is returned.
            if (!DBUtil.createOrUpdate(mHistory.getComic())) {
                return false;
            }
            // createOrUpdate inserts a new row or overwrites the stored row that has the same id.
            flag = dao.createOrUpdate(mHistory).getNumLinesChanged() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean update(History mHistory) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        boolean flag = false;
        try {
            flag = dao.update(mHistory) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean deleteHistory(Comic mComic) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        boolean flag = false;
        try {
            // Deletes the History row whose primary key equals the comic id.
            flag = dao.deleteById(mComic.getComic_id()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean deleteHistory(History mHistroy) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        boolean flag = false;
        try {
            flag = dao.delete(mHistroy) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static List<History> queryHistorys() {
        Dao<History, String> dao = getUtil().getHistoryDao();
        List<History> result;
        try {
            // Most recently looked-at first, with groupBy on comic_id to collapse entries for the
            // same comic.
            result = dao.queryBuilder().orderBy("last_look_time", false).groupBy("comic_id").query();
            // Guards the refresh loop against a null list; with the catch below, the method never
            // returns null.
            if (result == null) {
                result = new ArrayList<>();
            }
            for (History histroy : result) {
                if (histroy.getComic() != null) {
                    histroy.getComic().refreshFromContents();
                }
                if (histroy.getLast_read_chapter() != null) {
                    histroy.getLast_read_chapter().refreshFromContens();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    public static History getHistoryForComic(Comic comic) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        History result = null;
        try {
            QueryBuilder<History, String> qb = dao.queryBuilder();
            // Takes the first row with this comic_id. When none exists, get(0) throws and the
            // catch returns null.
            result = qb.where().eq("comic_id", comic.getComic_id()).query().get(0);
            result.getComic().refreshFromContents();
            result.getLast_read_chapter().refreshFromContens();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static History getHistoryForId(String id) {
        Dao<History, String> dao = getUtil().getHistoryDao();
        History result = null;
        try {
            // Same primary-key lookup as getFavoriteForId, and the same null result for a missing
            // row or a missing comic or chapter.
            result = dao.queryForId(id);
            result.getComic().refreshFromContents();
            result.getLast_read_chapter().refreshFromContens();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public Dao<Favorite, String> getFavoriteDao() {
        if (mFavoriteDao == null) {
            try {
                // DatabaseHelper supplies the DAO. If this fails, the field stays null and each
                // favorite operation then fails inside its own try block.
                mFavoriteDao = DatabaseHelper.getInstance().getDao(Favorite.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFavoriteDao;
    }

    public Dao<History, String> getHistoryDao() {
        if (mHistoryDao == null) {
            try {
                // Same lazy fetch as for favorites: on failure the field stays null and is retried
                // on the next call.
                mHistoryDao = DatabaseHelper.getInstance().getDao(History.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mHistoryDao;
    }
}
