/*
 * Shows an indeterminate progress dialog for a Context and keeps at most one per Context in a
 * static map, so repeated calls reuse the dialog already showing instead of stacking new ones.
 * Each call to showNetDialog sets the message and cancelability again. dismissNetDialog and the
 * dialog's own dismiss listener both take the entry out of the map.
 */
package com.qualatec.nciyuan.app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络加载中的转圈对话框，每个 Context 只保留一个
 */
@SuppressLint("NewApi")
public class RollProgressDialog
{
    public static final String TAG = RollProgressDialog.class.getSimpleName();

    private static String LOADING = "正在加载，请稍候...";

    private static Map<Context, AlertDialog> dialogs = new HashMap<Context, AlertDialog>();

    public static AlertDialog showNetDialog(Context context)
    {
        return showNetDialog(context, true, LOADING);
    }

    public static AlertDialog showNetDialog(Context context, boolean cancelable)
    {
        return showNetDialog(context, cancelable, LOADING);
    }

    public static AlertDialog showNetDialog(Context context, String message)
    {
        return showNetDialog(context, true, message);
    }

    public static AlertDialog showNetDialog(final Context context, boolean cancelable, String message)
    {
        // A stored dialog that is no longer showing is replaced by a new one, not shown again.
        AlertDialog dialog = dialogs.get(context);
        if (dialog == null || !dialog.isShowing())
        {
            AlertDialog.Builder builder;
            // Below API 15 the builder gets no theme; later releases use the Holo light theme.
            if (Build.VERSION.SDK_INT < 15)
            {
                builder = new AlertDialog.Builder(context);
            }
            else
            {
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            }
            builder.setView(new ProgressBar(context));
            builder.setMessage(message);
            dialog = builder.create();
            final AlertDialog shown = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface d)
                {
                    // Removes the entry only while it still maps to this dialog, so dismissing an
                    // older dialog does not drop a newer one for the same Context.
                    if (dialogs.get(context) == shown)
                    {
                        dialogs.remove(context);
                    }
                }
            });
            dialogs.put(context, dialog);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();

        return dialog;
    }

    public static void dismissNetDialog(Context context)
    {
        // The entry leaves the map before dismiss runs, so the listener then finds no match and
        // does nothing.
        AlertDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
