/*
 * Shows one parent comment as the list header and pages in its replies below it, one page per
 * CommentsAsyncTask request. initData must run before initView, because the header reads the
 * parent comment, and initView ends by loading the first page. When the list is idle and scrolled
 * to its end, the next page loads until the server's total count is reached. Posting a reply
 * reloads from page 1 and rebuilds the list when that response arrives. While the activity is
 * resumed, a handler re-notifies the adapter every 500 ms.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.net.bean.AddCommentResult;
import com.qualatec.nciyuan.net.bean.AddReply;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.Comments;
import com.qualatec.nciyuan.net.bean.ReplyRequest;
import com.qualatec.nciyuan.net.bean.ReplyResult;
import com.qualatec.nciyuan.net.iml.CommentsAsyncTask;
import com.qualatec.nciyuan.util.FaceParser;
import com.qualatec.nciyuan.view.BaseListView;
import com.qualatec.nciyuan.view.ToastShow;

import java.util.ArrayList;
import java.util.List;

public class ReplyActivity extends BaseActivity {
	private BaseListView lv_content;
	private CommentsAdapter mAdapter;
	private List<Comments> commentList = new ArrayList<Comments>();
	private View headView;
	private ImageView userIcon;
	private TextView userName;
	private TextView time;
	private TextView recall_num;
	private TextView content;
	private TextView tv_title;
	private View footer;
	private Comments comment;//回复列表的父评论
	private String todId;//只回复某个用户的id
	private View v_foot;
	private LinearLayout ll_comment;
	private EditText input_commentcontent;
	private TextView commit_comment;
	private CommentsAsyncTask baseAsyncTask;
	private ReplyRequest replyRequest;
	private ReplyResult replyResult;
	/**
	 * Next page number to request. doFirstTask resets it to 1, and it advances after each
	 * successful load that leaves the list non-empty.
	 */
	private int page;
	/**
	 * Reply count from the last successful response; it is compared with the loaded list size to
	 * decide whether more pages exist.
	 */
	private int totalNum;
	private int refreshNum = 0;
	private final int INV = 1000;
	/**
	 * Each INV message notifies the adapter and reposts itself 500 ms later, so the list redraws
	 * twice a second until onPause removes the pending message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INV:

				mAdapter.notifyDataSetChanged();
				refreshNum++;
				handler.sendEmptyMessageDelayed(INV, 500);

				break;
			default:
				break;
			}
		};
	};
	private FaceParser mFaceParser;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ncy_activity_reply);
		FaceParser.init(this);
		mFaceParser = FaceParser.getInstance();
		// Must precede initView, which dereferences comment to fill the header.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当 返回回复列表刷新数据//
		mAdapter.notifyDataSetChanged();
		// Pending ticks are removed before one is sent, so resuming repeatedly never runs two
		// refresh loops at once.
		refreshNum = 0;
		handler.removeMessages(INV);
		handler.sendEmptyMessage(INV);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(INV);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_commend_title);
		tv_title.setText("回复详情");
		headView = View.inflate(ReplyActivity.this, R.layout.reply_headview,
				null);
		userIcon = (ImageView) headView.findViewById(R.id.face);
		WorkInfo.imageLoader.displayImage(WorkInfo.getURL(comment.getFace()),
				userIcon, WorkInfo.commentOptions);
		userName = (TextView) headView.findViewById(R.id.username);
		userName.setText(comment.getUserName()); // 设置用户

		time = (TextView) headView.findViewById(R.id.createtime);
		time.setText(comment.getCreateTime()); // 评论时间

		recall_num = (TextView) headView.findViewById(R.id.replycount);
		// Starts from the count carried in the intent; replyCallBack overwrites it with the
		// server's total after each load.
		recall_num.setText("回复(" + comment.getTotalReply() + ")"); // 回复数量

		content = (TextView) headView.findViewById(R.id.tv_content);
		CharSequence cs = mFaceParser.strToFace(comment.getContents());
		content.setText(cs);// 设置评论内容

		lv_content = (BaseListView) findViewById(R.id.lv_content);
		// Header and footer are added before setAdapter, which older ListView versions require.
		lv_content.addHeaderView(headView);
		v_foot = View.inflate(this, R.layout.ncy_search_foot, null);
		lv_content.addFooterView(v_foot);
		footer = v_foot.findViewById(R.id.rl_footer);
		mAdapter = new CommentsAdapter(this);
		lv_content.setAdapter(mAdapter);
		lv_content.setOnScrollListener(mOnScrollListener);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		input_commentcontent = (EditText) findViewById(R.id.input_commentcontent);
		commit_comment = (TextView) findViewById(R.id.commit_comment);
		commit_comment.setOnClickListener(commitClickListener);
		doFirstTask();
	}

	/**
	 * Restarts paging from page 1 behind a progress dialog; replyCallBack dismisses the dialog
	 * when the response arrives.
	 */
	private void doFirstTask() {
		showFooter(false);
		page = 1;

		dialog = RollProgressDialog.showNetDialog(this);
		dialog.setOnCancelListener(null);
		doTask();
	}

	private void doTask() {
		// Set before the request so the scroll listener cannot start a second load; replyCallBack
		// clears it whatever the outcome.
		isLoading = true;
		replyRequest = new ReplyRequest();
		replyRequest.setCommentId(comment.getCommentId());// 评论id
		replyRequest.setCurrentPage(page);
		baseAsyncTask = new CommentsAsyncTask(replyCallBack);
		baseAsyncTask.execute(new BaseRequestMessage[] { replyRequest });
	}

	/**
	 * Posts the reply under the parent comment, addressed to todId (null when the intent carried
	 * none); addReplyCallBack handles the result.
	 */
	private void doReplyTask(String content) {
		AddReply addReply = new AddReply();
		addReply.setCurrentPage(page);
		addReply.setCommentId(comment.getCommentId());
		addReply.setToId(todId);
		addReply.setContent(content); // 回复内容

		baseAsyncTask = new CommentsAsyncTask(addReplyCallBack);
		baseAsyncTask.execute(new BaseRequestMessage[] { addReply });

	}

	private class CommentsAdapter extends BaseAdapter {
		private Context context;

		public CommentsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return commentList == null ? 0 : commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Comments object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHelp vh = null;
			// 每次都重新创建条目视图
			if (true) {
				vh = new ViewHelp();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.reply_item, null);
				vh.userIcon = (ImageView) convertView.findViewById(R.id.face);
				vh.userName = (TextView) convertView
						.findViewById(R.id.username);
				vh.time = (TextView) convertView.findViewById(R.id.createtime);
				vh.floatCount = (TextView) convertView
						.findViewById(R.id.floarcount);
				vh.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHelp) convertView.getTag();
			}
			// Divider height is set on the whole list while binding each row: 0 for row 0,
			// otherwise 1 dp in pixels, e.g. 2 px at density 2.0.
			if (position == 0) {
				lv_content.setDividerHeight(0);
			} else {
				lv_content.setDividerHeight((int) (1.0f * WorkInfo
						.getDisplayMetrics().density));
			}
			CharSequence cs = mFaceParser.strToFace(commentList
					.get(position).getContents());
			vh.content.setText(cs);
			// Rows with an empty face string skip the image load and keep the layout's default
			// icon.
			if (!commentList.get(position).getFace().equals("")) {
				WorkInfo.imageLoader.displayImage(WorkInfo.getURL(commentList
						.get(position).getFace()), vh.userIcon,
						WorkInfo.commentOptions);
			}
			vh.time.setText(commentList.get(position).getCreateTime());
			vh.userName.setText(commentList.get(position).getUserName());
			// Floors count down from the list size, e.g. with 5 loaded replies position 0 shows 5楼
			// and position 4 shows 1楼.
			vh.floatCount.setText((commentList.size() - position) + "楼");
			return convertView;
		}
	}

	private class ViewHelp {
		ImageView userIcon;
		TextView userName;
		TextView time;
		TextView floatCount;
		TextView content;
	}

	private View.OnClickListener commitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Blank or whitespace-only input is rejected before any login check.
			if (input_commentcontent.getText() == null
					|| input_commentcontent.getText().toString().trim()
							.equals("")) {
				ToastShow.showMessage("回复不能为空");
			} else {
				// A user_id of "nciyuan" or empty counts as logged out; the typed text stays in
				// the box while LoginActivity opens.
				if (WorkInfo.getString("user_id").equals("nciyuan")
						|| WorkInfo.getString("user_id").equals("")) {
					ToastShow.showMessage("需登录才可评论");
					Intent intent = new Intent(ReplyActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else {
					// Disabled until addReplyCallBack runs, so repeated taps cannot send duplicate
					// replies.
					commit_comment.setClickable(false);
					doReplyTask(input_commentcontent.getText().toString());
				}
			}
		}

	};
	private boolean isAddCommit = false;

	/**
	 * 提交回复回调
	 */
	CommentsAsyncTask.CallBack addReplyCallBack = new CommentsAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// Re-enabled for every outcome, including a null result from a network failure.
			commit_comment.setClickable(true);
			if (result != null) {
				AddCommentResult aresult = (AddCommentResult) result;
				if (aresult.getCode() == 1) {
					// Makes the next replyCallBack clear the list before adding page 1, so the
					// reload replaces the old rows instead of appending duplicates.
					isAddCommit = true;
					input_commentcontent.setText("");
					doFirstTask();
				}else{
		             ToastShow.showMessage("评论失败");
		        } 
			} else {
				ToastShow.showMessage("请检查网络");

			}

		}

		@Override
		public BaseResponseMessage onCreate() {
			return new AddCommentResult();
		}

	};
	/**
	 * 获取数据回调
	 */
	CommentsAsyncTask.CallBack replyCallBack = new CommentsAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// Only doFirstTask shows this dialog; page loads started by scrolling have none, hence
			// the check.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				replyResult = (ReplyResult) result;
				if (replyResult.getCode() == 1) {
					if(isAddCommit){
						commentList.clear();
						isAddCommit=false;
					}
					totalNum = replyResult.getTotalcount();
		            recall_num.setText("回复(" + totalNum + ")"); //回复数量

					// Each page is appended; the list is cleared only after a successful reply
					// post.
					commentList.addAll(replyResult.getCommentsList());
					ll_comment.setVisibility(View.VISIBLE);
					// page advances only when the list holds items, e.g. an empty first page
					// leaves page at 1 for the next request.
					if (commentList.size() >= 1) {
						page++;

						mAdapter.notifyDataSetChanged();
					}

				} else {

					ToastShow.showMessage("获取评论失败");

				}
			}
			// Cleared even on a null result or an error code, so a later scroll can retry.
			isLoading = false;
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new ReplyResult();
		}

	};
	private boolean isLoading = false;

	/**
	 * 上拉加载的时候使用
	 * 
	 * @param enable
	 */
	private void showFooter(boolean enable) {

		// Hidden by a negative top margin equal to the footer's height plus GONE; before the first
		// layout the height is 0, so the margin is 0.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();

		if (!enable) {
			mlp.setMargins(0, -footer.getHeight(), 0, 0);
			footer.setVisibility(View.GONE);
		} else {
			mlp.setMargins(0, 0, 0, 0);
			footer.setVisibility(View.VISIBLE);
		}

		footer.setLayoutParams(mlp);
	}

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		// Set in onScroll whenever the last adapter item, the footer included, is on screen.
		boolean isRefreshFoot = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isRefreshFoot) {
				if (isLoading) {
					return;
				}

				// More replies exist while the server total exceeds the loaded count, e.g.
				// totalNum 25 with 20 loaded requests the next page; at 25 the footer hides and a
				// toast says there are no more replies.
				if (totalNum > commentList.size()) {
					doTask();
				} else {
					showFooter(false);
					ToastShow.showMessage("已无回复评论");

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header and footer views, so this holds once the footer
			// becomes visible.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
				isRefreshFoot = true;
			} else {
				isRefreshFoot = false;
			}

		}

	};

	private void initData() {
		// comment is read as a Serializable extra. getStringExtra returns null when no "todId"
		// extra was passed.
		comment = (Comments) getIntent().getSerializableExtra("comment");
		todId = getIntent().getStringExtra("todId");
	};

}
