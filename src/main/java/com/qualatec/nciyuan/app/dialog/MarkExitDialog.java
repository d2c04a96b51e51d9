/*
 * Shows a rating request when leaving, with a title inflated from a custom layout. Both buttons
 * first store true under the caller's preference key, so the caller can check that key to avoid
 * asking again. The leave button either quits the whole app, in the same order as the plain exit
 * dialog, or just dismisses, depending on hasExitApp. The other button opens the app's store page
 * through a market URI.
 */
package com.qualatec.nciyuan.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.download.TaskQue;

public class MarkExitDialog
{
    public static final String TAG = MarkExitDialog.class.getSimpleName();

    /**
     * Changeable through setEXIT; because it is static, a new label applies to every later show
     * call, not to dialogs already built.
     */
    private static String EXIT = "挥泪滴离开";
    private static String CANCEL = "仁慈泪滴赐一个";
    private static String MESSAGE = "主人=^ω^=请赐个好评吧，小编会更用心的推荐精彩漫画哦~";

    @SuppressLint("NewApi")
    public static AlertDialog show(final Activity context,
        final SharedPreferences sharedPreferences, final String preferencesKey,
        final boolean hasExitApp)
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
        // The layout must contain a TextView with id dialog_title; otherwise findViewById returns
        // null and setText fails with a NullPointerException.
        View titleView =
            context.getLayoutInflater().inflate(R.layout.ncy_exit_dialog_title,
                null, false);
        TextView title = (TextView) titleView.findViewById(R.id.dialog_title);
        title.setText(MESSAGE);
        builder.setCustomTitle(titleView);

        builder.setIcon(R.drawable.ic_launcher);
        // The leave action sits on the negative button and the rate action on the positive one,
        // the reverse of what the constant names EXIT and CANCEL suggest.
        builder.setNegativeButton(EXIT, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // commit() writes synchronously, so the flag is on disk before System.exit can end
                // the process below.
                sharedPreferences.edit().putBoolean(preferencesKey, true)
                    .commit();
                // With hasExitApp false the dialog only closes and the activity stays alive, so
                // this prompt can be shown without quitting.
                if (hasExitApp)
                {
                    /** 停止下载线程、 */
                    TaskQue.getQue(context).destroy();

                    context.finish();

                    /** 杀死进程 */
                    ActivityManager am =
                        (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(context.getPackageName());
                    System.exit(0);
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(CANCEL,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        sharedPreferences.edit()
                                .putBoolean(preferencesKey, true).commit();
                        Uri uri =
                                Uri.parse("market://details?id="
                                        + context.getPackageName());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK lets the store screen open in its own task.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            context.startActivity(it);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(context, "还未安装app市场，请先安装。",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * The getter and setter act on the shared static label of the leave button.
     */
    public static String getEXIT()
    {
        return EXIT;
    }

    public static void setEXIT(String eXIT)
    {
        EXIT = eXIT;
    }
}
