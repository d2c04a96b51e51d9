/*
 * Lists a comic's saved bookmarks and opens the reader at one of them, or at the position it was
 * given when the user goes back. Extras from the launching intent fill the bookmark list and the
 * current comic, chapter, page and chapter index. Tapping an item or pressing back builds a bundle
 * and passes it to startReadActivity, which picks the reader screen from the saved orientation and
 * decides what to do from the network state. Both paths first call isChapterLoaded, which also
 * stores the comic's download task in comicTask for the code after it. Edit mode shows check boxes
 * and a bottom bar for deleting bookmarks through DBBookMarkUtil.
 */
package com.qualatec.nciyuan.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.BookMarkListAdapter;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.db.DBBookMarkUtil;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.view.BaseListView;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.BookMark;
import com.qualatec.nciyuan.vo.BookMarkList;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkActivity extends BaseActivity {

	private List<BookMark> bookMarks;
	private BookMarkList blist;
	private BaseListView lv_bookmark;
	private BookMarkListAdapter bookMarkListAdapter;
	private TextView tv_edit;
	private LinearLayout ll_bottom_control;
	private TextView tv_checkall;
	private TextView tv_delete;
	/**
	 * Both fields are overwritten by each isChapterLoaded call and read right after it, so they
	 * reflect the most recent check only.
	 */
	private List<ChapterTask> chapterTasks;
	private ComicTask comicTask;
	private Comic comic;
	private int currentPage;
	private Chapter currentChapter;
	private int chapter_index;
	private TextView tv_commend_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_activity_bookmark);

		initDate();
		initView();
	}

	/**
	 * Sends the reader back to the position this screen was opened with, rather than to a
	 * bookmark.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("chapter_index", chapter_index);
		bundle.putSerializable("comic", comic);
		// isChapterLoaded must run first because it sets comicTask, which the loop below reads.
		if (isChapterLoaded(currentChapter.getChapter_id(), comic)) {// 下载的方式读取本章
			int size = comicTask.getChapterTasks().size();
			int index = 0;
			// Finds the first task whose chapter id matches; index stays 0 if none matches.
			for (int i = 0; i < size; i++) {
				if (comicTask.getChapterTasks().get(i).getChapter().getChapter_id().equals(currentChapter.getChapter_id())) {
					index = i;
					break;
				}

			}
			ChapterTask chapterTask = comicTask.getChapterTasks().get(index);
			if (chapterTask.getState() == ChapterTask.DOWNLOADFINISHED) {// 下载完成了
				// A finished download replaces currentChapter with one parsed from the stored
				// JSON; if parsing fails the new Chapter stays empty.
				currentChapter = new Chapter();
				try {
					currentChapter.createFromJSON(new JSONObject(chapterTask.getContent()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			bundle.putSerializable("chapter", currentChapter);
			// This marker lets startReadActivity open the chapter even without a network.
			bundle.putString("loadedChapter", "loaded");
		}
		bundle.putInt("page", currentPage);
		intent.putExtras(bundle);
		BookMarkActivity.startReadActivity(this, intent);
	}

	/**
	 * Missing extras are replaced by an empty Bundle, so the getInt calls yield 0 and the object
	 * lookups yield null instead of throwing.
	 */
	private void initDate() {
		blist = (BookMarkList) getIntent().getSerializableExtra("blist");
		if (blist == null) {
			bookMarks = new ArrayList<BookMark>();
		} else {
			bookMarks = blist.getBlist();
		}
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			mBundle = new Bundle();
		}
		comic = (Comic) mBundle.getSerializable("comic");
		currentPage = mBundle.getInt("page");
		currentChapter = (Chapter) mBundle.getParcelable("chapter");
		chapter_index = mBundle.getInt("chapter_index");
	}

	private void initView() {
		tv_commend_title = (TextView) findViewById(R.id.tv_commend_title);
		tv_commend_title.setText(getIntent().getStringExtra("title"));
		tv_edit = (TextView) findViewById(R.id.tv_direct);
		lv_bookmark = (BaseListView) findViewById(R.id.lv_bookmark);
		tv_checkall = (TextView) findViewById(R.id.tv_checkall);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		ll_bottom_control = (LinearLayout) findViewById(R.id.ll_bottom_control);
		bookMarkListAdapter = new BookMarkListAdapter(lv_bookmark, this, bookMarks);
		lv_bookmark.setAdapter(bookMarkListAdapter);
		lv_bookmark.setOnItemClickListener(onitemClickListener);
		initEdit();
		initBottomControl();
	}

	/**
	 * Rebuilds the reading bundle from the tapped bookmark: its comic is parsed from stored JSON,
	 * and its chapter index and page are copied over.
	 */
	AdapterView.OnItemClickListener onitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			BookMark bookm = bookMarks.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("chapter_index", bookm.getChapter_index());
			Comic comic = new Comic();
			try {
				comic.createFromJSON(new JSONObject(bookm.getComic().getContents()));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			bundle.putSerializable("comic", comic);
			if (isChapterLoaded(bookm)) {// 下载的方式读取本章
				int size = comicTask.getChapterTasks().size();
				int index = 0;
				for (int i = 0; i < size; i++) {
					if (comicTask.getChapterTasks().get(i).getChapter().getChapter_id().equals(bookm.getCurrentChapter().getChapter_id())) {
						index = i;
						break;
					}

				}
				ChapterTask chapterTask = comicTask.getChapterTasks().get(index);
				Chapter chapter = null;
				if (chapterTask.getState() == ChapterTask.DOWNLOADFINISHED) {// 下载完成了
					// Reuses the bookmark's own Chapter object and overwrites it with the
					// downloaded JSON; chapter stays null if that task is not finished.
					chapter = bookm.getCurrentChapter();
					try {
						chapter.createFromJSON(new JSONObject(chapterTask.getContent()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				bundle.putSerializable("chapter", chapter);
				bundle.putString("loadedChapter", "loaded");
			}
			bundle.putInt("page", bookm.getCurrentPage());
			intent.putExtras(bundle);
			BookMarkActivity.startReadActivity(BookMarkActivity.this, intent);
		}
	};

	/**
	 * Keeps the select-all label in step with a check state reported by another caller, with the
	 * same two labels the button click uses.
	 */
	public void onCheckedChanged(boolean checkAllChecked) {
		if (checkAllChecked)
			tv_checkall.setText("全否");
		else
			tv_checkall.setText("全选");

	}

	/**
	 * 编辑
	 */
	private void initEdit() {
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current text is the mode flag: "编辑" means edit mode is off, so a
				// click turns it on and shows the bottom bar.
				if (tv_edit.getText().equals("编辑")) {
					tv_edit.setText("取消");
					bookMarkListAdapter.setEdit(true);
					ll_bottom_control.setVisibility(View.VISIBLE);
				} else {
					tv_edit.setText("编辑");
					bookMarkListAdapter.setEdit(false);
					ll_bottom_control.setVisibility(View.GONE);

				}

			}
		});
	}

	/**
	 * 底部 编辑框的控制
	 */
	private void initBottomControl() {
		tv_checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with the edit button, the label text decides which action runs.
				if (tv_checkall.getText().equals("全选")) {
					tv_checkall.setText("全否");
					bookMarkListAdapter.checkAll();
				} else {
					tv_checkall.setText("全选");
					bookMarkListAdapter.unCheckAll();
				}

			}
		});
		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: if three items are checked and one delete fails, b ends false and
				// "删除失败" is shown even though two rows were removed.
				List<BookMark> blists = bookMarkListAdapter.getCheckedItems();
				boolean b = true;
				for (int i = 0; i < blists.size(); i++) {

					if (!DBBookMarkUtil.delete(blists.get(i))) {
						b = false;
					}

				}
				if (!b)
					ToastShow.showMessage("删除失败");
				else {
					ToastShow.showMessage("删除成功");
				}
				// With no bookmarks there is no comic id to query again, so the list is left as it
				// is.
				if (bookMarks.isEmpty()) {
					return;
				}
				// Loads the remaining rows again, using the comic id of the first entry, then
				// attaches a new adapter to the list.
				bookMarks = DBBookMarkUtil.queryForEq(bookMarks.get(0).getComicId());
				bookMarkListAdapter = new BookMarkListAdapter(lv_bookmark, BookMarkActivity.this, bookMarks);
				lv_bookmark.setAdapter(bookMarkListAdapter);
				lv_bookmark.setOnItemClickListener(onitemClickListener);
				// The new adapter is put back into edit mode so it matches the button, which still
				// reads "取消".
				bookMarkListAdapter.setEdit(true);

			}
		});
	}

	/**
	 * Returns true only if the comic has a download task with a non-empty id and one of its
	 * chapter tasks has both the bookmark's chapter id and the finished state. Example: tasks [c1
	 * downloading, c2 finished] with chapter c2 give true, and with c1 give false.
	 */
	private boolean isChapterLoaded(BookMark bookMark) {
		boolean isLoaded = false;
		comicTask = TaskQue.getQue(BookMarkActivity.this).getComicTaskForComic(bookMark.getComicId());

		if (null == comicTask || comicTask.getId() == null || comicTask.getId().equals("")) {
			return isLoaded;
		}
		chapterTasks = comicTask.getChapterTasks();
		if (chapterTasks.size() > 0) {
			for (int i = 0; i < chapterTasks.size(); i++) {
				if (bookMark.getCurrentChapter().getChapter_id().equals(chapterTasks.get(i).getChapter().getChapter_id())
						&& chapterTasks.get(i).getState() == ChapterTask.DOWNLOADFINISHED) {
					isLoaded = true;
					break;
				}
			}
		}
		return isLoaded;
	}

	/**
	 * Same check as the BookMark overload, but it takes the chapter id and the comic separately;
	 * it is used for the position this screen was opened with.
	 */
	private boolean isChapterLoaded(String chapterId, Comic comic) {
		boolean isLoaded = false;
		comicTask = TaskQue.getQue(BookMarkActivity.this).getComicTaskForComic(comic.getComic_id());

		if (null == comicTask || comicTask.getId() == null || comicTask.getId().equals("")) {
			return isLoaded;
		}
		chapterTasks = comicTask.getChapterTasks();
		if (chapterTasks.size() > 0) {
			for (int i = 0; i < chapterTasks.size(); i++) {
				if (chapterId.equals(chapterTasks.get(i).getChapter().getChapter_id())
						&& chapterTasks.get(i).getState() == ChapterTask.DOWNLOADFINISHED) {
					isLoaded = true;
					break;
				}
			}
		}
		return isLoaded;
	}

	/**
	 * Orientation 0 selects ReadLoadingHActivity; any other value, including the default 1,
	 * selects ReadLoadingVActivity.
	 */
	private static void startReadActivity(final Context context, final Intent intent) {
		if (WorkInfo.getInt("orientation", 1) == 0) {
			intent.setClass(context, ReadLoadingHActivity.class);
		} else {
			intent.setClass(context, ReadLoadingVActivity.class);
		}
		// An intent already flagged offline starts right away, and this screen closes.
		if (intent.getBooleanExtra("isOffLine", false)) {
			context.startActivity(intent);
			((Activity) context).finish();
		} else {

			final int netState = NetState.checkNetState(context);

			switch (netState) {
			// On state -1 only a chapter marked "loaded" opens, with isOffLine added; any other
			// chapter gets the remindNoneNet prompt and nothing starts.
			case -1:
				if (intent.getStringExtra("loadedChapter") != null && intent.getStringExtra("loadedChapter").equals("loaded")) {// 已经下载过的章节
					intent.putExtra("isOffLine", true);
					context.startActivity(intent);
					((Activity) context).finish();
				} else {
					ActivityStart.remindNoneNet(context);
				}
				break;
			// On state 1 the reader starts directly only once mobile data has been allowed; in
			// that branch this screen stays open.
			case 1:
				if (!NciyuanUserInfo.allow_mobile_net) {
					remindMobileNet(context, intent);
				} else {
					context.startActivity(intent);
				}
				break;
			default:
				context.startActivity(intent);
				((Activity) context).finish();
				break;
			}
		}
	}

	/**
	 * The first builder is always replaced: below SDK 15 by a plain builder, otherwise by one with
	 * the Holo light theme.
	 */
	@SuppressLint("NewApi")
	private static void remindMobileNet(final Context context, final Intent intent) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		if (Build.VERSION.SDK_INT < 15) {// API 15
			dialog = new AlertDialog.Builder(context);
		} else {
			dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}

		dialog.setTitle("您目前的网络为2G/3G，需要继续访问吗？");

		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting sets the flag for this session and saves "allow_3g", so later launches
				// on state 1 skip the dialog; the negative button has no listener and just closes
				// the dialog.
				NciyuanUserInfo.allow_mobile_net = true;
				WorkInfo.put("allow_3g", true);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		dialog.setNegativeButton("取消", null);
		dialog.setIcon(R.drawable.ic_launcher);

		dialog.show();
	}
}
