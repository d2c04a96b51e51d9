/*
 * Loads a list of recommended games and shows the first one as a large header with the rest two
 * per row beneath it. onCreateView inflates the layout once and reuses it afterwards, and initView
 * starts a fetch through mGamesNetCallBack, gated by the network state and the "allow_3g" setting.
 * onConfirm runs a CommentsAsyncTask whose result in mGetRecommendCallBack replaces the shared
 * games list, fills the header and attaches the adapter. On failure or with no network it shows a
 * NetConnectView overlay built with the same callback, so a retry there reaches onConfirm again.
 * game_asyncTask is non-null only while a request is running.
 */
package com.qualatec.nciyuan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ActivityGameDetail;
import com.qualatec.nciyuan.app.activity.AppGameRecommendActivity;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GamesRecommendRequest;
import com.qualatec.nciyuan.net.bean.GamesRecommendResult;
import com.qualatec.nciyuan.net.iml.CommentsAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Game;

import java.util.ArrayList;
import java.util.List;

public class RecommendGameFragment extends Fragment{
	private View view;
	private ImageView hImageView;
	private TextView hTextView;
	private ProgressBar loading_dialog;
	private ListView game_ListView;
	private myGameRecommendAdapter myAdapter;
	private View headView;
	private GamesRecommendRequest gamesRequest;
	/**
	 * Stays 0 until a request succeeds; together with game_asyncTask it decides whether initView
	 * starts a fetch.
	 */
	long lastUpdateTime = 0;
	private List<Game> games=new ArrayList<Game>();
	/**
	 * Pixel sizes scale with density: at density 2 title_size is 50, h_space 48, v_space 50+16=66,
	 * and on a 1080px-wide screen w is 1080-48=1032.
	 */
	final float density=WorkInfo.getDisplayMetrics().density;
	final int title_size=(int) (25 * density);
	final int h_space=(int) (24 * density);
	final int v_space=title_size+(int) (8 * density) ;
	final int w=WorkInfo.getDisplayMetrics().widthPixels-h_space;
	/**
	 * Width-to-image-height ratios: with w=1032 the header is 1032/1.67=617 plus 66, so 683px
	 * tall, and each two-game row is 1032/2.5=412 plus 66, so 478px.
	 */
	private final float scale_big=1.67f;
	private final float scale_other=2.5f;
	private CommentsAsyncTask game_asyncTask;
	private NetConnectView mNetConnectView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused root view may still be attached to the container it was given before, and a
		// view cannot be added to a second parent, so it is detached first.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = View.inflate(getActivity(), R.layout.ncy_layout_remmend_game, null);
			initView(view);
		}
		return view;
	}

	private void initView(View view) {
		loading_dialog=(ProgressBar) view.findViewById(R.id.loading_dialog);
		game_ListView=(ListView) view.findViewById(R.id.game_list);
		headView = View.inflate(getActivity(), R.layout.recommend_game_item, null);
		hImageView=(ImageView) headView.findViewById(R.id.iv_cover);
		hTextView=(TextView) headView.findViewById(R.id.tv_title);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(w /scale_big)+v_space ));
		myAdapter=new myGameRecommendAdapter();

		// Fetch only if nothing has loaded yet and no request is running.
		if (lastUpdateTime == 0&&game_asyncTask==null) {
			//检查网络状态
			if (NetState.checkNetState(getActivity()) != -1) {
				//已允许移动网络时直接加载，否则先提示
				if (WorkInfo.getBoolean("allow_3g")) {
					mGamesNetCallBack.onConfirm();
				}else {
					NetState.checkNetStateForHardWarn(getActivity(), mGamesNetCallBack);
				}
			} else {
				mGamesNetCallBack.onNoneNet();
			}
		}
	}

	@Override 
	public void onResume() {
		super.onResume();
		// Rebinds visible rows when the fragment comes back to the foreground.
		myAdapter.notifyDataSetChanged();
	}
	//获取游戏列表
	CommentsAsyncTask.CallBack mGetRecommendCallBack=new CommentsAsyncTask.CallBack() {

		@Override
		public BaseResponseMessage onCreate() {
			return new GamesRecommendResult();
		}

		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			// The spinner is hidden on both success and failure.
			loading_dialog.setVisibility(View.GONE);
			GamesRecommendResult r=(GamesRecommendResult)result;
			if (r.getCode()==1) {
				games=r.getGames();
				if (games.size()>=1) {
					initHead(games.get(0));
				}
				lastUpdateTime = System.currentTimeMillis();
				hideNetDisconnetFragment();
				// The header is added before setAdapter, an order some older platform versions
				// require for header views.
				game_ListView.addHeaderView(headView);
				game_ListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
			}else {
				showNetDisconnetFragment();
				ToastShow.showMessage("获取数据失败");
			}
			// Cleared so that a retry or a later check can start a new request.
			game_asyncTask=null;
		}
	};
	NetState.INetCallBack mGamesNetCallBack = new NetState.INetCallBack() {
		@Override
		public void onConfirm() {
			// Confirming stores permission to use mobile data, so later loads skip the warning
			// prompt.
			WorkInfo.put("allow_3g", true);
			NciyuanUserInfo.allow_mobile_net = true;

			game_asyncTask=new CommentsAsyncTask(mGetRecommendCallBack);
			game_asyncTask.execute(new BaseRequestMessage[]{new GamesRecommendRequest()});
		}

		@Override
		public void onNoneNet() {
			showNetDisconnetFragment();

		}

		// Cancelling starts no request and shows no overlay, so the spinner stays visible.
		@Override
		public void onCancel() {
		}
	};
	private class myGameRecommendAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Game 0 is the header, and the remaining n-1 games are paired, rounding up: n=6
			// leaves 5 games in 3 rows, n=5 leaves 4 in 2 rows, and n of 0 or 1 gives no rows.
			return games.size()!=1?games.size()>1?(games.size()-1)%2==1?(games.size()-1)/2+1:(games.size()-1)/2:0:0;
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
			ViewHolder holder=null;
			// Recycled rows keep their looked-up children in a ViewHolder tag, so findViewById
			// runs only once per inflated row.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.ncy_game_list_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (w /scale_other)+v_space ));
				//获取item下辖控件
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_item01);
				holder.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_item02);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv_cover2);
				holder.name1 = (TextView) convertView.findViewById(R.id.tv_title1);
				holder.name2 = (TextView) convertView.findViewById(R.id.tv_title2);
				//设置holder
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			//绑定数据
			WorkInfo.imageLoader.displayImage(games.get(position*2+1).getCover(), holder.iv1, WorkInfo.gameRecommentOptions);
			holder.name1.setText(games.get(position*2+1).getName());
			//第一个条目的监听器
			holder.ll_1.setOnClickListener(new RecommendClick(games.get(position*2+1)));
			// The right slot is filled only if game 2p+2 exists. It is set VISIBLE again because a
			// recycled row may have been hidden, and INVISIBLE keeps its space in the row.
			if (games.size()-1 >= position*2+2) {
				holder.ll_2.setVisibility(View.VISIBLE);
				WorkInfo.imageLoader.displayImage(games.get(position*2+2).getCover(), holder.iv2, WorkInfo.gameRecommentOptions);
				holder.name2.setText(games.get(position*2+2).getName());
				holder.ll_2.setOnClickListener(new RecommendClick(games.get(position*2+2)));
			}else {
				holder.ll_2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}	
	}

	private class ViewHolder{
		LinearLayout ll_1;
		LinearLayout ll_2;
		ImageView iv1;
		ImageView iv2;
		TextView name1;
		TextView name2;
	}
	/**
	 * The header click opens the collection screen when isGroup is 1 or the detail screen when it
	 * is 0, passing isGroup, itemId and title. Any other value does nothing.
	 */
	private void initHead(Game game) {
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (game.getIsGroup()==1) {
					Intent intent=new Intent(getActivity(), AppGameRecommendActivity.class);
					intent.putExtra("isGroup", game.getIsGroup());
					intent.putExtra("itemId", game.getItemId());
					intent.putExtra("title", game.getName());
					startActivity(intent);
				}else if(game.getIsGroup()==0){
					Intent intent=new Intent(getActivity(), ActivityGameDetail.class);
					intent.putExtra("isGroup", game.getIsGroup());
					intent.putExtra("itemId", game.getItemId());
					intent.putExtra("title", game.getName());
					startActivity(intent);
				}
			}
		});
		WorkInfo.imageLoader.displayImage(game.getCover(), hImageView,WorkInfo.gameRecommentOptions);
		hTextView.setText(game.getName());
	}
	/**
	 * Click handler for one grid cell, with the same routing and extras as the header.
	 */
	private class RecommendClick implements View.OnClickListener{
		Game game;
		public RecommendClick(Game game) {
			this.game=game;
		};
		int isGroup;
		@Override
		public void onClick(View arg0) {
			// isGroup is read when the cell is clicked, not when the listener is made.
			isGroup=game.getIsGroup();
			if (isGroup==1) {
				//如果是合集加载的Activity
				Intent intent=new Intent(getActivity(), AppGameRecommendActivity.class);
				intent.putExtra("isGroup", isGroup);
				intent.putExtra("itemId", game.getItemId());
				intent.putExtra("title", game.getName());
				startActivity(intent);
			}else if(isGroup==0){
				//单个游戏
				Intent intent=new Intent(getActivity(), ActivityGameDetail.class);
				intent.putExtra("isGroup", isGroup);
				intent.putExtra("itemId", game.getItemId());
				intent.putExtra("title", game.getName());
				startActivity(intent);
			}
		}	
	}


	/**
	 * 显示无网络连接提示
	 */
	private void showNetDisconnetFragment() {
		// Any overlay already shown is removed first, so repeated failures leave only one.
		// commitAllowingStateLoss lets the commit go through even if the result arrives after the
		// activity saved its state.
		hideNetDisconnetFragment();
		mNetConnectView = new NetConnectView(mGamesNetCallBack);
		getFragmentManager().beginTransaction().add(R.id.fg_net_disconnect, mNetConnectView).commitAllowingStateLoss();
	}

	/**
	 * 隐藏无网络连接提示
	 */
	private void hideNetDisconnetFragment() {
		// Does nothing if no overlay has been shown yet.
		if (mNetConnectView != null) {
			getFragmentManager().beginTransaction().remove(mNetConnectView).commitAllowingStateLoss();
		}
	}
}
