/*
 * Shows the favorite comics stored in the local database in a ListView, with a count label, an
 * empty-state view and a sync button. Each refresh reads all favorites through DBFavoriteUtil,
 * builds a new adapter and restores the scroll position that the scroll listener saved. Tapping a
 * row opens the comic detail screen. Long-pressing a row confirms a delete, which removes the row
 * outright for the "nciyuan" user id and otherwise marks it deleted for syncing. The sync button
 * and onResume request a sync and then reload the list after a delay through mHandler.
 */
package com.qualatec.nciyuan.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.adapter.ShelfFavoriteListAdapter;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Favorite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级页面--书架辅助类
 * 用于内容界面显示
 * 
 */
    public class ShelfFavirateHelpFragment extends Fragment implements NetState.INetCallBack {
    
        public static final String TAG = ShelfFavirateHelpFragment.class.getSimpleName();

        /** 适配器 */
        ShelfFavoriteListAdapter adapter;
      
        /** 内容布局 */
        View view;
    
        /** 动画对象*/
        private AnimationDrawable animation;
        
        /** 显示当前条目位置 */
        private int position = 0;
        
        /** 显示item的顶部的位置 */
        private int position_top = 0;
        
        /*订阅漫画列表*/
        List<Favorite> favorites;
        
        /** ListView显示书架列表*/
        ListView mListView;

        /**
         * 当网络连接失败的时候重绘提示界面
         */
        NetConnectView mNetConnectView;
        /**
         * 控制间隔时间
         */
        private long time;
        /**
         * The view is inflated once and cached in the field; on later calls it is detached from
         * its old parent before being returned, because Android throws IllegalStateException when
         * a view that still has a parent is attached again.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (view != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            } else {
                view = View.inflate(getActivity(), R.layout.ncy_shelf_favorite_tab, null);
                initView(view);
            }
    
            return view;
        }
        
        /**
         * Creates the network notice fragment before wiring the list, so mNetConnectView exists by
         * the time show or hide needs it.
         */
        private void initView(View view) {
    
            mNetConnectView = new NetConnectView(this);
            
            ShelfFavoriteHelp(view);
    
        }
    
        /** 没有收藏内容的提示布局 */
        private View v_none;
        /**
         * 当前登录用户收藏的漫画数
         */
        private TextView tv_favorite_count;
        
        /**
         * 同步按钮
         */
        private ImageView iv_async;
        /**
         * Looks up the child views and attaches the listeners, then calls refresh last, because
         * refresh writes to tv_favorite_count, v_none and mListView and needs them already
         * assigned.
         */
        public void ShelfFavoriteHelp(View v) {
    
            mListView = (ListView) v.findViewById(R.id.lv_content);
    
            v_none = v.findViewById(R.id.rl_none);
            tv_favorite_count = (TextView) v.findViewById(R.id.tv_favorite_count);
            iv_async = (ImageView) v.findViewById(R.id.iv_async);
            iv_async.setOnClickListener(mAsyncOnclick);
            mListView.setOnItemLongClickListener(null);
           //监听器
            mListView.setOnItemClickListener(mOnItemClickListener);
        
            mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        
            mListView.setOnScrollListener(mOnScrollListener);
    
            refresh();
        }
    
        /**
         * 用于刷新ListView
         */
        Handler mHandler = new Handler(){
            // Any message reloads the list; the sync button posts one after 3000 ms and onResume
            // posts one after 2000 ms, so the list reloads after a sync request has had time to
            // run.
            public void handleMessage(Message msg) {
                refresh();
            };
        };
    
        /**
         * 显示网络断开时的提示界面
         */
        private void showNetDisconnetFragment() {
            // Places the notice fragment into the fg_net_disconnect container of the hosting
            // layout.
            getFragmentManager().beginTransaction().add(R.id.fg_net_disconnect, mNetConnectView).commit();
        }
    
        private void hideNetDisconnetFragment() {
            getFragmentManager().beginTransaction().remove(mNetConnectView).commit();
        }
        /**
         * A null result from the database is treated as an empty list, so the count label then
         * reads zero and the empty-state view is shown.
         */
        public void refresh(){
            favorites=DBFavoriteUtil.queryAllFavoritesForNorm();
            if(favorites==null){
                favorites=new ArrayList<Favorite>();
            }
            //没有收藏的漫画时
            if(favorites.size()==0){
                tv_favorite_count.setText("已收藏 0 本");
                v_none.setVisibility(View.VISIBLE);
            }else {
                v_none.setVisibility(View.GONE);
                // Drops any queued delayed reload with what 0, since the list is being reloaded
                // now.
                this.mHandler.removeMessages(0);
                adapter=new ShelfFavoriteListAdapter(mListView.getContext(), favorites);
                mListView.setAdapter(adapter);
                if(adapter!=null){
                    //从本地数据库中读取收藏列表，并刷新界面     
                    adapter.refresh();
                }
                // Restores the first visible row and its pixel offset recorded in
                // onScrollStateChanged, so rebuilding the adapter does not jump back to the top.
                mListView.setSelectionFromTop(position, position_top);
                tv_favorite_count.setText("已收藏 " + favorites.size() + " 本");
            }
        }

        /**
         * 同步事件：需要登录才能进行同步操作
         */
        private void AsyncFavirate() {
            // A sync is requested only when the stored user id is not "nciyuan", the same value
            // for which the sync button asks the user to log in.
            if (!WorkInfo.getString("user_id").equals("nciyuan")) {
                FavoriteAsyncUtil.requestGetAsync();
            }
        }
     
     /**
      * 为ListView添加监听眼来实现条目的点击事件
      */
        AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes favorites directly, which works because the adapter was
                // built from this list in refresh.
                String bookId =favorites.get(position).getComic().getComic_id();
                Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("bookId", bookId);
                intent.putExtras(b);
                startActivity(intent);
            }
        };

     /**
      * 长按监听事件
      */
        AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        
                // Returns true so the long press is consumed and the item click listener does not
                // also fire.
                DeleteDialog.show(getActivity(), "确定删除[" +  favorites.get(position).getComic().getComic_name() + "]？",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For the "nciyuan" user id the record is deleted from the database; for
                        // any other id it is kept, marked STATE_DELETE and given a new update time
                        // so the deletion can be synced.
                        if ((WorkInfo.getString("user_id")).equals("nciyuan")) {
                            if (DBFavoriteUtil.delete(favorites.get(position))) {//从本地数据库中删除漫画
                                ToastShow.showMessage("删除成功");
                                // The in-memory removal is followed by refresh, which reloads the
                                // list from the database anyway.
                                favorites.remove(position);
                                refresh();
                        } else {
                            ToastShow.showMessage("删除失败");
                        }
                    } else {
                        Favorite favorite = favorites.get(position);
                        favorite.setState(Favorite.STATE_DELETE);
                        favorite.update_time();
                        if(DBFavoriteUtil.update(favorite)) {
                            ToastShow.showMessage("删除成功");
                            // The change is pushed for sync only when the allow_synchro setting is
                            // on; otherwise only the local row is marked.
                            if(WorkInfo.getBoolean("allow_synchro")) {
                                FavoriteAsyncUtil.updateFavorite(favorite);
                            }
                            favorites.remove(position);
                            refresh();
                        } else {
                            ToastShow.showMessage("删除失败");
                        }
                    }
                }
                }, null);
                return  true;
            }
        };
        
        /** 滑动监听 */

        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState == SCROLL_STATE_IDLE){
                    // Saved only when scrolling stops, not on every scroll event.
                    position = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);

                    // The top of the first child is zero or negative; if row 7 is scrolled 30 px
                    // above the list top, position becomes 7 and position_top becomes -30, and
                    // setSelectionFromTop(7, -30) puts it back at the same place.
                    position_top = (v == null) ? 0 : v.getTop();  
                }

            }

            @Override

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        }; 

        /**
         * 为同步点击事件注册监听事件
         */
        View.OnClickListener mAsyncOnclick = new View.OnClickListener() {
    
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
    
                MobclickAgent.onEvent(v.getContext(), "sync_click");
            
                // With the "nciyuan" user id no sync runs; a dialog offers to open the login
                // screen instead.
                if (WorkInfo.getString("user_id").equals("nciyuan")) {
                    AlertDialog.Builder builder;
                    // Below API level 15 the builder is created without a theme; from 15 up the
                    // Holo light theme is used.
                    if (Build.VERSION.SDK_INT < 15) {
                        builder = new AlertDialog.Builder(v.getContext());
                    } else {
                        builder = new AlertDialog.Builder(v.getContext(),
                                AlertDialog.THEME_HOLO_LIGHT);
                    }
                    builder.setMessage("同步需要登录，现在去登录吗？");
                    builder.setNegativeButton("不去", null);
                    builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                    builder.show();
                }else{
                    // The button background is run as a one-shot animation on every click, even
                    // when the request below is skipped.
                    animation = (AnimationDrawable) iv_async.getBackground();
                    if (animation != null) {
                        animation.stop();
                    }
                    animation.setOneShot(true);
                    animation.start();
                    // Requests are limited to one per 3000 ms; time starts at 0, so the first
                    // click always passes. A click at t sends a request, a click at t+1500 only
                    // plays the animation, and a click at t+3000 sends another.
                    if ((System.currentTimeMillis() - time) >= 3000) {
                        time = System.currentTimeMillis();
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                        FavoriteAsyncUtil.requestGetAsync();
                        
                        }
                }
            }
        };

        /**
         * Redraws the rows from the current adapter without reloading from the database.
         */
        public void show(){
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }

        public void hide(){
        }

    
        @Override
        public void onResume() {

             super.onResume();

             // The sync request is made first, then the list shows the local data at once, and the
             // delayed message reloads it 2000 ms later to pick up what the sync changed.
             AsyncFavirate();
            
             refresh();

             mHandler.sendEmptyMessageDelayed(0, 2000);

              show();
        }

        @Override
        public void onPause() {

        super.onPause();
        }

    
        /**
         * The NetState.INetCallBack methods onCancel, onConfirm and onNoneNet have empty bodies,
         * so network state callbacks change nothing here.
         */
        @Override
        public void onCancel() {
    
        }

    
        @Override
        public void onConfirm() {
    
        }

    
        @Override
        public void onNoneNet() {
    
            
        }
    
        
    }
