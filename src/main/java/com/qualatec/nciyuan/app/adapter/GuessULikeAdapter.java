/*
 * Shows comics as a cover image plus name, caching each row's child views in a holder stored in
 * the view's tag. When the bitmap loader returns the default cover for a row, the adapter sets a
 * flag that callers poll with isNeedUpdate and clear with setNeedUpdate(false).
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.vo.Comic;

import java.util.List;

/**
 * 猜你喜欢adapter
 */
public class GuessULikeAdapter extends BaseAdapter {

  public static final String TAG= GuessULikeAdapter.class.getSimpleName();

  Context context;
  List<Comic> books;

  /**
   * Set true by getView and never cleared inside the adapter; only setNeedUpdate resets it.
   */
  boolean needUpdate=false;

  public GuessULikeAdapter(Context context, List<Comic> books) {
    super();
    this.context = context;
    this.books = books;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    GuessViewHelper gvh;
    if (view == null) {
      gvh = new GuessViewHelper();
      // Inflation and view lookups run only when no recycled view is passed in; later calls reuse
      // the holder.
      view = View.inflate(context, R.layout.ncy_guess_gv_item, null);
      gvh.iv_image = (ImageView) view.findViewById(R.id.iv_image);
      gvh.tv_name = (TextView) view.findViewById(R.id.tv_name);
      view.setTag(gvh);
    } else {
      gvh = (GuessViewHelper) view.getTag();
    }

    Comic book = books.get(position);

    gvh.tv_name.setText(book.getName());
    Log.d(TAG, "图片地址->"+book.getCoverUrl());
    //设置封面
    Bitmap bm = BitmapLoaderUtil.getBitmap(book.getId(), WorkInfo.getURL(book.getCoverUrl()));

    // Compared by reference against the shared default cover bitmap; a match flags the adapter for
    // a later redraw by the caller.
    if(bm == WorkInfo.getDefaultCoverBitmap()){
      needUpdate = true;
    }
    gvh.iv_image.setImageBitmap(bm);
    return view;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public Object getItem(int position) {
    return books.get(position);
  }

  @Override
  public int getCount() {
    return books.size();
  }

  class GuessViewHelper {
    ImageView iv_image;
    TextView tv_name;
  }

  public boolean isNeedUpdate() {
    return needUpdate;
  }

  public void setNeedUpdate(boolean needUpdate) {
    this.needUpdate = needUpdate;
  }
}
