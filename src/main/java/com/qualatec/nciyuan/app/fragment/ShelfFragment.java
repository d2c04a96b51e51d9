/*
 * Runs a bookshelf screen with three pages (favorites, history, downloads), keeping a RadioGroup
 * of tabs and a ViewPager in step. onCreateView inflates the layout once and reuses it afterwards,
 * and initView builds the pages and their helper objects, which must exist before onResume calls
 * refresh and show on them. A tab click moves the pager, and a swipe checks the matching tab;
 * either way the matching helper is shown and the other two are hidden. Network callbacks add or
 * remove a NetConnectView fragment in a dedicated container.
 */
package com.qualatec.nciyuan.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.adapter.ShelfViewPagerAdapter;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.view.ShelfDownloadHelp;
import com.qualatec.nciyuan.view.ShelfFavoriteHelp;
import com.qualatec.nciyuan.view.ShelfHistoryHelp;

import java.util.ArrayList;
import java.util.List;

public class ShelfFragment extends Fragment implements NetState.INetCallBack {

    public static final String TAG = ShelfFragment.class.getSimpleName();
    
    /** Tab按钮组 */
    private RadioGroup rg_tabs;
    
    /** 内容布局容器 */
    private ViewPager vp_content;
    
    /** 内容布局 */
    View view;

    TextView tv_;
    
    /** 书架第一个Tab收藏 */
    private ShelfFavoriteHelp mShelfFavoriteHelp;
    
    /** 书架第二个Tab历史 */
    private ShelfHistoryHelp mShelfHistoryHelp;
    
