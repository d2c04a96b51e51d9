/*
 * Callback receiving a download's finished file, error message, or progress sizes.
 */
package com.qualatec.nciyuan.net.download;

import java.io.File;

public interface DownloadCallBack {
    void doResult(File f);

    void doError(String msg);

    void doLoadSize(long totalSize, long loadSize);
}
