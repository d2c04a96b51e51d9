/*
 * Builds and shows a two-button confirmation dialog titled with the caller's message, wiring the
 * caller's listeners to the confirm and cancel buttons, and returns the shown dialog so the caller
 * can dismiss it later.
 */
package com.qualatec.nciyuan.app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

@SuppressLint("NewApi")
public class DeleteDialog
{
    private static String DELETE = "确定";
    private static String CANCEL = "取消";

    public static AlertDialog show(Context context, String msg,
        DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder;
        // Below API level 15 the default-themed builder is used; from 15 on the Holo light theme
        // is requested, which is the call the NewApi lint suppression covers.
        if (Build.VERSION.SDK_INT < 15)
        {
            builder = new AlertDialog.Builder(context);
        }
        else
        {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(msg);
        builder.setPositiveButton(DELETE, deleteListener);
        builder.setNegativeButton(CANCEL, cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
