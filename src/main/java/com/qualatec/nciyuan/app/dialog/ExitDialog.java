/*
 * Shows a quit confirmation dialog; choosing exit tears the app down, while cancel only closes the
 * dialog. The exit path runs in a fixed order: the download queue obtained for this context is
 * destroyed, the activity is finished, background processes for the package are killed, and the
 * process ends.
 */
package com.qualatec.nciyuan.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.download.TaskQue;

@SuppressLint("NewApi")
public class ExitDialog
{
    public static final String TAG = ExitDialog.class.getSimpleName();

    private static String EXIT = "退出";
    private static String CANCEL = "取消";
    private static String MESSAGE = "确定退出吗？";

    public static AlertDialog show(final Activity context)
    {
        AlertDialog.Builder builder;
        // The themed builder is only used from API level 15, so older devices get the default
        // dialog look.
        if (Build.VERSION.SDK_INT < 15)
        {
            builder = new AlertDialog.Builder(context);
        }
        else
        {
            /**
             * THEME_HOLO_LIGHT
             */
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(MESSAGE);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(EXIT, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {


                /** 停止下载线程、 */
                TaskQue.getQue(context).destroy();

                // Finishing happens before the process is ended so the activity goes through its
                // normal shutdown first.
                context.finish();

                /** 杀死进程 */
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(context.getPackageName());
                // System.exit does not return, so every cleanup step has to come before this call;
                // anything added after it would never run.
                System.exit(0);
            }
        });
        builder.setNegativeButton(CANCEL,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
