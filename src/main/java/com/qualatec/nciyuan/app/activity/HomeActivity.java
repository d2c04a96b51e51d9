/*
 * Hosts the main screen: a FragmentTabHost of four fragments, switched by four bottom image
 * buttons, with left and right sliding menus holding a person-center fragment and a settings
 * fragment. onCreate starts the background services and builds the menus, the buttons and the tabs
 * in that order. It then sends the comic ids of the normal favorites to the server through a
 * BaseAsyncTask, whose callback marks each favorite as updated or not and shows a badge. onResume
 * recomputes that badge from the database and honours a "Tag" extra. Back press shows one of two
 * exit dialogs, chosen by a shared-preference flag.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.qualatec.nciyuan.DownLoaderNotificationService;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.AutoRefreshService;
import com.qualatec.nciyuan.app.dialog.LeftDialog;
import com.qualatec.nciyuan.app.dialog.RightDialog;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.fragment.DiscoverFragment;
import com.qualatec.nciyuan.app.fragment.PersonCenterFragment;
import com.qualatec.nciyuan.app.fragment.RecommendFragment;
import com.qualatec.nciyuan.app.fragment.SettingFragment;
import com.qualatec.nciyuan.app.fragment.ShelfFavirateAndDownFragment;
import com.qualatec.nciyuan.app.fragment.SpecialTopicFragment;
import com.qualatec.nciyuan.app.util.DownLoadNotification;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.LastupdateForComics;
import com.qualatec.nciyuan.net.bean.LastupdateForComicsResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IUpdateListener so an updater can report the update type that onActivityResult
 * checks, and View.OnClickListener so one onClick serves the two top buttons and the four tab
 * buttons.
 */