    /** 书架第三个Tab下载 */
    private ShelfDownloadHelp mShelfDownloadHelp;
    /**
     * 当网络连接失败的时候重绘提示界面
     */
    NetConnectView mNetConnectView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still be attached to the parent it was returned into earlier. It is
        // detached first because a view cannot be added to a second parent, so later calls reuse
        // the same pages and helpers without inflating again.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            view = View.inflate(getActivity(), R.layout.ncy_activity_shelf, null);
            initView(view);
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only history and favorites are reloaded here; downloads are not refreshed. After that,
        // only the helper for the checked tab is shown. If no button is checked,
        // getCheckedRadioButtonId returns -1 and the default branch does nothing.
        mShelfHistoryHelp.refresh();
        mShelfFavoriteHelp.refresh();
        switch (rg_tabs.getCheckedRadioButtonId()) {
        case R.id.rb_favirator:
            mShelfFavoriteHelp.show();//强制刷新界面
            break;
        case R.id.rb_history:
            mShelfHistoryHelp.show();
            break;
        case R.id.rb_download:
            mShelfDownloadHelp.show();
            break;
        default:
            break;
        }
    }
    
    private void initView(View view) {
        // This runs only on the first inflation, so a single NetConnectView instance, tied to this
        // fragment, serves every later add and remove.
        mNetConnectView = new NetConnectView(this);
        initTabs(view);        
        initViewPager(view);
       
    }
    /**
     * 初始化书架Tab(收藏、历史、下载)
     * @param view
     */
    private void initTabs(View view) {
        rg_tabs = (RadioGroup) view.findViewById(R.id.rg_tabs);
        rg_tabs.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
    
    /**
     * Maps rb_favirator, rb_history and rb_download to pager pages 0, 1 and 2. The getCurrentItem
     * guard skips both the page switch and the show/hide calls when the pager is already on that
     * page.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.rb_favirator:
                if (vp_content.getCurrentItem() != 0) {
                    vp_content.setCurrentItem(0,true);
                    //界面切换时，显示与隐藏
                    mShelfDownloadHelp.hide();//下载界面隐藏
                    mShelfFavoriteHelp.show();//收藏界面显示
                    mShelfHistoryHelp.hide();//历史界面隐藏
                }
                break;
            case R.id.rb_history:
                if (vp_content.getCurrentItem() != 1) {
                    vp_content.setCurrentItem(1,true);
                    mShelfDownloadHelp.hide();//下载界面隐藏
                    mShelfFavoriteHelp.hide();//收藏界面隐藏
                    mShelfHistoryHelp.show();//历史界面显示
                }
                break;
            case R.id.rb_download:
                if (vp_content.getCurrentItem() != 2) {
                    vp_content.setCurrentItem(2,true);
                    mShelfDownloadHelp.show();//下载界面显示
                    mShelfFavoriteHelp.hide();//收藏界面隐藏
                    mShelfHistoryHelp.hide();//历史界面隐藏
                }
                break;
            default:
                break;
            }
        }
    };
    
    private void initViewPager(View view) {
        vp_content = (ViewPager) view.findViewById(R.id.vp_shelf_content);
        
        // The order in which views are added fixes the page indices: favorites 0, history 1,
        // downloads 2. Both listeners rely on these numbers, so reordering the adds would mismatch
        // tabs and pages.
        List<View> views = new ArrayList<View>();
        
        View v = View.inflate(getActivity(), R.layout.ncy_shelf_favorite_tab, null);
        mShelfFavoriteHelp = new ShelfFavoriteHelp(v);
        views.add(v);
        
        v = View.inflate(view.getContext(), R.layout.ncy_shelf_history_tab, null);
        mShelfHistoryHelp = new ShelfHistoryHelp(v);
        views.add(v);
        
        v = View.inflate(getActivity(), R.layout.ncy_shelf_download_tab, null);
        views.add(v);
        mShelfDownloadHelp = new ShelfDownloadHelp(v);
        
        ShelfViewPagerAdapter adapter = new ShelfViewPagerAdapter(views);
        vp_content.setAdapter(adapter);
        vp_content.setOnPageChangeListener(mOnPageChangedListener);
    }
    
    ViewPager.OnPageChangeListener mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // The tab listener is removed while check is called so that onCheckedChanged does not
            // run and call setCurrentItem again during a swipe. It is reattached after the switch.
            rg_tabs.setOnCheckedChangeListener(null);
            switch (position) {
            case 0:
                // The guard skips this when the tab already matches the page, for example when a
                // tab click caused the page change.
                if (rg_tabs.getCheckedRadioButtonId() != R.id.rb_favirator) {
                    //当左右滑动切换时，保持界面一致
                    rg_tabs.check(R.id.rb_favirator);
                    mShelfDownloadHelp.hide();//下载界面隐藏
                    mShelfFavoriteHelp.show();//收藏界面显示
                    mShelfHistoryHelp.hide();//历史界面隐藏
                }
                break;
            case 1:
                if (rg_tabs.getCheckedRadioButtonId() != R.id.rb_history) {
                    rg_tabs.check(R.id.rb_history);
                    mShelfDownloadHelp.hide();//下载界面隐藏
                    mShelfFavoriteHelp.hide();//收藏界面隐藏
                    mShelfHistoryHelp.show();//历史界面显示
                }
                break;
    
            case 2:
                if (rg_tabs.getCheckedRadioButtonId() != R.id.rb_download) {
                    rg_tabs.check(R.id.rb_download);
                    mShelfDownloadHelp.show();//下载界面显示
                    mShelfFavoriteHelp.hide();//收藏界面隐藏
                    mShelfHistoryHelp.hide();//历史界面隐藏
                }
                break;
            default:
                break;
            }
            rg_tabs.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
           
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            // When a drag starts, all three pages are made visible so content shows while swiping
            // between them. For example, dragging from page 0 to page 1 shows all three, and
            // onPageSelected(1) then checks rb_history and hides favorites and downloads.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mShelfDownloadHelp.show();//下载界面显示
                mShelfFavoriteHelp.show();//收藏界面显示
                mShelfHistoryHelp.show();//历史界面显示
            }
            
        }
    };
    
  /**
   * 当网络连接断开时调用   
   */
    private void showNetDisconnetFragment() {
        // Adds the disconnect view into the fg_net_disconnect container inside a single committed
        // transaction.
        getFragmentManager().beginTransaction().add(R.id.fg_net_disconnect, mNetConnectView).commit();
    }
    /**
     * 当连接恢复时调用
     */
    private void hideNetDisconnetFragment() {
        // Removes the same mNetConnectView instance that showNetDisconnetFragment added.
        getFragmentManager().beginTransaction().remove(mNetConnectView).commit();
    }

    @Override
    public void onCancel() {
    	// Cancel and confirm from the network callback both just remove the disconnect view.
    	hideNetDisconnetFragment();

    }

    @Override
    public void onConfirm() {
    	hideNetDisconnetFragment();

    }

    @Override
    public void onNoneNet() {
    	
    }
}
