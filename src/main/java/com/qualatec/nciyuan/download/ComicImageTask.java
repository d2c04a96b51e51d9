/*
 * Downloads a single image of a chapter by running a UnitDownload on a new thread, and forwards
 * its completion to the owning ChapterTask. Each instance holds at most one download: download
 * starts one only when none is held, and pause, destroy and completion all drop the reference.
 */
package com.qualatec.nciyuan.download;

import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;

/**
 * 单个章节内的图像下载类
 * 
 */
public class ComicImageTask {
    private ComicImage mComicImage;
    private Comic mComic;
    private Chapter mChapter;
    private ChapterTask mChapterTask;

    private UnitDownload mDownloadRunnable;

    /**
     * Clears the held download before notifying the chapter, so a later download call on this task
     * can start a new one.
     */
    UnitDownload.OnDownloadListener mOnDownloadListener = new UnitDownload.OnDownloadListener() {
        @Override
        public void onStart(ComicImageTask comictask) {
        }

        @Override
        public void onFinished(ComicImageTask comictask, long size) {
            mDownloadRunnable = null;
            mChapterTask.onFinished(comictask, size);
        }

    };

    /**
     * Copies the chapter and the comic from the chapter task at construction, so the chapter task
     * must already have its comic task set.
     */
    public ComicImageTask(ChapterTask ChapterTask, ComicImage mComicImage) {
        this.mChapterTask = ChapterTask;
        this.mChapter = this.mChapterTask.getChapter();
        this.mComic = this.mChapterTask.getComicTask().getComic();
        this.mComicImage = mComicImage;
    }

    public Comic getmComic() {
        return mComic;
    }

    public void setmComic(Comic mComic) {
        this.mComic = mComic;
    }

    public Chapter getChapter() {
        return mChapter;
    }

    public void setmChapter(Chapter mChapter) {
        this.mChapter = mChapter;
    }

    public ChapterTask getChapterTask() {
        return mChapterTask;
    }

    public ComicImage getComicImage() {
        return mComicImage;
    }

    public void setmComicImage(ComicImage mComicImage) {
        this.mComicImage = mComicImage;
    }
    
    
    public void pause(){
        if(mDownloadRunnable !=null){
            mDownloadRunnable.cancel();
            mDownloadRunnable = null;
        }
    }
    
    public void download() {
        // Calling download again while a download is held does nothing.
        if (mDownloadRunnable == null) {
            mDownloadRunnable = new UnitDownload(this, mOnDownloadListener);
            new Thread(mDownloadRunnable).start();
        }
    }

    public void destroy() {
        if (mDownloadRunnable != null) {
            mDownloadRunnable.cancel();
            mDownloadRunnable = null;
        }
    }

}
