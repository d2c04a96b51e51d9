/*
 * Manages the download of one comic as an ordered list of chapter tasks, and saves its totals and
 * state as one ORMLite row. Chapters are kept in ascending numeric chapter id order. downNext
 * starts the first chapter that is waiting or downloading, then relies on that chapter's
 * onFinished to call downNext again. When no chapter is left, it saves its state and hands control
 * to the queue in mQue, which must be set before downNext, start or pause run. checkState
 * recomputes the comic's state whenever a chapter changes state.
 */
package com.qualatec.nciyuan.download;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个漫画下载
 * 
 */
@DatabaseTable(tableName = "comic_task")
public class ComicTask {

    public static final int PAUSE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADFINISHED = 3;

    /**
     * Only destroy sets this value; downNext then returns immediately.
     */
    public static final int DESTROY = -10;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, unique = true)
    private Comic comic;
    @DatabaseField
    private int state = WAITING;
    /**
     * Grows by each finished image's size through onFinished(long). It reaches the database on
     * later updates of this row.
     */
    @DatabaseField
    private long download_size;
    /**
     * Sum of the sizes of chapters actually inserted; skipped duplicates are not counted.
     */
    @DatabaseField
    private long total_size;
    @DatabaseField
    private long create_time = System.currentTimeMillis();
    /**
     * Like the chapter list and the queue, this is not persisted. downNext uses it to avoid
     * starting a second chapter while one is downloading.
     */
    private ChapterTask current_down_chapter;
    private List<ChapterTask> mChapterTasks = new ArrayList<>();
    private TaskQue mQue;

    public ComicTask() {
    }

    public ComicTask(Comic mComic, int state) {
        this.comic = mComic;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQue(TaskQue mQue) {
        this.mQue = mQue;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        synchronized (this) {
            this.state = state;
        }
    }

    public Comic getComic() {
        return comic;
    }

    public void setComic(Comic comic) {
        this.comic = comic;
    }

    public long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(long download_size) {
        this.download_size = download_size;
    }

    public long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public ChapterTask getCurrent_down_chapter() {
        return current_down_chapter;
    }

    public void setCurrent_down_chapter(ChapterTask current_down_chapter) {
        this.current_down_chapter = current_down_chapter;
    }

    public List<ChapterTask> getChapterTasks() {
        return mChapterTasks;
    }

    public TaskQue getQue() {
        return mQue;
    }

    /**
     * Sums every chapter's size and progress, then formats both as current/total. Finished
     * chapters count with their full size.
     */
    public String getCurrentDownProgress() {
        long total = 0;
        long cur = 0;
        for (ChapterTask mChapterTask : mChapterTasks) {
            total += mChapterTask.getChapter().getChapter_size();
            cur += mChapterTask.getCurrentDownProgress();
        }
        return FileUtil.showFileSize(cur) + "/" + FileUtil.showFileSize(total);
    }

    /**
     * 添加一个新的漫画缓存任务
     */
    public boolean add(ComicTask mComicTask) {
        // Merges another comic task's chapters into this one; add(ChapterTask) skips duplicates.
        List<ChapterTask> mChapterTasks = mComicTask.getChapterTasks();
        for (ChapterTask mChapterTask : mChapterTasks) {
            add(mChapterTask);
        }
        updateLoadState();
        return true;
    }

    /**
     * A comic already downloading keeps that state. Any other state becomes WAITING so the new
     * chapters get picked up.
     */
    private void updateLoadState() {
        if (state != DOWNLOADING) {
            setState(WAITING);
        }
    }

    /**
     * 添加新的章节
     * 
     * @param chapterTask
     * @return 始终返回 true
     */
    public synchronized boolean add(ChapterTask chapterTask) {
        // The row id is always the comic id, so repeated adds for the same comic map to one row.
        setId(comic.getComic_id());// 设置数据库主键
        chapterTask.setComicTask(this);
        boolean isInsert = false;
        for (int i = 0; i < mChapterTasks.size(); i++) {
            ChapterTask task = mChapterTasks.get(i);
            // A result below 0 means the new chapter's id is smaller than this entry's, so the new
            // chapter is inserted before it. Example: with ids 1 and 3 and a new id 2, entry 1
            // gives 1 and entry 3 gives -1, so 2 goes in at index 1.
            if (task.compare(chapterTask) < 0) {
                DBDownloadUtil.createIfNotExists(chapterTask);
                mChapterTasks.add(i, chapterTask);

                total_size += chapterTask.getChapter().getChapter_size();
                isInsert = true;
                break;
            } else if (task.compare(chapterTask) == 0) {
                isInsert = true;
                break;
            }
        }
        // Reached for an empty list or for an id larger than all others, so the chapter is
        // appended.
        if (isInsert == false) {
            DBDownloadUtil.createIfNotExists(chapterTask);
            total_size += chapterTask.getChapter().getChapter_size();
            mChapterTasks.add(chapterTask);
        }
        return true;
    }

    /**
     * 添加新的章节
     */
    public void addChapterTasks(List<ChapterTask> chapterTasks) {
        for (ChapterTask mTask : chapterTasks) {
            add(mTask);
        }
    }

    /**
     * 添加一个新的漫画章节缓存任务
     */
    public boolean add(Chapter chapter) {
        ChapterTask mChapterTask = new ChapterTask(chapter);
        mChapterTask.setComicTask(this);
        add(mChapterTask);
        return true;
    }

    /**
     * 添加到一个下载列表
     * 
     * @param mChapters
     * @return 始终返回 true
     */
    public boolean addChapter(List<Chapter> mChapters) {
        for (Chapter mChapter : mChapters) {
            ChapterTask mChapterTask = new ChapterTask(mChapter);
            mChapterTask.setComicTask(this);
            add(mChapterTask);
        }
        return true;
    }

    /**
     * A chapter already marked DOWNLOADING, for instance one restored from the database, is
     * resumed through down(), which refetches its image list. Otherwise normal scheduling runs.
     */
    public synchronized void down() {
        for (ChapterTask mChapterTask : mChapterTasks) {
            if (mChapterTask.getState() == DOWNLOADING) {
                mChapterTask.down();
                return;
            }
        }
        downNext();
    }

    /**
     * 这是一个递归操作 downNext->ChapterTask.downNext->downNext
     */
    public void downNext() {
        synchronized (this) {
            synchronized (this) {
                if (state == DESTROY)
                    return;
                if (state == PAUSE) {
                    mQue.downNext();
                    return;
                }
            }
            // Keeps a single chapter running per comic.
            if (current_down_chapter != null) {
                if (current_down_chapter.getState() == DOWNLOADING) {// 本身正在运行
                    return;
                }
            }
            {// 没有正在下载的那么继续找
                ChapterTask mChapterTask_to_down = null;
                // The list is in ascending id order, so the lowest-numbered unfinished chapter
                // goes first. A DOWNLOADING chapter also qualifies, so an interrupted one resumes.
                for (int i = 0; i < mChapterTasks.size(); i++) {
                    if (mChapterTasks.get(i).getState() == WAITING || mChapterTasks.get(i).getState() == DOWNLOADING) {
                        mChapterTask_to_down = mChapterTasks.get(i);
                        break;
                    }
                }
                if (mChapterTask_to_down != null) {
                    Logger.d(mChapterTask_to_down + "漫画：->" + comic.getComic_name() + "  章节->"
                            + mChapterTask_to_down.getChapter().getChapter_name() + "  下载开始");
                    // The state is saved before delegating, so the row shows DOWNLOADING while the
                    // chapter runs.
                    setState(DOWNLOADING);
                    current_down_chapter = mChapterTask_to_down;
                    DBDownloadUtil.update(this);
                    mChapterTask_to_down.downNext();// 让他先自己下载吧
                } else {
                    checkState();// 更新状态并保存到数据库
                    DBDownloadUtil.update(this);
                    mQue.downNext();// 没有了，那么去下一个
                }
            }
        }
    }

    /**
     * Precedence: any DOWNLOADING chapter wins at once, then any WAITING one. Otherwise the comic
     * is DOWNLOADFINISHED only if the list is non-empty and every chapter is finished; in all
     * other cases it is PAUSE. Example: finished, paused, finished gives findCount 2 of 3, so
     * PAUSE. An empty list also gives PAUSE.
     */
    public synchronized int checkState() {
        int findCount = 0;
        boolean waiting = false;
        for (ChapterTask mChapterTask : mChapterTasks) {
            if (mChapterTask.getState() == DOWNLOADING) {
                setState(DOWNLOADING);
                return state;
            } else if (mChapterTask.getState() == WAITING) {
                setState(WAITING);
                waiting = true;
            } else if (mChapterTask.getState() == DOWNLOADFINISHED) {
                findCount++;
            }
        }
        if (waiting) {
            return state;
        }
        if (findCount == mChapterTasks.size() && mChapterTasks.size() > 0) {
            setState(DOWNLOADFINISHED);
        } else {
            setState(PAUSE);
        }
        return state;
    }

    /**
     * Saves first, then marks DESTROY so that the saved state is the last real one, and then tears
     * down every chapter.
     */
    public void destroy() {
        DBDownloadUtil.update(this);
        state = DESTROY;
        for (ChapterTask mChapterTask : mChapterTasks) {
            mChapterTask.destroy();
        }
    }

    /**
     * A chapter calls this after its last image; it moves scheduling on to the next chapter.
     */
    public void onFinished(ChapterTask ChapterTask) {
        Logger.d(ChapterTask + "漫画：->" + comic.getComic_name() + "  章节->" + ChapterTask.getChapter().getChapter_name() + "  下载完成");
        downNext();
    }

    public void onFinished(long size) {
        download_size += size;
    }

    /**
     * Removal matches by chapter id through ChapterTask.equals. Once the list is empty, the comic
     * itself is removed from the queue.
     */
    public void delete(ChapterTask mChapterTask) {
        mChapterTasks.remove(mChapterTask);
        if (mChapterTasks.size() == 0) {
            mQue.delete(this);
        }
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        // Each chapter is taken off the list before its delete runs, so its call back into
        // delete(ChapterTask) finds nothing to remove. On the last chapter the list is already
        // empty, so the comic leaves the queue.
        while (mChapterTasks.size() != 0) {
            ChapterTask mChapterTask = mChapterTasks.remove(0);
            mChapterTask.delete();
        }
        mChapterTasks.clear();
    }

    /**
     * 启动任务 将所有未完成任务都开启
     */
    public synchronized void start() {
        // Finished chapters are left alone. Each other chapter's start also asks the queue to move
        // on, and the final call covers a comic with no unfinished chapter.
        setState(WAITING);
        for (ChapterTask mChapterTask : mChapterTasks) {
            if (mChapterTask.getState() != DOWNLOADFINISHED) {
                mChapterTask.start();
            }
        }
        mQue.downNext();
    }

    /**
     * 停止任务 将所有未完成任务都停止
     */
    public synchronized void pause() {
        // Each chapter's pause goes through setState and so re-runs checkState, which can change
        // this comic's state before the check below.
        for (ChapterTask mChapterTask : mChapterTasks) {
            if (mChapterTask.getState() != DOWNLOADFINISHED) {
                mChapterTask.pause();
            }
        }
        // Only a comic that was downloading lets the queue start another task.
        if (state == DOWNLOADING) {
            setState(PAUSE);
            mQue.downNext();
        }
        setState(PAUSE);
    }

}
