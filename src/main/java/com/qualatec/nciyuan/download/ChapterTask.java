/*
 * Tracks the download of one chapter and saves its progress as a row through ORMLite. Work happens
 * in two phases. First, downNext fetches the chapter's image list with an asynchronous
 * GetChapterComic request. Once the callback has built one ComicImageTask per image, downNext
 * starts those images one at a time in list order. Each finished image reports back through
 * onFinished, which advances image_index, saves the row and calls downNext again. Every state
 * change goes through setState, which makes the owning ComicTask re-derive its own state. A
 * finished or failed chapter hands control back to that ComicTask.
 */
package com.qualatec.nciyuan.download;

import android.os.AsyncTask;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.ComicImage;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "chapter_task")
public class ChapterTask implements UnitDownload.OnDownloadListener {

    /**
     * These values match ComicTask's constants, which matters because ComicTask compares chapter
     * states against its own constants directly.
     */
    public static final int PAUSE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADFINISHED = 3;
    /**
     * Only destroy() sets this value. Once it is set, downNext and onFinished return at once, so
     * callbacks from downloads still in flight do nothing after teardown.
     */
    private static final int DESTROY = -10;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, unique = true)
    private Chapter chapter;
    @DatabaseField
    private String content = "";
    @DatabaseField
    private int state = WAITING;
    /**
     * Index of the last image that finished, so the next image to start is image_index + 1, and -1
     * means none has finished yet. The image task list is not a column, so after a reload the
     * saved index is applied to a freshly fetched list.
     */
    @DatabaseField
    private int image_index = -1;
    /**
     * Counts bytes of finished images only. Progress inside the image currently downloading is not
     * included.
     */
    @DatabaseField
    private long downloadedSize = 0;
    /**
     * This must be set before any state change, because setState calls comic_task.checkState().
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private ComicTask comic_task;

    /**
     * The image currently downloading, kept so that pause and destroy can stop it.
     */
    private ComicImageTask downloadTask;
    private List<ComicImageTask> mComicImageTasks = new ArrayList<>();
    /**
     * A non-null value means the image list still has to be fetched. The callback sets it to null
     * on success, which switches downNext into the image phase.
     */
    private BaseAsyncTask mGetChapterComicTask;
    public ChapterTask(){
        mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
    }

    public ChapterTask(Chapter chapter) {
        this.chapter = chapter;
        mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
    }

    public ComicTask getComicTask() {
        return comic_task;
    }

    /**
     * Returns the computed progress rather than the stored field, so a finished chapter reports
     * its full chapter size.
     */
    public long getDownloadedSize() {
        return getCurrentDownProgress();
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setComicTask(ComicTask ComicTask) {
        this.comic_task = ComicTask;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    /**
     * The lock covers only the write. checkState runs after the lock is released and re-derives
     * the comic state from all chapters, so any chapter change can change the comic's state too.
     */
    public void setState(int state) {
        synchronized (this) {
            this.state = state;
        }
        comic_task.checkState();
    }

    public List<ComicImageTask> getComicImageTasks() {
        return mComicImageTasks;
    }

    /**
     * 暂停；如果正在下载，立即停止下载
     */
    public void pause() {
        // A running chapter stops its current image and calls the comic's downNext so that another
        // chapter can take its turn. The final setState covers the case where the chapter was not
        // downloading.
        if (state == DOWNLOADING) {
            if (downloadTask != null) {
                downloadTask.pause();
            }
            setState(PAUSE);
            comic_task.downNext();
        }
        setState(PAUSE);
    }

    /**
     * 设置成等待状态
     */
    public void start() {
        // This only marks the chapter WAITING; the queue decides when it actually runs.
        setState(WAITING);
        comic_task.getQue().downNext();
    }

    /**
     * 是否还可以有下一步操作
     * 
     * @return 始终返回 true
     */
    public boolean hasNext() {
        return true;
    }

    /**
     * 下载下一幅漫画
     */
    public void downNext() {
        // 如果状态是暂停 ，调用 漫画任务的downNext
        synchronized (this) {
            // These checks run under the lock so that a concurrent destroy or pause is seen. A
            // paused chapter passes control back to its comic.
            if (state == DESTROY)
                return;
            if (state == PAUSE) {
                comic_task.downNext();
                return;
            }
        }
        Logger.d("downNext - >" + state + "  ");
        if (mGetChapterComicTask != null) {
            // A fetch already in progress is left alone. Otherwise a new task is built, because an
            // AsyncTask instance cannot be executed twice.
            if (mGetChapterComicTask.getStatus() != AsyncTask.Status.RUNNING) {
                mGetChapterComicTask.cancel(true);
                mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
                GetChapterComic request = new GetChapterComic();
                request.setChapter_id(chapter.getChapter_id());
                mGetChapterComicTask.execute(new BaseRequestMessage[]{request});
            }
            // Returns here in either case; the callback calls downNext again once the list
            // arrives.
            return;
        } else {
            // 取下一个图片任务，没有则本章节完成
            downloadTask = null;
            // Example: with 3 images and image_index 1, the next task is index 2. At image_index 2
            // nothing is left and the chapter finishes. An empty image list finishes at once.
            if (image_index < mComicImageTasks.size() - 1) {
                downloadTask = mComicImageTasks.get(image_index + 1);
            }
            if (downloadTask != null) {// 还有漫画图片
                setState(DOWNLOADING);
                // The image starts, and completion is reported, only when the row update reports
                // at least one changed row, so progress is saved before work continues.
                if (DBDownloadUtil.update(this) > 0) {
                    downloadTask.download();
                }
            } else {// 当前章节下载完成
                setState(DOWNLOADFINISHED);
                if (DBDownloadUtil.update(this) > 0) {
                    comic_task.onFinished(this);
                }
            }
        }
    }

    /**
     * Clears the in-memory images, removes the row and the files, then detaches from the comic.
     * The comic leaves the queue when its last chapter goes.
     */
    public void delete() {
        mComicImageTasks.clear();
        DBDownloadUtil.delete(this);
        FileUtil.deleteDir(this);
        comic_task.delete(this);
    }

    /**
     * Compares chapter ids as integers and returns a positive value when the other id is larger;
     * for example, this id 3 and other id 5 gives 1. Ids that do not parse as int make it return
     * 0, the same result as equal ids.
     */
    public int compare(ChapterTask mChapterTask) {
        try {
            int task_num = Integer.parseInt(mChapterTask.getChapter().getChapter_id());
            int this_task_num = Integer.parseInt(this.chapter.getChapter_id());

            if (task_num > this_task_num) {
                return 1;
            } else if (task_num < this_task_num) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }

    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the chapter id, so List.remove in ComicTask matches any task for
        // the same chapter.
        if (o instanceof ChapterTask && ((ChapterTask) o).getChapter().getChapter_id().equals(chapter.getChapter_id())) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 准备获取漫画图片列表的任务
     */
    BaseAsyncTask.CallBack mChapterDetailCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public BaseResponseMessage onCreate() {
            return new GetChapterComicResult();
        }

        @Override
        public void onResult(BaseResponseMessage result, String mMsgID) {
            // Success requires res_code "0". The fetched chapter replaces the local one and is
            // saved. The image task list is cleared and rebuilt, so a repeated fetch does not
            // duplicate images.
            if (result != null) {
                if (result.getRes_code().equals("0")) {
                    GetChapterComicResult mGetChapterComicResult = (GetChapterComicResult) result;
                    DBUtil.createOrUpdate(mGetChapterComicResult.getChapter());
                    content = mGetChapterComicResult.getChapter().getContents();
                    ChapterTask.this.chapter = mGetChapterComicResult.getChapter();
                    List<ComicImage> mComicImageList = mGetChapterComicResult.getChapter().getImage_list();

                    ComicImageTask mComicImageTask;
                    mComicImageTasks.clear();
                    for (ComicImage mComicImage : mComicImageList) {
                        mComicImageTask = new ComicImageTask(ChapterTask.this, mComicImage);
                        mComicImageTasks.add(mComicImageTask);
                    }
                    mGetChapterComicTask = null;

                } else {// 服务器没有给出本章节：暂停，由用户重新开始
                    mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
                    setState(PAUSE);
                }
            } else {// 联网与访问网络数据失败：暂停，由用户重新开始
                mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
                setState(PAUSE);
            }
            // Runs in every case. After a success it starts the first pending image; after a
            // failure, the PAUSE state sends control back to the comic.
            downNext();
        }

    };

    @Override
    public void onFinished(ComicImageTask ImageDownloadRunnable, long size) {
        // Adds the size to the comic's total before advancing. The next image starts only if the
        // updated index was saved.
        if (state == DESTROY)
            return;
        comic_task.onFinished(size);
        image_index++;
        downloadedSize += size;
        if (DBDownloadUtil.update(this) > 0) {
            downNext();
        }
    }

    @Override
    public void onStart(ComicImageTask ImageDownloadRunnable) {
    }

    public long getCurrentDownProgress() {
        if (state == DOWNLOADFINISHED) {
            return chapter.getChapter_size();
        }
        return downloadedSize;
    }

    /**
     * The row is saved before the state becomes DESTROY, so the stored state stays the last real
     * one.
     */
    public void destroy() {
        DBDownloadUtil.update(this);
        state = DESTROY;
        if (downloadTask != null) {
            downloadTask.destroy();
        }
    }

    /**
     * Forces a fresh fetch of the image list even if one was already loaded, then continues as
     * downNext does. ComicTask.down uses this for a chapter already marked DOWNLOADING.
     */
    public void down(){
        mGetChapterComicTask = new BaseAsyncTask(mChapterDetailCallBack);
        downNext();
    }
}
