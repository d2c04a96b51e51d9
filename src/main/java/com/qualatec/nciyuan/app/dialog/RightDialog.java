/*
 * Builds and shows an AlertDialog at once, then replaces its content with the right_exit_dialog
 * layout and caches the message view, the title icon and two text views used as buttons. Every
 * setter then writes straight into the dialog that is already visible. Unlike the left variant it
 * has no focus message line. The caller wires the two click listeners and closes the dialog
 * through dismiss.
 */
package com.qualatec.nciyuan.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

public class RightDialog
{
    public static final String TAG = RightDialog.class.getSimpleName();

    private AlertDialog alertDialog;
    private TextView leftTextView, rightTextView;
    private TextView messageTextView;
    private ImageView titleIconImageView;

    public RightDialog(Context context)
    {
        alertDialog = new AlertDialog.Builder(context).create();
        // The dialog must be shown first, since AlertDialog installs its default content on show
        // and would overwrite a custom layout set earlier.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.right_exit_dialog);

        // View lookups run only after setContentView, because before that the window holds none of
        // these ids.
        this.initView(window);

    }

    private void initView(Window window)
    {
        this.leftTextView = (TextView) window.findViewById(R.id.left_textview);
        this.rightTextView = (TextView) window.findViewById(R.id.right_textview);
        this.messageTextView = (TextView) window.findViewById(R.id.message_textview);
        this.titleIconImageView = (ImageView) window.findViewById(R.id.title_icon_imageview);
    }

    public void setMsgText(String msg)
    {
        this.messageTextView.setText(msg);
    }

    public void setTitleIcon(int iconRes)
    {
        this.titleIconImageView.setImageResource(iconRes);
    }

    public void setLeftTextView(String msg)
    {
        this.leftTextView.setText(msg);
    }

    public void setRightTextView(String msg)
    {
        this.rightTextView.setText(msg);
    }

    public void setLeftOnClickListener(View.OnClickListener listener)
    {
        this.leftTextView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener)
    {
        this.rightTextView.setOnClickListener(listener);
    }

    /**
     * Neither click listener closes the dialog by itself, so a listener calls this to close it.
     */
    public void dismiss()
    {
        this.alertDialog.dismiss();
    }

}
