/*
 * Shows the comics of one discovery tag opened from a push notification, with a tag grid for
 * switching tags and paged loading as the list nears its end. initData reads the tag position from
 * the intent extras and fetches the tag list; when that list arrives, the tag at that position is
 * selected through the same click listener the grid uses. Each selection clears the books, resets
 * paging and starts doSearchTask, whose callback appends results, updates the total and hides the
 * footer. The scroll listener asks for more pages while fewer books are held than the server
 * total. A repeating handler message redraws rows whose cover bitmaps had come back as the default
 * image.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.DiscoverSearchRequest;
import com.qualatec.nciyuan.net.bean.DiscoverSearchResult;
import com.qualatec.nciyuan.net.bean.TagSearchRequest;
import com.qualatec.nciyuan.net.bean.TagSearchResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.DiscoverTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现标签搜索
 *
 */
public class PushTagSearchResultActivity extends BaseActivity {
    public static final String TAG = PushTagSearchResultActivity.class.getSimpleName();

    /**
     * Message code for the redraw loop; each handling of it posts it again 500 ms later, so one
     * message keeps the loop going until it is removed.
     */
    private static final int INVALIDATE = 1001;
    /**
     * Measured once after the first layout; showFoot uses it as a negative top margin to pull the
     * footer out of sight.
     */
    protected int footerHeight;

    /**
     * Set by doSearchTask and cleared by the search callback or a tag switch; it blocks
     * overlapping page requests.
     */
    protected boolean isLoading;

    private RelativeLayout footer;
    private GridView gv_discovers;

    ListView lv_content;

    private AlertDialog dialog;

    private BaseAsyncTask mDiscoverTagSearchTask;

    /**
     * Count of pages already loaded; doSearchTask asks for page + 1 and a successful reply adds
     * one.
     */
    private int page = 1;

    /**
     * Server-reported comic count; more pages are requested only while it exceeds books.size().
     */
    private int total = 1;

    List<Comic> books = new ArrayList<Comic>();

