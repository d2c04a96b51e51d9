/*
 * Shows a loading screen: the view inflates its layout into itself and, once initView has run,
 * plays a frame animation, shows a message and forwards back-icon taps to the hosting Activity.
 * setTitle and stopAnimation use fields that only initView fills, so it must run before either is
 * called.
 */
package com.qualatec.nciyuan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

public class ReadLoadingView extends FrameLayout {
    public static final String TAG = ReadLoadingView.class.getSimpleName();

    View child;

    ImageView iv_gif;
    ImageView iv_back;
    ImageView iv_refresh;
    AnimationDrawable animation;
    ProgressBar pg_load;
    TextView tv_message;

    public ReadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout directly, so findViewById on this
        // view finds its children.
        child = View.inflate(context, R.layout.ncy_read_loading, this);
    }

    private void initView() {
        initGif();
        initBack();
        initRefresh();
        pg_load = (ProgressBar) findViewById(R.id.pg_load);
        tv_message = (TextView) findViewById(R.id.tv_message);
    }

    private void initRefresh() {
        ImageView iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setTitle(String text) {
        tv_message.setText(text);
    }

    private void initBack() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        // getContext() must be an Activity, or the cast fails when the icon is tapped.
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void stopAnimation() {
        animation.stop();
    }

    private void initGif() {
        ImageView iv_gif = (ImageView) findViewById(R.id.iv_gif);
        // The image's drawable must be an AnimationDrawable; starting it here keeps the frames
        // playing until stopAnimation is called.
        animation = (AnimationDrawable) iv_gif.getDrawable();
        animation.start();
    }

}
