/*
 * Shows a recommendation page of 22 RecommendItem slots and fills them from one
 * ComicsRecommendResult fetched over the network. onResume starts the first fetch through
 * mLoadTagNetCallBack, which checks for a network and asks about mobile data first.
 * mGetRecommendCallBack then fills slot i from element i+1 and records the big banner's type, id
 * and name. It may also open a lottery popup and request the tag list through the Handler. onPause
 * saves the scroll position and clears the covers, and a later onResume puts them back from the
 * cached result. Tapping the big banner opens either a comic detail page or a tag search whose
 * callback opens the results page.
 */
package com.qualatec.nciyuan.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.TagSearchResultActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.lottery.LotteryAdvertRequest;
import com.qualatec.nciyuan.lottery.LotteryAdvertResponse;
import com.qualatec.nciyuan.lottery.LotteryPopupWindow;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.ComicsRecommend;
import com.qualatec.nciyuan.net.bean.ComicsRecommendResult;
import com.qualatec.nciyuan.net.bean.DiscoverSearchRequest;
import com.qualatec.nciyuan.net.bean.DiscoverSearchResult;
import com.qualatec.nciyuan.net.bean.TagSearchRequest;
import com.qualatec.nciyuan.net.bean.TagSearchResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.Tools;
import com.qualatec.nciyuan.view.RecommendItem;
import com.qualatec.nciyuan.view.RecommendScrollView;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.DiscoverTag;
import com.qualatec.nciyuan.vo.Element;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 精心推荐页
public class RecommendComicFragment extends Fragment implements Constant {
	/**
	 * Used as the log tag when the tag list response is logged.
	 */
	public static final String TAG = RecommendComicFragment.class
			.getSimpleName();

	LinearLayout ll_root_contain;
	LinearLayout ll_list_contain;
	String version;
	NetConnectView mNetConnectView;
	private AlertDialog dialog;
	private LotteryPopupWindow lotteryPop;
	private SharedPreferences sharedPreferences;
	private RecommendScrollView mScrollContent;
	private ProgressBar loading_dialog;
	View view;

	/**
	 * Non-null only while the tag list request started by Handler message 4 is running; its
	 * callback sets it back to null.
	 */
	BaseAsyncTask mDiscoverTagSearchTask;
	ArrayList<DiscoverTag> mDiscoverTags = new ArrayList<DiscoverTag>();
	/**
	 * Stays null until the tag list holds a tag whose id equals objId, and while it is null the
	 * big banner's tag-search branch does nothing.
	 */
	DiscoverTag mSearchTag = null;

	/**
	 * Marks a recommendation fetch in flight, so onResume will not start a second one;
	 * mGetRecommendCallBack clears it when a result is handled.
	 */
	private BaseAsyncTask updateRecommendTask;
	/**
	 * Allows one automatic retry per fetch started from onConfirm.
	 */
	private boolean retried;

	/**
	 * Last successful result, kept across view recreation by onSaveInstanceState and used by
	 * onResume to refill the items.
	 */
	private ComicsRecommendResult mComicsRecommendResult;

	private String comicName;

	/**
	 * Type and id of the element at index 1 (the big banner). Both stay 0 until the first
	 * successful result, and while they are 0 a banner tap only logs the analytics event.
	 */
	private int objType = 0;

	private int objId = 0;

