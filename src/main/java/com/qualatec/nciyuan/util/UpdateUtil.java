/*
 * Checks for and installs app updates. MyUmengUpdateListener receives the update-check result and
 * offers it to the optional UpdateListener first; if that listener doesn't consume it and the
 * status is 0, remindUpdate shows a dialog. Whether the update is forced comes from the JSON
 * config parameter "update", read at construction and matched against the response version.
 * Confirming starts a GetFileRequest on a new thread, which drives DownLoadNotification and opens
 * the package installer when the file arrives. The context is cast to both Activity and
 * IUpdateListener, so it must be an Activity implementing IUpdateListener.
 */
package com.qualatec.nciyuan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.IUpdateListener;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.DownLoadNotification;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.download.DownloadCallBack;
import com.qualatec.nciyuan.net.download.GetFileRequest;
import com.qualatec.nciyuan.vo.AppInfo;
import com.qualatec.nciyuan.vo.GameApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONObject;

public class UpdateUtil {

    /**
     * Request code passed to startActivityForResult when the installer is launched, so the host
     * activity can recognise the installer's result.
     */
    public static final int INSTALL_REQUEST = 10;

    public static final String TAG = UpdateUtil.class.getSimpleName();

    /**
     * Owner of the dialogs and notifications, and cast to Activity and IUpdateListener whenever a
     * dialog button or a finished download needs the host screen.
     */
    Context context = null;

    UpdateListener mUpdateListener;

    /**
     * When non-null, isMustUpdate uses this value in preference to lastUpdateType.
     */
    String updateType = null;

    public UpdateUtil(Context context) {
        this.context = context;
        // The config string is read once here, and isMustUpdate parses it later for each response.
        lastUpdateType = MobclickAgent.getConfigParams(context, "update");

    }

    /**
     * Use this constructor when the caller wants the first chance to handle a check result before
     * the default dialog.
     */
    public UpdateUtil(Context context, UpdateListener updateListener) {
        mUpdateListener = updateListener;
        this.context = context;
        lastUpdateType = MobclickAgent.getConfigParams(context, "update");
    }

    /**
     * 通知动态更新结果
     * */
    private boolean notifyUpdate(int updateStatus, UpdateResponse updateResponse) {
        // Returns the listener's answer: true means the result was consumed and the default dialog
        // is skipped. With no listener it returns false, so the dialog logic runs.
        if (mUpdateListener != null) {
            if (updateResponse == null) {
                // A null response is always reported with status 1, whatever status was passed in.
                return mUpdateListener.onUpdateReturned(1, updateResponse);
            } else {
                return mUpdateListener.onUpdateReturned(updateStatus, updateResponse);
            }
        }
        return false;
    }

    private class MyUmengUpdateListener implements UmengUpdateListener {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {

            // updateResponse 服务器返回数据对象，
            /*
             * path apk地址 proto_ver 当前版本号 size 包的大小 target_size 更新后大小 updateLog
             * 更新日志 delta 是否增量升级 hasUpdate 是否需要更新 version version
             */
            if (updateResponse == null) {
                // No response is reported as status 1, and no dialog is shown.
                notifyUpdate(1, null);
            } else {
                // The default handling runs only when there is no listener or the listener
                // returned false.
                if (!notifyUpdate(updateStatus, updateResponse)) {
                    Log.d(TAG, "path-" + updateResponse.path);
                    Log.d(TAG, "proto_ver-" + updateResponse.proto_ver);
                    Log.d(TAG, "size-" + updateResponse.size);
                    Log.d(TAG, "target_size-" + updateResponse.target_size);
                    Log.d(TAG, "updateLog-" + updateResponse.updateLog);
                    Log.d(TAG, "delta-" + updateResponse.delta);
                    Log.d(TAG, "hasUpdate-" + updateResponse.hasUpdate);
                    Log.d(TAG, "version-" + updateResponse.version);

                    switch (updateStatus) {
                        // Only status 0 leads to the reminder dialog; every other status is
                        // dropped after logging.
                        case 0:
                            // 有版本更新
                            remindUpdate(updateResponse);
                            break;
                        default:
                            break;
                    }
                }

            }

        }
    }

