/*
 * Shows a grid of discover tags and a keyword search box, and opens result screens from either. A
 * keyword submitted by the search button or the keyboard's search action opens
 * SearchResultActivity. Tags are fetched when the list is empty on resume, after a network check
 * whose callbacks either show an embedded disconnect view or start a BaseAsyncTask behind a
 * progress dialog. Tapping a tag stores it in mSearchTag, then a second checked request fetches
 * its comics and passes them, the tag list and the tag to TagSearchResultActivity. A Handler
 * redraws the grid several times after resume so icons that load late replace the default one.
 */
package com.qualatec.nciyuan.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.SearchResultActivity;
import com.qualatec.nciyuan.app.activity.TagSearchResultActivity;
import com.qualatec.nciyuan.app.adapter.ErrorTextWatcher;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.DiscoverSearchRequest;
import com.qualatec.nciyuan.net.bean.DiscoverSearchResult;
import com.qualatec.nciyuan.net.bean.TagSearchRequest;
import com.qualatec.nciyuan.net.bean.TagSearchResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.DiscoverTag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发现页面的搜索
 */
public class DiscoverFragment extends Fragment implements NetState.INetCallBack,
        View.OnClickListener {

    public static final String TAG = DiscoverFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls so the same widgets, and what they show, are reused when the
     * fragment is displayed again.
     */
    View view;

    TextView tv_search;
    AutoCompleteTextView actv_search_edit;
    GridView gv_discover_types;

    /**
     * 用户本地显示的标签
     */
    ArrayList<DiscoverTag> mDiscoverTags = new ArrayList<DiscoverTag>();

    /**
     * Last disconnect view added to the fg_net_disconnect container, kept so it can be removed
     * later.
     */
    NetConnectView mNetConnectView;

    /**
     * Progress dialog shared by both requests; each onResult dismisses whichever dialog was shown
     * last.
     */
    AlertDialog mDialog;

    /**
     * Holds the tag-list task while it runs; its result callback sets it back to null.
     */
    BaseAsyncTask mDiscoverTagSearchTask;
    BaseAsyncTask mDiscoverSearchTask;

    /**
     * Tag tapped last; the search callbacks read it after the network check, so it must be set
     * before that check starts.
     */
    DiscoverTag mSearchTag;

    // 刷新标记
    private final int INV = 1000;

    /**
     * Set to true by getView whenever a cell still shows the default icon.
     */
    private boolean needUpdate = true;
    private int refreshNum = 0;
    /**
     * Each INV message redraws the grid while needUpdate is true and reschedules itself 500 ms
     * later until refreshNum passes 5. Since onResume resets refreshNum to 0 and sends one message
     * at once, the grid is redrawn at 0, 500, 1000, 1500, 2000 and 2500 ms, six times in all.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INV:
                if (needUpdate)
                    mAdapter.notifyDataSetChanged();
                refreshNum++;
                if (refreshNum <= 5)
                    mHandler.sendEmptyMessageDelayed(INV, 500);
                break;
            }
        }
    };

    boolean hasSearch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 用view作为Fragment的引用，使Fragment即使切换也能保留状态
        if (view != null) {
            // On a repeated call the cached view is still attached to its old parent, and a view
            // can only have one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } else {
            view = View
                    .inflate(getActivity(), R.layout.ncy_activity_discover, null);
        }

        if (savedInstanceState != null) {
            // Restores the list saved under "tags" by onSaveInstanceState, so onResume skips the
            // network load when tags are already held.
            mDiscoverTags = savedInstanceState.getParcelableArrayList("tags");
        }

        // Runs on every call, binding listeners and the adapter again to the possibly reused
        // widgets.
        initView(view);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh cycle: the counter is reset and any pending INV is removed, so only
        // one chain of delayed messages runs.
        refreshNum = 0;
        mAdapter.notifyDataSetChanged();
        mHandler.removeMessages(INV);
        mHandler.sendEmptyMessage(INV);
        // Tags are requested only when none are held, such as on first display or after a failed
        // load.
        if (mDiscoverTags.size() == 0)
            NetState.checkNetStateForHardWarn(getActivity(), mLoadTagNetCallBack);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh chain while the fragment is not in the foreground.
        mHandler.removeMessages(INV);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "tags" matches the one read back in onCreateView.
        outState.putParcelableArrayList("tags", mDiscoverTags);
    }

    private void initView(View view) {

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        actv_search_edit = (AutoCompleteTextView) view
                .findViewById(R.id.actv_search_edit);
        // Selecting all on focus lets a new keyword replace the previous one when typed.
        actv_search_edit.setSelectAllOnFocus(true);
        actv_search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    actv_search_edit.selectAll();
            }
        });
        actv_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The keyboard's search action goes through onClick, so it gets the same empty
                // check as tapping tv_search; returning false leaves the event to the view's
                // default handling too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(actv_search_edit);
                }
                return false;
            }
        });
        actv_search_edit.addTextChangedListener(new ErrorTextWatcher(actv_search_edit));

        gv_discover_types = (GridView) view.findViewById(R.id.gv_discover_types);
        // The adapter reads mDiscoverTags directly, so list changes appear after
        // notifyDataSetChanged.
        gv_discover_types.setAdapter(mAdapter);
        gv_discover_types.setOnItemClickListener(mOnItemClickListener);
    }

    private void showNetDisconnetFragment() {
        // Removing any earlier disconnect view first keeps repeated failures from stacking copies
        // in the container.
        hideNetDisconnetFragment();
        mNetConnectView = new NetConnectView(mLoadTagNetCallBack);
        // commitAllowingStateLoss lets the transaction run even after state was saved, as when a
        // network result arrives after onSaveInstanceState.
        getFragmentManager().beginTransaction()
                .add(R.id.fg_net_disconnect, mNetConnectView)
                .commitAllowingStateLoss();
    }

    private void hideNetDisconnetFragment() {
        // Does nothing until a disconnect view has been shown; the field is not cleared, so later
        // calls target the same instance.
        if (mNetConnectView != null)
            getFragmentManager().beginTransaction().remove(mNetConnectView)
                    .commitAllowingStateLoss();
    }

    @Override
    public void onCancel() {
        hideNetDisconnetFragment();

    }

    @Override
    public void onConfirm() {
        hideNetDisconnetFragment();
    }

    /**
     * 简单搜索
     */
    @Override
    public void onClick(View v) {
        // 对输入内容的合法性进行检查
        String key = actv_search_edit.getText().toString();
        // Trimming rejects input such as "   "; otherwise the untrimmed text is used as the
        // keyword.
        if (key.trim().equals("")) {
            actv_search_edit.setError("关键字不能为空哦");
            actv_search_edit.requestFocus();
        } else {

            // Records a "searches" analytics event labelled with the keyword.
            MobclickAgent.onEvent(getActivity(), "searches", key);

            // 隐藏软键盘
            actv_search_edit.clearFocus();
            // The soft keyboard is hidden before the result screen opens.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actv_search_edit.getWindowToken(), 0);

            Intent intent = new Intent(getActivity(),
                    SearchResultActivity.class);
            Bundle bundle = new Bundle();
            // The result screen receives the keyword under the extra "key".
            bundle.putString("key", key);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onNoneNet() {
        showNetDisconnetFragment();
    }

    /**
     * Item and id are both the position; tag data is read from mDiscoverTags in getView.
     */
    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mDiscoverTags.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh = null;
            // A new cell builds a ViewHolder and stores it as the view's tag; a recycled cell
            // reuses it without repeating findViewById.
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(getActivity(),
                        R.layout.ncy_discover_tag_item, null);
                vh.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            DiscoverTag tag = mDiscoverTags.get(position);
            Bitmap bm = BitmapLoaderUtil.getDiscoverIcon(WorkInfo.getURL(tag
                    .getIconUrl()));
            // The bitmap is compared by reference with the shared default icon; a match means the
            // real icon is not ready, so needUpdate keeps the refresh handler redrawing.
            if (bm == WorkInfo.getDefaultDisCoverIcon()) {
                needUpdate = true;

            } else {
                // Only loaded icons are marked as 240 dpi, which sets how they are scaled when
                // drawn; the shared default bitmap is left unchanged.
                bm.setDensity(240);
            }
            vh.iv_icon.setImageBitmap(bm);

            vh.tv_name.setText(tag.getTagName());

            return view;
        }

    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The tag is stored before the network check because mSearchNetCallBack reads it
            // later.
            mSearchTag = mDiscoverTags.get(position);
            NetState.checkNetStateForHardWarn(getActivity(), mSearchNetCallBack);

        }
    };

    NetState.INetCallBack mLoadTagNetCallBack = new NetState.INetCallBack() {

        @Override
        public void onNoneNet() {
            showNetDisconnetFragment();
        }

        @Override
        public void onConfirm() {
            mDialog = RollProgressDialog.showNetDialog(getActivity(), true);
            mDialog.setOnCancelListener(mOnCancelListener);
            mDiscoverTagSearchTask = new BaseAsyncTask(mDiscoverTagRespnse);
            // A plain TagSearchRequest is sent; the reply comes to mDiscoverTagRespnse.
            mDiscoverTagSearchTask.execute(new TagSearchRequest());
        }

        @Override
        public void onCancel() {

        }
    };

    BaseAsyncTask.CallBack mDiscoverTagRespnse = new BaseAsyncTask.CallBack() {

        @Override
        public BaseResponseMessage onCreate() {
            // Supplies the empty result object the task fills; onResult receives it, or null,
            // which it handles as a failure.
            TagSearchResult result = new TagSearchResult();
            return result;
        }

        @Override
        public void onResult(BaseResponseMessage response, String messageId) {
            mDialog.dismiss();
            mDiscoverTagSearchTask = null;

            if (response != null) {
                TagSearchResult result = (TagSearchResult) response;
                // Clearing before addAll replaces the old tags instead of appending to them.
                mDiscoverTags.clear();
                mDiscoverTags.addAll(result.getTag_List());
                mAdapter.notifyDataSetChanged();
                hideNetDisconnetFragment();
            } else {
                // A null response shows the same disconnect view as having no network.
                showNetDisconnetFragment();
            }

        }
    };

    NetState.INetCallBack mSearchNetCallBack = new NetState.INetCallBack() {
        @Override
        public void onNoneNet() {
            showNetDisconnetFragment();
        }

        @Override
        public void onConfirm() {
            mDialog = RollProgressDialog.showNetDialog(getActivity(), true);
            mDialog.setOnCancelListener(mOnCancelListener);
            mDiscoverSearchTask = new BaseAsyncTask(mTagDetailSearchCallBack);
            DiscoverSearchRequest message = new DiscoverSearchRequest();
            // The request carries the tapped tag's id and the channel read from the UMENG_CHANNEL
            // meta-data.
            message.setTag_id(mSearchTag.getTagId());
            
            message.setChannel(Tools.getMetaData(getActivity(), "UMENG_CHANNEL"));

            MobclickAgent.onEvent(getActivity(), "discover", mSearchTag.getTagName());
            mDiscoverSearchTask.execute(message);
        }

        @Override
        public void onCancel() {

        }
    };

    BaseAsyncTask.CallBack mTagDetailSearchCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public BaseResponseMessage onCreate() {

            return new DiscoverSearchResult();
        }

        @Override
        public void onResult(BaseResponseMessage response, String messageId) {
            mDialog.dismiss();
            if (response != null) {
                DiscoverSearchResult result = (DiscoverSearchResult) response;
                // An empty book list shows a toast and the user stays on this screen.
                if (result.getBooks().size() == 0) {
                    ToastShow.showMessage("该标签暂无漫画");
                } else {
                    Intent intent = new Intent(getActivity(),
                            TagSearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("comics", result.getBooks());
                    bundle.putParcelableArrayList("tags", mDiscoverTags);
                    bundle.putSerializable("tag", mSearchTag);
                    // Page 0 and the total from getComic_num are passed along with the first page
                    // of comics.
                    bundle.putInt("page", 0);
                    bundle.putInt("num", result.getComic_num());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (response == null) {
                ToastShow.showMessage("获取漫画列表失败");
            }

        }
    };

    DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (mDiscoverTagSearchTask == null) {
            }
        }
    };

    /**
     * Cached in each grid cell's tag by getView to hold its icon and name views.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }

}
