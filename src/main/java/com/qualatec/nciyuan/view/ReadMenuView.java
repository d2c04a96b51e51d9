/*
 * Overlay for the reading screen, inflated from ncy_read_menu: a chapter title with a page bar, a
 * brightness bar with a follow-system checkbox, buttons whose click handlers the reading page
 * supplies through the setOn... methods, and a help layer. Help-layer taps do nothing until
 * setmHandler is called. The bookmark popup is built from the comic, chapter, page and
 * chapterIndex fields as setChapter and setTitle last left them. Brightness lives in WorkInfo
 * under "bright" and "isLightChecked"; this view reads both but writes only the checkbox flag,
 * leaving the bar's listener to the caller.
 */
package com.qualatec.nciyuan.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

/**
 * 阅读菜单：标题、页码进度条、亮度调节(可跟随系统)、返回/帮助/目录/书签按钮和操作帮助层
 */
public class ReadMenuView extends FrameLayout {

	public static final String TAG = ReadMenuView.class.getSimpleName();

	/** 阅读页面 Handler 能处理的消息：显示/隐藏菜单、下一页、上一页 */
	private static final int HELP_MENU = 0;
	private static final int HELP_NEXT_PAGE = 1;
	private static final int HELP_PRE_PAGE = 2;

	/**
	 * Stays null until setmHandler; while null, help-layer taps are consumed without any effect.
	 */
	private Handler mHandler;
	private Comic comic;
	private Chapter chapter;
	/**
	 * Zero-based page within the chapter and the chapter's index, both recorded by setTitle and
	 * handed to the bookmark popup.
	 */
	private int page;
	private int chapterIndex;

	private View v_top;
	private View v_bottom;
	private View v_light;
	private TextView tv_title;
	private TextView tv_page;
	private SeekBar sb_page;
	private SeekBar sb_light;
	private CheckBox cb_light_sys;
	private TextView tv_help;

