/*
 * Downloads a URL into saveDir/fileName as a Runnable, reporting progress, the saved file or an
 * error message through a DownloadCallBack. init prepares the target: a file already at that path
 * is first moved aside under a date-prefixed name, then an empty target is created. execute
 * buffers the whole body in memory and then writes it to the target. On failure doerror and
 * checkFileSave delete the target and move the old file back, and cacel does the same restore.
 */
package com.qualatec.nciyuan.net.download;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetFileRequest implements Runnable {
    public static final String TAG = "GetFileRequest";

    URL url;
    HttpURLConnection conn;
    File file;
    DownloadCallBack sucCallBack;
    String fileURL;
    String fileName;
    /**
     * An empty saveDir means fileName is resolved from File.separator, not from the working
     * directory.
     */
    String saveDir = "";
    String rename_file = null;
    /**
     * Zero means unknown, so execute falls back to the server's Content-Length.
     */
    long totalSize = 0;

    public GetFileRequest(DownloadCallBack callBack, String saveDir, String url, String filename) {
        sucCallBack = callBack;
        fileURL = url;
        this.saveDir = saveDir;
        fileName = filename;
    }

    public GetFileRequest(DownloadCallBack callBack, String saveDir, String url, String filename, long totalSize) {
        sucCallBack = callBack;
        fileURL = url;
        this.saveDir = saveDir;
        fileName = filename;
        this.totalSize = totalSize;
    }

    /**
     * On init failure the callback first gets doError from init, then doResult(null); that call
     * has no null check, so a callback is required here.
     */
    public File execute() {
        if (!init()) {
            sucCallBack.doResult(null);
            return null;
        }
        InputStream input = null;
        ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // 对第一个 = 之后的内容进行 URL 编码
            int idx = fileURL.indexOf("=");
            if (idx != -1) {
                String key = fileURL.substring(0, idx);
                Log.d(TAG, key);
                Log.d(TAG, fileURL.substring(idx));
                fileURL = key + "=" + URLEncoder.encode(fileURL.substring(idx + 1));
            }
            url = new URL(fileURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:21.0) Gecko/20100101 Firefox/21.0");
            input = conn.getInputStream();
            // A nonzero size given to the constructor wins; Content-Length is -1 when the server
            // omits it, and progress is then reported against -1.
            totalSize = totalSize == 0 ? conn.getContentLength() : totalSize;
            bos = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream; after each chunk the callback gets the running
            // byte count.
            while ((i = input.read(temp)) > 0) {
                bos.write(temp, 0, i);
                if (sucCallBack != null) {
                    sucCallBack.doLoadSize(totalSize, bos.size());
                }
            }
            // The target is written only after the whole body is in memory, so an error during
            // reading leaves it empty and doerror deletes it.
            fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            if (sucCallBack != null) {
                sucCallBack.doResult(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            doerror(e.getMessage());
        } finally {
            try {
                // On success this deletes the moved-aside copy of the previous file; on error
                // checkFileSave has already renamed it back, so nothing is left at that path.
                if (rename_file != null) {
                    File f = new File(rename_file);// 删除重命名的旧文件。
                    f.delete();
                }
                conn.disconnect();
                bos.close();
                fos.close();
                input.close();
            } catch (Exception e) {
            }
        }
        // After an error the returned File points at a path that has been deleted or restored to
        // the old content.
        return file;
    }

    private boolean init() {
        Log.d(TAG, saveDir);
        File dir = new File(saveDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the parent of saveDir must already
            // exist.
            dir.mkdir();
        }
        file = new File(saveDir + File.separator + fileName);
        if (file.exists()) {// 原因已经存在文件 将文件重命名
            // The old file keeps its content under the current date in yyyyMMdd form prefixed to
            // fileName, and rename_file records that path for restore or deletion.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String curFormater = simpleDateFormat.format(new Date());
            File rename = new File(saveDir + File.separator + curFormater + fileName);
            file.renameTo(rename);
            rename_file = rename.getAbsolutePath();
        }
        file = new File(saveDir + File.separator + fileName);
        Log.d(TAG, file.getAbsolutePath());
        if (!file.exists()) {// 创建新文件
            try {
                file.createNewFile();
            } catch (IOException e) {
                doerror("文件下载失败");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The restore runs before the callback, so the old file is back in place when doError is
     * called.
     */
    private void doerror(String msg) {
        checkFileSave();
        if (sucCallBack != null) {
            sucCallBack.doError(msg);
        }
    }

    private void checkFileSave() {
        // Deletes the new or partial target first, since renameTo needs the path to be free for
        // the old file to take its name back.
        if (file.exists()) {// 存在文件 直接删除。
            file.delete();
        }
        if (rename_file != null) {// 存在旧文件 将旧文件改回原名
            File rename = new File(rename_file);
            rename.renameTo(file);
        }
    }

    @Override
    public void run() {
        execute();
    }

    /**
     * Uses conn without a null check, so it requires execute to have opened the connection.
     */
    public void cacel() {
        conn.disconnect();
        checkFileSave();
    }
}