@SuppressLint("NewApi")
public class HomeActivity extends SlidingFragmentActivity implements
        IUpdateListener, Constant, View.OnClickListener {
    /**
     * These tag constants serve both as tab spec tags and as indicators in initTabHost; SUBJECT is
     * also matched against the "Tag" intent extra in onResume.
     */
    public static final String DISCOVER = "discover";
    public static final String MORE = "more";
    public static final String RECOMMEND = "recommed";
    public static final String SHELF = "shelf";
    public static final String SUBJECT = "subject";
    public static final String TAG = HomeActivity.class.getSimpleName();
    
    private ImageButton ib_shelf, ib_recommend, ib_discover, ib_more;
    private TextView topTitleTextView;
    private int screenWidth;
    /**
     * Assigned in initRightAndLeft; being public and static, it is reachable from other classes
     * and holds the menu of the most recently created instance.
     */
    public static SlidingMenu slidingMenu;
    /**
     * The "nciyuanInfo" preferences, read and written only for the "notFirstExit" flag in
     * onBackPressed.
     */
    private SharedPreferences sharedPreferences;
    private String Tag;
    
    public static boolean isLottery = true;
    public FragmentTabHost mTabHost;
    private ImageButton topPersonButton, topSettingButton;
    private static final String ImageView = null;
    
    /**
     * Set when the favorites request starts in onCreate and cleared in onResult once any response
     * arrives.
     */
    private BaseAsyncTask mUpdateTask;
    private ImageView iv_update;
    /**
     * Written by the update callback (only ever set to true there) and recomputed by onResume,
     * then passed to hasUpdate(boolean) to drive the badge.
     */
    private boolean hasUpdate = false;
    /**
     * Stored by onUpdateType; a value of -1 makes onActivityResult finish the activity after an
     * install request.
     */
    private int mUpdateType = 0;
    /**
     * Set to true by initLoaderService when a download is running; nothing in this class resets
     * it.
     */
    private boolean isService = false;
    
    /**
     * 获取关注漫画最新更新的Task
     */
    BaseAsyncTask.CallBack mUpdateCallBack = new BaseAsyncTask.CallBack() {
        // 拿到服务器返回的具体上次更新的章节id
        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            // Only a response with res_code "0" is processed; a null result or any other code
            // skips straight to clearing mUpdateTask.
            if (result != null && result.getRes_code().equals("0")) {
                // The cast relies on onCreate below supplying a LastupdateForComicsResult as the
                // response object that the task fills.
                LastupdateForComicsResult r = (LastupdateForComicsResult) result;
                ArrayList<Comic> comics = r.getComics();// 绑定服务器的更新章节Comic，网络请求
                List<Favorite> favorites = DBFavoriteUtil
                        .queryAllFavoritesForNorm();// 本地保存的Comic
                // Each server comic is compared with every stored favorite, and the break below
                // stops at the first favorite with the same id, so a server comic with no matching
                // favorite changes nothing.
                for (Comic comic : comics) {
                    for (Favorite f : favorites) {
                        // Matching uses getId, while the database lookup below uses getComic_id.
                        if (comic.getId().equals(f.getComic().getId())) {
                            // 章节id相同说明没有更新
                            if (f.getComic().getLast_chapter().getChapter_id()
                                    .equals(comic.getLast_chapter().getChapter_id())) {
                                // Only the changed branch writes the favorite back, so this false
                                // is kept in memory only.
                                f.setHas_update(false);// 所以隐藏更新的标志咯
                            } else {
                                f.setHas_update(true);// 说明服务器发生了对自己的变化就更新了啊
                                // When the comic is already stored, only its last chapter is
                                // replaced, so its other saved fields survive, and the favorite is
                                // pointed at that refreshed record; otherwise the server's comic
                                // is stored whole.
                                Comic c = DBUtil.getComicForId(comic.getComic_id());
                                if (c != null) {
                                    c.setLast_chapter(comic.getLast_chapter());
                                    DBUtil.createOrUpdate(c);
                                    f.setComic(c);
                                } else {
                                    DBUtil.createOrUpdate(comic);
                                }
                                DBFavoriteUtil.update(f);// 数据库存储
                                hasUpdate = true;// 更新过啊
                            }
                            break;
                        }
                    }
                }
                // Runs once after all comics are checked; because the field is never set to false
                // here, a true from an earlier pass still shows the badge.
                hasUpdate(hasUpdate);
            }
            // Cleared on every response, success or not.
            mUpdateTask = null;// mUpdateTask的生命周期，在网络请求结果拿到时结束销毁掉
        }
        
        @Override
        public BaseResponseMessage onCreate() {
            // Supplies the response object that the task fills before calling onResult.
            return new LastupdateForComicsResult();
        }
    };
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // StrictMode的目的在于让开发者更好的检测代码中的低级错误
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog() // 打印logcat
                .build());
        // The VM policy logs leaked SQLite objects and, through penaltyDeath, also ends the
        // process when one is found.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());
        startService(new Intent(this, AutoRefreshService.class));
        // Run before the layout and the task queue are touched.
        FileUtil.INIT(this);// 初始化，应用目录和文件概要信息的状态机
        setContentView(R.layout.ncy_activity_home);
        WorkInfo.printMetrics();// dpi显示 手机信息描述文件调试阶段使用
        
        // Called only for its side effect; initLoaderService fetches the queue again.
        TaskQue.getQue(this);
        
        WorkInfo.getComicsSavePath();
        // Width of the default display in pixels.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        sharedPreferences = this.getSharedPreferences("nciyuanInfo",
                Context.MODE_PRIVATE);
        
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.update(this);
        // Starts the download notification service only when a queued task is already downloading.
        initLoaderService();
        
        // Order matters: initRightAndLeft sets slidingMenu and topTitleTextView, and initRadios
        // sets the tab buttons, all of which initTabHost uses; initRefreshButton sets iv_update
        // before any call to hasUpdate(boolean).
        initRightAndLeft();
        initRadios();
        initTabHost();
        initRefreshButton();
        // Builds one request listing the comic_id of every normal favorite; each comic_id must
        // parse as an integer, or Integer.valueOf throws NumberFormatException. With no favorites,
        // the request is still sent with no ids.
        if (mUpdateTask == null) {
            List<Favorite> favorites = DBFavoriteUtil
                    .queryAllFavoritesForNorm();
            mUpdateTask = new BaseAsyncTask(mUpdateCallBack);
            LastupdateForComics message = new LastupdateForComics();
            for (Favorite f : favorites) {
                message.addComicId(Integer.valueOf(f.getComic().getComic_id()));
            }
            // Runs asynchronously; the result comes back through mUpdateCallBack.onResult.
            mUpdateTask.execute(message);// 开启异步任务查询关注列表
        }
        /** 以下是友盟推送代码 */

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Push is governed by the "enable_push" setting, which defaults to true; enable or disable
        // is called only when the agent's current state differs.
        if (WorkInfo.getBoolean("enable_push", true)) {
            if (!mPushAgent.isEnabled()) {
                mPushAgent.enable();
            }
            // The registration id is only logged here.
            String device_token = UmengRegistrar.getRegistrationId(this);
            Logger.d(TAG, "device_token=" + device_token);
        } else {
            if (mPushAgent.isEnabled()) {
                mPushAgent.disable();
            }
        }
    }
    
    /**
     * Scans the download queue and stops at the first task in the DOWNLOADING state; with an empty
     * queue no service is started.
     */
    private void initLoaderService() {
        // 查询是否在下载
        TaskQue taskQue = TaskQue.getQue(this);
        List<ComicTask> mComicTasks = taskQue.getTasks();
        for (ComicTask comicTask : mComicTasks) {
            if (comicTask.getState() == ComicTask.DOWNLOADING) {
                isService = true;
                break;
            }
        }
        if (isService) {
            Intent intent = new Intent(this, DownLoaderNotificationService.class);
            startService(intent);
        }
    }
    
    /**
     * Re-reads all favorites each time the screen returns, so flags cleared elsewhere hide the
     * badge again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 获取当前系统分配给应用内存
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryClass();
        Logger.e("本应用可使用内存getMemoryClass：" + am.getMemoryClass());
        // 判断是否更新
        List<Favorite> favorites = DBFavoriteUtil.queryAllFavorites();
        // Reset first so the badge reflects only what is stored now, not an earlier callback.
        hasUpdate = false;
        for (Favorite f : favorites) {
            if (f.isHas_update()) {
                hasUpdate = true;// 通知HomeActivity显示更新的角标记
                break;
            }
        }
        hasUpdate(hasUpdate);
        // 判断顶端按钮样式
        inittopbutton();
        
        // The extra is read from the launching intent on every resume; only the SUBJECT value is
        // acted on, and it applies the same tab, title and icons as the ib_more case in onClick.
        Tag = getIntent().getStringExtra("Tag");
        if (Tag != null && Tag.equals(SUBJECT)) {
            mTabHost.setCurrentTabByTag(SUBJECT);
            topTitleTextView.setText("专题");
            // 改变底部图标的颜色
            ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_gray01);
            ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_gray01);
            ib_discover.setImageResource(R.drawable.ncy_tab_discover_gray01);
            ib_more.setImageResource(R.drawable.ncy_tab_more_blue01);
        }
    }
    
    /**
     * 侧滑菜单显示时让标题栏对应的图标按钮高亮
     */
    private void inittopbutton() {
        // 侧滑栏弹出后变图片
        if (slidingMenu.getMenu().isShown()) {
            topPersonButton
                    .setImageResource(R.drawable.top_person_pressed);
        }
        if (slidingMenu.getSecondaryMenu().isShown()) {
            topSettingButton
                    .setImageResource(R.drawable.top_setting_pressed);
        }
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Dismisses any network progress dialog and cancels the download notification when the screen
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RollProgressDialog.dismissNetDialog(this);
        DownLoadNotification.cancel();
        Log.v("HomeActivity", "onDestory");
    }
    
    /**
     * Saves the type for the install check in onActivityResult.
     */
    @Override
    public void onUpdateType(int updateType) {
        mUpdateType = updateType;
    }
    
    /**
     * 初始化刷新按钮
     */
    private void initRefreshButton() {
        // Must run before any hasUpdate(boolean) call; at this point the field is still false,
        // because the favorites request starts later in onCreate, so the badge starts hidden.
        iv_update = (ImageView) findViewById(R.id.iv_update);
        hasUpdate(hasUpdate);
    }
    
    /**
     * Adds four tabs, each using its constant as both tag and indicator, into the fl_tabcontent
     * container.
     */
    private void initTabHost() {
        mTabHost = (FragmentTabHost) findViewById(R.id.tab);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_tabcontent);
        mTabHost.addTab(mTabHost.newTabSpec(SHELF).setIndicator(SHELF),
                ShelfFavirateAndDownFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(RECOMMEND).setIndicator(RECOMMEND),
                RecommendFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(DISCOVER).setIndicator(DISCOVER),
                DiscoverFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(SUBJECT).setIndicator(SUBJECT),
                SpecialTopicFragment.class, null);
        if (getIntent().getExtras() != null) {
            getIntent().getExtras().getString("tag");
        }
        // The tab widget is hidden, so tabs change only through the image buttons handled in
        // onClick.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        // When NetState.checkNetState returns -1, the shelf tab opens with the same touch mode and
        // icons as the ib_shelf click; otherwise the recommend tab opens, whose icon initRadios
        // has already highlighted.
        if (NetState.checkNetState(getApplicationContext()) == -1) {
            topTitleTextView.setText("书架");
            mTabHost.setCurrentTabByTag(SHELF);
            slidingMenu.setTouchModeAbove(6);// 设置不能滑动
            ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_blue01);
            ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_gray01);
            ib_discover.setImageResource(R.drawable.ncy_tab_discover_gray01);
            ib_more.setImageResource(R.drawable.ncy_tab_more_gray01);
            
        } else {
            topTitleTextView.setText("推荐");
            mTabHost.setCurrentTabByTag(RECOMMEND);
        }
    }
    
    /**
     * Binds the four bottom buttons to onClick and highlights recommend to match the default tab
     * chosen in initTabHost.
     */
    private void initRadios() {
        ib_shelf = (ImageButton) findViewById(R.id.ib_shelf);
        ib_recommend = (ImageButton) findViewById(R.id.ib_recommend);
        ib_discover = (ImageButton) findViewById(R.id.ib_discover);
        ib_more = (ImageButton) findViewById(R.id.ib_more);

        ib_shelf.setOnClickListener(this);
        ib_recommend.setOnClickListener(this);
        ib_discover.setOnClickListener(this);
        ib_more.setOnClickListener(this);
        ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_blue01);// 推荐被选中
    }
    
    /**
     * Sets up both sliding menus: behind content first, then the secondary menu. Each fragment is
     * placed into the container of the layout just set, and each menu's open listener highlights
     * its own top button and resets the other's image.
     */
    @SuppressLint("NewApi")
    private void initRightAndLeft() {
        topPersonButton = (ImageButton) findViewById(R.id.person_center_top_btn);
        topPersonButton.setOnClickListener(this);
        topSettingButton = (ImageButton) findViewById(R.id.setting_top_btn);
        topSettingButton.setOnClickListener(this);
        topTitleTextView = (TextView) findViewById(R.id.top_title_textview);
        
        slidingMenu = this.getSlidingMenu();// 获取侧滑view
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        this.setBehindContentView(R.layout.ncy_person_center);
        PersonCenterFragment pFragment = new PersonCenterFragment();
        SettingFragment sFragment = new SettingFragment();
        // commit only schedules the transaction, so the fragments are attached after this method
        // returns.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ncy_person_center, pFragment).commit();
        this.getSlidingMenu().setSecondaryMenu(R.layout.ncy_setting);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ncy_setting, sFragment).commit();
        // 为侧滑菜单设置监听
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                topPersonButton
                        .setImageResource(R.drawable.top_person_pressed);
                topSettingButton
                        .setImageResource(R.drawable.top_setting_normal);
                
            }
        });
        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                topSettingButton
                        .setImageResource(R.drawable.top_setting_pressed);
                topPersonButton
                        .setImageResource(R.drawable.top_person_normal);
                
            }
        });
        
        // 为侧滑关闭设置监听
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            
            @Override
            public void onClose() {
                topPersonButton.setImageResource(R.drawable.top_person_normal);
                topSettingButton
                        .setImageResource(R.drawable.top_setting_normal);
                
            }
        });
        // 为侧滑关闭后设置监听
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });
        
    }
    
    /**
     * The "notFirstExit" flag defaults to false, so the first back press shows the rating dialog
     * and later ones show the exit confirmation.
     */
    @Override
    public void onBackPressed() {
        boolean isFirst = sharedPreferences.getBoolean("notFirstExit", false); // true表示不是第一次退出
        if (isFirst) { // 不是第一次退出
            final RightDialog rightDialog = new RightDialog(this);
            rightDialog.setTitleIcon(R.drawable.exit_dialog_icon);
            rightDialog.setMsgText("乃就要这样抛下臣妾吗o(>\ufe4f<)o");
            rightDialog.setLeftTextView("取消");
            rightDialog.setRightTextView("确定");
            rightDialog.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and leaves the app running.
                    rightDialog.dismiss();
                }
            });
            rightDialog.setRightOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Exit sequence: destroy the download queue, set WorkInfo.isExit, cancel the
                    // notification posted under the id R.drawable.ic_launcher, stop the
                    // notification service, finish, then end the process.
                    TaskQue.getQue(HomeActivity.this).destroy();
                    WorkInfo.isExit = true;
                    // 当有任务下载时点击退出，取消通知栏上的图标
                    if (DownLoaderNotificationService.nManager != null)
                        DownLoaderNotificationService.nManager
                                .cancel(R.drawable.ic_launcher);
                    stopService(new Intent(HomeActivity.this,
                            DownLoaderNotificationService.class));
                    
                    HomeActivity.this.finish();
                    
                    ActivityManager am = (ActivityManager) HomeActivity.this
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission;
                    // System.exit(0) then ends this process directly.
                    am.killBackgroundProcesses(HomeActivity.this
                            .getPackageName());
                    System.exit(0);
                    
                }
            });
        } else { // 第一次退出
            final LeftDialog leftDialog = new LeftDialog(this);
            leftDialog.setTitleIcon(R.drawable.mark_dialog_icon);
            leftDialog.setMsgText("客官，给好评有福利喔(╯3╰)");
            leftDialog.setLeftTextView("离开");
            leftDialog.setRightTextView("赐一个");
            leftDialog.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The leave button runs the same teardown as the exit confirmation but does
                    // not call finish before the process ends.
                    TaskQue.getQue(HomeActivity.this).destroy();
                    WorkInfo.isExit = true;
                    // 当有任务下载时点击退出，取消通知栏上的图标
                    if (DownLoaderNotificationService.nManager != null)
                        DownLoaderNotificationService.nManager
                                .cancel(R.drawable.ic_launcher);
                    stopService(new Intent(HomeActivity.this,
                            DownLoaderNotificationService.class));
                    // commit writes synchronously, so the flag is saved before System.exit ends
                    // the process; apply could lose it.
                    sharedPreferences.edit()
                            .putBoolean("notFirstExit", true).commit();
                    ActivityManager am = (ActivityManager) HomeActivity.this
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(HomeActivity.this
                            .getPackageName());
                    System.exit(0);
                    
                }
            });
            leftDialog.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing to rate also sets the flag, so after either button the exit
                    // confirmation is used from then on.
                    leftDialog.dismiss();
                    sharedPreferences
                            .edit()
                            .putBoolean("notFirstExit", true)
                            .commit();
                    // Opens the app's page through a market: URI; when no app handles it,
                    // ActivityNotFoundException is caught and a toast is shown instead.
                    Uri uri = Uri.parse("market://details?id="
                            + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(HomeActivity.this, "还未安装app市场，请先安装。",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    /**
     * 显示或隐藏更新标记
     */
    public void hasUpdate(boolean hasUpdate) {
        iv_update.setVisibility(hasUpdate ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * The network dialog is dismissed for every result. Only an install request while mUpdateType
     * is -1 finishes the activity, skipping super; all other results go to super, which lets the
     * fragments receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode-" + requestCode);
        Log.e(TAG, "resultCode-" + resultCode);
        RollProgressDialog.dismissNetDialog(this);
        if (requestCode == UpdateUtil.INSTALL_REQUEST && mUpdateType == -1) {
            Log.e(TAG, "finish");
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Each tab case sets the tab, title, touch mode and all four icons together; shelf uses touch
     * mode 6 as in initTabHost, while the other tabs restore the 1 set in initRightAndLeft.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center_top_btn:
                slidingMenu.showMenu();
                break;
            case R.id.setting_top_btn:
                slidingMenu.showSecondaryMenu();
                break;
            case R.id.ib_shelf:
                mTabHost.setCurrentTabByTag(SHELF);
                topTitleTextView.setText("书架");
                slidingMenu.setTouchModeAbove(6);
                ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_blue01);
                ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_gray01);
                ib_discover.setImageResource(R.drawable.ncy_tab_discover_gray01);
                ib_more.setImageResource(R.drawable.ncy_tab_more_gray01);
                break;
            case R.id.ib_recommend:
                mTabHost.setCurrentTabByTag(RECOMMEND);
                topTitleTextView.setText("推荐");
                slidingMenu.setTouchModeAbove(1);
                ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_gray01);
                ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_blue01);
                ib_discover.setImageResource(R.drawable.ncy_tab_discover_gray01);
                ib_more.setImageResource(R.drawable.ncy_tab_more_gray01);
                break;
            case R.id.ib_discover:
                mTabHost.setCurrentTabByTag(DISCOVER);
                topTitleTextView.setText("发现");
                slidingMenu.setTouchModeAbove(1);
                ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_gray01);
                ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_gray01);
                ib_discover.setImageResource(R.drawable.ncy_tab_discover_blue01);
                ib_more.setImageResource(R.drawable.ncy_tab_more_gray01);
                break;
            case R.id.ib_more:
                mTabHost.setCurrentTabByTag(SUBJECT);
                topTitleTextView.setText("专题");
                slidingMenu.setTouchModeAbove(1);
                ib_shelf.setImageResource(R.drawable.ncy_tab_bookshelf_gray01);
                ib_recommend.setImageResource(R.drawable.ncy_tab_recommend_gray01);
                ib_discover.setImageResource(R.drawable.ncy_tab_discover_gray01);
                ib_more.setImageResource(R.drawable.ncy_tab_more_blue01);
                break;
        }
    }
    
    /**
     * 给listview加个动画效果上划进入 设置每次加载的动画效果
     * 
     * @return
     */
    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true); // true代表这个动画集里的每个动画共享同一个插值器
        Animation animation = new AlphaAnimation(0.7f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, +1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.3f);
        return controller;
    }
    
}
