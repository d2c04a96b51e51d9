/*
 * Shows a paged list of special topics loaded from the network, ten per request, and opens one of
 * two screens when a topic is tapped. onResume fetches the first page after a network check, but
 * only while the list is empty. The shared mSpecialTopicRespnse callback handles every page; the
 * state field decides whether a response replaces the list ("down") or adds to it ("up").
 * Load-more is switched on only after a full first page arrives, and onLoadMore then walks
 * currentPage up to toltalPage. When loading fails, a NetConnectView child fragment is shown with
 * a retry that goes back through the first-page load. The list survives recreation through the
 * saved-state bundle.
 */
package com.qualatec.nciyuan.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.natives.AdsMogoNative;
import com.adsmogo.natives.AdsMogoNativeAdInfo;
import com.adsmogo.natives.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.natives.adapters.AdsMogoNativeCustomEventPlatformAdapter;
import com.adsmogo.natives.listener.AdsMogoNativeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.SubjectSearchResultActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.lottery.LotteryMainActivity;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.SpecialTopicRequest;
import com.qualatec.nciyuan.net.bean.SpecialTopicResult;
import com.qualatec.nciyuan.net.iml.SpecialTopicTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpecialTopicFragment extends Fragment implements NetState.INetCallBack,
		AdapterView.OnItemClickListener, XListView.IXListViewListener,AdsMogoNativeListener{
	private XListView st_list;
	private NetConnectView mNetConnectView;
	SpecialTopicTask mSpecialTopicTask;
	private SpecialTopicResult specialTopicResult;
	private SpecialTopicRequest stRequest;
	/**
	 * Total page count from the last response; it starts at 1 so the first onLoadMore check can
	 * pass.
	 */
	private int toltalPage=1;
	private View view;

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
    private int sreenWidth;
    /**
     * Width of each topic image in pixels, set in initView.
     */
    private int w;
	/**
	 * Together with height, this gives the 682:320 aspect ratio used to size each topic image.
	 */
	private int width=682;
	private int height=320;
    private int subjectType=-1;
	AlertDialog mDialog;
	private ArrayList<SpecialTopicResult> mSpecialTags = new ArrayList<SpecialTopicResult>();
	/**
	 * "down" means a load whose result replaces the list and "up" means a load-more that appends
	 * to it; only onLoadMore assigns this field.
	 */
	private String state="down";
	private final int INV = 1000;
    private boolean needUpdate = true;
	/**
	 * Next page to request; it advances by one after each response that carries a list.
	 */
	private int currentPage=1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A cached view is detached from its old parent before being returned again, because a
		// view can have only one parent.
		if(view != null){
			((ViewGroup)view.getParent()).removeView(view);
	 	}
	 	else{
	 		view = View.inflate(getActivity(), R.layout.ncy_activity_specialtopic, null);
	 	}
	    AdsMogoNative Native = new AdsMogoNative(this.getActivity(), "ds", this);
		imageLoader=ImageLoader.getInstance();
		// Initializes the image loader singleton with its default configuration each time the view
		// is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
		// The same placeholder covers loading, an empty URI and failure; images are stretched to
		// the view bounds and cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.subject_item_bg)
			.showImageForEmptyUri(R.drawable.subject_item_bg) 
			.showImageOnFail(R.drawable.subject_item_bg)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true) 
			.cacheOnDisk(true) 
			.considerExifParams(true)
			.build();
	    // Restores the list saved under "special", so onResume skips the reload when that list is
	    // non-empty.
	    if(savedInstanceState!=null){
            mSpecialTags = savedInstanceState.getParcelableArrayList("special");
        }
		initView(view);
		return view;
	}
	
	private void initView(View view){
        sreenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Image width is the screen width minus 26dp of margin; for example, a 1080px screen at
        // density 3 gives 1080 - 78 = 1002.
        w=sreenWidth-dip2px(getActivity(), 26f);
		//set special-list listener
		st_list = (XListView) view.findViewById(R.id.specialtopic_list);
		// The adapter reads mSpecialTags directly, so notifyDataSetChanged after changing the list
		// refreshes the rows.
		st_list.setAdapter(STAdapter);
		st_list.setOnItemClickListener(this);
		// Both pull actions stay off until a first response fills at least ten items.
		st_list.setPullRefreshEnable(false);
		st_list.setPullLoadEnable(false);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//设置网络回调，关联数据
		if(mSpecialTags.size()==0){
            NetState.checkNetStateForHardWarn(getActivity(), mLoadTagNetCallBack);
        }
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Clears only the in-memory cache of the shared loader; the disk cache is kept.
		WorkInfo.imageLoader.clearMemoryCache();
		System.gc();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("special",mSpecialTags);
    }
	
	/**
	 * Drives the first-page load; NetConnectView also receives this callback, so its retry runs
	 * the same path.
	 */
	NetState.INetCallBack mLoadTagNetCallBack = new NetState.INetCallBack() {

		@Override
		public void onNoneNet() {
			showNetDisconnetFragment();
		}

		@Override
		public void onConfirm() { 
			//加载数据
			if (mSpecialTags.size() == 0) {
				mDialog = RollProgressDialog.showNetDialog(getActivity(), true);
			}
			//监听取消事件
			mDialog.setOnCancelListener(mOnCancelListener);
			// Always asks for page 1 with ten items; stRequest is kept so onLoadMore can reuse it
			// with a new page number.
			mSpecialTopicTask = new SpecialTopicTask(mSpecialTopicRespnse);
			stRequest = new SpecialTopicRequest();
			stRequest.setShowCount("10");
			stRequest.setCurrentPage("1");
			mSpecialTopicTask.execute(new BaseRequestMessage[]{stRequest});
		}

		@Override
		public void onCancel() {
		}

	};

	SpecialTopicTask.SpecialCallBack mSpecialTopicRespnse = new SpecialTopicTask.SpecialCallBack() {

		@Override
		public SpecialTopicResult onCreate() {
			return new SpecialTopicResult();
		}

		@Override
		public void onResult(SpecialTopicResult response, String messageId) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mSpecialTopicTask = null;
			if (response != null) {
				// A "down" load replaces the current contents.
				if(state.equals("down")){
					mSpecialTags.clear();
				}
                // The page counter and the total only change when the response carries a list.
                if(response.getList()!=null){
                	currentPage=currentPage+1;
                	toltalPage=response.getTotalPage();
                	mSpecialTags.addAll(response.getList());
                }
                // Load-more is enabled only after a "down" load reaches ten or more items, and the
                // fragment registers as list listener here, so onLoadMore cannot run before this.
                if(mSpecialTags.size()>=10&&state.equals("down")){
                	st_list.setPullLoadEnable(true);
                	st_list.setXListViewListener(SpecialTopicFragment.this);
                }
                else if(state.equals("up")&&mSpecialTags.size()==0){
                	ToastShow.showMessage("\u6ca1\u6709\u5566,\u9a9a\u5e74");
                }else if(state.equals("up") && mSpecialTags.size()>0){
                	onLoad();
                }
                STAdapter.notifyDataSetChanged();
	            hideNetDisconnetFragment();
			} else {
				// A null response shows the retry view for a first load, or a toast for a
				// load-more.
				if(state.equals("down")){
					showNetDisconnetFragment();
				}else if(state.equals("up")){
					ToastShow.showMessage("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				}
			}

		}

	};

    // 取消
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}

	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View view,
			int position, long arg3) {
		// Row positions run one ahead of mSpecialTags indices, so position 1 is the first topic;
		// mSearchNetCallBack reads the stored topic after the network check.
		specialTopicResult = mSpecialTags.get(position-1);
		NetState.checkNetStateForHardWarn(getActivity(),mSearchNetCallBack);

	}
	NetState.INetCallBack mSearchNetCallBack = new NetState.INetCallBack(){
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onConfirm() {
			subjectType = specialTopicResult.getSubjectType();
			// Type 1 opens the subject search screen with the title and the id as a string; type 2
			// opens LotteryMainActivity with the topic's link URL and title; any other type does
			// nothing.
			switch(subjectType){
			case 1:
				Intent intent = new Intent(getActivity(), SubjectSearchResultActivity.class);
				intent.putExtra("title", specialTopicResult.getTitle());
				intent.putExtra("subjectId", String.valueOf(specialTopicResult.getId()));
				startActivity(intent);
				break;
			case 2:
				//点击跳转h5
				Intent intent_htm = new Intent(getActivity(),LotteryMainActivity.class);
				intent_htm.putExtra("linkUrl", specialTopicResult.getSubjectUrl());
				intent_htm.putExtra("title", specialTopicResult.getTitle());
				startActivity(intent_htm);
				break;
			default:
				break;
			}
		}

		@Override
		public void onNoneNet() {
			showNetDisconnetFragment();
		}
	};
	private void showNetDisconnetFragment() {
		// Hiding first keeps a single NetConnectView in the container; state-loss commits let this
		// run even after state has been saved.
		hideNetDisconnetFragment();
		mNetConnectView = new NetConnectView(mLoadTagNetCallBack);
		getFragmentManager().beginTransaction()
				.add(R.id.fg_net_disconnect, mNetConnectView)
				.commitAllowingStateLoss();
	}

	private void hideNetDisconnetFragment() {
		if (mNetConnectView != null) {
			getFragmentManager().beginTransaction()
					.remove(mNetConnectView)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * The fragment's own network callbacks only toggle the disconnect view.
	 */
	@Override
	public void onCancel() {
		hideNetDisconnetFragment();
	}

	@Override
	public void onConfirm() {
		hideNetDisconnetFragment();
	}

	@Override
	public void onNoneNet() {
		showNetDisconnetFragment();
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		state="up";
		// Example: after page 1 loads with totalPage 3, currentPage is 2, so pages 2 and 3 are
		// requested; at 4 it is reset to 3, a toast is shown and load-more is turned off.
		if(currentPage<=toltalPage){
			stRequest.setShowCount("10");
			stRequest.setCurrentPage(String.valueOf(currentPage));
			mSpecialTopicTask = new SpecialTopicTask(mSpecialTopicRespnse);
			mSpecialTopicTask.execute(new BaseRequestMessage[]{stRequest});
		}else{
			currentPage=toltalPage;
			ToastShow.showMessage("\u6ca1\u6709\u5566,\u9a9a\u5e74");
			st_list.setPullLoadEnable(false);
			st_list.stopLoadMore();
		}
		
	}
	
	/**
	 * Stops both list indicators and stamps the current time as the refresh time.
	 */
	private void onLoad() {
		st_list.stopRefresh();	
		st_list.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		st_list.setRefreshTime(FreshDate);
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Scales by density and rounds half up through the +0.5 truncation; for example, 26dp at
		// density 2.75 gives 71.5 + 0.5 = 72px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	private BaseAdapter  STAdapter= new BaseAdapter() {

		@Override
		public int getCount() {

			return mSpecialTags.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Viewholder holder = null;
			if (0==0) {
				holder = new Viewholder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.ncy_subject_item, null);
				// Image height keeps the 682:320 ratio with integer division; for w = 1002,
				// 1002*320/682 = 470.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,w*height/width);
				holder.subject_iv=(ImageView)view.findViewById(R.id.iv_subject);
				holder.subject_iv.setLayoutParams(lp);
				holder.txt_time=(TextView)view.findViewById(R.id.upline_time);
				holder.txt_clicknum=(TextView)view.findViewById(R.id.clicknum);
				holder.txt_title=(TextView)view.findViewById(R.id.subject_title);

				view.setTag(holder);
			}else {	
				holder= (Viewholder) view.getTag();
			}
			holder.txt_title.setText(mSpecialTags.get(position).getTitle());
			holder.txt_time.setText(mSpecialTags.get(position).getStartTime()+"");
			holder.txt_clicknum.setText(mSpecialTags.get(position).getClickNum()+"");
			// The image loads asynchronously, with the shared placeholder shown until it arrives.
			imageLoader.displayImage(mSpecialTags.get(position).getIconUrl(), holder.subject_iv, options);
			holder.subject_iv.setFocusable(false);
			return view;
		}
	};

	/**
	 * Holds a row's views and is stored as that row's tag.
	 */
	private class Viewholder{
		ImageView subject_iv;
		TextView txt_title;
		TextView txt_time;
		TextView txt_clicknum;
	}

    /**
     * The native-ad listener supplies no custom adapter class, and its success and failure
     * callbacks do nothing.
     */
    @Override
    public Class<? extends AdsMogoNativeCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
            AdsMogoCustomEventPlatformEnum arg0) {
        return null;
    }

    @Override
    public void onRequestNativeAdFail(int arg0) {
        
    }

    @Override
    public void onRequestNativeAdSuccess(List<AdsMogoNativeAdInfo> arg0) {
        
    }
}
