/*
 * Persists download tasks with ORMLite: one ComicTask row per comic, and ChapterTask rows linked
 * to it through the comic_task_id column. Before each write, a task's id is overwritten with its
 * comic's or chapter's own id, so rows are keyed by those ids and createOrUpdate replaces an
 * earlier row for the same comic or chapter. Chapter rows keep the chapter data as JSON content,
 * which the read methods parse back into the chapter object. The single-chapter and list deletes
 * also remove the comic task once no chapter rows point to it. Both DAOs are cached in static
 * fields and filled lazily on first use.
 */
package com.qualatec.nciyuan.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 我的下载管理
 */
public class DBDownloadUtil {

    private static DBDownloadUtil mUtil;
    /**
     * Static caches filled by the private getters; each stays null until a lookup succeeds.
     */
    private static Dao<ComicTask, String> mComicTaskDao;
    private static Dao<ChapterTask, String> mChapterTaskDao;

    private static DBDownloadUtil getUtil() {
        if (mUtil == null) {
            mUtil = new DBDownloadUtil();
        }
        return mUtil;
    }

    /**
     * Inserts the chapter task only if no row with its chapter id exists; an existing row is left
     * untouched.
     */
    public static void createIfNotExists(ChapterTask chapterTask) {
        Dao<ChapterTask, String> dao = getUtil().getChapterTaskDao();
        try {
            chapterTask.setId(chapterTask.getChapter().getChapter_id());
            dao.createIfNotExists(chapterTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void createOrUpdate(ChapterTask chapterTask) {
        Dao<ChapterTask, String> dao = getUtil().getChapterTaskDao();
        try {
            chapterTask.setId(chapterTask.getChapter().getChapter_id());
            dao.createOrUpdate(chapterTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows updated, or -1 if reading the chapter id or the update throws.
     */
    public static int update(ChapterTask chapterTask) {
        Dao<ChapterTask, String> dao = getUtil().getChapterTaskDao();
        try {
            chapterTask.setId(chapterTask.getChapter().getChapter_id());
            return dao.update(chapterTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes one chapter task, then removes its comic task if no chapter rows still point to it.
     * Returns the deleted row count, or -1 on any exception, even one thrown after the chapter row
     * was already deleted.
     */
    public static int delete(ChapterTask task) {
        int count = -1;
        Dao<ChapterTask, String> cdao = getUtil().getChapterTaskDao();
        try {
            task.setId(task.getChapter().getChapter_id());
            count = cdao.delete(task);
            List<ChapterTask> chapterTaskList = cdao.queryForEq("comic_task_id", task.getComicTask());
            if (chapterTaskList.size() == 0) {
                getUtil().getComicTaskDao().delete(task.getComicTask());
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    public static boolean delete(final List<ChapterTask> tasks) {
        // An empty list deletes nothing and counts as success.
        if (tasks.size() == 0) {
            return true;
        }
        final Dao<ChapterTask, String> cDao = getUtil().getChapterTaskDao();
        final Dao<ComicTask, String> fDao = getUtil().getComicTaskDao();
        try {
            // All deletes run in one transaction, so an exception rolls the whole batch back and
            // the method returns false.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // The comic task comes from the first element only, so every task in
                            // the list is expected to belong to the same comic.
                            ComicTask ftask = tasks.get(0).getComicTask();
                            ftask.setId(ftask.getComic().getComic_id());
                            for (ChapterTask task : tasks) {
                                task.setId(task.getChapter().getChapter_id());
                                // Deletes by chapter id directly; setting the id first keeps the
                                // task object in step with that key.
                                cDao.deleteById(task.getChapter().getChapter_id());
                            }
                            // The parent comic task is checked only after every chapter row in the
                            // batch is gone, and dropped if it has no chapters left.
                            List<ChapterTask> chapterTaskList = cDao.queryForEq("comic_task_id", ftask);
                            if (chapterTaskList.size() == 0) {
                                fDao.delete(ftask);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 按照Comic取到下载列表
     */
    public static List<ChapterTask> getChapterTasksForComic(ComicTask comic) {
        Dao<ChapterTask, String> dao = getUtil().getChapterTaskDao();
        List<ChapterTask> result;
        try {
            // The lookup key is the comic's own id, the same id assigned when the comic task was
            // saved.
            comic.setId(comic.getComic().getComic_id());
            result = dao.queryForEq("comic_task_id", comic.getId());
            for (ChapterTask task : result) {
                // A chapter whose stored content is not valid JSON stays in the list but is left
                // unparsed.
                try {
                    JSONObject jsonObject = new JSONObject(task.getContent());
                    task.getChapter().createFromJSON(jsonObject);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            // Any query failure yields an empty list, so callers never get null.
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 通过id取到下载任务
     */
    public static ChapterTask getChapterTaskForId(String chapter_id) {
        Dao<ChapterTask, String> dao = getUtil().getChapterTaskDao();
        ChapterTask task = null;
        // Returns null when no row has this id, because parsing then throws on the null task and
        // the exception is swallowed; if only parsing fails, the task is returned with its chapter
        // not refreshed.
        try {
            task = dao.queryForId(chapter_id);
            JSONObject jsonObject = new JSONObject(task.getContent());
            task.getChapter().createFromJSON(jsonObject);
        } catch (Exception e) {
        }
        return task;
    }

    /**
     * 清理脏数据
     */
    public static void cleanChapters() {
        Dao<ChapterTask, String> daoc = getUtil().getChapterTaskDao();
        try {
            daoc.queryForAll();
            // Removes chapter rows whose comic link is an empty id, then those whose link is null,
            // leaving only chapters tied to a comic task id.
            ComicTask task = new ComicTask();
            task.setId("");
            List<ChapterTask> linkednullTasks = daoc.queryForEq("comic_task_id", task);
            daoc.delete(linkednullTasks);
            task = new ComicTask();
            task.setId(null);
            List<ChapterTask> linknullTasks = daoc.queryForEq("comic_task_id", task);
            daoc.delete(linknullTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the comic task only when no row with its comic id exists yet.
     */
    public static void createIfNotExists(ComicTask task) {
        Dao<ComicTask, String> dao = getUtil().getComicTaskDao();
        try {
            task.setId(task.getComic().getComic_id());
            dao.createIfNotExists(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createOrUpdate(ComicTask task) {
        Dao<ComicTask, String> dao = getUtil().getComicTaskDao();
        try {
            task.setId(task.getComic().getComic_id());
            dao.createOrUpdate(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void update(ComicTask task) {
        Dao<ComicTask, String> dao = getUtil().getComicTaskDao();
        try {
            task.setId(task.getComic().getComic_id());
            dao.update(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ComicTask> getAllComicTask() {
        Dao<ComicTask, String> dao = getUtil().getComicTaskDao();
        List<ComicTask> result;
        try {
            result = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    public static void delete(ComicTask fTask) {
        Dao<ComicTask, String> fDao = getUtil().getComicTaskDao();
        Dao<ChapterTask, String> cDao = getUtil().getChapterTaskDao();
        try {
            fTask.setId(fTask.getComic().getComic_id());
            // Chapter rows are deleted before the comic task itself, and these two deletes run
            // outside a transaction.
            List<ChapterTask> chapterTasks = getChapterTasksForComic(fTask);
            cDao.delete(chapterTasks);
            fDao.delete(fTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if getDao threw, and tries again on the next call.
     */
    private Dao<ComicTask, String> getComicTaskDao() {
        if (mComicTaskDao == null) {
            try {
                mComicTaskDao = DatabaseHelper.getInstance().getDao(ComicTask.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mComicTaskDao;
    }

    private Dao<ChapterTask, String> getChapterTaskDao() {
        if (mChapterTaskDao == null) {
            try {
                mChapterTaskDao = DatabaseHelper.getInstance().getDao(ChapterTask.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mChapterTaskDao;
    }
}
