/*
 * Feeds a list of comics into a list view, one row per Comic, showing cover, name, author or
 * source line and recommendation text. Rows are recycled through a holder stored as the view tag,
 * and each row's read button opens the reader for the comic at the holder's current position.
 * While binding, the adapter records whether any cover came back as the shared default bitmap, so
 * a caller can poll isNeedUpdate and refresh once real covers arrive.
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

	Context context;
	List<Comic> books;
	
	/**
	 * Set true once any bound row showed the default cover; it is never cleared here, only through
	 * setNeedUpdate.
	 */
	boolean needUpdate = false;
	
	public BookListAdapter(Context context, List<Comic> books) {
		this.context = context;
		this.books = books;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
	 
		View view = null;
		BookItemHelper bih = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.ncy_books_list_item, null);
			// Row height is 100 density-independent pixels converted to pixels, so a density of
			// 2.0 gives 200 px.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					(int) (100 * WorkInfo.getDisplayMetrics().density)));
			bih = new BookItemHelper();
				bih.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
				bih.iv_read = (ImageView) view.findViewById(R.id.iv_read);
				bih.tv_info = (TextView) view.findViewById(R.id.tv_info);
				bih.tv_name = (TextView) view.findViewById(R.id.tv_name);
				bih.tv_last_read = (TextView) view.findViewById(R.id.tv_last_read);
				bih.initOnClick();
			view.setTag(bih);
		} else {
			view = convertView;
			bih = (BookItemHelper) view.getTag();
		}
		
		// Updated on every bind, including recycled views, so the read button listener always
		// opens the comic now shown in this row.
		bih.position = position;
		
		Comic book = books.get(position);
		bih.tv_name.setText(book.getName());
		
		// A fetching value of 1 labels the name as the source; any other value labels it as the
		// author.
		if(book.getFetching() == 1){
			bih.tv_last_read.setText("来源："+book.getAuthor().getAuthor_name());
		}else{
			bih.tv_last_read.setText("作者："+book.getAuthor().getAuthor_name());
		}
		bih.tv_info.setText(book.getRecommended());
		Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(),WorkInfo.getURL(book.getCoverUrl()));
		// Identity comparison with the default cover bitmap detects that the real cover is not yet
		// available.
		if(bm == WorkInfo.getDefaultCoverBitmap())needUpdate = true;
		bih.iv_cover.setImageBitmap(bm);
		
		return view;
				
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	/**
	 * Holds a row's child views plus the position last bound, so findViewById runs only when a row
	 * is first inflated.
	 */
	class BookItemHelper {
		ImageView iv_cover;//封面
		ImageView iv_read;//阅读按钮
		
		TextView tv_name; //漫画名称
		TextView tv_last_read; //作者或来源
		TextView tv_info; //简介
		
		int position;

		/**
		 * Called once per inflated row; the listener reads position at click time, not at
		 * creation.
		 */
		void initOnClick() {
			
			iv_read.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comic comic = books.get(position);
					ActivityStart.startReadForComic(v.getContext(),comic);
				}
			});
			
		}

	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	
}