    /**
     * 弹出更新提醒框，强制升级时不可取消，拒绝则退出当前界面
     */
    @SuppressLint("NewApi") 
    private void remindUpdate(final UpdateResponse mUpdateResponse) {
        AlertDialog.Builder build = null;
        // Below API 15 the one-argument builder is used, because the themed constructor is not
        // available there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            build = new AlertDialog.Builder(context); // 创建更新提醒框对象
        } else {
            build = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        build.setTitle("有新版本更新");
        StringBuilder sb = new StringBuilder();// 更新提醒内容
        sb.append("更新版本:").append(mUpdateResponse.version).append("\n");
        sb.append("新版本大小:").append(
                transSizeToString(mUpdateResponse.size)).append("\n\n");

        // 判断是否为强制升级
        String btn1 = "";
        String btn2 = "";
        // This flag decides the button labels, the type reported to the host, the effect of the
        // negative button and whether the dialog can be cancelled.
        final boolean mustUpdate = isMustUpdate(mUpdateResponse);
        // Reports -1 for a forced update and 1 for an optional one to the host's IUpdateListener.
        if (mustUpdate) {
            sb.append("旧版本已过时,请更新最新版本.\n");
            btn1 = "理解并升级";
            btn2 = "不更新";
            ((IUpdateListener) context).onUpdateType(-1);
        } else {
            btn1 = "现在升级";
            btn2 = "下次再说";
            ((IUpdateListener) context).onUpdateType(1);
        }
        sb.append("更新内容").append("\n");
        sb.append(mUpdateResponse.updateLog);
        build.setMessage(sb.toString());

        build.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The forced flag is passed as secondLevelLogout, so only a forced update also
                // shows the blocking progress dialog.
                downLoadAPK(mUpdateResponse, mustUpdate);

            }
        });
        if (!mustUpdate) {
            // 不强制更新
            build.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // 强制更新，则退出客户端
            build.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                // Refusing a forced update closes the host activity instead of just hiding the
                // dialog.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
        }

        Dialog dialog = build.create();
        // A forced-update dialog cannot be dismissed with back or an outside touch, so the user
        // must press one of the two buttons.
        dialog.setCancelable(!mustUpdate);
        dialog.show();
    }

    /**
     * Config string for forced updates, taken from the "update" parameter at construction; it may
     * be null.
     */
    String lastUpdateType;

    /**
     * The config is JSON of the form {"versionName":"2.1","forceUpdate":true}. A response whose
     * version is "2.1" returns true, while version "2.2" returns false. An empty or invalid
     * string, or a missing forceUpdate key, throws inside the try block and gives false.
     */
    private boolean isMustUpdate(UpdateResponse mUpdateResponse) {
        try {
            String type = "";
            if (updateType != null) {
                type = updateType;
            } else if (lastUpdateType != null) {
                type = lastUpdateType;
            }
            JSONObject json = new JSONObject(type);
            if (json.has("versionName")
                    && json.getString("versionName").equals(mUpdateResponse.version)) {
                return json.getBoolean("forceUpdate");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 下载APP
     */
    public void downLoadAPK(final String url, final String version,
            final boolean isForceUpdate , long size) {
        // The notification is created before the thread starts, so progress updates and cancel
        // calls always find it.
        DownLoadNotification.addDownLoadNotification(context);
        // The file name joins the current time in milliseconds with the version, which keeps
        // repeated downloads of the same version apart.
        GetFileRequest getFileThread = new GetFileRequest(new DownloadCallBack() {

            // Per-download throttle state: the size and percentage at the last notification
            // update.
            int lastProgress = 0;

            long lastSize = 0;

            @Override
            public void doResult(File file) {
                // A null file counts as a failure and goes through doError, which cancels the
                // notification.
                if (file == null) {
                    doError("下载失败");
                } else {
                    DownLoadNotification.finishDownLoad(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                            "application/vnd.android.package-archive");
                    ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST);
                }
            }

            @Override
            public void doLoadSize(long totalsize, long size) {
                // Integer percent, e.g. 2,500,000 of 10,000,000 bytes gives 25. totalsize must be
                // positive, because 0 makes this long division throw.
                int progress = (int) ((100 * size) / totalsize);
                // The notification updates only after more than 100 KB and more than one
                // percentage point since the last update. A jump from 22 to 25 passes, but 22 to
                // 23 does not.
                if (size - lastSize > 100 * 1024 && progress - lastProgress > 1) {
                    lastSize = size;
                    lastProgress = progress;
                    DownLoadNotification.update(progress);
                }
            }

            @Override
            public void doError(String error) {
                DownLoadNotification.cancel();
            }

        }, FileUtil.getNewAppSaveDir(), url, "nciyuan" + System.currentTimeMillis()
                + "_" + version + ".apk",size);
        new Thread(getFileThread).start();
    }

    /**
     * Same flow as the URL download, but the install state for the game's package in WorkInfo is
     * cleared when the download finishes or fails.
     */
    public void downLoadGameAPK(final String url, final String version,final GameApp app,
            final boolean isForceUpdate , final long size) {
        DownLoadNotification.addDownLoadNotification(context);
        GetFileRequest getFileThread = new GetFileRequest(new DownloadCallBack() {

            int lastProgress = 0;

            long lastSize = 0;

            @Override
            public void doResult(File file) {
                Logger.d(TAG,"doResult 1");
                // The state is cleared before the null check, so it is removed on every outcome; a
                // null file clears it a second time through doError.
                WorkInfo.removeAppInstallStat(app.getApp_package());
                if (file == null) {
                    doError("下载失败");
                    Logger.d(TAG,"doResult 2");

                } else {
                    DownLoadNotification.finishDownLoad(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                            "application/vnd.android.package-archive");
                    ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST);
                }
            }

            @Override
            public void doLoadSize(long totalsize, long size) {
                int progress = (int) ((100 * size) / totalsize);
                if (size - lastSize > 100 * 1024 && progress - lastProgress > 1) {
                    lastSize = size;
                    lastProgress = progress;
                    DownLoadNotification.update(progress);
                }
            }

            @Override
            public void doError(String error) {
                Logger.d(TAG,"doError");
                DownLoadNotification.cancel();
                WorkInfo.removeAppInstallStat(app.getApp_package());
            }

        }, FileUtil.getNewAppSaveDir(), url, "nciyuan" + System.currentTimeMillis()
                + "_" + version + ".apk",size);
        new Thread(getFileThread).start();
    }

    /**
     * AppInfo counterpart of downLoadGameAPK, with the same WorkInfo bookkeeping keyed by the
     * app's package.
     */
    public void downLoadAPK(final String url, final String version,final AppInfo app,
            final boolean isForceUpdate , final long size) {
        DownLoadNotification.addDownLoadNotification(context);
        GetFileRequest getFileThread = new GetFileRequest(new DownloadCallBack() {

            int lastProgress = 0;

            long lastSize = 0;

            @Override
            public void doResult(File file) {
                Logger.d(TAG,"doResult 1");
                WorkInfo.removeAppInstallStat(app.getApp_package());
                if (file == null) {
                    doError("下载失败");
                    Logger.d(TAG,"doResult 2");

                } else {
                    DownLoadNotification.finishDownLoad(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                            "application/vnd.android.package-archive");
                    ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST);
                }
            }

            @Override
            public void doLoadSize(long totalsize, long size) {
                int progress = (int) ((100 * size) / totalsize);
                if (size - lastSize > 100 * 1024 && progress - lastProgress > 1) {
                    lastSize = size;
                    lastProgress = progress;
                    DownLoadNotification.update(progress);
                }
            }

            @Override
            public void doError(String error) {
                Logger.d(TAG,"doError");
                DownLoadNotification.cancel();
                WorkInfo.removeAppInstallStat(app.getApp_package());
            }

        }, FileUtil.getNewAppSaveDir(), url, "nciyuan" + System.currentTimeMillis()
                + "_" + version + ".apk",size);
        new Thread(getFileThread).start();
    }

    /**
     * 下载更新包
     */
    public void downLoadAPK(final UpdateResponse mUpdateResponse, final boolean secondLevelLogout) {
        // Reached only from the update dialog; for a forced update it shows RollProgressDialog
        // with false as its second argument.
        if (secondLevelLogout) {
            RollProgressDialog.showNetDialog(context, !secondLevelLogout);
        }
        DownLoadNotification.addDownLoadNotification(context);
        // The URL and version come from the update response, and this GetFileRequest constructor
        // is called without a size argument.
        GetFileRequest getFileThread = new GetFileRequest(new DownloadCallBack() {

            int lastProgress = 0;

            long lastSize = 0;

            @Override
            public void doResult(File file) {
                if (file == null) {
                    doError("下载失败");
                } else {
                    DownLoadNotification.finishDownLoad(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                            "application/vnd.android.package-archive");
                    ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST);
                }
            }

            @Override
            public void doLoadSize(long totalsize, long size) {
                // This log line runs on every progress callback, before the throttle check.
                Logger.d(TAG, "doLoadSize");
                int progress = (int) ((100 * size) / totalsize);
                if (size - lastSize > 100 * 1024 && progress - lastProgress > 1) {
                    lastSize = size;
                    lastProgress = progress;
                    DownLoadNotification.update(progress);
                }
            }

            @Override
            public void doError(String error) {
                DownLoadNotification.cancel();
            }

        }, FileUtil.getNewAppSaveDir(), mUpdateResponse.path, "nciyuan"
                + System.currentTimeMillis() + "_" + mUpdateResponse.version + ".apk");
        new Thread(getFileThread).start();
    }

    /**
     * Turns a byte count string into KB or MB, truncated to two decimals. "1572864" gives "1.5MB",
     * and "512000" gives "500.0KB" because 0.48 MB is below 1. A null, non-numeric or
     * out-of-int-range value gives an empty string.
     */
    private String transSizeToString(String size) {
        String sSize = "";
        try {
            int mSize = Integer.parseInt(size);
            // Multiplying by 100, truncating to int and dividing by 100 cuts the value to two
            // decimals without rounding.
            float fSize = ((int) (mSize / (1024 * 1024f)* 100f))/100f;
            if (fSize < 1f) {
                sSize =""+ ((int) (mSize / (1024f)* 100f))/100f +"KB";
            } else {
                sSize =""+ fSize +"MB";
            }
        } catch (Exception e) {

        }
        return sSize;
    }

    /**
     * Callback for update-check results; returning true tells UpdateUtil that the result was
     * handled, so it skips its own dialog.
     */
    public interface UpdateListener {
        public boolean onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
    }

}
