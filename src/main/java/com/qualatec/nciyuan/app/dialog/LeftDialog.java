/*
 * Wraps an AlertDialog that is shown as soon as it is built, with the left_exit_dialog layout in
 * place of the default content. The constructor shows the dialog, installs the layout and caches
 * its views, so every setter changes a dialog that is already on screen. The caller fills in the
 * message, the optional focus message, the title icon and the two text views that act as buttons.
 * Clicks only reach listeners the caller sets, and nothing here closes the dialog, so a listener
 * must call dismiss.
 */
package com.qualatec.nciyuan.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

public class LeftDialog
{
    public static final String TAG = LeftDialog.class.getSimpleName();

    private AlertDialog alertDialog;
    private TextView leftTextView, rightTextView;
    private TextView messageTextView, focusMesTextView;
    private ImageView titleIconImageView;

    public LeftDialog(Context context)
    {

        alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its content view is set, because AlertDialog builds its own
        // content on show and would replace a layout installed earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.left_exit_dialog);
        initView(window);
    }

    private void initView(Window window)
    {
        leftTextView = (TextView) window.findViewById(R.id.left_textview);
        rightTextView = (TextView) window.findViewById(R.id.right_textview);
        messageTextView = (TextView) window.findViewById(R.id.message_textview);
        focusMesTextView = (TextView) window.findViewById(R.id.focus_message_textview);
        titleIconImageView =
            (ImageView) window.findViewById(R.id.title_icon_imageview);
    }

    public void setFocusMsgText(String msg)
    {
        // Setting the focus text also forces this view visible, so calling this method is what
        // brings the extra line into view.
        focusMesTextView.setVisibility(View.VISIBLE);
        focusMesTextView.setText(msg);
    }

    public void setMsgText(String msg)
    {
        messageTextView.setText(msg);
    }

    public void setTitleIcon(int iconRes)
    {
        titleIconImageView.setImageResource(iconRes);
    }

    public void setLeftTextView(String msg)
    {
        leftTextView.setText(msg);
    }

    public void setRightTextView(String msg)
    {
        rightTextView.setText(msg);
    }

    public void setLeftOnClickListener(View.OnClickListener listener)
    {
        leftTextView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener)
    {
        rightTextView.setOnClickListener(listener);
    }

    public void dismiss()
    {
        alertDialog.dismiss();
    }
}
