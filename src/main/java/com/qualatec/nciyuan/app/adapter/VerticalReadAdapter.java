/*
 * Pages through a list of comic images, building a new ComicImageReadView for each page and
 * removing it when the pager destroys it. Tucao lists arrive per image through addTucaos and are
 * cached by image id. The current page's view gets a list at once if it matches, and
 * setPrimaryItem re-applies or clears the list on later calls for the same page, following the
 * "tucao_show" setting. setPrimaryItem also tracks the current page and view, reports page changes
 * to the listener and hands the view to the GalleryViewPager.
 */
package com.qualatec.nciyuan.app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.VerticalReadActivity;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.view.ComicImageReadView;
import com.qualatec.nciyuan.view.GalleryViewPager;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Tucao;

import java.util.HashMap;
import java.util.List;

public class VerticalReadAdapter extends PagerAdapter {

	public static final String TAG = VerticalReadAdapter.class.getSimpleName();
	protected ComicImageReadView mCurrentView;
	protected final List<ComicImage> images;
	protected final Context mContext;
	/**
	 * Stays -1 until the first setPrimaryItem call. addTucaos checks for it before indexing
	 * images.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;
	/**
	 * 当前的漫画
	 */
	protected Comic mComic;
	/**
	 * 按图片 id 缓存的吐槽列表
	 */
	private HashMap<String, List<Tucao>> tucao_list = new HashMap<String, List<Tucao>>();
	
	public VerticalReadAdapter(Context context, List<ComicImage> images,Comic comic) {
		this.images = images;
		mContext = context;
		this.mComic = comic;
	}
	/**
	 * Caches the list under the image id, replacing any earlier list for that id. If the current
	 * page shows that image and its view exists, the list and the show setting are applied at
	 * once; otherwise they wait for setPrimaryItem.
	 */
	public void addTucaos(String comicImagId,List<Tucao> list){
		tucao_list.put(comicImagId, list);
		//当前显示的漫画Id相等
		final int i = mCurrentPosition;
		if(i!=-1&&getImages().size()>0){
			ComicImage comicImage = getImages().get(i);
			if(comicImage!=null){
				if(comicImage.getImage_id().equals(comicImagId)&& mCurrentView!=null){
					mCurrentView.getImageView().setTucaoShow(WorkInfo.getBoolean("tucao_show"));
					Logger.d(TAG, "tucaos="+list);
					mCurrentView.getImageView().setTucaos(list);
				}
			}
		}
		notifyDataSetChanged();//直接更新数据
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		Logger.d("setPrimaryItem ->" + position +"   "+mCurrentPosition);
		// A repeat call for the current page only syncs the tucao overlay. A cached list with
		// tucao_show on is applied and shown, and anything else clears and hides it. A new page's
		// cached tucaos therefore first appear on the next call for that page, unless addTucaos
		// applied them directly.
		if(mCurrentPosition == position){
			ComicImage comicImage = getImages().get(position);
			//已经添加过
			if(tucao_list.containsKey(comicImage.getImage_id())&&WorkInfo.getBoolean("tucao_show")){
				if(mCurrentView!=null){
					mCurrentView.getImageView().setTucaos(tucao_list.get(comicImage.getImage_id()));
					mCurrentView.getImageView().setTucaoShow(true);
					mCurrentView.invalidate();
				}
				return;
			}else{
				if(mCurrentView !=null ){
					mCurrentView.getImageView().setTucaos(null);
					mCurrentView.getImageView().setTucaoShow(false);
					mCurrentView.invalidate();
					return;
				}
			}
			return;
		}
		// The container must be a GalleryViewPager; its mCurrentView is kept the same as this
		// adapter's.
		mCurrentView = (ComicImageReadView) object;
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(mCurrentPosition);
		}
		((GalleryViewPager) container).mCurrentView = mCurrentView;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		Log.d("VerticalReadAdapter", "instantiateItem->" + position);
		// Pages are never recycled. Each call builds a fresh view and adds it to the pager before
		// binding.
		ComicImageReadView view = new ComicImageReadView(
				mContext);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(view);
		// mContext must be a VerticalReadActivity. Its getPosition maps the pager position to an
		// index shown as a one-based label, e.g. index 0 is labelled "1".
		int trueIndex = ((VerticalReadActivity)mContext).getPosition(position);
		view.setPosition((trueIndex+1)+"");
		view.setComicImage(mComic, images.get(position));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Log.d("VerticalReadAdapter",
				"isViewFromObject->" + (view == object ? "true" : "false"));
		return view == object;
	}

	/**
	 * 返回当前的图片数据
	 * 
	 * @return
	 */
	public List<ComicImage> getImages() {
		return images;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null, together with the empty restoreState, means the pager keeps no adapter state
	 * across recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.mOnItemChangeListener = listener;
	}

	public interface OnItemChangeListener {
		
		public void onItemChange(int currentPosition);
	}
	
	/**
	 * getItemPosition is not overridden, so the base PagerAdapter keeps existing pages as they
	 * are. This override therefore resets the current view's tucao visibility from the setting and
	 * refreshes that view by hand.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(mCurrentView!=null){
			mCurrentView.getImageView().setTucaoShow(WorkInfo.getBoolean("tucao_show"));
			mCurrentView.refresh();
		}
	}

}
