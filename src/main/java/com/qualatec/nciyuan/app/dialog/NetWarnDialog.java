/*
 * Warns before using a mobile data connection and lets the user continue or cancel, reporting the
 * choice through an optional NetState.INetCallBack. Continuing sets the static
 * NciyuanUserInfo.allow_mobile_net flag and stores allow_3g as true through WorkInfo before the
 * callback runs, so code reached from onConfirm already sees the permission. The shorter overloads
 * supply the launcher icon and, where no callback is given, null.
 */
package com.qualatec.nciyuan.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.net.util.NetState;

@SuppressLint("NewApi")
public class NetWarnDialog
{
    public static final String TAG = NetWarnDialog.class.getSimpleName();

    private static String CONFIRM = "继续";
    private static String CANCEL = "取消";

    public static AlertDialog show(int resource, Context context, String msg,
        final NetState.INetCallBack callBack)
    {
        AlertDialog.Builder builder;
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
        builder.setTitle(msg);
        builder.setIcon(resource);
        builder.setPositiveButton(CONFIRM, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NciyuanUserInfo.allow_mobile_net = true;
                WorkInfo.put("allow_3g", true);
                // The callback is null-checked because the convenience overloads pass null.
                if (callBack != null)
                {
                    callBack.onConfirm();
                }
            }
        });
        builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // onCancel runs before the dialog closes, and neither permission flag is touched,
                // so a cancel leaves any earlier permission in place.
                if (callBack != null)
                {
                    callBack.onCancel();
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the back key or a touch outside cannot close it; when the user leaves
        // it, a given callback gets either onConfirm or onCancel.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Even without a callback, pressing continue still sets both permission flags.
     */
    public static AlertDialog show(Context context, String msg)
    {
        return show(R.drawable.ic_launcher, context, msg, null);
    }

    public static AlertDialog show(int resource, Activity context, String msg)
    {
        return show(R.drawable.ic_launcher, context, msg, null);
    }

    /**
     * Uses the launcher icon but passes the caller's callback through.
     */
    public static AlertDialog show(Context context, String msg, NetState.INetCallBack callBack)
    {
        return show(R.drawable.ic_launcher, context, msg, callBack);
    }
}
