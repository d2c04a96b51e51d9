/*
 * Shows a comic's chapter images as one continuous strip in a ComicSlideImageView that pages along
 * the y axis, starting from the chapter and page passed in the launching intent. The flat images
 * list, mCharpterMap and mChapters together track which chapters are loaded, and the limit
 * callbacks grow them at either end with chapters fetched over the network or found in the
 * download queue. Gestures and volume keys move among help, menu and comment (tucao) states, page
 * the strip, and let the user post comments placed in image coordinates. A repeating handler
 * message redraws the strip and clock, a receiver updates the battery icon, and going back writes
 * reading history and favorite progress.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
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
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.async.FavoriteAsyncUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.db.DBUtil;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.log.Logger;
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
import com.qualatec.nciyuan.view.AddTucaoView;
import com.qualatec.nciyuan.view.ComicSlideImageView;
import com.qualatec.nciyuan.view.ReadLoadingView;
import com.qualatec.nciyuan.view.ReadMenuView;
import com.qualatec.nciyuan.view.ReadTucaoView;
import com.qualatec.nciyuan.view.SlideImageView;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the AddTucaoView.TucaoListener for the comment view, receiving new comment text with its
 * screen position through add, and takes shared keys and codes from Constant.
 */
public class HorizontalReadActivity extends BaseReadActivity implements
        AddTucaoView.TucaoListener, Constant {

    /**
     * Values of mState: the help layer over the menu, the menu alone, or the reading mode with the
     * comment view shown and the menu hidden.
     */
    private static final int MENU_HELP_SHOW = 0x0;
    private static final int MENU_SHOW = 0x1;
    private static final int TUCAO_SHOW = 0x2;

    /**
     * Message codes for mHandler; the same handler is given to the menu view in initReadMenu, so
     * these codes can also be posted from there.
     */
    private final int HELP_MENU = 0;
    private final int HELP_NEXT_PAGE = 1;
    private final int HELP_PRE_PAGE = 2;
    private ComicSlideImageView siv;

    public static final String TAG = HorizontalReadActivity.class
            .getSimpleName();
    /**
     * Runs on the main thread's looper, so every view change it makes happens on the UI thread;
     * the preload TimerTask below does not go through it.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DisplayMetrics metrics = WorkInfo.getDisplayMetrics();
            switch (msg.what) {
                case HELP_MENU:
                    changeMenuVisState();
                    setMenuVis(mState);
                    break;
                case HELP_NEXT_PAGE:
                    // Negative y offsets move forward in the strip, matching the lower-screen tap
                    // and volume-down handling; each step is two thirds of the screen height, e.g.
                    // 1280 px on a 1920 px display.
                    siv.scrollBy(0, -metrics.heightPixels * 2 / 3);
                    break;
                case HELP_PRE_PAGE:
                    siv.scrollBy(0, metrics.heightPixels * 2 / 3);
                    break;
                // Flashes the reading-direction hint, with arg1 counting completed flashes.
                // Starting from arg1 0, SHOW posts HIDE with 1 after 1000 ms, HIDE posts SHOW with
                // 1 after 500 ms, and so on until HIDE arrives with 3, giving three one-second
                // flashes.
                case DIRECT_SHOW:
                    iv_direct.setVisibility(View.VISIBLE);
                    Message m = mHandler.obtainMessage(DIRECT_HIDE, msg.arg1 + 1,
                            0);
                    mHandler.sendMessageDelayed(m, 1000);
                    break;
                case DIRECT_HIDE:
                    iv_direct.setVisibility(View.GONE);
                    if (msg.arg1 < 3) {
                        Message m1 = mHandler.obtainMessage(DIRECT_SHOW,
                                msg.arg1, 0);
                        mHandler.sendMessageDelayed(m1, 500);
                    }
                    break;
                // Posted by showMenuLater ten seconds after the first-run menu is shown, returning
                // the screen to the comment state.
                case HIDE_MENU_LATER:
                    setMenuVis(TUCAO_SHOW);
                    break;
                // Reposts itself every 200 ms before redrawing, so the loop keeps running until
                // onDestroy removes INVALI; onResume removes pending copies first so that only one
                // loop is active.
                case INVALI:
                    mHandler.sendEmptyMessageDelayed(INVALI, 200);
                    siv.invalidate();
                    updateTime();
                    break;
            }
        }

    };
    /**
     * Set when a second finger lands more than 10 px from the first; single and double taps are
     * ignored while it holds, and each new ACTION_DOWN clears it.
     */
    private boolean isMultTouch = false;
    private final int DIRECT_SHOW = 0x79;
    private final int DIRECT_HIDE = 0x7A;
    /**
     * Makes the direction hint flash only the first time the comment state is entered during this
     * activity's life.
     */
    private boolean isNotified = false;
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Converts chapter-relative progress to a strip position by summing, through the
            // single-entry maps in mChapters, the image counts of loaded chapters from
            // mFirstChapterIndex up to but not including mCurrentChapterIndex. E.g. chapters of 10
            // and 12 images before the current one and progress 4 give setSelection(27); the extra
            // 1 matches the one-place offset between strip positions and image indices.
            if (fromUser) {
                int preChapterTotalPage = 0;
                for (int i = mFirstChapterIndex; i < mCurrentChapterIndex; i++) {
                    for (int j = 0; j < mChapters.size(); j++) {
                        if (mChapters.get(j).get(i + "") != null) {
                            preChapterTotalPage += mChapters.get(j).get(i + "")
                                    .getImage_list().size();
                        }
                    }
                }
                siv.setSelection(preChapterTotalPage + progress + 1);
                siv.invalidate();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener mOnBrightnessOnChanged = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Moving the bar by hand turns off the follow-system checkbox and stores that choice,
            // so the manual value applies on the next launch.
            if (fromUser) {
                CheckBox checkBox = rmv_menu.getSysAllowCheckBox();
                if (checkBox.isChecked()) {
                    WorkInfo.put("isLightChecked", false);
                    checkBox.setChecked(false);
                }
                // Window brightness is taken as a fraction of 255: progress 0 maps to 2/255 and
                // progress 253 to exactly 1.0.
                mBrightNess = progress + 2;
                WorkInfo.put("bright", String.valueOf(mBrightNess));
                float brightness = mBrightNess * 1.0f / 255.0f;
                setBrightness(brightness);
            }
        }
    };
    /**
     * Feeds the strip from the flat images list; positions passed to these methods are image
     * indices.
     */
    SlideImageView.SlideImageAdapter mSlideImageAdapter = new SlideImageView.SlideImageAdapter() {

        @Override
        public int getTextSize() {
            return 100;
        }

        @Override
        public String getString(int position) {
            // Turns a global position into a page number within its chapter by walking the loaded
            // chapters in order. With chapters of 10 and 12 images, position 15 passes the first
            // total of 10 and stops at 22, returning "5"; position 10 returns "10". Positions past
            // the last loaded chapter come back unchanged.
            int lastTotal = 0;
            int total = 0;
            for (int i = mFirstChapterIndex; i <= mLastChapterIndex; i++) {
                Chapter chapter = mCharpterMap.get(i);
                if (chapter != null) {
                    total += chapter.getImage_list().size();
                    if (total >= position) {
                        return String.valueOf(position - lastTotal);
                    }
                    lastTotal = total;
                }
            }
            return "" + position;
        }

        @Override
        public Object getItemObject(int position) {
            return images.get(position);
        }

        @Override
        public int getCout() {
            return images.size();
        }

        @Override
        public Bitmap getBitmap(int position) {
            // Loads through BitmapLoaderUtil keyed by comic and chapter ids; the shared default
            // bitmap is turned into null so the view can tell a real page from a placeholder.
            String url = images.get(position).getImage_url();
            String finalUrl = WorkInfo.getURL(url);
            Bitmap bm = BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
                    images.get(position).getChapter_id(), finalUrl);
            if (bm == WorkInfo.getDefaultBitmap()) {
                bm = null;
            }
            return bm;
        }

    };
    /**
     * Set in onDisplayChanged to the page index within the current chapter, and read that way by
     * onBackPressed when saving the favorite's image id.
     */
    private int currentPosition = 0;
    private SlideImageView.OnItemDisplayChanged mOnItemDisplayChanged = new SlideImageView.OnItemDisplayChanged() {

        @Override
        public synchronized void onDisplayChanged(SlideImageView view,
                                                  final int firstVisiblePosition, int lastVisiblePosition,
                                                  int totalPosition) {

            // Preload the bitmaps around the visible page in the background
            new Timer().schedule(
                    new TimerTask() {

                        // Skips position 0 and anything past the end of the list; the returned
                        // bitmap is discarded, so the call only fills the bitmap cache.
                        private void load(int position) {
                            if (position > 0
                                    && position < images.size()) {
                                String url = images.get(position).getImage_url();
                                String finalUrl = WorkInfo.getURL(url);
                                BitmapLoaderUtil.getBitmap(mComic.getComic_id(),
                                        images.get(position).getChapter_id(),
                                        finalUrl);
                            }
                        }

                        @Override
                        public void run() {

                            // The span of prefetched pages depends on the cache size: at least 6
                            // loads three on each side, at least 4 loads two, and the nearest
                            // neighbours and the position itself are always loaded, the position
                            // last. The short sleeps space the requests out on this background
                            // thread.
                            int cacheSize = BitmapCacheUtil.cache_size;
                            int position = firstVisiblePosition;

                            if (cacheSize >= 6) {

                                load(position - 3);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                load(position + 3);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (cacheSize >= 4) {
                                load(position - 2);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                load(position + 2);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            load(position - 1);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            load(position + 1);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            load(position);
                        }
                    }, 0);

            // View positions are one ahead of the image indices
            int firstPosition = firstVisiblePosition - 1;
            lastVisiblePosition = lastVisiblePosition - 1;

            currentPosition = lastVisiblePosition;

            Logger.d("当前展示的页数：" + currentPosition);

            // After the shift, a last position one past the list is clamped to the final image.
            if (currentPosition == images.size()) {
                currentPosition = images.size() - 1;
            }
            if (lastVisiblePosition == images.size()) {
                lastVisiblePosition = images.size() - 1;
            }

            // With comments shown, fetches them for the first and last visible images, or once
            // when a single image fills the screen; a negative first index is read as image 0.
            if (tucaoShow) {
                if (firstPosition != lastVisiblePosition) {
                    requestGetTucao(images.get(firstPosition >= 0 ? firstPosition : 0));
                    requestGetTucao(images.get(lastVisiblePosition));
                } else {
                    requestGetTucao(images.get(lastVisiblePosition));
                }
            }
            // Finds the chapter holding lastVisiblePosition by accumulating image counts in
            // chapter order. With chapters 3 and 4 holding 10 and 12 images and position 14, count
            // 10 is not past 14, so lastTotal becomes 10; count 22 is, so chapter 4 is current and
            // chapterCurrent is 4. If nothing matches, mCurrentChapterIndex stays 0.
            int index = 0;
            int currentImageCount = 0;
            int lastTotal = 0;
            mCurrentChapterIndex = 0;
            for (int i = mFirstChapterIndex; i <= mLastChapterIndex; i++) {
                Chapter chapter = mCharpterMap.get(i);
                if (chapter != null) {
                    currentImageCount += chapter.getImage_list().size();
                    if (currentImageCount > lastVisiblePosition) {
                        mCurrentChapterIndex = i;
                        index = i;
                        break;
                    }
                    lastTotal = currentImageCount;
                }
            }

            Logger.d("当前章节索引" + index);
            // The total comes from the comic's chapter list (mCharpterSnaps), not from the loaded
            // images, and goes to the menu title together with the page within the chapter.
            int chapterTotal = mCharpterSnaps.get(index).getImage_num();
            int chapterCurrent = lastVisiblePosition - lastTotal;
            Chapter currentChapter = null;
            if (mCurrentChapterIndex == -1) {
                chapterCurrent = chapterTotal;
                currentChapter = mCharpterSnaps.get(index);
            } else {
                currentChapter = mCharpterSnaps.get(mCurrentChapterIndex);
            }
            currentPosition = chapterCurrent;
            initTitle(chapterTotal, chapterCurrent, currentChapter);
        }
    };
    SlideImageView.OnScrollStateListener mOnScrollStateListener = new SlideImageView.OnScrollStateListener() {

        @Override
        public void onScrollStateChanged(int state) {

        }
    };
    /**
     * Guard flags for the limit callbacks; each is set when a network request starts and cleared
     * in the matching loader callback whether or not the request succeeded.
     */
    private boolean isPreLoading;
    private boolean isNextLoading;
    SlideImageView.OnLimitDisplay mOnLimitDisplay = new SlideImageView.OnLimitDisplay() {

        @Override
        public synchronized void onHeader(final SlideImageView view) {
            // Ignores repeated header hits while an earlier chapter is still loading.
            if (isPreLoading) {
                return;
            }
            if (mFirstChapterIndex == 0) {
                view.setHeaderTitle("已经是第一页了, 往后看吧 ^_^");
            } else {
                // checkNetStateForHardWarn picks the path: onNoneNet looks for the chapter in the
                // download queue, and onConfirm fetches it over the network.
                NetState.checkNetStateForHardWarn(HorizontalReadActivity.this, new NetState.INetCallBack() {
                    @Override
                    public void onNoneNet() {
                        // Scans backward from the chapter before the current one for the nearest
                        // chapter present in this comic's download task, matching on chapter id.
                        ComicTask comicTask = TaskQue.getQue(HorizontalReadActivity.this).getComicTaskForComic(HorizontalReadActivity.this.mComic.getComic_id());
                        boolean isFind = false;
                        for (int i = mCurrentChapterIndex - 1; i >= 0 && !isFind; i--) {

                            for (int j = 0; j < comicTask.getChapterTasks().size(); j++) {
                                if (comicTask.getChapterTasks().get(j).getChapter().getChapter_id().equals(HorizontalReadActivity.this.mComic.getChapters().get(i).getChapter_id())) {
                                    Chapter chapter = comicTask.getChapterTasks().get(j).getChapter();
                                    // mFirstChapterIndex moves to the found chapter even when the
                                    // map already holds it; only a chapter not yet in the map is
                                    // stored and prepended.
                                    mFirstChapterIndex = i;
                                    if (mCharpterMap.get(mFirstChapterIndex) == null) {
                                        DBUtil.createOrUpdate(chapter);
                                        // Prepending shifts every index, so the scroll offset is
                                        // captured, the strip is reselected at the count of new
                                        // images (the page that was on screen, given the one-place
                                        // offset), and the offset is reapplied to keep the view
                                        // steady.
                                        images.addAll(0, chapter.getImage_list());
                                        float top = siv.getCurrentScrollY();
                                        mSlideImageAdapter.refreshLoaderTop();
                                        siv.setSelection(chapter.getImage_list().size());
                                        siv.scrollBy(0, top);

                                        Map<String, Chapter> map = new HashMap<String, Chapter>();
                                        map.put(mFirstChapterIndex + "", chapter);
                                        mChapters.add(map);

                                        mCharpterMap.put(mFirstChapterIndex, chapter);
                                    }
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // The flag is raised before the request so that further header hits return
                        // early until mPreChapterLoaderCallBack clears it.
                        isPreLoading = true;
                        view.setHeaderTitle("正在加载...");
                        mGetCharpterDetailTask = new BaseAsyncTask(
                                mPreChapterLoaderCallBack);
                        mGetChapterDetailMessage = new GetChapterComic();
                        // Asks for the chapter just before the first loaded one; the callback
                        // decrements mFirstChapterIndex only after a success.
                        mGetChapterDetailMessage
                                .setChapter_id(mCharpterSnaps.get(
                                        mFirstChapterIndex - 1).getChapter_id());
                        mGetCharpterDetailTask
                                .execute(mGetChapterDetailMessage);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        @Override
        public synchronized void onFooter(final SlideImageView view) {
            if (isNextLoading) {
                return;
            }
            // At the comic's last chapter, opens the recommendation screen with the comic and
            // current chapter and leaves the reader through onBackPressed, which saves history
            // first.
            if (mLastChapterIndex >= mCharpterSnaps.size() - 1) {
                view.setFooterTitle("已经是最后一页了，^_^");
                Intent intent = new Intent(HorizontalReadActivity.this,
                        GuessULikeHActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("comic", mComic);
                bundle.putParcelable("chapter", mCurrentCharpter);
                intent.putExtras(bundle);
                HorizontalReadActivity.this.startActivity(intent);
                HorizontalReadActivity.this.onBackPressed();
            } else {
                NetState.checkNetStateForHardWarn(HorizontalReadActivity.this, new NetState.INetCallBack() {
                    @Override
                    public void onNoneNet() {
                        ComicTask comicTask = TaskQue.getQue(HorizontalReadActivity.this).getComicTaskForComic(HorizontalReadActivity.this.mComic.getComic_id());
                        boolean isFind = false;
                        // Searches forward from the chapter after the current one for the nearest
                        // downloaded chapter, then appends its images and records it in both
                        // chapter maps.
                        for (int i = mCurrentChapterIndex + 1; i < HorizontalReadActivity.this.mComic.getChapters().size() && !isFind; i++) {

                            for (int j = 0; j < comicTask.getChapterTasks().size(); j++) {
                                if (comicTask.getChapterTasks().get(j).getChapter().getChapter_id().equals(HorizontalReadActivity.this.mComic.getChapters().get(i).getChapter_id())) {
                                    Chapter chapter = comicTask.getChapterTasks().get(j).getChapter();
                                    mLastChapterIndex = i;
                                    if (mCharpterMap.get(mLastChapterIndex) == null) {
                                        DBUtil.createOrUpdate(chapter);
                                        Map<String, Chapter> map = new HashMap<String, Chapter>();
                                        map.put(mLastChapterIndex + "", chapter);
                                        mChapters.add(map);
                                        Logger.d(chapter.getImage_list().size()
                                                + "    mNextChapterLoaderCallBack");
                                        // Appending leaves existing indices unchanged, so unlike
                                        // the header case no scroll correction is needed.
                                        images.addAll(chapter.getImage_list());
                                        siv.invalidate();

                                        mSlideImageAdapter.refreshLoaderBottom();
                                        mCharpterMap.put(mLastChapterIndex, chapter);
                                    }
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                    }

                        @Override
                        public void onConfirm () {
                            isNextLoading = true;
                            view.setFooterTitle("正在加载...");
                            mGetCharpterDetailTask = new BaseAsyncTask(
                                    mNextChapterLoaderCallBack);
                            mGetChapterDetailMessage = new GetChapterComic();
                            // Requests the chapter right after the last loaded one;
                            // mLastChapterIndex advances in mNextChapterLoaderCallBack only on
                            // success.
                            mGetChapterDetailMessage
                                    .setChapter_id(mCharpterSnaps.get(
                                            mLastChapterIndex + 1).getChapter_id());
                            mGetCharpterDetailTask
                                    .execute(mGetChapterDetailMessage);
                            Logger.d("mNextChapterLoaderCallBack onRequest");
                        }

                        @Override
                        public void onCancel () {

                        }
                    });
            }
        }
    };
    private int mBrightNess;
    private LinearLayout ll_time_battery;
    private TextView tv_current_time;
    private ImageView iv_current_battery;
    private ImageView iv_direct;
    /**
     * Battery icons from empty to full, indexed by onBatteryInfoReceiver.
     */
    private final int[] battery_ids = new int[]{R.drawable.battery_0,
            R.drawable.battery_25, R.drawable.battery_50,
            R.drawable.battery_75, R.drawable.battery_100};
    /**
     * Handles the network reply for an earlier chapter. A result code of "0" means success: the
     * chapter is saved through DBUtil, becomes the new first chapter, and its images are prepended
     * with the same scroll preservation as the offline path.
     */
    BaseAsyncTask.CallBack mPreChapterLoaderCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            if (result != null && result.getRes_code().equals("0")) {
                GetChapterComicResult comic = (GetChapterComicResult) result;
                Chapter chapter = comic.getChapter();

                DBUtil.createOrUpdate(chapter);
                mFirstChapterIndex--;
                images.addAll(0, chapter.getImage_list());
                float top = siv.getCurrentScrollY();
                mSlideImageAdapter.refreshLoaderTop();
                siv.setSelection(chapter.getImage_list().size());
                siv.scrollBy(0, top);
                Map<String, Chapter> map = new HashMap<String, Chapter>();
                map.put(mFirstChapterIndex + "", chapter);
                mChapters.add(map);
                mCharpterMap.put(mFirstChapterIndex, chapter);
            }
            isPreLoading = false;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new GetChapterComicResult();
        }
    };
    private BaseAsyncTask mGetCharpterDetailTask;
    private GetChapterComic mGetChapterDetailMessage;
    private Chapter mCurrentCharpter;
    private String mCurrentCharpterId;
    /**
     * Handles the reply for the next chapter; on code "0" it saves the chapter, advances
     * mLastChapterIndex, appends its images and redraws the strip.
     */
    BaseAsyncTask.CallBack mNextChapterLoaderCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            if (result != null && result.getRes_code().equals("0")) {
                GetChapterComicResult comic = (GetChapterComicResult) result;
                Chapter chapter = comic.getChapter();

                DBUtil.createOrUpdate(chapter);
                mLastChapterIndex++;
                Map<String, Chapter> map = new HashMap<String, Chapter>();
                map.put(mLastChapterIndex + "", chapter);
                mChapters.add(map);
                Logger.d(chapter.getImage_list().size()
                        + "    mNextChapterLoaderCallBack");
                images.addAll(chapter.getImage_list());
                siv.invalidate();

                mSlideImageAdapter.refreshLoaderBottom();
                mCharpterMap.put(mLastChapterIndex, chapter);
            }
            isNextLoading = false;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new GetChapterComicResult();
        }
    };
    private Bundle mBundle;
    private Comic mComic;
    private int mCurrentPage;
    private GestureDetector mGestureDetector;
    /**
     * Interprets taps on the reading screen. onDown decides whether the touch belongs to the open
     * menu and records that in isReading; onSingleTapUp then pages or toggles the menu, and
     * onDoubleTap jumps to the comment state.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // True when the current touch was taken by the menu, which makes the following tap or
        // double tap do nothing.
        boolean isReading = false;
        // Toggles between the menu and comment states; messages are sent with a 200 ms delay so
        // that onDown or onDoubleTap can cancel them with removeMessages.
        Handler mSimpleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                changeMenuVisState();
                setMenuVis(mState);
            }
        };

        @Override
        public boolean onDown(MotionEvent e) {
            // Drops a toggle still waiting from a previous tap, so the second touch of a double
            // tap does not also flip the menu.
            mSimpleHandler.removeMessages(HELP_MENU);
            if (rmv_menu.getVisibility() == View.VISIBLE) {
                Rect rect = rmv_menu.getUnFocusRect();
                Rect lightRect = rmv_menu.getLightRect();
                // Touches on the brightness control keep the menu open; touches on the menu's
                // unfocused area, or anywhere while help is shown, close it to the comment state.
                if (lightRect.contains((int) (e.getX()), (int) (e.getY()))) {
                    isReading = true;
                    return false;
                }
                if (rect.contains((int) (e.getX()), (int) (e.getY()))) {
                    setMenuVis(TUCAO_SHOW);
                    isReading = true;
                    return false;
                } else {
                    if (mState == MENU_HELP_SHOW) {
                        setMenuVis(TUCAO_SHOW);
                        isReading = true;
                        return false;
                    }
                }
            }
            isReading = false;
            return false;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // On first run this shows the menu and arms its ten-second hide before the tap is
            // interpreted.
            showMenuLater();
            if (rmv_menu.getVisibility() == View.VISIBLE) {
                Rect lightRect = rmv_menu.getLightRect();
                if (lightRect.contains((int) (e.getX()), (int) (e.getY()))) {
                    return false;
                }
            }
            if (isReading || HorizontalReadActivity.this.isMultTouch || rtv_tucao.isAdding()) {
                return false;
            }
            Log.d(TAG, "onSingleTapUp");
            DisplayMetrics metrics = WorkInfo.getDisplayMetrics();
            // While help is showing, a tap closes it after the delay; while the plain menu is
            // open, taps are left to the menu.
            if (mState == MENU_HELP_SHOW) {
                this.mSimpleHandler.sendEmptyMessageDelayed(HELP_MENU, 200);
            } else if (mState == MENU_SHOW) {

            } else {
                // In the comment state the screen splits into zones. On a 1080 x 1920 display the
                // centre box spans x 270 to 810 and y 480 to 1440 and toggles the menu; any other
                // tap below y 480 pages forward and any tap at or above it pages back, unless it
                // lands in the comment view's focus rect.
                if (e.getX() > metrics.widthPixels / 4
                        && e.getX() < metrics.widthPixels * 3 / 4
                        && e.getY() > metrics.heightPixels / 4
                        && e.getY() < metrics.heightPixels * 3 / 4) {
                    this.mSimpleHandler.sendEmptyMessageDelayed(HELP_MENU, 200);
                } else if (e.getY() > metrics.heightPixels / 4) {
                    if (!rtv_tucao.isInFocusRect(e))
                        siv.scrollBy(0, -metrics.heightPixels * 2 / 3);
                } else if (e.getY() <= metrics.heightPixels / 4) {
                    if (!rtv_tucao.isInFocusRect(e))
                        siv.scrollBy(0, metrics.heightPixels * 2 / 3);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cancels the pending single-tap toggle and goes straight to the comment state.
            if (isReading || HorizontalReadActivity.this.isMultTouch || rtv_tucao.isAdding())
                return false;
            mSimpleHandler.removeMessages(HELP_MENU);
            setMenuVis(TUCAO_SHOW);
            return false;
        }
    };
    private ReadLoadingView rlv_loading;
    private ReadMenuView rmv_menu;
    private ReadTucaoView rtv_tucao;
    /**
     * Comment lists by image id, filled by getTucaoTaskCallBack; an existing entry stops the
     * display listener from fetching the same image again.
     */
    private HashMap<String, List<Tucao>> tucao_list_map = new HashMap<String, List<Tucao>>();
    private boolean tucaoShow = false;
    ReadTucaoView.OnTucaoDisplayChangedListener mOnDisplayChangedListener = new ReadTucaoView.OnTucaoDisplayChangedListener() {

        @Override
        public void onDisplayChanged(boolean show) {
            // Keeps the strip and tucaoShow in step with the comment view's toggle, redrawing so
            // that comments appear or vanish at once.
            siv.setTucaoShow(show);
            tucaoShow = show;

            siv.invalidate();
            if (tucaoShow) {
                if (tucao_list_map.get(images.get(currentPosition).getImage_id()) == null) {
                    requestGetTucao(images.get(currentPosition));
                }
            }
        }
    };
    private TucaoAdd tucao;
    private AlertDialog addTucaoDialog;
    View.OnClickListener mOnNextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            siv.showNextPageTucao();
        }
    };
    View.OnClickListener mOnPrePageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            siv.showPrePageTucao();
        }
    };
    private BaseAsyncTask runningTucaoTask;
    private BaseAsyncTask waitingGetTucaoTask;
    private BaseAsyncTask prepareGetTucaoTask;
    /**
     * On code "0" hands the image's comments to the strip for drawing and caches them by image id.
     */
    BaseAsyncTask.CallBack getTucaoTaskCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            if (result != null && result.getRes_code().equals("0")) {
                TucaoByImageResult r = (TucaoByImageResult) result;
                List<Tucao> tucao_list = r.getTucao_list();
                siv.addTucao(r.getImage_id(), tucao_list);
                tucao_list_map.put(r.getImage_id(), tucao_list);
            }
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new TucaoByImageResult();
        }
    };
    /**
     * Loaded chapters keyed by their index in the comic's chapter list; mChapters keeps the same
     * chapters as single-entry maps keyed by that index as a string. Both must be updated
     * together, and images must stay in the order of indices mFirstChapterIndex to
     * mLastChapterIndex.
     */
    private Map<Integer, Chapter> mCharpterMap = new HashMap<Integer, Chapter>();
    private List<ComicImage> images = new ArrayList<ComicImage>();
    final int INVALI = 121121;
    private final int HIDE_MENU_LATER = 21212;
    private SharedPreferences sharedPreferences;
    /**
     * Starts at MENU_HELP_SHOW, matching the menu view being visible when the activity opens.
     */
    private int mState = 0;
    /**
     * Inclusive range of loaded chapter indices, plus the index of the chapter holding the last
     * visible page.
     */
    private int mFirstChapterIndex;
    private int mLastChapterIndex;
    private int mCurrentChapterIndex;
    private List<Map<String, Chapter>> mChapters = new ArrayList<Map<String, Chapter>>();
    private List<Chapter> mCharpterSnaps = new ArrayList<Chapter>();
    private int mPreChapterLoader;
    private int mNextChapterLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared bitmap cache on entry and again in onDestroy, so pages cached by other
        // screens are not kept here.
        BitmapCacheUtil.clearAllBitmap();
        setContentView(R.layout.ncy_activity_read_horizontal);
        sharedPreferences = getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE);
        mGestureDetector = new GestureDetector(this, mSimpleOnGestureListener);
        //////////横向阅读
        WorkInfo.put("orientation", 0);
        // initData must run before initView, since the views are set up from mComic,
        // mCurrentCharpter and mCurrentPage.
        initData();
        initView();
        /////初始化亮度
        String bright = WorkInfo.getString("bright");
        // A saved brightness is applied only when the menu reports the follow-system option off
        // and a value has been stored.
        if (!rmv_menu.getLightCheckedStat() && !(bright.equals(""))) {
            Logger.d(TAG, "rmv_menu");
            mBrightNess = Integer.valueOf(bright);
            setBrightness(mBrightNess / 255.0f);
        }
        ////注册电池接收消息
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single redraw loop when the activity resumes more than once.
        mHandler.removeMessages(INVALI);
        mHandler.sendEmptyMessageDelayed(INVALI, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(INVALI);
        unregisterReceiver(batteryReceiver);
        BitmapCacheUtil.clearAllBitmap();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the volume-flip setting on, volume down pages forward and volume up pages back by
        // two thirds of the screen, and the key is consumed so the volume stays unchanged.
        if (WorkInfo.getBoolean("volume_flip")) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                siv.scrollBy(0, -getResources().getDisplayMetrics().heightPixels * 2 / 3);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                siv.scrollBy(0, getResources().getDisplayMetrics().heightPixels * 2 / 3);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Distance between the first two pointers; pointers at (0,0) and (6,8) give 10, which is not
     * enough to count as a multi-touch.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    @Override
    public void onBackPressed() {
        // While a comment is being written, back only closes its input.
        if (rtv_tucao.isAdding()) {
            rtv_tucao.hidMenu();
        } else {
            // Replaces the comic's stored history: the old entry is deleted before the new one,
            // holding the current chapter and the page within it, is created.
            History history = new History();
            history.setComic(mComic);
            history.setId(mComic.getComic_id());
            history.setLast_read_chapter(mCurrentCharpter);
            history.setImage_index(currentPosition);
            DBFavoriteUtil.deleteHistory(mComic);
            DBFavoriteUtil.create(history);

            Favorite favorite = DBFavoriteUtil.getFavoriteForComic(mComic);
            // A favorite not marked deleted gets its update time, chapter and the image id at
            // currentPosition in the current chapter, and is then synced only for a user other
            // than the default "nciyuan" id who allows syncing.
            if (favorite != null && favorite.getState() != Favorite.STATE_DELETE) {
                // 设置更新时间
                if (mCurrentCharpter != null) {
                    favorite.update_time();
                    favorite.setLast_read_chapter(mCurrentCharpter);
                    favorite.setImage_id(mCurrentCharpter.getImage_list()
                            .get(currentPosition).getImage_id());
                    DBFavoriteUtil.update(favorite);

                    // 同步收藏
                    String user_id = WorkInfo.getString("user_id");
                    boolean allow_synchro = WorkInfo.getBoolean("allow_synchro");
                    if (!user_id.equals("nciyuan") && allow_synchro) {
                        FavoriteAsyncUtil.updateFavorite(favorite);
                    }
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chapter position picked on the launched screen restarts the reader at that chapter's
        // first page and closes this instance.
        if (resultCode == RESULT_OK && data != null) {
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
                this.finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * The detector sees every event after the children have handled it, so taps register even when
     * a child view consumes them; the mask strips the pointer index so ACTION_POINTER_DOWN matches
     * for any finger.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = super.dispatchTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        ////处理多点触摸的情况
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isMultTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (spacing(ev) > 10) {
                    isMultTouch = true;
                }
                break;
        }
        return res;
    }

    /**
     * Expects "comic" and "chapter" extras; a missing chapter fails at getChapter_id. The opening
     * chapter is the only one loaded, so the first, last and current indices all start at
     * "chapter_index".
     */
    private void initData() {
        mBundle = getIntent().getExtras();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mComic = (Comic) mBundle.getSerializable("comic");
        mCurrentPage = mBundle.getInt("page");
        mCurrentCharpter = (Chapter) mBundle.getParcelable("chapter");
        mCurrentCharpterId = mCurrentCharpter.getChapter_id();
        mFirstChapterIndex = mBundle.getInt("chapter_index");
        mLastChapterIndex = mFirstChapterIndex;
        mCurrentChapterIndex = mFirstChapterIndex;
        mCharpterSnaps = mComic.getChapters();
        images.addAll(mCurrentCharpter.getImage_list());
        Map<String, Chapter> map = new HashMap<String, Chapter>();
        map.put(mCurrentChapterIndex + "", mCurrentCharpter);
        mChapters.add(map);
        mCharpterMap.put(mFirstChapterIndex, mCurrentCharpter);
    }

    /**
     * The read view and menu must exist before initTitle, called last, writes to rmv_menu.
     */
    private void initView() {
        initReadView();
        initReadMenu();
        initReadTucao();
        initTimeAndBattery();
        initReadDirect();
        initTitle(mCurrentCharpter.getImage_num(), mCurrentPage,
                mCurrentCharpter);
    }

    private void initReadDirect() {
        iv_direct = (ImageView) findViewById(R.id.iv_direct);
        // A read order of "1" selects the right-pointing hint, anything else the left one.
        if (mComic.getRead_order().equals("1")) {
            iv_direct.setImageResource(R.drawable.read_notice_right);
        } else {
            iv_direct.setImageResource(R.drawable.read_notice_left);
        }
        iv_direct.setVisibility(View.GONE);
    }

    /**
     * Help or menu go to the comment state; the comment state goes to the menu.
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
     * Stores the new state first, then shows either the menu or the comment view but not both; the
     * help and menu states differ only in whether the help layer is shown.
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
                if (!isNotified) {
                    isNotified = true;
                    mHandler.obtainMessage(DIRECT_SHOW, 0, 0).sendToTarget();
                }
                break;
        }
    }

    private void initTimeAndBattery() {

        iv_current_battery = (ImageView) findViewById(R.id.iv_current_battery);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        ll_time_battery = (LinearLayout) findViewById(R.id.ll_time_battery);
        // The clock and battery row shows only when the "show_time_power" setting is on, though
        // both are still updated either way.
        ll_time_battery.setVisibility(WorkInfo.getBoolean("show_time_power") ? View.VISIBLE : View.GONE);
        updateTime();
    }

    /**
     * Pads only the minutes: 9 hours and 5 minutes read "9:05", and the hour is never padded.
     */
    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String s = "";
        if (minute < 10) {
            s = "0" + minute;
        } else {
            s += "" + minute;
        }
        tv_current_time.setText(new StringBuilder().append(hour).append(":")
                .append(s));
    }

    /**
     * Buckets the level in 25-point bands centred on the icons: 70 is at least 62.5, so the 75
     * icon is used, and 10 gets the empty icon.
     */
    private void onBatteryInfoReceiver(int level) {
        if (iv_current_battery != null) {
            int drawableId;
            if (level >= 87.5) {
                drawableId = battery_ids[4];
            } else if (level >= 62.5) {
                drawableId = battery_ids[3];
            } else if (level >= 37.5) {
                drawableId = battery_ids[2];
            } else if (level >= 12.5) {
                drawableId = battery_ids[1];
            } else {
                drawableId = battery_ids[0];
            }
            iv_current_battery.setImageDrawable(getResources().getDrawable(
                    drawableId));
        }
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra is used directly, defaulting to 0 when absent.
                int level = intent.getIntExtra("level", 0);
                onBatteryInfoReceiver(level);
            }
        }
    };

    private void initReadMenu() {
        rmv_menu = (ReadMenuView) findViewById(R.id.vg_menu);
        rmv_menu.setmHandler(mHandler);
        rmv_menu.setVisibility(View.VISIBLE);
        // Until the first-run flag is stored, the menu opens with the help layer.
        if (!sharedPreferences.getBoolean("notFirstInitHelp_H", false)) {
            rmv_menu.showHelp();
        }
        rmv_menu.setComic(mComic);
        rmv_menu.setSeekBarProgressSeekListener(mOnSeekBarChangeListener);
        rmv_menu.setOnScreenBrightBarListener(mOnBrightnessOnChanged);
        rmv_menu.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HorizontalReadActivity.this.onBackPressed();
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
                HorizontalReadActivity.this.finish();
            }
        });
    }

    /**
     * Applies the value as the window's screenBrightness, which takes 0 to 1 for this window only.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    private void initReadView() {
        siv = (ComicSlideImageView) findViewById(R.id.siv_read);
        siv.setSlideImageAdapter(mSlideImageAdapter);
        siv.setOnItemDisplayChanged(mOnItemDisplayChanged);
        siv.setOnLimitDisplay(mOnLimitDisplay);
        siv.setOnScrollStateListener(mOnScrollStateListener);
        // Strip positions run one ahead of image indices, so page p of the opening chapter is
        // selection p + 1.
        siv.setSelection(mCurrentPage + 1);
    }

    /**
     * Picks the chapter for mCurrentChapterIndex from mChapters, keeping the previous
     * mCurrentCharpter if none matches, then refreshes the menu's chapter and title.
     */
    protected void initTitle(int chapterTotal, int chapterCurrent,
                             Chapter currentChapter) {
        for (int i = 0; i < mChapters.size(); i++) {
            if (mChapters.get(i).get(mCurrentChapterIndex + "") != null) {
                mCurrentCharpter = mChapters.get(i).get(
                        mCurrentChapterIndex + "");
                break;
            }
        }
        rmv_menu.setChapter(mComic, mCurrentCharpter);
        rmv_menu.setTitle(chapterTotal, chapterCurrent,
                mCurrentCharpter.getChapter_name(), mCurrentChapterIndex);
    }

    /**
     * Does anything only until the first-run flag is saved: shows the menu, schedules
     * HIDE_MENU_LATER after 10 s, and writes the flag with commit.
     */
    private void showMenuLater() {
        if (!sharedPreferences.getBoolean("notFirstInitHelp_H", false)) {
            setMenuVis(MENU_SHOW);
            mHandler.sendEmptyMessageDelayed(HIDE_MENU_LATER, 10000);
            sharedPreferences.edit()
                    .putBoolean("notFirstInitHelp_H", true)
                    .commit();
        }
    }

    /**
     * The comment view starts hidden with its input closed; this activity is its listener, and its
     * page buttons page comments on the strip.
     */
    private void initReadTucao() {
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

    private boolean checkHasIn(ComicImage comicImage) {
        return false;
    }

    /**
     * Fetches one image's comments with a fresh BaseAsyncTask; results land in
     * getTucaoTaskCallBack.
     */
    private void addInQue(final ComicImage comicImage) {
        final TucaoByImage message = new TucaoByImage();
        message.setImage_id(comicImage.getImage_id());
        new BaseAsyncTask(getTucaoTaskCallBack).execute(message);
    }

    /**
     * Sends the request whenever checkHasIn reports the image absent.
     */
    private void requestGetTucao(final ComicImage comicImage) {
        if (!checkHasIn(comicImage)) {
            addInQue(comicImage);
        }
    }

    @Override
    public boolean add(String content, int x, int y) {
        // The non-cancelable progress dialog stays up until TucaoCallBack dismisses it.
        addTucaoDialog = RollProgressDialog.showNetDialog(this);
        addTucaoDialog.setCancelable(false);
        tucao = new TucaoAdd();
        tucao.setChapter_id(mCurrentCharpter.getChapter_id());
        tucao.setComic_id(mComic.getComic_id());
        tucao.setNick_name(WorkInfo.getString("user_name"));
        tucao.setUser_id(WorkInfo.getString("user_id"));
        tucao.setTucao_content(content);

        // Maps the touch to image pixels: the offset from the image's visible rect times the
        // current scale times the image's original scale. With x 300, rect.left 100 and a combined
        // scale of 1.5, x0 is 300.
        int index = siv.getIndexForY(y);
        RectF rect = siv.getChildGolVis(index);
        float scale = siv.getCurrentScale() * siv.getChildOrg_Scale(index);
        int x0 = (int) ((x - rect.left) * scale);
        int y0 = (int) ((y - rect.top) * scale);
        // Converts the strip index to an image index through the one-place offset; index 0 stays
        // 0.
        if (index >= 1) {
            index = index - 1;
        }
        Logger.d("x0 = " + x0 + "  y0 = " + y0 + "  content = " + content);
        tucao.setImage_id(images.get(index).getImage_id());
        Logger.d(index + "     " + currentPosition);
        tucao.setX(x0 + "");
        tucao.setY(y0 + "");
        // The callback keeps the request and target image so that the new comment can be drawn at
        // once on success.
        new BaseAsyncTask(new TucaoCallBack(tucao, images.get(index))).execute(tucao);
        return true;
    }

    @Override
    public RectF getValidRect() {
        return null;
    }

    @Override
    public RectF getUnValidRect() {
        // The area where comments may not be placed comes from the strip.
        return siv.getUnValidRect();
    }

    @Override
    public void resetScale() {
        // Resetting scale is handed to the strip's scrollRecover.
        siv.scrollRecover();
    }

    @Override
    public float getScale() {
        return 1.0F;
    }

    public ComicImage getPageDate(int positon) {
        return images.get(positon);
    }

    /**
     * Result handler for a posted comment, holding the request and the image it belongs to.
     */
    private class TucaoCallBack implements BaseAsyncTask.CallBack {
        TucaoAdd tucao;
        ComicImage image;

        TucaoCallBack(TucaoAdd tucao, ComicImage image) {
            this.tucao = tucao;
            this.image = image;
        }

        @Override
        public void onResult(BaseResponseMessage result, String messageId) {
            addTucaoDialog.dismiss();
            // Code "0" reloads the image's comments from the server and also draws the new one
            // locally at the posted coordinates; "-2" asks the user to log in again, other codes
            // show the server's message, and a null result shows a generic failure.
            if (result != null && result.getRes_code().equals("0")) {
                addInQue(image);
                Tucao tc = new Tucao();
                tc.setImage_id(image.getImage_id());
                tc.setTucao_content(tucao.getTucao_content());
                tc.setX(Integer.valueOf(tucao.getX()));
                tc.setY(Integer.valueOf(tucao.getY()));
                siv.addMyTucao(image.getImage_id(), tc);
                ToastShow.showMessage("吐槽成功");
            } else if (result != null && result.getRes_code().equals("-2")) {
                ToastShow.showMessage("登录时限已过，请重新登录后再来吐槽");
            } else if (result != null) {
                ToastShow.showMessage(result.getMessage());
            } else {
                ToastShow.showMessage("吐槽失败");
            }
            tucao = null;
        }

        @Override
        public BaseResponseMessage onCreate() {
            return new TucaoAddResult();
        }
    }
}