	public ReadMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaches the layout to this view, so the findViewById calls in initView must come after
		// it.
		inflate(context, R.layout.ncy_read_menu, this);
		initView();
	}

	private void initView() {
		v_top = findViewById(R.id.rmv_top);
		v_bottom = findViewById(R.id.rmv_bottom);
		v_light = findViewById(R.id.rmv_light);
		tv_title = (TextView) findViewById(R.id.rmv_title);
		tv_page = (TextView) findViewById(R.id.rmv_page);
		sb_page = (SeekBar) findViewById(R.id.rmv_page_bar);
		initLight();
		initHelp();
		findViewById(R.id.rmv_bookmark).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the fields at click time, so it bookmarks whatever setChapter and setTitle
				// last recorded, and passes this view's own id.
				BookMarkPopupWindow pop = new BookMarkPopupWindow(getContext(), comic,
						chapter, page, chapterIndex);
				pop.showPopup(getContext(), getId());
			}
		});
	}

	private void initLight() {
		sb_light = (SeekBar) findViewById(R.id.rmv_light_bar);
		// 保存的亮度为 progress + 2
		sb_light.setMax(253);
		String bright = WorkInfo.getString("bright");
		// An empty "bright" means no level is saved yet, so the bar starts from the system
		// brightness minus 2, using 127 if the setting can't be read.
		if (!bright.equals("")) {
			sb_light.setProgress(Integer.valueOf(bright) - 2);
		} else {
			sb_light.setProgress(Settings.System.getInt(getContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 127) - 2);
		}
		cb_light_sys = (CheckBox) findViewById(R.id.rmv_light_sys);
		cb_light_sys.setChecked(WorkInfo.getBoolean("isLightChecked"));
		cb_light_sys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("isLightChecked", isChecked);
				// BRIGHTNESS_OVERRIDE_NONE hands the window back to the system level, used when
				// follow-system is checked or nothing is saved; otherwise the saved level is
				// scaled to the window's 0 to 1 range, e.g. 204 gives 0.8.
				float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				String bright = WorkInfo.getString("bright");
				if (!isChecked && !bright.equals("")) {
					brightness = Integer.valueOf(bright) / 255.f;
				}
				// This listener needs the view's context to be an Activity, since it sets the
				// brightness on that activity's window.
				Activity activity = (Activity) getContext();
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.screenBrightness = brightness;
				activity.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 帮助层：点击中间显示菜单，两侧翻页，与阅读页的点击区域相同
	 */
	private void initHelp() {
		// Taps count only on ACTION_UP, and every event is consumed so nothing under the layer
		// reacts.
		tv_help = (TextView) findViewById(R.id.rmv_help_layer);
		tv_help.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && mHandler != null) {
					float x = event.getX();
					float y = event.getY();
					int w = v.getWidth();
					int h = v.getHeight();
					boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
					// The middle half in both directions opens the menu. Elsewhere, portrait
					// splits on x and landscape on y, and anything past the first quarter is the
					// next page. With w = 400 and h = 800 in portrait, a tap at x = 50 goes back,
					// while one at x = 200, y = 50 (top middle) goes forward.
					if (x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4) {
						mHandler.sendEmptyMessage(HELP_MENU);
					} else if (landscape ? y > h / 4 : x > w / 4) {
						mHandler.sendEmptyMessage(HELP_NEXT_PAGE);
					} else {
						mHandler.sendEmptyMessage(HELP_PRE_PAGE);
					}
				}
				return true;
			}
		});
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void showHelp() {
		// The text follows the same orientation split as the touch listener, so the two must
		// change together.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tv_help.setText("点击上方：上一页\n点击中间：显示菜单\n点击下方：下一页");
		} else {
			tv_help.setText("点击左侧：上一页\n点击中间：显示菜单\n点击右侧：下一页");
		}
		tv_help.setVisibility(View.VISIBLE);
	}

	public void hidHelp() {
		tv_help.setVisibility(View.GONE);
	}

	public void setComic(Comic comic) {
		this.comic = comic;
	}

	public void setChapter(Comic comic, Chapter chapter) {
		this.comic = comic;
		this.chapter = chapter;
	}

	/**
	 * @param total 本章页数
	 * @param current 本章当前页(从0开始)
	 * @param chapterName 章节名
	 * @param chapterIndex 章节索引
	 */
	public void setTitle(int total, int current, String chapterName, int chapterIndex) {
		this.page = current;
		this.chapterIndex = chapterIndex;
		tv_title.setText(chapterName);
		// Pages show one-based and the bar runs 0 to total-1; e.g. total 20 and current 0 give
		// "1/20" and a bar max of 19.
		tv_page.setText((current + 1) + "/" + total);
		sb_page.setMax(total - 1);
		sb_page.setProgress(current);
	}

	public void setSeekBarProgressSeekListener(SeekBar.OnSeekBarChangeListener listener) {
		sb_page.setOnSeekBarChangeListener(listener);
	}

	public void setOnScreenBrightBarListener(SeekBar.OnSeekBarChangeListener listener) {
		sb_light.setOnSeekBarChangeListener(listener);
	}

	public void setOnBackListener(View.OnClickListener listener) {
		findViewById(R.id.rmv_back).setOnClickListener(listener);
	}

	public void setOnHelplistener(View.OnClickListener listener) {
		findViewById(R.id.rmv_help).setOnClickListener(listener);
	}

	public void setOnDirectoryListener(View.OnClickListener listener) {
		findViewById(R.id.rmv_directory).setOnClickListener(listener);
	}

	/**
	 * Callers may read or set the follow-system state; setChecked runs the listener above when the
	 * state changes, which saves the flag and reapplies brightness.
	 */
	public CheckBox getSysAllowCheckBox() {
		return cb_light_sys;
	}

	public boolean getLightCheckedStat() {
		return cb_light_sys.isChecked();
	}

	/**
	 * 亮度调节区域在窗口中的位置
	 */
	public Rect getLightRect() {
		int[] location = new int[2];
		// Window coordinates, so the rect can be compared with positions measured in the same
		// window.
		v_light.getLocationInWindow(location);
		return new Rect(location[0], location[1], location[0] + v_light.getWidth(),
				location[1] + v_light.getHeight());
	}

	/**
	 * 菜单以外(顶部栏与底部栏之间)的区域在窗口中的位置
	 */
	public Rect getUnFocusRect() {
		int[] location = new int[2];
		// v_top.getBottom() and v_bottom.getTop() are relative to their parent and are added here
		// to this view's window position.
		getLocationInWindow(location);
		return new Rect(location[0], location[1] + v_top.getBottom(), location[0] + getWidth(),
				location[1] + v_bottom.getTop());
	}
}