    /**
     * Set by the list adapter when a cover comes back as the default bitmap and cleared by the
     * redraw loop after it refreshes the list.
     */
    boolean needUpdate = false;
    private List<DiscoverTag> tags = new ArrayList<DiscoverTag>();
    View v_foot;
    TextView tv_title;
    /**
     * Message 0 runs a DiscoverSearchRequest with no fields set through the same page callback;
     * INVALIDATE drives the redraw loop.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BaseAsyncTask mDiscoverSearchTask = new BaseAsyncTask(mTagDetailSearchCallBack);
                    DiscoverSearchRequest message = new DiscoverSearchRequest();
                    mDiscoverSearchTask.execute(message);
                    break;

                case INVALIDATE:
                    // Refreshing only when a default cover was shown keeps the list from rebinding
                    // every half second for no reason; rebinding asks BitmapLoaderUtil again for
                    // each visible cover.
                    if (needUpdate) {
                        mAdapter.notifyDataSetChanged();
                        needUpdate = false;
                    }
                    mHandler.sendEmptyMessageDelayed(INVALIDATE, 500);
                    break;
            }
        }
    };
    Bundle bundle;
    private ArrayList<DiscoverTag> mDiscoverTags = new ArrayList<DiscoverTag>();
    /**
     * Position in tags to select once the tag list arrives, taken from the push extras; -1 when
     * the extra is missing.
     */
    private int tagIndex = -1;
    BaseAsyncTask.CallBack mDiscoverTagRespnse = new BaseAsyncTask.CallBack() {
        @Override
        public BaseResponseMessage onCreate() {
            return new TagSearchResult();
        }

        @Override
        public void onResult(BaseResponseMessage response, String messageId) {
            // The tag-list request is finished, so no task is held for cancel in the tag click
            // listener.
            mDiscoverTagSearchTask = null;
            if (response != null) {
                TagSearchResult result = (TagSearchResult) response;
                tags.clear();
                tags.addAll(result.getTag_List());
                Logger.d(TAG, "tags size=" + tags.size());
                // Reuses the grid's click handling to select tag tagIndex, which sets tag, the
                // title and starts loading page 1; parent and view are passed as null because the
                // listener does not read them.
                mDiscoverClickListener.onItemClick(null, null, tagIndex, tagIndex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_discover_taglist);
        // initData must run first because it reads the intent; tag is still null here, so
        // initOnBackAndTitle leaves the title unset until a tag is chosen.
        initData();
        initOnBackAndTitle();
        initList();
        initDiscoverTags();
    }

    @Override
    protected void onResume() {
        // The list is refreshed on return, and any pending INVALIDATE is removed before one is
        // sent so only a single redraw loop runs.
        super.onResume();
        mAdapter.notifyDataSetChanged();
        mHandler.removeMessages(INVALIDATE);
        mHandler.sendEmptyMessage(INVALIDATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the redraw loop while the activity is not in front.
        mHandler.removeMessages(INVALIDATE);
    }

    /**
     * 触摸事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        gv_discovers.getLocalVisibleRect(rect);
        // Any touch whose coordinates fall outside the grid's left, right, top or bottom edges
        // hides the tag grid; the event is still dispatched normally afterwards.
        if (ev.getX() < gv_discovers.getLeft() || ev.getX() > gv_discovers.getRight() || gv_discovers.getTop() > ev.getY() || ev.getY() > gv_discovers.getBottom()) {
            gv_discovers.setVisibility(View.GONE);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化标签
     */
    private void initDiscoverTags() {
        gv_discovers = (GridView) findViewById(R.id.gv_discovers);
        gv_discovers.setAdapter(mDiscoversAdapter);
        gv_discovers.setVisibility(View.GONE);
        gv_discovers.setOnItemClickListener(mDiscoverClickListener);

    }

    OnScrollListener mOnScrollListener = new OnScrollListener() {
        // True while the last rows, including the footer, are on screen; checked when scrolling
        // stops.
        boolean isRefreshFoot = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                // Loads more only once scrolling has settled near the end and no request is in
                // flight.
                if (isRefreshFoot && !isLoading) {
                    if (total > books.size()) {
                        showFoot(true);
                        doSearchTask();
                    } else {
                        showFoot(false);
                    }

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the footer row too, so for example first 5 plus 6 visible
            // against 12 items gives 11 >= 11 and marks the end as reached.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                isRefreshFoot = true;
            } else {
                isRefreshFoot = false;
            }
        }
    };

    private void initData() {
        bundle = getIntent().getExtras();
        // Integer.parseInt throws on an extra that is not a number.
        tagIndex = Integer.parseInt(bundle.getString("tagIndex", "-1"));// 推送的附加数据都是字符串
        //从服务获取数据，返回后选中第 tagIndex 个标签
        BaseAsyncTask mPushDiscoverTagSearchTask = new BaseAsyncTask(mDiscoverTagRespnse);
        mPushDiscoverTagSearchTask.execute(new TagSearchRequest());
    }

    private void initOnBackAndTitle() {
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        // tag is still null during onCreate, so the title is set later by the tag click listener.
        if (tag != null) {
            tv_title.setText(tag.getTagName());
        }
        tv_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title acts as a toggle that shows or hides the tag grid.
                if (gv_discovers.getVisibility() == View.VISIBLE) {
                    gv_discovers.setVisibility(View.GONE);
                } else {
                    gv_discovers.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    DiscoverTag tag;

    /**
     * 发现列表
     */
    private void initList() {
        lv_content = (ListView) findViewById(R.id.lv_content);

        v_foot = View.inflate(this, R.layout.ncy_search_foot, null);
        footer = (RelativeLayout) v_foot.findViewById(R.id.rl_footer);
        // The footer is added before setAdapter so the ListView includes it as the extra last row.
        lv_content.addFooterView(v_foot);
        v_foot.setVisibility(View.GONE);
        ViewTreeObserver vto = footer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height is only known after layout, which is why it is read in a global layout
                // listener rather than in initList.
                footerHeight = footer.getHeight();
                // At first layout total is 1 and books is empty, so the else branch runs and the
                // footer view is made visible.
                if (total <= books.size()) {
                    showFoot(false);
                } else {
                    v_foot.setVisibility(View.VISIBLE);
                }
                Logger.d(TAG, "footer's height -" + footerHeight);
                // Removed after the first call so the height is captured once and later layouts do
                // not reset footer visibility.
                footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        lv_content.setAdapter(mAdapter);
        lv_content.setOnScrollListener(mOnScrollListener);
        lv_content.setOnItemClickListener(mOnItemClickListener);
    }

    OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to books.size() is the footer row, which has no comic behind it.
            if (position != books.size()) {
                String bookId = books.get(position).getId();
                Intent intent = new Intent(PushTagSearchResultActivity.this, ComicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookId", bookId);
                intent.putExtras(bundle);
                ActivityStart.startComicDetailActivity(PushTagSearchResultActivity.this, intent);
            }
        }
    };
    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHelper bih;
            if (convertView == null) {
                convertView = View.inflate(PushTagSearchResultActivity.this, R.layout.ncy_books_item_3_column, null);
                // Each row is fixed at 100 density-independent pixels, converted to pixels with
                // the screen density.
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, (int) (100 * WorkInfo.getDisplayMetrics().density)));
                bih = new BookItemHelper();
                bih.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                bih.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
                bih.tv_column_3 = (TextView) convertView.findViewById(R.id.tv_column_3);
                bih.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                bih.tv_column_1 = (TextView) convertView.findViewById(R.id.tv_column_1);
                bih.tv_column_2 = (TextView) convertView.findViewById(R.id.tv_column_2);
                bih.initOnclick();
                convertView.setTag(bih);
            } else {
                bih = (BookItemHelper) convertView.getTag();
            }
            // The holder is shared by recycled rows, so its position is refreshed on every bind so
            // that the read button opens the comic now shown.
            bih.position = position;
            Comic book = books.get(position);
            bih.tv_name.setText(book.getName());
            String id = tag.getTagId();
            bih.tv_column_1.setText("人气：" + book.getHot());
            // The second and third columns depend on the current tag id: "15" and "1001" show the
            // score and last chapter with different labels, "1000" shows the last chapter and the
            // first ten characters of the update time, and all other tags match "1001".
            if (id.equals("15")) {
                bih.tv_column_2.setText("评分：" + book.getGrade());
                bih.tv_column_3.setText("已完结：" + book.getLast_chapter().getChapter_name());
            } else if (id.equals("1001")) {
                bih.tv_column_2.setText("评分：" + book.getGrade());
                bih.tv_column_3.setText("最近更新：" + book.getLast_chapter().getChapter_name());
            } else if (id.equals("1000")) {
                bih.tv_column_2.setText("最近更新：" + book.getLast_chapter().getChapter_name());
                bih.tv_column_3.setText("更新时间：" + book.getLast_update_time().substring(0, 10));
            } else {
                bih.tv_column_2.setText("评分：" + book.getGrade());
                bih.tv_column_3.setText("最近更新：" + book.getLast_chapter().getChapter_name());
            }
            Log.d(TAG, "图片地址->" + book.getCoverUrl());
            Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(), WorkInfo.getURL(book.getCoverUrl()));
            // The default cover returned by getBitmap flags the list for the redraw loop so the
            // row is bound again later.
            if (bm == WorkInfo.getDefaultCoverBitmap()) {
                needUpdate = true;
            }
            bih.iv_cover.setImageBitmap(bm);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public int getCount() {
            return books.size();
        }

    };

    private void showFoot(boolean isShow) {
        // A zero top margin shows the footer, and a margin of -footerHeight shifts it up by its
        // own height so it takes no visible space.
        MarginLayoutParams mlp = (MarginLayoutParams) footer.getLayoutParams();
        if (isShow) {
            mlp.setMargins(0, 0, 0, 0);
        } else {
            mlp.setMargins(0, -footerHeight, 0, 0);
        }
        footer.setLayoutParams(mlp);
    }

    BaseAsyncTask.CallBack mTagDetailSearchCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public BaseResponseMessage onCreate() {
            return new DiscoverSearchResult();
        }

        @Override
        public void onResult(BaseResponseMessage t, String messageId) {
            // The progress dialog exists only when the load came from a tag switch; later pages
            // load without it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only a reply whose res_code is "0" advances the page and appends books; on any other
            // reply or a null one, page and total stay the same, so the next scroll to the end
            // asks for the same page again.
            if (t != null && t.getRes_code().equals("0")) {
                page += 1;
                DiscoverSearchResult result = ((DiscoverSearchResult) t);
                total = result.getComic_num();
                books.addAll(result.getBooks());
                mAdapter.notifyDataSetChanged();
            }
            // The footer is hidden and loading cleared whatever the result, so a failed request
            // does not block later ones.
            showFoot(false);
            isLoading = false;
        }
    };

    /**
     * 发起搜索请求
     */
    protected void doSearchTask() {
        if (isLoading) {
            return;
        }
        // The flag is set before the task starts so scroll events that arrive while it runs return
        // early.
        isLoading = true;

        mDiscoverTagSearchTask = new BaseAsyncTask(mTagDetailSearchCallBack);
        DiscoverSearchRequest request = new DiscoverSearchRequest();
        request.setTag_id(tag.getTagId());
        // After a tag switch page is 0, so this asks for page 1; a successful reply makes page 1
        // and the next call asks for page 2.
        request.setPage(page + 1);
        request.setKey("");
        mDiscoverTagSearchTask.execute(request);

    }

    BaseAdapter mDiscoversAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is ignored, so a highlight
            // set earlier never carries over to another tag.
            TextView tv = (TextView) View.inflate(PushTagSearchResultActivity.this, R.layout.ncy_tag_item, null);
            tv.setText(tags.get(position).getTagName());
            tv.setPadding(tv.getPaddingLeft(), (int) (getResources().getDimension(R.dimen.space_small)), tv.getPaddingRight(), (int) (getResources().getDimension(R.dimen.space_small)));
            // The tag whose id matches the current tag is drawn with a colored background to mark
            // it as selected.
            if (tags.get(position).getTagId().equals(tag.getTagId())) {
                tv.setBackgroundColor(Color.rgb(17, 113, 136));
            }

            return tv;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the DiscoverTag at it.
            return position;
        }

        @Override
        public int getCount() {
            return tags.size();
        }
    };
    AdapterView.OnItemClickListener mDiscoverClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Also called directly with tagIndex after the tag list loads, so position must index
            // into tags.
            DiscoverTag tag = tags.get(position);
            PushTagSearchResultActivity.this.tag = tag;
            books.clear();
            // Reset to 0 so doSearchTask, which asks for page + 1, starts the new tag at page 1.
            page = 0;
            // The task held then is the page request for the previous tag; clearing isLoading
            // after the cancel lets doSearchTask below start the new one.
            if (isLoading) {// 上一个标签还在加载的那页不要了
                mDiscoverTagSearchTask.cancel(true);
                isLoading = false;
            }
            mAdapter.notifyDataSetChanged();
            tv_title.setText(tag.getTagName());
            mDiscoversAdapter.notifyDataSetChanged();
            gv_discovers.setVisibility(View.GONE);
            dialog = RollProgressDialog.showNetDialog(PushTagSearchResultActivity.this);
            // The dialog cannot be dismissed by the user; it closes in the search callback.
            dialog.setCancelable(false);
            doSearchTask();
        }
    };

    class BookItemHelper {
        ImageView iv_cover;

        ImageView iv_read;

        TextView tv_name;

        TextView tv_column_1;

        TextView tv_column_2;

        TextView tv_column_3;

        /**
         * Updated by getView on every bind and read when the read button is clicked.
         */
        private int position;

        void initOnclick() {
            // The listener is attached once per inflated row and looks up books by the holder's
            // current position when clicked, so it stays right after the row is reused.
            iv_read.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Comic comic = books.get(position);
                    ActivityStart.startReadForComic(PushTagSearchResultActivity.this, comic);
                }
            });
        }
    }

}
