/*
 * ListView with a pull-down refresh header and a load-more footer, both driven from onTouchEvent
 * before the normal scroll handling runs. Dragging at the top grows the header; on release it
 * either starts a refresh (past mReadyHeight) or collapses. Dragging at the bottom only adds to
 * mFooterPull, which on release past the same threshold starts loading, as a tap on the footer
 * hint does too. The caller ends each round with stopRefresh or stopLoadMore, since no new round
 * starts while the matching flag is set.
 */
package com.qualatec.nciyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;

/**
 * 下拉刷新、上拉加载更多的列表；列表头部固定有一行刷新头
 */
public class XListView extends ListView {

	/** 拖动距离与头部/底部变化距离之比 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 marks no tracked gesture; a MOVE that arrives without a DOWN starts measuring from
	 * itself.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60 dp: the header height and footer pull beyond which a release triggers, and the height the
	 * header holds while refreshing.
	 */
	private int mReadyHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private TextView mFooterHint;
	/**
	 * Footer pull is only counted, never drawn, and lasts one gesture.
	 */
	private float mFooterPull = 0;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReadyHeight = (int) (60 * getResources().getDisplayMetrics().density);

		View header = inflate(context, R.layout.ncy_xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header row is not selectable and starts collapsed to 0 height.
		addHeaderView(header, null, false);
		setHeaderHeight(0);

		View footer = inflate(context, R.layout.ncy_xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer stays hidden until the caller enables loading.
		setPullLoadEnable(false);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		// Reads the layout-param height, which setHeaderHeight sets from construction on, so it is
		// never unset.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// Refreshing takes priority; otherwise the hint says whether a release now would refresh.
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else if (height > mReadyHeight) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// Holds the header at the threshold height while the refresh runs.
		setHeaderHeight(mReadyHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one is pending or loading is off, whether the call comes from
		// a release or a footer tap.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The drag is damped by OFFSET_RADIO: 90 px of finger movement adds 50 px of header.
			// The header-height test lets an upward drag shrink a header that is already pulled
			// out.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 列表在顶部时下拉，拉出刷新头
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to the header while it grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 列表在底部时上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				// Upward drags (negative deltaY) add to the pull and downward ones take it back,
				// never below 0; e.g. a 234 px upward drag gives 130 px, past the 120 px threshold
				// at density 2.
				mFooterHint.setText(mFooterPull > mReadyHeight ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			// Every action other than DOWN and MOVE, including UP and CANCEL, ends the gesture
			// here.
			mLastY = -1;
			// A header pulled out but not past the threshold simply collapses.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mReadyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > mReadyHeight) {
				startLoadMore();
			} else if (mEnablePullLoad && !mPullLoading) {
				mFooterHint.setText("查看更多");
			}
			// Cleared every gesture so the next pull starts from zero.
			mFooterPull = 0;
			break;
		}
		// Super still runs so the list scrolls normally.
		return super.onTouchEvent(ev);
	}
}