	/**
	 * Message codes: 1 shows the popup with the text in msg.obj, 2 calls showPopup, 3 dismisses
	 * it, 4 starts the tag list request. Codes 1 to 3 need lotteryPop, which is assigned only when
	 * canDrawLottery returns true. This handler is also passed into LotteryPopupWindow.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					lotteryPop.show(getActivity().getWindow()
							.getDecorView(), (String) msg.obj);
					break;
				case 2 :
					lotteryPop.showPopup(getActivity().getWindow()
							.getDecorView());
					break;
				case 3 :
					lotteryPop.dismiss();
					break;
				case 4 :
					mDiscoverTagSearchTask = new BaseAsyncTask(
							mDiscoverTagRespnse);
					mDiscoverTagSearchTask
							.execute(new TagSearchRequest());
					break;
			}
		}
	};

	/**
	 * The inflated view is kept on the fragment and reused, so it must first be detached from its
	 * old parent; a View can have only one parent, and adding it again while attached throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			p.removeView(view);
		} else {
			view = View.inflate(getActivity(),
					R.layout.ncy_activity_recommend, null);
		}

		// After the fragment is recreated, restores the cached result and scroll offset; initView
		// applies the scroll offset below.
		if (savedInstanceState != null) {
			mComicsRecommendResult = savedInstanceState
					.getParcelable("recommends");
			scrollY = savedInstanceState.getInt("scrollY");
		}

		// Runs on every call, so the items list is rebuilt against the current view each time.
		initView(view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putParcelable("recommends", mComicsRecommendResult);
		outState.putInt("scrollY", scrollY);
	}

	@Override
	public void onResume() {

		super.onResume();

		// lastUpdateTime is set only after a successful result, so a failed fetch leaves it at 0
		// and the next resume tries again, unless a task is still running.
		if (lastUpdateTime == 0 && updateRecommendTask == null) {
			// A value of -1 from checkNetState is treated as no network; otherwise the stored
			// allow_3g flag skips the mobile-data prompt.
			if (NetState.checkNetState(getActivity()) != -1) {
				if (WorkInfo.getBoolean("allow_3g")) {
					mLoadTagNetCallBack.onConfirm();
				} else {
					NetState.checkNetStateForHardWarn(getActivity(),
							mLoadTagNetCallBack);
				}
			} else {
				mLoadTagNetCallBack.onNoneNet();
			}

		} else {
			// Puts back the comics that onPause cleared. Slot i takes element i+1, so
			// Recommendation_01 shows element 1. Elements that are null or have an empty cover URL
			// leave the slot unchanged.
			if (mComicsRecommendResult != null) {
				for (int i = 0; i < items.size(); i++) {
					RecommendItem item = items.get(i);

					Element e = mComicsRecommendResult.getElements().get(
							i + 1);
					if (e != null
							&& !e.getComic().getCover_url().equals("")) {
						item.setComic(e.getComic());
					}
				}
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// Saves the scroll offset for the next initView, then hands null to every item. onResume
		// puts the comics back from mComicsRecommendResult.
		scrollY = mScrollContent.getScrollH();
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setComic(null);
		}
	}

	// 各推荐区块的宽高比
	private final float scale_big = 1.67f, scale_top = 1.8f;
	/**
	 * A block's height is the usable width divided by its ratio, so the larger 4.5 gives the short
	 * last-update rows.
	 */
	private final float scale_last = 4.5f,
					scale_youngm = 1.8f, scale_youngw = 1.8f,
					scale_light = 1.8f;

