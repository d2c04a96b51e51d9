/*
 * A Runnable download task that can also be stopped through cancel().
 */
package com.qualatec.nciyuan.download;

/**
 * 可取消的下载单元
 *
 */
public interface DownloadRunnable extends Runnable {
    public void cancel();
}
