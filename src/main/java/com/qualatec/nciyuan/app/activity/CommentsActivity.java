/*
 * Shows a paged list of comments for the comic whose id arrives as the "comicId" extra, lets a
 * logged-in user post a new comment, and opens ReplyActivity for a tapped comment. Loading starts
 * in doFirstTask, which resets to page 1 and shows a progress dialog. doTask then sends a
 * 20-per-page CommentsRequest through CommentsAsyncTask, and commentsCallBack appends the rows,
 * advances page, records totalNum and shows or hides the footer. The scroll listener calls doTask
 * again when scrolling stops on the last row and fewer than totalNum comments are held. A
 * successful post sets isAddCommit and reloads page 1, so that result replaces the list instead of
 * being appended.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseFragmentActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.net.bean.AddComment;
import com.qualatec.nciyuan.net.bean.AddCommentResult;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.Comments;
import com.qualatec.nciyuan.net.bean.CommentsRequest;
import com.qualatec.nciyuan.net.bean.CommentsResult;
import com.qualatec.nciyuan.net.iml.CommentsAsyncTask;
import com.qualatec.nciyuan.util.FaceParser;
import com.qualatec.nciyuan.view.BaseListView;
import com.qualatec.nciyuan.view.ToastShow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CommentsActivity extends BaseFragmentActivity {

    private BaseListView lv_content;

    /**
     * Backs the adapter and grows by one page per response; it is cleared only when a reload after
     * a successful post arrives.
     */
    private List<Comments> commentList = new ArrayList<Comments>();
    private EditText ed_comments;
    private TextView commit;
    private TextView title;
    private int screenHeight;
    private FaceParser mFaceParser;
    CommentsAdapter mAdapter;
    private String comicId;
    private CommentsRequest commentsRequest;
    /**
     * Next page to request: doFirstTask resets it to 1 and commentsCallBack increments it only
     * after a non-empty page, so a failed load asks for the same page again.
     */
    private int page;
    private AlertDialog dialog;
    /**
     * Holds the last started task, whether it posts a comment or loads a page; commentsCallBack
     * clears it when a page load finishes.
     */
    private CommentsAsyncTask baseAsyncTask;
    // 尾部视图实例
    private View v_foot;
    private LinearLayout ll_comment;
    // 总数据条数
    private int totalNum;

    private View footer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_activity_comments);
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        // initDate must run first because initView reads comicId to decide whether to start the
        // first load.
        initDate();
        initView();
    }

    private InputMethodManager imm;

    /**
     * Every ACTION_DOWN anywhere on screen hides the soft keyboard if a focused view has a window
     * token; the event is still dispatched, so taps reach their targets as usual.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The footer is a list row too, at position commentList.size(), one past the last
            // comment, so commentList.get would be out of range for it.
            if (view == v_foot) {
                return;
            }
            Comments coment = commentList.get(position);
            Intent intent = new Intent(CommentsActivity.this,
                    ReplyActivity.class);

            // ReplyActivity receives the tapped comment and the comic id under the keys "comment"
            // and "todId".
            intent.putExtra("comment", coment);
            intent.putExtra("todId", comicId);
            startActivity(intent);
        }
    };

    private void initView() {
        FaceParser.init(this);
        mFaceParser = FaceParser.getInstance();
        ll_comment = (LinearLayout) this.findViewById(R.id.ll_comment);
        title = (TextView) findViewById(R.id.tv_commend_title);
        title.setText("评 论");
        title.setTextColor(R.color.defaultcolor);
        lv_content = findViewById(R.id.lv_content);
        v_foot = View.inflate(this,
                R.layout.ncy_search_foot, null);
        lv_content.addFooterView(v_foot);
        // The inner rl_footer view is the part showFooter collapses or reveals; the footer row
        // itself stays in the list.
        footer = v_foot.findViewById(R.id.rl_footer);
        mAdapter = new CommentsAdapter(this);

        lv_content.setAdapter(mAdapter);
        lv_content.setOnScrollListener(mOnScrollListener);
        lv_content.setOnItemClickListener(mOnItemClickListener);

        ed_comments = findViewById(R.id.input_commentcontent);
        commit = findViewById(R.id.commit_comment);
        commit.setOnClickListener(commitClickListener);

        // Without a comic id no request is sent and the list stays empty.
        if (comicId != null) {
            doFirstTask();
        }
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Blank or whitespace-only input is rejected; for example "   " trims to "" and only
            // shows a toast.
            if (ed_comments.getText() == null
                    || ed_comments.getText().toString().trim().equals("")) {
                ToastShow.showMessage("评论不能为空");
            } else {
                // A user_id of "nciyuan" or "" counts as logged out, so the comment is not sent
                // and the login screen opens.
                if (WorkInfo.getString("user_id").equals("nciyuan")
                        || WorkInfo.getString("user_id").equals("")) {
                    ToastShow.showMessage("需登录才可评论");
                    Intent intent = new Intent(CommentsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The button stays unclickable until addCommentCallBack runs, so repeated taps
                    // cannot post the same comment twice.
                    commit.setClickable(false);
                    doCommitTask(ed_comments.getText().toString());
                }
            }
        }
    };

    /**
     * Set after a successful post; commentsCallBack reads it to clear the old rows before adding
     * the reloaded first page, so comments are not listed twice.
     */
    private boolean isAddCommit = false;

    private void doCommitTask(String content) {
        AddComment aComment = new AddComment();
        aComment.setToId(comicId);
        aComment.setContent(content);
        baseAsyncTask = new CommentsAsyncTask(addCommentCallBack);
        baseAsyncTask.execute(aComment);
    }

    CommentsAsyncTask.CallBack addCommentCallBack = new CommentsAsyncTask.CallBack() {
        // A null result is reported as a network problem; a non-null one can be cast because
        // onCreate below supplies an AddCommentResult, and code 1 means the post succeeded.
        public void onResult(BaseResponseMessage result, String messageId) {
            commit.setClickable(true);
            if (result != null) {
                AddCommentResult aresult = (AddCommentResult) result;
                if (aresult.getCode() == 1) {
                    isAddCommit = true;
                    ed_comments.setText("");
                    // Reloads from page 1 so the new comment appears; the progress dialog is shown
                    // again.
                    doFirstTask();
                } else {
                    ToastShow.showMessage("评论失败");
                }
            } else {
                ToastShow.showMessage("请检查网络");
            }
        }

        public BaseResponseMessage onCreate() {
            return new AddCommentResult();
        }
    };

    /**
     * 从第一页开始加载数据
     */
    private void doFirstTask() {
        // Hides the footer while page 1 loads, so the load-more row is not shown before totalNum
        // is known.
        showFooter(false);
        page = 1;
        dialog = RollProgressDialog.showNetDialog(CommentsActivity.this);
        // Clearing the cancel listener means dismissing the dialog does not stop the request;
        // commentsCallBack dismisses it when the result arrives.
        dialog.setOnCancelListener(null);// 如果cancel掉****TASK还是需要执行的
        doTask();
    }

    private void doTask() {
        // Blocks the scroll listener from starting another request until commentsCallBack resets
        // it.
        isLoading = true;
        commentsRequest = new CommentsRequest();
        commentsRequest.setToId(comicId);
        commentsRequest.setCurrentPage(page);
        commentsRequest.setShowCount(20);
        baseAsyncTask = new CommentsAsyncTask(commentsCallBack);
        baseAsyncTask.execute(commentsRequest);
    }

    private boolean isLoading = false;

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        // True while the last adapter row, the footer included, is on screen; set in onScroll and
        // read when scrolling stops.
        boolean isRefreshFoot = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading only on SCROLL_STATE_IDLE means a fling past the end starts at most one
            // request per stop.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && isRefreshFoot && !isLoading) {// 如果显示的是尾部,且在不刷新的状态下
                // For example, with totalNum 45 and 40 comments held, page 3 is requested; with 45
                // of 45 the footer is hidden and a "no more comments" toast is shown.
                if (totalNum > commentList.size()) {
                    doTask();
                } else {
                    showFooter(false);
                    ToastShow.showMessage("已无评论");
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the footer row, so this is true once the footer is visible.
            if (firstVisibleItem + visibleItemCount == totalItemCount // 如果滚动到最后一行
            ) {
                isRefreshFoot = true;
            } else {
                isRefreshFoot = false;
            }
        }
    };

    /**
     * Builds one row per entry in commentList; getItem and getItemId both return the position
     * itself.
     */
    private class CommentsAdapter extends BaseAdapter {
        private Context context;

        public CommentsAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return commentList == null ? 0 : commentList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHelp vh = null;
            // 每次都创建新的行视图
            if (true) {
                vh = new ViewHelp();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.comments_item, null);
                vh.userIcon = convertView.findViewById(R.id.face);
                vh.userName = convertView.findViewById(R.id.username);
                vh.time = convertView.findViewById(R.id.createtime);
                vh.recall_num = convertView.findViewById(R.id.replycount);
                vh.content = convertView.findViewById(R.id.tv_content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHelp) convertView.getTag();
            }

            // FaceParser turns the raw comment text into a CharSequence that is set on the content
            // view.
            CharSequence replace = mFaceParser.strToFace(commentList
                    .get(position).getContents());
            vh.content.setText(replace);
            // The avatar is requested only when the face path is non-empty; otherwise the newly
            // inflated ImageView keeps its layout default.
            if (!commentList.get(position).getFace().equals("")) {
                WorkInfo.imageLoader.displayImage(
                        WorkInfo.getURL(commentList.get(position).getFace()),
                        vh.userIcon, WorkInfo.commentOptions);
            }
            vh.time.setText(commentList.get(position).getCreateTime());
            vh.userName.setText(commentList.get(position).getUserName());
            vh.recall_num
                    .setText("回复(" + commentList.get(position).getTotalReply() + ")");
            return convertView;
        }
    }

    /**
     * Holds one row's child views; getView stores it as the row's tag.
     */
    private class ViewHelp {
        ImageView userIcon;
        TextView userName;
        TextView time;
        TextView recall_num;
        TextView content;
    }

    private int refreshNum = 0;

    private final int INV = 1000;

    CommentsAsyncTask.CallBack commentsCallBack = new CommentsAsyncTask.CallBack() {

        @Override
        public BaseResponseMessage onCreate() {
            return new CommentsResult();
        }

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            // The dialog, shown only by doFirstTask, is dismissed whatever the result.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                CommentsResult r = (CommentsResult) result;

                // A total of zero and an empty page with a non-zero total both end with a toast
                // and leave the list unchanged.
                if (r.getTotalNum() == 0) {
                    ToastShow.showMessage("此漫画暂无评论");
                    return;
                } else if (r.getCommentsList().size() == 0) {
                    ToastShow.showMessage("获取评论失败");
                    return;
                }
                if (isAddCommit) {
                    commentList.clear();
                    isAddCommit = false;
                }
                // The page counter moves on only after a page with rows, ready for the next
                // scroll-triggered doTask.
                page++;

                commentList.addAll(r.getCommentsList());
                totalNum = r.getTotalNum();
                // For example, after the first 20 of 45 comments the footer is shown; once all 45
                // are held it is hidden.
                if (commentList.size() < totalNum) {
                    showFooter(true);
                } else {
                    showFooter(false);
                }

                mAdapter.notifyDataSetChanged();

            } else {
                ToastShow.showMessage("获取评论失败");
            }
            isLoading = false;
            baseAsyncTask = null;
        }

    };

    private void initDate() {
        Intent intent = getIntent();
        comicId = intent.getStringExtra("comicId");
    }

    protected void onResume() {
        super.onResume();
        // 评论数据可能会更改
        mAdapter.notifyDataSetChanged();
        refreshNum = 0;

    }

    @SuppressWarnings("deprecation")
    private void showFooter(boolean show) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
