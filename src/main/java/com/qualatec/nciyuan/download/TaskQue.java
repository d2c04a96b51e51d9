/*
 * Keeps one shared, process-wide list of comic download tasks and lets only one comic download at
 * a time. On first use it rebuilds the list from the download database, refreshes each comic and
 * its chapters, and links every kept task back to this queue. The add, down, downNext and delete
 * methods all work on this list and on currentDownLoadTask. Each of them that starts work picks
 * the first matching task in list order, and all but down lock on the singleton before doing so.
 */
package com.qualatec.nciyuan.download;

import android.content.Context;

import com.qualatec.nciyuan.db.DBDownloadUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskQue {
    private static TaskQue mQue;
    /**
     * List order is the download order: down and downNext start the first task in the right state.
     */
    private List<ComicTask> mComicDownloadTasks = new ArrayList<ComicTask>();

    private TaskQue(Context context) {
        mComicDownloadTasks.clear();
        DBDownloadUtil.cleanChapters();
        List<ComicTask> autoComicTasks = DBDownloadUtil.getAllComicTask();
        for (ComicTask comicTask : autoComicTasks) {
            try {
                comicTask.getComic().refreshFromContents();
                List<ChapterTask> chapterTasks = DBDownloadUtil.getChapterTasksForComic(comicTask);
                comicTask.addChapterTasks(chapterTasks);
                // Comic tasks with no chapter tasks are left out of the queue and are never linked
                // to it with setQue.
                if (chapterTasks.size() == 0) {
                    continue;
                }
                for (ChapterTask chapterTask : chapterTasks) {
                    chapterTask.getChapter().refreshFromContens();
                    chapterTask.setComicTask(comicTask);
                }
                comicTask.setQue(this);
                mComicDownloadTasks.add(comicTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ComicTask currentDownLoadTask;

    /**
     * Resumes the first comic already marked DOWNLOADING; if none is, it starts the next waiting
     * one.
     */
    public void down() {
        for (ComicTask comicTask : mComicDownloadTasks) {
            if (comicTask.getState() == ComicTask.DOWNLOADING) {
                currentDownLoadTask = comicTask;
                currentDownLoadTask.down();
                return;
            }
        }
        downNext();
    }

    public synchronized static TaskQue getQue(Context context) {
        if (mQue == null) {
            mQue = new TaskQue(context);
        }
        return mQue;
    }

    public void destroy() {
        for (ComicTask comicTask : mComicDownloadTasks) {
            comicTask.destroy();
        }
    }

    public List<ComicTask> getTasks() {
        // Returns the live list, so a caller that changes it changes the queue.
        return mComicDownloadTasks;
    }

    /**
     * A task for a comic already queued, matched by getId, is merged into the existing task rather
     * than added twice.
     */
    public void add(ComicTask comicTask) {
        synchronized (mQue) {
            comicTask.setQue(this);
            boolean have = false;
            for (ComicTask ct : mComicDownloadTasks) {
                if (ct.getComic().getId().equals(comicTask.getComic().getId())) {
                    ct.add(comicTask);
                    have = true;
                    break;
                }
            }
            if (!have) {
                mComicDownloadTasks.add(comicTask);
            }

            // Runs for merged tasks too, not just new ones.
            DBDownloadUtil.createIfNotExists(comicTask);

        }
        // Called outside the lock because downNext takes the same lock itself.
        downNext();
    }

    /**
     * Matches on getComic_id, while add and delete compare getId; returns null when nothing
     * matches.
     */
    public ComicTask getComicTaskForComic(String comic_id) {
        for (ComicTask ct : mComicDownloadTasks) {
            if (ct.getComic().getComic_id().equals(comic_id)) {
                return ct;
            }
        }
        return null;
    }

    public void downNext() {
        synchronized (mQue) {
            // Leaves a comic that is still downloading alone, so only one comic runs at a time.
            if (currentDownLoadTask != null
                    && currentDownLoadTask.getState() == ComicTask.DOWNLOADING) {
                return;
            }
            for (ComicTask comicTask : mComicDownloadTasks) {
                if (comicTask.getState() == ComicTask.WAITING) {
                    currentDownLoadTask = comicTask;
                    currentDownLoadTask.downNext();
                    break;
                }
            }
        }
    }

    public void delete(ComicTask comicTask) {
        synchronized (mQue) {
            mComicDownloadTasks.remove(comicTask);
            if (currentDownLoadTask != null
                    && currentDownLoadTask.getComic().getId()
                            .equals(comicTask.getComic().getId())) {
                // Clearing the current task lets the downNext call below start another comic.
                currentDownLoadTask = null;
            }
            comicTask.deleteAll();
            downNext();
        }
    }
}
