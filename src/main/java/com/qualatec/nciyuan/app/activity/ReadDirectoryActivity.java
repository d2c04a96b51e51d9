/*
 * Shows a comic's chapter list so the reader can pick a chapter. The picked chapter index is
 * recorded through DBReadedUtil and handed back to the caller as a "position" extra with
 * RESULT_OK, while the back key returns RESULT_CANCELED. The comic and the current chapter come
 * from the launching intent's extras, or from saved state after recreation, and are read again on
 * every resume. The order toggle only changes how rows map to chapter indices; the chapter data
 * itself is never reordered.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.db.DBReadedUtil;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

public class ReadDirectoryActivity extends BaseActivity {

    public static final String TAG = ReadDirectoryActivity.class.getSimpleName();
    Bundle mBundle;
    private ListView lv_content;
    private TextView tv_chapter_num;
    private ImageView iv_order;
    private Comic mComic;
    private Chapter mChapter;

    View.OnClickListener mOrderOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips order between 0 and 1 (abs(0-1)=1, abs(1-1)=0); redrawing is enough because
            // getView does the index mapping.
            order = Math.abs(order - 1);
            mAdapter.notifyDataSetChanged();
        }
    };
    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // In reversed order, with 10 chapters, row 0 maps to chapter index 9, so the tag and
            // the click result always hold an index into getChapters(), not a row number.
            if (order != 0) {
                position = getCount() - 1 - position;
            }
            TextView tv = (TextView) View.inflate(ReadDirectoryActivity.this, R.layout.ncy_read_directory_item, null);
            tv.setTag(position);
            tv.setOnClickListener(mOnClickListener);
            // The current chapter is matched by id, so mChapter must be present in the extras
            // before any row is drawn.
            if (mComic.getChapters().get(position).getChapter_id().equals(mChapter.getChapter_id())) {
                ColorStateList color = getResources().getColorStateList(R.drawable.ncy_read_directory_color_selector2);
                tv.setTextColor(color);
                tv.setBackgroundResource(R.drawable.ncy_comic_detail_list_selector2);
            } else {
                ColorStateList color = getResources().getColorStateList(R.drawable.ncy_read_directory_color_selector);
                tv.setBackgroundResource(R.drawable.ncy_comic_detail_list_selector1);

                tv.setTextColor(color);
            }

            tv.setText(mComic.getChapters().get(position).getChapter_name());
            return tv;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Reports no rows until initData has loaded a comic.
            return mComic == null ? 0 : mComic.getChapters().size();
        }
    };
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The tag set in getView is already the chapter index, whichever display order is
            // active.
            int position = (Integer) v.getTag();
            DBReadedUtil.record(mComic, position);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    private int order = 0;//默认正序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the stored orientation setting, or portrait by default,
        // applies from the start.
        setRequestedOrientation(WorkInfo.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_activity_read_directory);
        mBundle = getIntent().getExtras();
        // Saved state replaces the intent extras; onSaveInstanceState copies mBundle, so the same
        // "comic" and "chapter" keys are there.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // initData has already called finish when no comic was found, and returning here keeps
        // initView from dereferencing a null mComic.
        if (mComic == null) {
            return;
        }
        initView();
        setTitle(mComic.getComic_name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mBundle != null) {
            outState.putAll(mBundle);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initData() {
        if (mBundle != null) {
            mComic = mBundle.getParcelable("comic");
            mChapter = mBundle.getParcelable("chapter");
        }
        if (mComic == null) {
            finish();
        }
    }

    private void initView() {
        lv_content = (ListView) findViewById(R.id.lv_content);
        tv_chapter_num = (TextView) findViewById(R.id.tv_chapter_num);
        iv_order = (ImageView) findViewById(R.id.iv_order);
        lv_content.setAdapter(mAdapter);
        iv_order.setOnClickListener(mOrderOnClickListener);
        tv_chapter_num.setText("该漫画共有" + mComic.getChapters().size() + "个章节");

    }
}
