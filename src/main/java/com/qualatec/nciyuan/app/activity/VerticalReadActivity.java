/*
 * A portrait comic reader that shows the pages of one or more consecutive chapters as one flat
 * list of images in a pager. It starts with the chapter passed in the intent. When the reader
 * reaches either end, it fetches the neighbouring chapter from the network, or from a downloaded
 * task when there is no network, and adds its images to the front or back. mFirstChapterIndex and
 * mLastChapterIndex bound the loaded span, and mCharpterMap and mChapters map chapter indexes to
 * chapters. Each page change works out the current chapter and the page within it for the menu
 * title, and prefetches nearby bitmaps. A main-thread handler runs a periodic refresh, the
 * blinking direction hint and menu switches. On back press the reading history and favorite
 * progress are saved.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseReadActivity;
import com.qualatec.nciyuan.app.adapter.VerticalReadAdapter;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.bean.TucaoAdd;
import com.qualatec.nciyuan.net.bean.TucaoAddResult;
import com.qualatec.nciyuan.net.bean.TucaoByImage;
import com.qualatec.nciyuan.net.bean.TucaoByImageResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.BitmapCacheUtil;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.view.AddTucaoView;
import com.qualatec.nciyuan.view.ComicGalleryViewPager;
import com.qualatec.nciyuan.view.GalleryViewPager;
import com.qualatec.nciyuan.view.ReadMenuView;
import com.qualatec.nciyuan.view.ReadTucaoView;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Favorite;
import com.qualatec.nciyuan.vo.History;
import com.qualatec.nciyuan.vo.Tucao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalReadActivity extends BaseReadActivity implements AddTucaoView.TucaoListener,Constant{
    public static final String TAG = VerticalReadActivity.class.getSimpleName();
    /**
     * Holds the "notFirstInitHelp_V" flag, which initReadMenu and showMenuLater read to decide
     * whether first-run help is still due.
     */
    private SharedPreferences sharedPreferences;
    private Bundle mBundle;

    /**
     * Read from the "comic" extra in initData; most methods below dereference it without a null
     * check.
     */
    private Comic mComic;
    private Chapter mCurrentCharpter;
    private String mCurrentCharpterId;
    /**
     * Index in the comic's chapter list of the earliest loaded chapter; initData sets it from
     * "chapter_index" and it only moves down as earlier chapters load.
     */
    private int mFirstChapterIndex;
    /**
     * Index of the latest loaded chapter; starts equal to mFirstChapterIndex and only moves up as
     * later chapters load.
     */
    private int mLastChapterIndex;

    /**
     * The most recent chapter fetch task; the previous and next loaders both overwrite it and its
     * request message.
     */
    private BaseAsyncTask mGetCharpterDetailTask;
    private GetChapterComic mGetChapterDetailMessage;
    /**
     * Loaded chapters keyed by their index in the comic's chapter list; initTitleAndPrePager and
     * getPosition walk it from first to last index, skipping indexes that were never loaded.
     */
    private Map<Integer, Chapter> mCharpterMap = new HashMap<Integer, Chapter>();

    /**
     * Replaced in initData by the comic's chapter list; the loaders read neighbour chapter ids
     * from it by index.
     */
    private List<Chapter> mCharpterSnaps = new ArrayList<Chapter>();

    /**
     * Every loaded page in reading order, handed to the pager adapter in initView; each change
     * here is followed by notifyDataSetChanged so the pager picks it up.
     */
    private List<ComicImage> images = new ArrayList<ComicImage>();
    private int mCurrentPage = 0;// 开始浏览的页数
    /**
     * Set while a fetch of the previous chapter is in flight and cleared in its result callback,
     * whatever the result, so the same edge does not trigger a second fetch.
     */
    private boolean isPreLoading = false;
    private boolean isNextLoading = false;
    /**
     * Recomputed on each page change by initTitleAndPrePager; it is set to -1 there when no loaded
     * chapter covers the shown position.
     */
    private int mCurrentChapterIndex = 0;
    /**
     * Single-entry maps from a chapter index as a string to its chapter, appended in load order
     * rather than index order, so every lookup scans all entries.
     */
    private List<Map<String, Chapter>> mChapters = new ArrayList<Map<String, Chapter>>();

    private ComicGalleryViewPager vp_content;
    private ReadMenuView rmv_menu;

    private TextView tv_current_time;
    private ImageView iv_direct;
    private ImageView iv_current_battery;
    private LinearLayout ll_time_battery;

    /**
     * Always one of the three constants below; setMenuVis and changeMenuVisState are the only
     * writers.
     */
    private int mState = 0;// 菜单显示状态
    static final private int MENU_HELP_SHOW = 0;
    static final private int MENU_SHOW = 1;
    static final private int TUCAO_SHOW = 2;

    private int mNextChapterLoader;
    private int mPreChapterLoader;

    private GestureDetector mGestureDetector;

    /**
     * Message id of the refresh loop, which reposts itself every 200 ms while pending and redraws
     * the pager and clock on each tick.
     */
    final int INVALI = 12121;
    private ReadTucaoView rtv_tucao;
    private BaseAsyncTask waitingGetTucaoTask;
    private BaseAsyncTask runningTucaoTask;
    private BaseAsyncTask prepareGetTucaoTask;
    /**
     * The pending add request; add() builds it before the task starts, and addTucaoCallBack reads
     * it and then clears it.
     */
    private TucaoAdd tucao;
    private AlertDialog addTucaoDialog;
    /**
     * Sent by showMenuLater 10 seconds after the first tap, to swap the menu for the overlay.
     */
    private final int HIDE_MENU_LATER = 21212;
    /**
     * Window brightness on a 0 to 255 scale, stored in WorkInfo under "bright" as a string.
     */
    private int mBrightNess = 0;
    /**
     * Message ids handled by mHandler, which initReadMenu passes to the menu view. HELP_MENU is
     * also the id the gesture listener's own handler uses.
     */
    private final int HELP_MENU = 0;
    private final int HELP_NEXT_PAGE = 1;
    private final int HELP_PRE_PAGE = 2;
    /**
     * Set when a second pointer lands more than 10 px from the first, and reset on the next
     * first-finger down; while set, taps do not turn pages or toggle menus.
     */
    private boolean isMultTouch = false;
    /**
     * 消息处理
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INVALI:
                    // Reposting before the work keeps the loop alive until onPause, a page scroll
                    // or onDestroy removes it.
                    mHandler.sendEmptyMessageDelayed(INVALI, 200);
                    vp_content.getAdapter().notifyDataSetChanged();
                    updateTime();
                    break;
                case DIRECT_SHOW:
                    iv_direct.setVisibility(View.VISIBLE);
                    // arg1 counts completed blinks; the hint stays visible for one second and the
                    // hide message carries the count plus one.
                    Message m1 = mHandler.obtainMessage(DIRECT_HIDE, msg.arg1 + 1, 0);
                    mHandler.sendMessageDelayed(m1, 1000);
                    break;
                case DIRECT_HIDE:
                    iv_direct.setVisibility(View.GONE);
                    // The chain runs show 0, hide 1, show 1, hide 2, show 2, hide 3, then stops,
                    // so the hint appears three times with 500 ms gaps.
                    if (msg.arg1 < 3) {
                        Message m2 = mHandler.obtainMessage(DIRECT_SHOW, msg.arg1, 0);
                        mHandler.sendMessageDelayed(m2, 500);
                    }
                    break;
                case HIDE_MENU_LATER:
                    setMenuVis(TUCAO_SHOW);
                    break;
                case HELP_MENU:
                    // The state is toggled first and then applied, so help or menu switches to the
                    // overlay and the overlay switches to the menu.
                    changeMenuVisState();
                    setMenuVis(mState);
                    break;
                case HELP_NEXT_PAGE:
                    vp_content.setCurrentItem(vp_content.getCurrentItem() + 1);
                    break;
                case HELP_PRE_PAGE:
                    vp_content.setCurrentItem(vp_content.getCurrentItem() - 1);
                    break;
            }
        };
    };
    /**
     * Message ids for the direction-hint blink; arg1 carries the blink count.
     */
    private final int DIRECT_SHOW = 0x79;
    private final int DIRECT_HIDE = 0x7a;
    /**
     * Makes the hint blink only the first time the overlay is shown in this activity instance.
     */
    private boolean isNotified = false;
    /**
     * Battery icons ordered from empty to full; onBatteryInfoReceiver picks one by charge level.
     */
    private final int battery_ids[] = {R.drawable.battery_0, R.drawable.battery_25,
                                       R.drawable.battery_50, R.drawable.battery_75,
                                       R.drawable.battery_100};
    /**
     * Brightness slider listener; only changes made by the user apply.
     */
    SeekBar.OnSeekBarChangeListener mOnBrightnessOnChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                CheckBox checkBox = rmv_menu.getSysAllowCheckBox();
                // Moving the slider by hand turns off the follow-system option, both in the box
                // and in WorkInfo.
                if (checkBox.isChecked()) {
                    WorkInfo.put("isLightChecked", false);
                    checkBox.setChecked(false);
                }
                // The offset of 2 keeps the window from going fully dark; progress 0 gives 2/255,
                // about 0.008, and progress 100 gives 102/255, 0.4.
                mBrightNess = progress + 2;
                WorkInfo.put("bright", mBrightNess + "");
                float brightness = mBrightNess * 1.f / 255.f;
                setBrightness(brightness);
            }
        }
    };

    /**
     * Callbacks the pager invokes at its head and foot; each either refuses, ends reading, or asks
     * NetState to start loading the neighbouring chapter.
     */
    GalleryViewPager.OnLimitDisplay mOnLimitDisplay = new GalleryViewPager.OnLimitDisplay() {
        @Override
        public void onHeader(GalleryViewPager viewPager) {

            // A fetch is already running, so only the waiting dialog is shown and no second
            // request is started.
            if (isPreLoading) {
                RollProgressDialog.showNetDialog(VerticalReadActivity.this, "正在加载前一章,请稍后");
                return;
            }

            if (mFirstChapterIndex == 0) {
                ToastShow.showMessage("前面已经没有了");
            } else {
                // False marks this as a load started at the edge, so onConfirm shows a dialog and
                // onNoneNet may fall back to downloaded chapters.
                VerticalReadActivity.this.isPagerPre = false;
                NetState.checkNetStateForHardWarn(VerticalReadActivity.this, mLoadPreChapterNetCallBack);
            }
        }

        @Override
        public void onFooter(GalleryViewPager viewPager) {

            if (isNextLoading) {
                RollProgressDialog.showNetDialog(VerticalReadActivity.this, "正在加载下一章,请稍后");
                return;
            }

            // At the comic's last chapter the recommendation screen opens with the comic and
            // current chapter, and this screen closes through onBackPressed so history is still
            // saved.
            if (mLastChapterIndex == (mComic.getChapters().size() - 1)) {
                Intent intent = new Intent(VerticalReadActivity.this, GuessULikeVActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("comic", mComic);
                bundle.putParcelable("chapter", mCurrentCharpter);
                intent.putExtras(bundle);

                startActivity(intent);
                onBackPressed();
            } else {
                VerticalReadActivity.this.isPagerNext = false;
                NetState.checkNetStateForHardWarn(VerticalReadActivity.this, mLoadNextChapterNetCallBack);
            }
        }
    };
    /**
     * NetState calls one of these methods depending on network state. onConfirm fetches the
     * chapter before the first loaded one; callers only get here when mFirstChapterIndex is above
     * 0, so the index below is valid.
     */
    NetState.INetCallBack mLoadPreChapterNetCallBack = new NetState.INetCallBack() {

        @Override
        public void onConfirm() {
            if(!isPagerPre) {
                RollProgressDialog.showNetDialog(VerticalReadActivity.this, "正在加载前一章,请稍后");
            }
            isPreLoading = true;
            mGetCharpterDetailTask = new BaseAsyncTask(mPreChapterLoaderCallBack);
            mGetChapterDetailMessage = new GetChapterComic();
            mGetChapterDetailMessage.setChapter_id(mCharpterSnaps.get(mFirstChapterIndex - 1).getChapter_id());
            mGetCharpterDetailTask.execute(mGetChapterDetailMessage);
        }

        @Override
        public void onNoneNet() {
            if(!isPagerPre) {
                // Without a network this searches the comic's download task for the nearest
                // earlier chapter, starting just before mCurrentChapterIndex and matching by
                // chapter id.
                ComicTask ct = TaskQue.getQue(VerticalReadActivity.this).getComicTaskForComic(mComic.getComic_id());
                boolean isFind = false;
                for (int i = mCurrentChapterIndex - 1; i >= 0 && !isFind; i--) {
                    for (int j = 0; j < ct.getChapterTasks().size(); j++) {
                        if (ct.getChapterTasks().get(j).getChapter().getChapter_id().equals(mComic.getChapters().get(i).getChapter_id())) {
                            Chapter c = ct.getChapterTasks().get(j).getChapter();
                            // An index already loaded is not added again, but the match still ends
                            // the search.
                            if (mCharpterMap.get(i) == null) {
                                DBUtil.createOrUpdate(c);
                                // The search can skip chapters that were not downloaded, leaving
                                // gaps between first and last; code that walks mCharpterMap skips
                                // the null entries.
                                mFirstChapterIndex = i;

                                // Prepending shifts every existing page to the right by the new
                                // chapter's image count.
                                images.addAll(0, c.getImage_list());
                                Map<String, Chapter> map = new HashMap<String, Chapter>();
                                map.put(mFirstChapterIndex + "", c);
                                mChapters.add(map);
                                mCharpterMap.put(mFirstChapterIndex, c);
                                vp_content.getAdapter().notifyDataSetChanged();
                                // Keeps the same page on screen: with image_num 20 and
                                // currentPosition 0, the pager moves to item 20, where that page
                                // now sits.
                                vp_content.setCurrentItem(c.getImage_num() + currentPosition, false);
                            }
                            isFind = true;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };
    NetState.INetCallBack mLoadNextChapterNetCallBack = new NetState.INetCallBack() {

        @Override
        public void onConfirm() {
            if(!isPagerNext) {
                RollProgressDialog.showNetDialog(VerticalReadActivity.this, "正在加载下一章,请稍后");
            }
            isNextLoading = true;
            mGetCharpterDetailTask = new BaseAsyncTask(mNextChapterLoaderCallBack);
            mGetChapterDetailMessage = new GetChapterComic();
            mGetChapterDetailMessage.setChapter_id(mCharpterSnaps.get(mLastChapterIndex + 1).getChapter_id());
            mGetCharpterDetailTask.execute(mGetChapterDetailMessage);
            Logger.d("mNextChapterLoaderCallBack onRequest");
        }

        @Override
        public void onNoneNet() {
            if(!isPagerNext) {
                // Without a network this searches downloaded chapters forward from the one after
                // mCurrentChapterIndex and appends the first match not yet loaded.
                ComicTask ct = TaskQue.getQue(VerticalReadActivity.this).getComicTaskForComic(mComic.getComic_id());
                boolean isFind = false;
                for (int i = mCurrentChapterIndex + 1; i < mComic.getChapters().size() && !isFind; i++) {
                    for (int j = 0; j < ct.getChapterTasks().size(); j++) {
                        if (ct.getChapterTasks().get(j).getChapter().getChapter_id().equals(mComic.getChapters().get(i).getChapter_id())) {
                            if (mCharpterMap.get(i) == null) {
                                Chapter c = ct.getChapterTasks().get(j).getChapter();
                                DBUtil.createOrUpdate(c);
                                mLastChapterIndex = i;
                                Map<String, Chapter> map = new HashMap<String, Chapter>();
                                map.put(mLastChapterIndex + "", c);
                                mChapters.add(map);
                                images.addAll(c.getImage_list());
                                mCharpterMap.put(mLastChapterIndex, c);
                                // Appending leaves existing indexes unchanged, so the current item
                                // is read before the refresh and set back without animation.
                                int currentPosition = vp_content.getCurrentItem();
                                vp_content.getAdapter().notifyDataSetChanged();
                                vp_content.setCurrentItem(currentPosition, false);
                            }
                            isFind = true;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * 加载前一章
     */
    BaseAsyncTask.CallBack mPreChapterLoaderCallBack = new BaseAsyncTask.CallBack() {
        // Res_code "0" means success, and only then is the chapter spliced in. On any result the
        // loading flag and dialog are cleared so the edge can be retried.
        @Override
        public void onResult(BaseResponseMessage baseResult, String params) {
            if (baseResult != null && baseResult.getRes_code().equals("0")) {
                GetChapterComicResult chapterComicresult = (GetChapterComicResult) baseResult;
                Chapter c = chapterComicresult.getChapter();
                DBUtil.createOrUpdate(c);
                // The index is lowered first so the new chapter is stored under its own index.
                mFirstChapterIndex = mFirstChapterIndex - 1;
                images.addAll(0, c.getImage_list());
                Map<String, Chapter> map = new HashMap<String, Chapter>();
                map.put(mFirstChapterIndex + "", c);
                mChapters.add(map);
                mCharpterMap.put(mFirstChapterIndex, c);
                vp_content.getAdapter().notifyDataSetChanged();
                // With more than one image the view jumps by image_num to stay on the same page,
                // for example 15 images with currentPosition 0 gives item 15; otherwise it moves
                // to item 1 with animation.
                if (c.getImage_num() > 1)
                    vp_content.setCurrentItem(c.getImage_num() + currentPosition, false);
                else
                    vp_content.setCurrentItem(1);
            }
            isPreLoading = false;
            RollProgressDialog.dismissNetDialog(VerticalReadActivity.this);
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new GetChapterComicResult();
        }
    };
    /**
     * 加载下一章
     */
    BaseAsyncTask.CallBack mNextChapterLoaderCallBack = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage baseResult, String params) {
            if (baseResult != null && baseResult.getRes_code().equals("0")) {
                GetChapterComicResult chapterComicresult = (GetChapterComicResult) baseResult;
                Chapter c = chapterComicresult.getChapter();
                DBUtil.createOrUpdate(c);
                // The index is raised first so the new chapter is stored under its own index.
                mLastChapterIndex = mLastChapterIndex + 1;
                Map<String, Chapter> map = new HashMap<String, Chapter>();
                map.put(mLastChapterIndex + "", c);
                mChapters.add(map);
                images.addAll(c.getImage_list());
                mCharpterMap.put(mLastChapterIndex, c);
                int currentPosition = vp_content.getCurrentItem();
                vp_content.getAdapter().notifyDataSetChanged();
                vp_content.setCurrentItem(currentPosition, false);
            }
            // Cleared on success and on failure alike, so another attempt is allowed.
            isNextLoading = false;
            RollProgressDialog.dismissNetDialog(VerticalReadActivity.this);
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new GetChapterComicResult();
        }
    };

    /**************************
     * SeekBar 监听器
     **************************/
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                Logger.i("ChapterIndex", "mFirstChapterIndex->" + mFirstChapterIndex + "  " + mCharpterSnaps.get(mFirstChapterIndex).getChapter_name());
                Logger.i("ChapterIndex", "mCurrentChapterIndex->" + mCurrentChapterIndex + "  " + mCharpterSnaps.get(mCurrentChapterIndex).getChapter_name());
                Logger.i("ChapterIndex", "mLastChapterIndex->" + mLastChapterIndex + "  " + mCharpterSnaps.get(mLastChapterIndex).getChapter_name());
                // Counts the pages of loaded chapters before the current one. With first 3 and
                // current 5, and chapters 3 and 4 holding 20 and 18 images, this gives 38, so
                // progress 5 jumps to item 43.
                int preChapterTotalPage = 0;
                for (int i = mFirstChapterIndex; i < mCurrentChapterIndex; i++) {
                    for (int j = 0; j < mChapters.size(); j++) {
                        // mChapters is not ordered, so each index is looked up across every entry.
                        if (mChapters.get(j).get(i + "") != null) {
                            preChapterTotalPage += mChapters.get(j).get(i + "").getImage_list().size();
                        }
                    }
                }
                VerticalReadAdapter vpAdapter = vp_content.getAdapter();
                // Detaching and reattaching the same adapter makes the pager rebuild its pages
                // before the jump.
                vp_content.setAdapter(null);
                vp_content.setAdapter(vpAdapter);
                vp_content.setCurrentItem(preChapterTotalPage + progress,false);
                vp_content.invalidate();
            }
        }
    };
    /**
     * 翻页监听器
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            mHandler.removeMessages(INVALI);
            mHandler.sendEmptyMessageDelayed(INVALI, 500);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
            mHandler.removeMessages(INVALI);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            if (i == ViewPager.SCROLL_STATE_IDLE) {
                mHandler.removeMessages(INVALI);
                mHandler.sendEmptyMessageDelayed(INVALI, 500);
            } else
                mHandler.removeMessages(INVALI);
        }
    };
    /**
     * Flat index into images of the page on screen, set by initTitleAndPrePager; history, volume
     * keys and comment posting all read it.
     */
    private int currentPosition = 0;
    /**
     * True when a load was started by paging onto the last or first item; that suppresses the
     * waiting dialog and the offline fallback.
     */
    private boolean isPagerNext = false;
    private boolean isPagerPre = false;
    /**
     * On the last item it preloads the next chapter unless one is loading or the last chapter is
     * loaded; on item 0 it preloads the previous one unless at the first chapter.
     */
    GalleryViewPager.OnPageSelectedListener mOnPageSelectedListener = new GalleryViewPager.OnPageSelectedListener() {
        @Override
        public void onPageSelected(int i) {
            if (i == images.size() - 1) {
                if (!isNextLoading) {
                    if (mLastChapterIndex >= mCharpterSnaps.size() - 1) {
                        Logger.d("test", "mNextChapter 1");
                    } else {
                        isPagerNext = true;
                        NetState.checkNetStateForHardWarn(VerticalReadActivity.this, mLoadNextChapterNetCallBack);
                    }
                }
            } else if (i == 0 && !isPreLoading) {
                if (mFirstChapterIndex != 0) {
                    isPagerPre = true;
                    // The title is updated before the load starts, and the return keeps
                    // initTitleAndPrePager from running twice.
                    initTitleAndPrePager(i);
                    NetState.checkNetStateForHardWarn(VerticalReadActivity.this, mLoadPreChapterNetCallBack);
                    return;
                } else {
                    Logger.d("test", "mPreChapter 1");
                }
            }
            initTitleAndPrePager(i);
        }
    };

    /**
     * Comment lists cached by image id, filled by getTucaoTaskCallBack; onDisplayChanged checks it
     * to avoid a repeat request.
     */
    private HashMap<String, List<Tucao>> tucao_list_map = new HashMap<String, List<Tucao>>();
    private boolean tucaoShow = false;
    ReadTucaoView.OnTucaoDisplayChangedListener mOnDisplayChangedListener = new ReadTucaoView.OnTucaoDisplayChangedListener() {
        @Override
        public void onDisplayChanged(boolean show) {
            // Mirrors the overlay's display flag; initTitleAndPrePager requests comments on each
            // page change while it is true.
            tucaoShow = show;
            VerticalReadAdapter adapter = vp_content.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (tucaoShow) {
                // Requests comments for the current image only when none are cached for its id.
                if (tucao_list_map.get(images.get(currentPosition).getImage_id()) == null) {
                    requestGetTucao(images.get(currentPosition));
                }
            }
        }
    };
    /**
     * Pages through the comments of the image in the pager's current view.
     */
    View.OnClickListener mOnNextPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            vp_content.mCurrentView.getImageView().showNextPageTucao();
        }
    };
    View.OnClickListener mOnPrePageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            vp_content.mCurrentView.getImageView().showPrePageTucao();
        }
    };
    /**
     * On success the list goes both to the adapter and to the cache; on failure nothing changes.
     */
    BaseAsyncTask.CallBack getTucaoTaskCallBack = new BaseAsyncTask.CallBack() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(BaseResponseMessage requestMessage, String taskTag) {
            if (requestMessage != null && requestMessage.getRes_code().equals("0")) {
                TucaoByImageResult tucaoByImageResult = (TucaoByImageResult) requestMessage;
                List<Tucao> tucao_list = tucaoByImageResult.getTucao_list();
                VerticalReadAdapter vpAdapter = vp_content.getAdapter();
                vpAdapter.addTucaos(tucaoByImageResult.getImage_id(), tucao_list);
                tucao_list_map.put(tucaoByImageResult.getImage_id(), tucao_list);
            }
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new TucaoByImageResult();
        }
    };
    /**
     * Result of posting a comment. The progress dialog shown by add() is always dismissed first.
     * Success refetches the image's list and draws the new comment right away, "-2" reports an
     * expired login, and other codes show the server message.
     */
    BaseAsyncTask.CallBack addTucaoCallBack = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage requestMessage, String taskTag) {
            addTucaoDialog.dismiss();
            if (requestMessage != null && requestMessage.getRes_code().equals("0")) {
                addInQue(images.get(currentPosition));
                Tucao tc = new Tucao();
                tc.setImage_id(images.get(currentPosition).getImage_id());
                tc.setTucao_content(tucao.getTucao_content());
                // Coordinates travel as strings in the request and are parsed back; add() builds
                // them from ints, so they always parse.
                tc.setX(Integer.valueOf(tucao.getX()));
                tc.setY(Integer.valueOf(tucao.getY()));
                vp_content.mCurrentView.getImageView().addMyTucaos(tc);
                ToastShow.showMessage("吐槽成功");
            } else if (requestMessage != null && requestMessage.getRes_code().equals("-2")) {
                ToastShow.showMessage("登录时限已过，请重新登录后再来吐槽");
            } else if (requestMessage != null) {
                ToastShow.showMessage(requestMessage.getMessage());
            } else {
                ToastShow.showMessage("吐槽失败");
            }
            // Clearing the request means a new add() must run before this callback can run again.
            tucao = null;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new TucaoAddResult();
        }
    };

    /**
     * initData must run before initView, because the views read mComic, images and
     * mCurrentCharpter. Brightness is restored after initView because it asks rmv_menu for the
     * follow-system state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_activity_read);
        sharedPreferences = getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE);
        mGestureDetector = new GestureDetector(this, mSimpleOnGestureListener);
        WorkInfo.put("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initData();
        initView();
        String bright = WorkInfo.getString("bright");
        // The saved brightness is applied only when the follow-system option is off and a value
        // was stored.
        if(!rmv_menu.getLightCheckedStat()&& !bright.equals("")){
            mBrightNess = Integer.valueOf(bright);
            setBrightness(mBrightNess / 255.f);
        }
        // Unregistered in onDestroy; the battery broadcast is sticky, so the current level arrives
        // as soon as the receiver is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means resuming never leaves two refresh loops running.
        mHandler.removeMessages(INVALI);
        mHandler.sendEmptyMessage(INVALI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop while the screen is not visible.
        mHandler.removeMessages(INVALI);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        // While the overlay is adding a comment, back only closes its menu and the activity stays
        // open.
        if (rtv_tucao.isAdding()) {
            rtv_tucao.hidMenu();
        } else {
            History history = new History();
            history.setComic(mComic);
            history.setId(mComic.getComic_id());
            history.setLast_read_chapter(mCurrentCharpter);
            // Stores the page within the chapter, not the flat index; getPosition does the
            // conversion.
            history.setImage_index(getPosition(currentPosition));
            // Deleting before creating keeps one history entry per comic.
            DBFavoriteUtil.deleteHistory(mComic);
            DBFavoriteUtil.create(history);
            // 更新 Favorite
            Favorite favorite = DBFavoriteUtil.getFavoriteForComic(mComic);
            if (favorite != null && favorite.getState() != Favorite.STATE_DELETE) {
                if (mCurrentCharpter != null) {
                    favorite.update_time();
                    favorite.setLast_read_chapter(mCurrentCharpter);
                    // The image id is taken from the current chapter at its in-chapter page, so a
                    // page outside that chapter's list would throw here.
                    favorite.setImage_id(mCurrentCharpter.getImage_list().get(getPosition(currentPosition)).getImage_id());
                    // Favorites are also synced to the server when the stored user_id differs from
                    // "nciyuan" and "allow_synchro" is set.
                    DBFavoriteUtil.update(favorite);
                    // 在线环境更新书架信息
                    if (!WorkInfo.getString("user_id").equals("nciyuan") && WorkInfo.getBoolean("allow_synchro")) {
                        FavoriteAsyncUtil.updateFavorite(favorite);
                    }
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        mHandler.removeMessages(INVALI);
        // Frees cached bitmaps and sets cache_size back to 5, the value that sets the prefetch
        // radius in initTitleAndPrePager.
        BitmapCacheUtil.clearAllBitmap();
        BitmapCacheUtil.cache_size = 5;
        WorkInfo.imageLoader.clearMemoryCache();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With "volume_flip" on, volume down goes forward and volume up goes back. Returning true
        // consumes the key so the volume does not change.
        if (WorkInfo.getBoolean("volume_flip")) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                vp_content.setCurrentItem(currentPosition + 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                vp_content.setCurrentItem(currentPosition - 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Distance between the first two pointers, so the event must hold at least two; for (0,0) and
     * (6,8) it is 10, which does not count as multi-touch.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying "position" restarts the reader at that chapter index on page 0
        // and closes this screen.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int position = bundle.getInt("position");
                    Intent intent = new Intent();
                    Bundle bund = new Bundle();
                    bund.putInt("chapter_index", position);
                    bund.putSerializable("comic", mComic);
                    bund.putInt("page", 0);
                    intent.putExtras(bund);
                    ActivityStart.startReadActivity(this, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views get the event first, and the gesture detector sees it afterwards; only the
        // child result is returned.
        boolean res = super.dispatchTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN matches whichever finger
        // goes down.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (spacing(ev) > 10f) {
                    isMultTouch = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isMultTouch = false;
                break;

        }
        return res;
    }

    /**
     * 初始化
     */
    private void initData() {
        // A missing "chapter" extra makes the getChapter_id call below throw a
        // NullPointerException; "chapter_index" must be that chapter's index in the comic's
        // chapter list.
        mBundle = getIntent().getExtras();
        if (mBundle == null) {
            mBundle = new Bundle();
        }

        mComic = (Comic) mBundle.getSerializable("comic");

        mCurrentPage = mBundle.getInt("page");
        mCurrentCharpter = (Chapter) mBundle.getParcelable("chapter");
        mCurrentCharpterId = mCurrentCharpter.getChapter_id();
        mFirstChapterIndex = mBundle.getInt("chapter_index");
        // At the start the one loaded chapter is first, last and current.
        mLastChapterIndex = mFirstChapterIndex;
        mCurrentChapterIndex = mFirstChapterIndex;

        mCharpterSnaps = mComic.getChapters();
        // The flat list starts with this chapter's pages only, so the "page" extra is both a flat
        // index and an in-chapter page.
        images.addAll(mCurrentCharpter.getImage_list());
        Map<String, Chapter> map = new HashMap<String, Chapter>();
        map.put(mCurrentChapterIndex + "", mCurrentCharpter);
        mChapters.add(map);
        mCharpterMap.put(mFirstChapterIndex, mCurrentCharpter);
    }

    private void initView() {
        // The menu must exist before initTitle writes the title into it.
        initReadMenu();
        initTitle(mCurrentCharpter.getImage_num(), mCurrentPage, mCurrentCharpter);
        vp_content = (ComicGalleryViewPager) findViewById(R.id.vp_content);
        // The margin is 10 dp in pixels; at density 2.0 it is 20 px.
        vp_content.setPageMargin((int) (10*WorkInfo.getDisplayMetrics().density));
        vp_content.setAdapter(new VerticalReadAdapter(this, images, mComic));
        vp_content.setCurrentItem(mCurrentPage);
        vp_content.setOnPageSelectedListener(mOnPageSelectedListener);
        vp_content.setOnLimitDisplay(mOnLimitDisplay);
        vp_content.setOnPageListener(mOnPageChangeListener);
        // The overlay view must be found here, before any tap or handler message reaches
        // setMenuVis.
        initReadTucao();
        iv_direct = (ImageView) findViewById(R.id.iv_direct);
        initTimeAndBattery();
        initReadDirect();
    }

    private void initReadDirect() {
        iv_direct = (ImageView) findViewById(R.id.iv_direct);
        // Read order "1" picks the right-pointing hint image and any other value the left one; it
        // stays hidden until the first overlay switch starts the blink.
        if (mComic.getRead_order().equals("1")) {
            iv_direct.setImageResource(R.drawable.read_notice_right);
        } else {
            iv_direct.setImageResource(R.drawable.read_notice_left);
        }
        iv_direct.setVisibility(View.GONE);
    }

    private void initTimeAndBattery() {
        iv_current_battery = (ImageView) findViewById(R.id.iv_current_battery);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        ll_time_battery = (LinearLayout) findViewById(R.id.ll_time_battery);
        // The clock and battery row is shown only when "show_time_power" is set.
        ll_time_battery.setVisibility(WorkInfo.getBoolean("show_time_power")? View.VISIBLE:View.GONE);
        updateTime();
    }

    /**
     * 24-hour time with minutes padded to two digits and hours not padded, such as 9:05 or 14:30.
     */
    private void updateTime() {
        Calendar calendar=Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        String s= minute<10? "0"+minute:""+minute;
        tv_current_time.setText(hour+":"+s);
    }

    /**
     * Picks the nearest of the five icons, rounding at the midpoints: 12 gives the empty icon, 13
     * the 25 icon, 60 the 50 icon and 88 the full one.
     */
    private void onBatteryInfoReceiver(int level){
        if(iv_current_battery!=null){
            int id;
            if(level >= 87.5){
                id =battery_ids[4];
            } else if(level >= 62.5){
                id =battery_ids[3];
            } else if(level >= 37.5){
                id =battery_ids[2];
            } else if(level >= 12.5){
                id =battery_ids[1];
            } else{
                id =battery_ids[0];
            }
            iv_current_battery.setImageDrawable(getResources().getDrawable(id));
        }
    }
    /**
     * Overrides brightness for this window only, as a fraction from 0 to 1.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    private void initReadMenu() {
        rmv_menu = (ReadMenuView) findViewById(R.id.vg_menu);
        rmv_menu.setmHandler(mHandler);
        rmv_menu.setVisibility(View.VISIBLE);
        // Help is shown on launch until showMenuLater records the first tap.
        if(!sharedPreferences.getBoolean("notFirstInitHelp_V",false)){
            rmv_menu.showHelp();
        }
        rmv_menu.setComic(mComic);
        rmv_menu.setSeekBarProgressSeekListener(mOnSeekBarChangeListener);
        // The slider handlers live in this activity while ReadMenuView owns the controls; the menu
        // also gets mHandler so it can post messages here.
        rmv_menu.setOnScreenBrightBarListener(mOnBrightnessOnChanged);
        rmv_menu.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rmv_menu.setOnHelplistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuVis(MENU_HELP_SHOW);
            }
        });
        rmv_menu.setOnDirectoryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The chapter shown is looked up in mChapters by mCurrentChapterIndex; when nothing matches,
     * mCurrentCharpter keeps its earlier value.
     */
    protected void initTitle(int totalSize, int currentPage, Chapter currentChapter) {
        for(int i=0;i<mChapters.size();i++){
            if(mChapters.get(i).get(mCurrentChapterIndex+"")!=null){
                mCurrentCharpter=mChapters.get(i).get(mCurrentChapterIndex+"");
                break;
            }
        }
        rmv_menu.setChapter(mComic, mCurrentCharpter);
        rmv_menu.setTitle(totalSize, currentPage, mCurrentCharpter.getChapter_name(), mCurrentChapterIndex);
    }

    /**
     * Starts a bitmap fetch for one flat index; indexes outside the range checked below are
     * ignored, so prefetch offsets past either end do nothing.
     */
    private void load(int position) {
        if (position > 0 && position < images.size()) {
            String url = images.get(position).getImage_url();
            String finalUrl= WorkInfo.getURL(url);
            BitmapLoaderUtil.getBitmap(mComic.getComic_id(), images.get(position).getChapter_id(), finalUrl);
        }
    }

    /**
     * Walks the loaded chapters from first to last, keeping a running page total; the chapter
     * where the total first reaches position + 1 is current. With chapters 4 and 5 holding 20 and
     * 18 images, position 25 gives lastSum 20, current chapter 5 and page 5.
     */
    private void initTitleAndPrePager(int position) {
        currentPosition = position;
        Logger.d("ChapterIndex", "当前展示的页数：" + position);
        if (tucaoShow){
            requestGetTucao(images.get(position));
        }
        int lastSum = 0;
        int sum = 0;
        int index = -1;
        // Reset so the index stays -1 when the position lies beyond every loaded chapter.
        mCurrentChapterIndex=-1;
        for (int i = mFirstChapterIndex; i <= mLastChapterIndex; i++) {
            Chapter c=mCharpterMap.get(i);
            if(c!=null){
                index++;
                int num = c.getImage_list().size();
                sum += num;
                if (sum >= position + 1) {
                    mCurrentChapterIndex = i;
                    break;
                } else {
                    lastSum = sum;
                }
            }
        }

        if (index >= 0) {
            Logger.d("ChapterIndex", "当前章节索引" + index);
            Logger.d("ChapterIndex", "mFirstChapterIndex->" + mFirstChapterIndex + "  " + mCharpterSnaps.get(mFirstChapterIndex).getChapter_name());
            Logger.d("ChapterIndex", "mCurrentChapterIndex->" + mCurrentChapterIndex + "  " + mCharpterSnaps.get(mCurrentChapterIndex).getChapter_name());
            Logger.d("ChapterIndex", "mLastChapterIndex->" + mLastChapterIndex + "  " + mCharpterSnaps.get(mLastChapterIndex).getChapter_name());

            int totalSize=0;
            for(int i=0;i<mChapters.size();i++){
                if(mChapters.get(i).get(mCurrentChapterIndex+"")!=null){
                    totalSize= mChapters.get(i).get(mCurrentChapterIndex+"").getImage_list().size();
                    break;
                }
            }
            int currentPage = position - lastSum;
            Chapter currentChapter;
            if (mCurrentChapterIndex == -1) {
                currentPage = totalSize;
                currentChapter = mCharpterSnaps.get(index);
            } else {
                currentChapter = mCharpterSnaps.get(mCurrentChapterIndex);
            }

            initTitle(totalSize, currentPage, currentChapter);
            // Records the file path of the image on screen in BitmapCacheUtil.
            BitmapCacheUtil.currentImagePath = FileUtil.getImageSavePath(mComic.getComic_id(), images.get(position).getChapter_id(), WorkInfo.getURL(images.get(position).getImage_url()));
            Logger.d("ChapterIndex", "当前——" + BitmapCacheUtil.currentImagePath);

            // Prefetches neighbours in the background with a radius set by cache_size: 6 or more
            // adds ±3, 4 or more adds ±2, and ±1 always runs, then the page itself last. With
            // cache_size 5 the order is p-2, p+2, p-1, p+1, p, with 5 ms pauses between them.
            AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    int position = params[0];
                    int size = BitmapCacheUtil.cache_size;
                    if (size >= 6) {
                        load(position - 3);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        load(position + 3);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (size >= 4) {
                        load(position - 2);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        load(position + 2);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    load(position - 1);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    load(position + 1);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    load(position);
                    return null;
                }
            };
            task.execute(position);
        }
    }

    /**
     * Turns a flat index into a zero-based page within its chapter, using the same walk as
     * initTitleAndPrePager: with 20 and 18 images, position 25 gives 5. If position is past every
     * loaded page, it returns position minus the total; 1 is returned only when the index range is
     * empty.
     */
    public int getPosition(int position) {
        int lastSum = 0;
        int sum = 0;
        int index = -1;
        for (int i = mFirstChapterIndex; i <= mLastChapterIndex; i++) {
            index++;
            Chapter c=mCharpterMap.get(i);
            if(c!=null) {
                int num = c.getImage_list().size();
                sum += num;
                if (sum > position) {
                    break;
                } else {
                    lastSum = sum;
                }
            }
        }

        int p = 1;
        if (index < 0) {
            p = 1;
        } else {
            Logger.d("当前章节索引" + index);
            p = position - lastSum;
        }
        return p;

    }

    @SuppressWarnings("ConstantConditions")
    private void initReadTucao() {
        // The overlay starts hidden, and this activity is registered as its TucaoListener, so the
        // view calls add and the rect and scale getters below.
        rtv_tucao = (ReadTucaoView) findViewById(R.id.vg_tucao);
        rtv_tucao.setVisibility(View.GONE);
        rtv_tucao.hidMenu();
        rtv_tucao.setPreTucaoPageOnClickListener(mOnPrePageListener);
        rtv_tucao.setNextTucaoPageOnClickListener(mOnNextPageListener);
        rtv_tucao.setOnTucaoDisplayChangedListener(mOnDisplayChangedListener);
        rtv_tucao.setTucaoListener(this);
    }

    public void addTucao(Tucao tucao, PointF point) {
    }

    /**
     * Bounds of the image in the pager's current view, as reported by its image view.
     */
    public RectF getRect() {
        return vp_content.mCurrentView.getImageView().getOrig_Rect();
    }

    @SuppressWarnings("UnusedParameters")
    private boolean checkHasIn(ComicImage comicImage) {
        return false;
    }

    /**
     * Starts a comment fetch for the image at once; the result arrives in getTucaoTaskCallBack.
     */
    private void addInQue(ComicImage comicImage) {
        TucaoByImage message = new TucaoByImage();
        message.setImage_id(comicImage.getImage_id());
        BaseAsyncTask task = new BaseAsyncTask(getTucaoTaskCallBack);
        task.execute(message);
    }

    private void requestGetTucao(ComicImage comicImage) {
        if (!checkHasIn(comicImage)) {
            addInQue(comicImage);
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, which addTucaoCallBack dismisses. The
     * request uses the current chapter, the image at currentPosition and the user stored in
     * WorkInfo. True is returned at once and the outcome is reported later.
     */
    @Override
    public boolean add(String content, int x, int y) {
        addTucaoDialog = RollProgressDialog.showNetDialog(VerticalReadActivity.this);
        addTucaoDialog.setCancelable(false);
        tucao = new TucaoAdd();
        tucao.setChapter_id(mCurrentCharpter.getChapter_id());
        tucao.setComic_id(mComic.getComic_id());
        tucao.setImage_id(images.get(currentPosition).getImage_id());
        tucao.setNick_name(WorkInfo.getString("user_name"));
        tucao.setUser_id(WorkInfo.getString("user_id"));
        tucao.setTucao_content(content);
        tucao.setX(x + "");
        tucao.setY(y + "");
        new BaseAsyncTask(addTucaoCallBack).execute(tucao);
        return true;
    }

    /**
     * Flat-index lookup into images; an index out of range throws.
     */
    public ComicImage getPageDate(int positon){
        return images.get(positon);
    }

    @Override
    public RectF getValidRect() {
        // The image view's bounds are the area where comments may be placed.
        return vp_content.mCurrentView.getImageView().getOrig_Rect();
    }

    @Override
    public RectF getUnValidRect() {
        // No excluded area is reported.
        return null;
    }

    @Override
    public void resetScale() {
        vp_content.mCurrentView.getImageView().resetScale();
    }

    @Override
    public float getScale() {
        return vp_content.mCurrentView.getImageView().getOrig_scale();
    }

    /**
     * isReading marks a gesture that began on the open menu, so its taps turn no page.
     * mSimpleHandler delays the menu toggle by 200 ms so that a double tap can cancel it.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener=new GestureDetector.SimpleOnGestureListener(){
        boolean isReading=false;
        Handler mSimpleHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                changeMenuVisState();
                setMenuVis(mState);
            }
        };

        @Override
        public boolean onDown(MotionEvent e) {
            // Cancels a toggle left pending by the previous tap; this is how the second tap of a
            // double tap stops the first from opening the menu.
            mSimpleHandler.removeMessages(HELP_MENU);
            if(rmv_menu.getVisibility()==View.VISIBLE) {
                Rect rect = rmv_menu.getUnFocusRect();
                Rect lightRect=rmv_menu.getLightRect();
                // Touches in the brightness area belong to the slider and are not treated as
                // reading taps.
                if(lightRect.contains((int)e.getX(),(int)e.getY())){
                    isReading=true;
                    return false;
                }
                // A touch inside the menu's unfocus area, or any touch while help shows, hides the
                // menu and shows the overlay.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    setMenuVis(TUCAO_SHOW);
                    isReading=true;
                    return false;
                }else{
                    if(mState==MENU_HELP_SHOW){
                        setMenuVis(TUCAO_SHOW);
                        isReading=true;
                        return false;
                    }
                }
            }
            isReading=false;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // On the very first tap ever, this shows the menu for 10 seconds.
            showMenuLater();
            if (rmv_menu.getVisibility() == View.VISIBLE) {
                Rect lightRect=rmv_menu.getLightRect();
                if(lightRect.contains((int)e.getX(),(int)e.getY())){
                    return false;
                }
            }
            if(!isReading&&!isMultTouch&&!rtv_tucao.isAdding()) {
                DisplayMetrics metrics = WorkInfo.getDisplayMetrics();
                if (mState == MENU_HELP_SHOW) {
                    mSimpleHandler.sendEmptyMessageDelayed(HELP_MENU, 200);
                } else if (mState != MENU_SHOW) {
                    // The central half in each direction toggles the menu after 200 ms; on a 1080
                    // by 1920 screen that is x between 270 and 810 and y between 480 and 1440.
                    if (e.getX() > metrics.widthPixels / 4 && e.getX() < (metrics.widthPixels * 3) / 4 && e.getY() > metrics.heightPixels / 4 && e.getY() < (metrics.heightPixels * 3) / 4) {
                        mSimpleHandler.sendEmptyMessageDelayed(HELP_MENU, 200);
                    } else {
                        // Outside the centre, anything right of the left quarter turns forward,
                        // even in the top or bottom bands, and the left quarter turns back; taps
                        // on the overlay's focus area turn nothing.
                        if (e.getX() > metrics.widthPixels / 4) {
                            if (!rtv_tucao.isInFocusRect(e)) {
                                vp_content.setCurrentItem(vp_content.getCurrentItem() + 1, true);
                                vp_content.invalidate();
                            }
                        } else if (e.getX() <= metrics.widthPixels / 4) {
                            if (!rtv_tucao.isInFocusRect(e)) {
                                vp_content.setCurrentItem(vp_content.getCurrentItem() - 1, true);
                                vp_content.invalidate();
                            }
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap cancels the pending toggle and forces the overlay state.
            if(!isReading&&!isMultTouch&&!rtv_tucao.isAdding()) {
                mSimpleHandler.removeMessages(HELP_MENU);
                setMenuVis(TUCAO_SHOW);
            }
            return false;
        }
    };

    /**
     * Help and menu both go to the overlay, and the overlay goes to the menu.
     */
    private void changeMenuVisState() {
        switch (mState) {
            case MENU_HELP_SHOW:
            case MENU_SHOW:
                mState = TUCAO_SHOW;
                break;
            case TUCAO_SHOW:
                mState = MENU_SHOW;
                break;
        }
    }


    /**
     * Stores the state and shows exactly one of the menu and the overlay; the two menu states
     * differ only in whether help is drawn.
     */
    private void setMenuVis(int state) {
        mState = state;
        switch (state) {
            case MENU_HELP_SHOW:
                rmv_menu.setVisibility(View.VISIBLE);
                rmv_menu.showHelp();
                rtv_tucao.setVisibility(View.GONE);
                rmv_menu.requestFocus();
                rmv_menu.requestFocusFromTouch();
                break;
            case MENU_SHOW:
                rmv_menu.hidHelp();
                rmv_menu.setVisibility(View.VISIBLE);
                rtv_tucao.setVisibility(View.GONE);
                rmv_menu.requestFocus();
                rmv_menu.requestFocusFromTouch();
                break;
            case TUCAO_SHOW:
                rmv_menu.setVisibility(View.GONE);
                rtv_tucao.setVisibility(View.VISIBLE);
                // The first switch to the overlay starts the hint blink with a count of 0.
                if(!isNotified) {
                    isNotified=true;
                    mHandler.obtainMessage(DIRECT_SHOW, 0, 0).sendToTarget();
                }
                break;
        }
    }
    /**
     * Runs on every single tap but acts only once per install; commit writes the flag at once, so
     * the 10-second menu is not repeated.
     */
    private void showMenuLater() {
        if(!sharedPreferences.getBoolean("notFirstInitHelp_V",false)) {
            setMenuVis(MENU_SHOW);
            mHandler.sendEmptyMessageDelayed(HIDE_MENU_LATER, 10 * 1000);
            sharedPreferences.edit().putBoolean("notFirstInitHelp_V", true).commit();
        }
    }
    private BroadcastReceiver batteryReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing level defaults to 0, which shows the empty icon.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                onBatteryInfoReceiver(level);
            }
        }
    };
}
