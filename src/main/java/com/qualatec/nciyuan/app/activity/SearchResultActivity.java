/*
 * Runs a comic keyword search and shows the results in a paged list, falling back to a "guess you
 * like" grid when nothing matches. A search starts in onSearch, which asks NetState to check the
 * connection with this activity as the callback: onConfirm resets state and calls
 * doFirstSearchTask, and onNoneNet shows the no-network view. Each page comes back through
 * mSearchTaskCallBack, which appends to books and calls refreshSearch. Scrolling to the footer
 * requests the next page while comic_num exceeds books.size(). A self-reposting handler message
 * refreshes both adapters about once a second while the activity is resumed.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseFragmentActivity;
import com.qualatec.nciyuan.app.adapter.BookListAdapter;
import com.qualatec.nciyuan.app.adapter.GuessULikeAdapter;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.fragment.NetConnectView;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GuessULikeRequest;
import com.qualatec.nciyuan.net.bean.GuessULikeResult;
import com.qualatec.nciyuan.net.bean.SearchRequest;
import com.qualatec.nciyuan.net.bean.SearchResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.vo.Comic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseFragmentActivity implements NetState.INetCallBack {
    public static final String TAG = SearchResultActivity.class.getSimpleName();
    AlertDialog dialog;
    ImageView iv_back;
    AutoCompleteTextView actv_edit;
    ImageView iv_search;
    LinearLayout lv_none_result;
    View footer;
    TextView tv_warn;
    GridView gv_recommend;
    ViewGroup vg_net_content;
    View v_foot;

    ListView lv_content;
    TextView tv_result_cout;

    BookListAdapter mResultAdapter;
    GuessULikeAdapter mGuessAdapter;

    NetConnectView mNetConnectView;
    /** 隐藏无网络的默认值 */
    private static final int HIDE_NET_CONTENT = 100;
    /** 显示无网络的默认值 */
    private static final int SHOW_NET_CONTENT = 101;
    private static final int INVALIDATE = 1001;
    /** 获取bundle对象 保存搜索跳转过来的值 */
    Bundle mBundle;
    /** 获取跳转过来的key */
    String key;
    /** 搜索任务 */
    BaseAsyncTask mSearchTask;
    /** 没有搜索到看猜你喜欢调用的网络 */
    BaseAsyncTask mGuessULikeTask;

    /**
     * Handles three message codes. INVALIDATE reposts itself every 1000 ms, so one message keeps a
     * polling loop alive until onPause removes it. Each tick redraws the adapters only when either
     * one has flagged that it needs an update.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_NET_CONTENT: {
                hideNetDisconnetFragment();
            }
                break;

            case SHOW_NET_CONTENT: {
                showNetDisconnetFragment();
            }
                break;
            case INVALIDATE: {
                if (mResultAdapter.isNeedUpdate() || mGuessAdapter.isNeedUpdate()) {
                    mResultAdapter.notifyDataSetChanged();
                    mGuessAdapter.notifyDataSetChanged();
                    mGuessAdapter.setNeedUpdate(false);
                    mResultAdapter.setNeedUpdate(false);

                }
                mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
            }
                break;
            default:
                break;
            }
        }

    };
    /** 滑动到底去获取更多对象 */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        // True while the last row, which is the footer, is on screen. The idle callback reads it
        // to decide whether to load more.
        boolean isRefreshFoot = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only after scrolling stops at the bottom, and only when no request is
            // running. For example, with comic_num 25 and 20 books loaded, it fetches the next
            // page; with 25 of 25 loaded, it hides the footer instead.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isRefreshFoot) {
                    if (!isLoading) {
                        if (comic_num > books.size()) {
                            doSearchTask();
                        } else {
                            showFooter(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                isRefreshFoot = true;
            } else {
                isRefreshFoot = false;
            }

        }
    };

    BaseAsyncTask.CallBack mSearchTaskCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {

            // Every result, including a failed one, dismisses the shared progress dialog and
            // clears isLoading, so a later scroll can request again.
            dialog.dismiss();
            if (result != null) {
                // page is advanced only on success, so a failed page is requested again with the
                // same number. comic_num is overwritten with the server's total, and the new books
                // are appended after the earlier pages.
                page++;
                SearchResult r = (SearchResult) result;
                comic_num = r.getComic_num();
                books.addAll(r.getBooks());
                search_finish = true;
                refreshSearch();
            } else { // 显示无网络
                showNetDisconnetFragment();
            }
            isLoading = false;
            mSearchTask = null;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new SearchResult();
        }
    };

    BaseAsyncTask.CallBack mGuessULikeTaskCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {

            dialog.dismiss();
            if (result != null) {
                // guess_finish must be set before refreshGuess is called, otherwise refreshGuess
                // would start another guess request instead of showing the grid.
                guess_finish = true;
                GuessULikeResult r = (GuessULikeResult) result;
                guessBooks.addAll(r.getBooks());
                refreshGuess();
            } else {// 显示无网络
                showNetDisconnetFragment();
            }
            mGuessULikeTask = null;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new GuessULikeResult();
        }
    };

    /** 设置监听，对话框消失 注销搜索的网络任务 */
    DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the progress dialog stops whichever request, search or guess, is in
            // flight.
            clearSreachTask();
            clearGuessULikeTask();
        }
    };

    /** 漫画选择监听 */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // The footer is also a list row, with a position past the last book. Skipping it keeps
            // books.get(position) in range.
            if (view != v_foot) {
                String bookId = books.get(position).getComic_id();
                Intent intent = new Intent(SearchResultActivity.this, ComicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookId", bookId);
                intent.putExtras(bundle);
                ActivityStart.startComicDetailActivity(SearchResultActivity.this, intent);
            }

        }
    };

    /** 漫画选择监听 */
    AdapterView.OnItemClickListener mGuessOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String bookId = guessBooks.get(position).getComic_id();
            Intent intent = new Intent(SearchResultActivity.this, ComicDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bookId", bookId);
            intent.putExtras(bundle);
            ActivityStart.startComicDetailActivity(SearchResultActivity.this, intent);
        }
    };

    /**
     * The server's total match count. It starts at -1 before any search, and clearAllTask resets
     * it to 0. refreshSearch treats 0 after a finished search as "no results".
     */
    private int comic_num = -1;
    private boolean search_finish = false;
    private boolean guess_finish = false;

    List<Comic> books = new ArrayList<Comic>();
    List<Comic> guessBooks = new ArrayList<Comic>();

    SearchRequest mSearchRequestMessage = new SearchRequest();
    GuessULikeRequest mGuessULikeRequestMessage = new GuessULikeRequest();

    /**
     * Set by doSearchTask and cleared when a result arrives or the key is empty. It stops the
     * scroll listener from starting overlapping page requests.
     */
    boolean isLoading = false;
    /** 第几页 */
    int page = 0;
    boolean needUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_discover_searchlist);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // removeMessages before posting keeps a single INVALIDATE loop running even if onResume
        // runs again without a matching pause.
        mGuessAdapter.notifyDataSetChanged();
        mResultAdapter.notifyDataSetChanged();
        mHandler.removeMessages(INVALIDATE);
        mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
        showFooter(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(INVALIDATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载底部控件，初始化各种控件的数据，对齐监听事件的处理
     */
    private void initView() {
        mNetConnectView = new NetConnectView(this);

        lv_content = (ListView) findViewById(R.id.lv_content);// 搜索到的结果显示
        tv_result_cout = (TextView) findViewById(R.id.tv_result_cout);// 结果数量

        iv_back = (ImageView) findViewById(R.id.iv_back);
        actv_edit = (AutoCompleteTextView) findViewById(R.id.actv_edit);

        actv_edit.setSelectAllOnFocus(true);
        actv_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((AutoCompleteTextView) v).selectAll();
                }
            }
        });
        actv_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default handling in place after the search
                // starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(iv_search);
                }
                return false;
            }
        });
        /**
         * 搜索 提交按钮
         */
        iv_search = (ImageView) findViewById(R.id.tv_search);

        // The footer is added before setAdapter, and showFooter changes the margins of its inner
        // rl_footer view to collapse or expand it.
        v_foot = View.inflate(this, R.layout.ncy_search_foot, null);
        lv_content.addFooterView(v_foot);
        footer = v_foot.findViewById(R.id.rl_footer);

        lv_none_result = (LinearLayout) findViewById(R.id.lv_none_result);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        gv_recommend = (GridView) findViewById(R.id.gv_recommend);
        vg_net_content = (ViewGroup) findViewById(R.id.fg_net_disconnect);

        mResultAdapter = new BookListAdapter(this, books);

        lv_content.setAdapter(mResultAdapter);
        lv_content.setOnScrollListener(mOnScrollListener);
        lv_content.setOnItemClickListener(mOnItemClickListener);

        mGuessAdapter = new GuessULikeAdapter(this, guessBooks);

        gv_recommend.setAdapter(mGuessAdapter);
        gv_recommend.setOnItemClickListener(mGuessOnItemClickListener);

        /**
         * 初始化数据
         */
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // bindDate reads the "key" extra. A non-empty key is copied into the search box and
            // starts a search right away, as if the user had typed it.
            bindDate(bundle);
        }

    }

    /**
     * 获取跳转过来的key，进行搜索
     */
    private void bindDate(Bundle bundle) {

        mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            key = mBundle.getString("key");
            if (key != null && !key.equals("")) {
                actv_edit.setText(key);
                onSearch(iv_search);
            }
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * 触发搜索动作
     */
    public void onSearch(View view) {
        // Removes any no-network fragment first, then lets NetState choose between onConfirm
        // (search) and onNoneNet (show no-network view).
        mHandler.obtainMessage(HIDE_NET_CONTENT).sendToTarget();
        NetState.checkNetStateForHardWarn(this, this);

    }

    /**
     * 显示无网络界面
     */
    private void showNetDisconnetFragment() {
        // Removes the current fragment before adding a new instance, so the container holds at
        // most one no-network view. commitAllowingStateLoss lets this run even after state has
        // been saved.
        hideNetDisconnetFragment();
        mNetConnectView = new NetConnectView(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fg_net_disconnect, mNetConnectView).commitAllowingStateLoss();

    }

    /**
     * 隐藏无网络界面
     */ 
    private void hideNetDisconnetFragment() {

        getSupportFragmentManager().beginTransaction().remove(mNetConnectView).commitAllowingStateLoss();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 一系列切换动作显示
     */
    private void toggleGuessView(boolean open) {
        // open shows the no-result panel and hides the count line. The closed state uses
        // INVISIBLE, so the panel still takes up its space.
        if (open) {
            lv_none_result.setVisibility(View.VISIBLE);
            tv_result_cout.setVisibility(View.GONE);
        } else {
            lv_none_result.setVisibility(View.INVISIBLE);
            tv_result_cout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        // Full reset path: drop any no-network view, cancel both tasks, clear both lists and
        // counters, then search from page 0 with a new progress dialog.
        hideNetDisconnetFragment();
        clearAllTask();
        doFirstSearchTask();
    }

    /**
     * 取消所有网络任务并重置搜索状态
     */
    private void clearAllTask() {
        clearSreachTask();
        clearGuessULikeTask();
        books.clear();
        guessBooks.clear();
        search_finish = false;
        guess_finish = false;
        comic_num = 0;
        page = 0;

        // Shows the footer while the list is empty, before the first page arrives. refreshSearch
        // later hides it if no more pages exist.
        showFooter(true);

    }

    @Override
    public void onNoneNet() {
        mHandler.obtainMessage(SHOW_NET_CONTENT).sendToTarget();
    }

    protected void showFooter(boolean show) {
        // A collapsed footer gets a top margin equal to minus its height and is set to GONE, so it
        // takes no space. Before layout the height is 0 and the margin is also 0.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();
        if (!show) {
            mlp.setMargins(0, -footer.getHeight(), 0, 0);
            footer.setVisibility(View.GONE);
        } else {
            mlp.setMargins(0, 0, 0, 0);
            footer.setVisibility(View.VISIBLE);
        }
        footer.setLayoutParams(mlp);
    }

    /**
     *执行猜你喜欢任务
     */
    private void doGuessULikeTask() {
        dialog = RollProgressDialog.showNetDialog(this);
        dialog.setOnCancelListener(mCancelListener);
        // A fresh request object is built for each call, and the guess task needs no key.
        mGuessULikeRequestMessage = new GuessULikeRequest();
        mGuessULikeTask = new BaseAsyncTask(mGuessULikeTaskCallBack);
        mGuessULikeTask.execute(mGuessULikeRequestMessage);
    }

    private void doFirstSearchTask() {
        showFooter(false);

        // Resetting page to 0 makes doSearchTask read the key again from the text box. The list
        // stays hidden until refreshSearch shows it.
        page = 0;
        lv_content.setVisibility(View.GONE);
        dialog = RollProgressDialog.showNetDialog(this);
        dialog.setOnCancelListener(mCancelListener);
        doSearchTask();
    }

    /**
     * 进行漫画的搜索
     * 
     */
    private void doSearchTask() {
        isLoading = true;
        //获取关键字（翻页沿用已搜索的关键字）
        if (page == 0) {
            key = actv_edit.getText().toString();
        }
        // An empty key aborts before any request is made. It clears isLoading, dismisses the
        // dialog and shows an inline error on the box.
        if (TextUtils.isEmpty(key)) {
            isLoading = false;
            dialog.dismiss();
            actv_edit.requestFocus();
            actv_edit.setError("关键字不能为空哦");
        } else {
            MobclickAgent.onEvent(this, "searches", key);// 记录搜索
            actv_edit.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard so the results are visible.
            imm.hideSoftInputFromWindow(actv_edit.getWindowToken(), 0);
          //执行搜索  获取漫画列表
            mSearchRequestMessage = new SearchRequest();
            mSearchRequestMessage.setTagId("-1");
            mSearchRequestMessage.setKey(key);
            // Sends the current page number. The callback increments page only after a successful
            // result.
            mSearchRequestMessage.setPage(page);
            mSearchTask = new BaseAsyncTask(mSearchTaskCallBack);
            mSearchTask.execute(mSearchRequestMessage);
        }
    }

    /**
     * 刷新结果
     */
    protected void refreshSearch() {
        // A finished search with zero matches switches to the guess grid. Any other count updates
        // the footer and the "found N results" line and shows the list.
        if (comic_num == 0 && search_finish) {
            refreshGuess();
        } else {
            // The footer stays visible only while more matches exist than have been loaded, which
            // invites the user to scroll for the next page.
            if (comic_num > books.size()) {
                showFooter(true);

            } else {
                showFooter(false);
            }
            tv_result_cout.setText("共找到" + comic_num + "个结果");
            tv_result_cout.setVisibility(View.VISIBLE);
            toggleGuessView(false);
            lv_content.setVisibility(View.VISIBLE);
            mResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示猜你喜欢结果，尚未加载时先请求数据
     */
    private void refreshGuess() {
        // Two-step flow. The first call finds no guess data and starts the request; the callback
        // sets guess_finish and calls this again to show the grid.
        if (guess_finish) {
            // Keys of 11 or more characters are cut to their first 10 for the warning text. A
            // 12-character key shows only 10 characters, while a 10-character key is left whole.
            if (key.length() >= 11) {
                key = key.substring(0, 10);
            }
            tv_warn.setText("抱歉,没有找到与 " + key + " 相关的漫画");
            toggleGuessView(true);
            mGuessAdapter.notifyDataSetChanged();
            // Clears isLoading and hides the list and its footer, so the scroll listener cannot
            // request more pages for an empty result.
            isLoading = false;
            v_foot.setVisibility(View.GONE);
            lv_content.setVisibility(View.GONE);
            gv_recommend.setVisibility(View.VISIBLE);

        } else {
            doGuessULikeTask();
        }
    }

    /**
     * 取消搜索网络请求
     */
    protected void clearSreachTask() {
        if (mSearchTask != null) {
            // cancel(true) may interrupt the running task. The field is then nulled in every case,
            // so the next search starts from a clear slot.
            mSearchTask.cancel(true);
        }
        mSearchTask = null;
    }
    /**
     * 取消猜你喜欢网络请求
     */
    protected void clearGuessULikeTask() {
        if (mGuessULikeTask != null) {
            mGuessULikeTask.cancel(true);
        }
        mGuessULikeTask = null;
    }
}
