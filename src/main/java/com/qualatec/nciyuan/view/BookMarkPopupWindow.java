/*
 * Shows a full-screen popup with two buttons over the comic reader. One button saves the current
 * page as a bookmark, and the other loads all of the comic's bookmarks and opens the bookmark list
 * screen. The constructor captures the comic, chapter, page and chapter index and builds the popup
 * right away, so showPopup can be called immediately afterwards. Touches outside the inner dialog
 * box and the menu key dismiss the popup. Both showPopup and the query action cast the stored
 * context to Activity, so the context passed in must be an Activity.
 */
package com.qualatec.nciyuan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.BookMarkActivity;
import com.qualatec.nciyuan.db.DBBookMarkUtil;
import com.qualatec.nciyuan.vo.BookMark;
import com.qualatec.nciyuan.vo.BookMarkList;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Mark;

import java.util.List;

/**
 * 封装书签的类
 * 
 */
public class BookMarkPopupWindow {

	private PopupWindow bookmark_pop;
	private Context context;
	private LinearLayout ll1;
	private RelativeLayout ll;
	private Mark mark;
	private LayoutInflater inflater;
	private Comic comic;
	private int currentPage;
	private int chapter_index;
	private Chapter currentChapter;
	private List<BookMark> bookMarks;
	private BookMarkPopupWindow bookMarkPopupWindow ;
	/**
	 * Stores the reading position given by the caller. The click handlers read these values later,
	 * so a bookmark records the page as it was when the popup was built, not when the button is
	 * pressed.
	 */
	public BookMarkPopupWindow(Context activity,Comic comic,Chapter currentChapter, int currentPage,int chapter_index) {
		this.context = activity;
		this.comic = comic;
		this.currentPage = currentPage;
		this.currentChapter = currentChapter;
		this.chapter_index = chapter_index;
		createAndinitPopup();
	}

	/**
	 * 初始化PopupWindow
	 */
	private void createAndinitPopup() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.ncy_bookmark_pop, null);
		// Fill-parent size makes the popup cover the whole window, so the outer layout ll receives
		// touches anywhere and can decide whether they fell outside the dialog box ll1.
		bookmark_pop = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The popup must be focusable for its content view to receive the key events handled
		// below.
		bookmark_pop.setFocusable(true);// 获取焦点
		bookmark_pop.setOutsideTouchable(true);
		// 设置动画
		bookmark_pop.setAnimationStyle(android.R.style.Animation_Dialog);
		bookmark_pop.update();
		
		Button add_bookmark = (Button)contentView.findViewById(R.id.bookmark_add);
		Button query_bookmark = (Button)contentView.findViewById(R.id.bookmark_query);
		ll = (RelativeLayout) contentView.findViewById(R.id.layout_popup);
		ll1 = (LinearLayout) contentView.findViewById(R.id.bookamrk_dialog);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				bookmark_pop.dismiss();
				return false;
			}
		});
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both down and move events are checked, so a finger dragged out of the box also
				// closes the popup. Raw screen coordinates are compared with ll1's bounds in its
				// parent, and returning false lets the event continue to the views.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					float x = event.getRawX();
					float y = event.getRawY();
					// 点击在对话框以外时关闭
					if (!(x > ll1.getLeft() && x < ll1.getRight()
							&& y > ll1.getTop() && y < ll1.getBottom())) {
						if(bookmark_pop.isShowing()){
							if(bookmark_pop !=null ){						
								bookmark_pop.dismiss();
							}								
						}
					} 
				}
				return false;
			}
		});
		PopupOnclickListener listener = new PopupOnclickListener();
		add_bookmark.setOnClickListener(listener);
		query_bookmark.setOnClickListener(listener);
		// Closes a showing popup on the menu key and consumes that key. Any other key returns
		// false, so it passes on.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if(bookmark_pop.isShowing()){						
						bookmark_pop.dismiss();
						return true;
					}
				}
				return false;
			}
		});	
		

	}

	/**
	 * 显示Popup
	 * @param context
	 * @param recource_id
	 */
	public void showPopup(Context context,int recource_id) {
		// Anchors the popup to the view with the given id in the activity's layout and centres it
		// on screen, so the id must exist there.
		bookmark_pop.showAtLocation((View) ((Activity) context)
				.findViewById(recource_id), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 退出Popup
	 */
	public void dismissPopup(){
		bookmark_pop.dismiss(); 
	}

	public boolean isShowPopup(){
		return bookmark_pop.isShowing();
	}
	private class PopupOnclickListener implements View.OnClickListener {
		public PopupOnclickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//添加书签
			case R.id.bookmark_add:
				BookMark bookMark = new BookMark();
				bookMark.setCurrentChapter(currentChapter);
				bookMark.setCurrentPage(currentPage);
				bookMark.setComic(comic);
				bookMark.setChapter_index(chapter_index);
				bookMark.setComicId(comic.getComic_id());
				// The bookmark id is the image id of the current page, so currentPage must be a
				// valid index into the chapter's image list. Bookmarking the same page again
				// produces the same id, which is what createOrUpdate receives.
				bookMark.setId(currentChapter.getImage_list().get(currentPage).getImage_id());
				DBBookMarkUtil.createOrUpdate(bookMark);
				ToastShow.showMessage("添加书签成功");
				
				bookmark_pop.dismiss();
				break;
			case R.id.bookmark_query:
				//查询所有书签并链接数据库
				bookMarks = DBBookMarkUtil.queryForEq(comic.getComic_id());
				BookMarkList blist = new BookMarkList();
				blist.setBlist(bookMarks);
				Intent intent = new Intent(context, BookMarkActivity.class);
				intent.putExtra("blist", blist);
				intent.putExtra("title",comic.getComic_name());
				Bundle bundle = new Bundle();
				bundle.putInt("chapter_index", chapter_index);
				bundle.putSerializable("comic", comic);
				bundle.putSerializable("chapter",currentChapter);
				bundle.putInt("page",currentPage);
				intent.putExtras(bundle);
				// The popup is dismissed while its activity is still alive. The new screen is then
				// started before the current one finishes.
				bookmark_pop.dismiss();
				context.startActivity(intent);																					
				((Activity)context).finish();
				break;
			default:
				break;
			}
		}
	}

}