	/**
	 * Worked example with density 2 and widthPixels 1080: title_size 50, h_space 48, v_space 66, w
	 * 1032. The big block becomes (int)(1032/1.67)+66 = 683 px, a top row 573+66 = 639 px and a
	 * last-update row 229+66 = 295 px.
	 */
	private void initView(View v) {

		loading_dialog = (ProgressBar) v.findViewById(R.id.loading_dialog);
		DisplayMetrics dm = WorkInfo.getDisplayMetrics();
		float density = dm.density;
		int title_size = (int) (25 * density), h_space = (int) (24 * density), v_space = title_size
				+ (int) (8 * density);
		int w = dm.widthPixels - h_space;
		LinearLayout.LayoutParams lp;
		View ll;

		ll = v.findViewById(R.id.v_big_recommend);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_big) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_top);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_top) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_lastupdate_0);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_last) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_lastupdate_1);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_last) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_lastupdate_2);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_last) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_youngm_0);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_youngm) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_youngm_1);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_youngm) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_youngw_0);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_youngw) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_youngw_1);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_youngw) + v_space);
		ll.setLayoutParams(lp);

		ll = v.findViewById(R.id.ll_light_0);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (w / scale_light) + v_space);
		ll.setLayoutParams(lp);

		// The order of the init calls fixes the slot mapping: list position i gets tag
		// Recommendation_(i+1) and element i+1. Reordering them shifts every slot's content.
		items.clear();
		initBigAndTop(v);
		initLastUpdate(v);
		initYoungM(v);
		initYoungW(v);
		initLight(v);

		// Applies the offset restored from saved state or saved by onPause; it is 0 on first
		// creation.
		mScrollContent = (RecommendScrollView) view
				.findViewById(R.id.sv_content);
		mScrollContent.scrollTo(0, scrollY);

	}

	/**
	 * Recommendation_01：精心推荐|大图
	 * Recommendation_02：精心推荐|上左
	 * Recommendation_03：精心推荐|上右
	 */
	private void initBigAndTop(View v) {
		RecommendItem item;

		// Only the big banner gets a click handler. The handler reads objType, objId and
		// mSearchTag when tapped, so it follows the latest successful result.
		item = (RecommendItem) v.findViewById(R.id.v_big_recommend);
		item.init();
		
		item.iv_cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (objType == 1) {
					// 跳到详情页
					Intent intent = new Intent(getActivity(),
							ComicDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("bookId", objId + "");
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (objType == 3 && mSearchTag != null) {
					BaseAsyncTask mDiscoverSearchTask = new BaseAsyncTask(
							mTagDetailSearchCallBack);
					DiscoverSearchRequest message = new DiscoverSearchRequest();
					message.setTag_id(mSearchTag.getTagId());
					mDiscoverSearchTask.execute(message);
				}
				// The event id is the clicked cover view's own tag turned into a string, and the
				// extra value is the banner name from the last result, which can be null before
				// the first success.
				MobclickAgent.onEvent(v.getContext(), v.getTag() + "",
						comicName);
			}
		});
		
		item.setTag("Recommendation_01");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_top_left);
		item.setTag("Recommendation_02");
		item.init();
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_top_right);
		item.setTag("Recommendation_03");
		item.init();
		items.add(item);
	}

	/**
	 * Recommendation_04~09：最近更新，三行，每行左右各一项
	 */
	private void initLastUpdate(View v) {
		// List positions 3 to 8, so these six slots show elements 4 to 9.
		RecommendItem item;
		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_0_left);
		item.init();
		item.setTag("Recommendation_04");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_0_right);
		item.init();
		item.setTag("Recommendation_05");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_1_left);
		item.init();
		item.setTag("Recommendation_06");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_1_right);
		item.init();
		item.setTag("Recommendation_07");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_2_left);
		item.init();
		item.setTag("Recommendation_08");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_lastupdate_2_right);
		item.init();
		item.setTag("Recommendation_09");
		items.add(item);
	}

	/**
	 * Recommendation_10~12：youngm 第一行，左、右上、右下
	 * Recommendation_13~14：youngm 第二行，左、右
	 */
	private void initYoungM(View v) {
		// List positions 9 to 13, showing elements 10 to 14.
		RecommendItem item;
		item = (RecommendItem) v.findViewById(R.id.v_youngm_0_left);
		item.init();
		item.setTag("Recommendation_10");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngm_0_right_top);
		item.init();
		item.setTag("Recommendation_11");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngm_0_right_bottom);
		item.init();
		item.setTag("Recommendation_12");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngm_1_left);
		item.init();
		item.setTag("Recommendation_13");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngm_1_right);
		item.init();
		item.setTag("Recommendation_14");
		items.add(item);

	}

	/**
	 * Recommendation_15~17：youngw 第一行，左、右上、右下
	 * Recommendation_18~19：youngw 第二行，左、右
	 */
	private void initYoungW(View v) {

		// List positions 14 to 18, showing elements 15 to 19.
		RecommendItem item;
		item = (RecommendItem) v.findViewById(R.id.v_youngw_0_left);
		item.init();
		item.setTag("Recommendation_15");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngw_0_right_top);
		item.init();
		item.setTag("Recommendation_16");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngw_0_right_bottom);
		item.init();
		item.setTag("Recommendation_17");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngw_1_left);
		item.init();
		item.setTag("Recommendation_18");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_youngw_1_right);
		item.init();
		item.setTag("Recommendation_19");
		items.add(item);

	}

	/**
	 * Recommendation_20~22：light 区，左、右上、右下
	 */
	private void initLight(View v) {

		// List positions 19 to 21 are the last slots and show elements 20 to 22.
		RecommendItem item;
		item = (RecommendItem) v.findViewById(R.id.v_light_0_left);
		item.init();
		item.setTag("Recommendation_20");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_light_0_right_top);
		item.init();
		item.setTag("Recommendation_21");
		items.add(item);

		item = (RecommendItem) v.findViewById(R.id.v_light_0_right_bottom);
		item.init();
		item.setTag("Recommendation_22");
		items.add(item);

	}

	long lastUpdateTime = 0;
	private final long intervalTime = 1000 * 60 * 60 * 24;
	private List<RecommendItem> items = new ArrayList<RecommendItem>();

	private void showNetDisconnetFragment() {

		// Removes any earlier view before adding a new one, so repeated failures do not stack
		// views in fg_net_disconnect. The commit allows state loss because this can run from an
		// async callback.
		hideNetDisconnetFragment();

		// The retry view gets mLoadTagNetCallBack, so its actions go through the same onNoneNet
		// and onConfirm paths.
		mNetConnectView = new NetConnectView(mLoadTagNetCallBack);

		getFragmentManager().beginTransaction()
				.add(R.id.fg_net_disconnect, mNetConnectView)
				.commitAllowingStateLoss();

	}

	private void hideNetDisconnetFragment() {

		if (mNetConnectView != null) {

			getFragmentManager().beginTransaction().remove(mNetConnectView)
					.commitAllowingStateLoss();

		}
	}

	/**
	 * 更新请求发送回来
	 */
	BaseAsyncTask.CallBack mGetRecommendCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {

			// The spinner is hidden on every outcome, including the retry path.
			loading_dialog.setVisibility(View.GONE);
			if (result == null) {// 请求失败：重试一次，再失败则显示重试
				if (!retried) {
					retried = true;
					// On the retry path the method returns early, so the new task stays in
					// updateRecommendTask and onResume will not start another.
					updateRecommendTask = null;
					updateRecommendTask = new BaseAsyncTask(
							mGetRecommendCallBack);
					updateRecommendTask
							.execute(new ComicsRecommend());
					return;
				}
				showNetDisconnetFragment();
			} else if (result.getRes_code().equals("0")) {
				hideNetDisconnetFragment();
				mComicsRecommendResult = (ComicsRecommendResult) result;
				for (int i = 0; i < items.size(); i++) {
					RecommendItem item = items.get(i);

					// Same i+1 mapping as onResume; each slot whose element has a non-empty cover
					// URL gets that comic.
					Element e = mComicsRecommendResult.getElements().get(
							i + 1);
					if (e != null
							&& !e.getComic().getCover_url().equals("")) {
						item.setComic(e.getComic());
						Comic comic = e.getComic();
						if (e.getIndex() == 1) {// index为1的大图，记录其类型、id和名称
							objType = comic.getObjType();
							// comic_id must be a decimal integer string, because parseInt throws
							// on anything else.
							objId = Integer.parseInt(comic.getComic_id());
							comicName = comic.getComic_name();
							
							if(objType == 3){
								// Fetches the tag list so mSearchTag can be resolved before the
								// user taps the banner.
								handler.sendEmptyMessage(4);
							}
						}
					}
				}
				// Marks data as loaded so that later resumes only refill the items from the cache.
				lastUpdateTime = System.currentTimeMillis();
				sharedPreferences = getActivity().getSharedPreferences(
						"nciyuanInfo", Context.MODE_PRIVATE);
				// canDrawLottery also writes timestampKey on first use, and that value is then
				// sent in the lottery request below.
				if (canDrawLottery()) {
					PackageManager packageManager = getActivity()
							.getPackageManager();
					PackageInfo pinfo = null;
					try {
						pinfo = packageManager.getPackageInfo(
								getActivity().getPackageName(),
								PackageManager.GET_CONFIGURATIONS);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					version = pinfo.versionName;
					lotteryPop = new LotteryPopupWindow(getActivity(), handler,
							version, Tools.getMetaData(getActivity(),
									"UMENG_CHANNEL"));
					// LotteryAdvertResponse is given the popup and the handler-backed window, and
					// the request carries the stored timestamp, the channel from metadata and the
					// app version.
					BaseAsyncTask lotteryAdvertTask = new BaseAsyncTask(
							new LotteryAdvertResponse(lotteryPop));
					lotteryAdvertTask
							.execute(new LotteryAdvertRequest(
									sharedPreferences.getString(
											"timestampKey", ""),
									Tools.getMetaData(getActivity(),
											"UMENG_CHANNEL"), version));
				}

			} else {
				// A response whose res_code is not "0" shows the retry view and a toast, with no
				// automatic retry.
				showNetDisconnetFragment();
				ToastShow.showMessage("获取数据失败");

			}

			// Clears the in-flight marker after success or final failure, so a later onConfirm or
			// resume can fetch again.
			updateRecommendTask = null;
		}

		@Override
		public BaseResponseMessage onCreate() {

			return new ComicsRecommendResult();
		}

	};

	/**
	 * 网络状态回调
	 */
	NetState.INetCallBack mLoadTagNetCallBack = new NetState.INetCallBack() {

		@Override
		public void onNoneNet() {

			showNetDisconnetFragment();

		}

		@Override
		public void onConfirm() {

			// Confirming stores allow_3g, so later first loads go straight to the fetch without
			// the prompt.
			WorkInfo.put("allow_3g", true);
			NciyuanUserInfo.allow_mobile_net = true;

			// Resets the retry allowance, so each fetch the user starts gets one automatic retry.
			retried = false;
			updateRecommendTask = new BaseAsyncTask(
					mGetRecommendCallBack);
			updateRecommendTask
					.execute(new ComicsRecommend());

		}

		// Declining mobile data starts no fetch and shows no retry view.
		@Override
		public void onCancel() {

		}

	};
	private int scrollY = 0;

	/**
	 * Handles the tag list requested by Handler message 4.
	 */
	BaseAsyncTask.CallBack mDiscoverTagRespnse = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage t, String messageId) {
			mDiscoverTagSearchTask = null;

			// Runs only when a response arrived and the banner id is known. If the request failed,
			// earlier tags and mSearchTag are kept.
			if (t != null && objId > 0) {
				TagSearchResult resp = (TagSearchResult) t;
				mDiscoverTags.clear();
				mDiscoverTags.addAll(resp.getTag_List());
				Logger.d(TAG, "mDiscoverTags size=" + mDiscoverTags.size());
				for (DiscoverTag discoverTag : mDiscoverTags) {
					// Ids are compared as strings against objId; if several tags match, the last
					// one in the list wins.
					if (discoverTag.getTagId().equals(objId + "")) {
						mSearchTag = discoverTag;
					}
				}

			}

		}

		@Override
		public BaseResponseMessage onCreate() {
			
			return new TagSearchResult();
		}
	};

	BaseAsyncTask.CallBack mTagDetailSearchCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public BaseResponseMessage onCreate() {
			return new DiscoverSearchResult();
		}

		// With books it opens TagSearchResultActivity and passes them on, together with the full
		// tag list, the chosen tag, page 0 and the total comic count; with none it shows a toast.
		@Override
		public void onResult(BaseResponseMessage t, String messageId) {

			if (t != null) {
				DiscoverSearchResult resp = (DiscoverSearchResult) t;

				if (resp.getBooks().size() == 0) {

					ToastShow.showMessage("该标签暂无漫画");
				} else {
					Intent intent = new Intent(getActivity(),
							TagSearchResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("comics", resp.getBooks());
					bundle.putParcelableArrayList("tags", mDiscoverTags);
					bundle.putSerializable("tag", mSearchTag);
					bundle.putInt("page", 0);
					bundle.putInt("num", resp.getComic_num());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			} else if (t == null) {
				ToastShow.showMessage("获取漫画列表失败");
			}

		}

	};

	/**
	 * 判断是否可以抽奖
	 * 
	 * @return
	 */
	private boolean canDrawLottery() {
		boolean flag;
		if (sharedPreferences.getString("timestampKey", "")
				.equals("")) {
			flag = true;
			long timeUUID = System.currentTimeMillis();
			sharedPreferences.edit()
					.putString("timestampKey", timeUUID + "")
					.commit();
		} else {
			int date = Calendar.getInstance().get(Calendar.DATE);
			int preferencesDate = sharedPreferences.getInt(
					"lotteryDateKey", 1);
			if (date > preferencesDate) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

}
