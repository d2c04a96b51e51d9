/*
 * Backs a list of checkboxes for picking comic chapters to download, keeping two lists parallel to
 * the chapter list: the user's check state and whether a chapter already has a download task in
 * the database. The download flags are reloaded from the database on every notifyDataSetChanged,
 * once per chapter. getView maps rows to chapter indices when reversed order is on. Each checkbox
 * change is written back by index and reported to the activity with whether all selectable
 * chapters are now checked.
 */
package com.qualatec.nciyuan.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.DownloadDirectoryActivity;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.vo.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画下载
 * 下载章节选择界面 适配器
 */
public class DownloadDirectoryAdapter extends BaseAdapter {

  public static final String TAG=DownloadDirectoryAdapter.class.getSimpleName();
  private List<Boolean> isChecked; //用以记录数据选中状态
  private List<Chapter> mChapters;
  private DownloadDirectoryActivity mContext;
  private List<Boolean> hasAddInDown; //记录了章节是否已经下载过或是被添加到下载任务中
  /**
   * changeOrder sets this to Math.abs(order)-1, so it alternates between 0 and -1.
   */
  private int order=0;  // 用于控制显示顺序，0为原顺序，非0为逆序

  /**
   * Only toggleAllChecked reads this; checkedAll and unCheckedAll set it, but single checkbox
   * changes do not.
   */
  private boolean checkedAll=false; //是否全部选中

  public DownloadDirectoryAdapter(DownloadDirectoryActivity context,
      List<Chapter> chapters) {
    super();
    mChapters = chapters;
    mContext = context;
    isChecked = new ArrayList<Boolean>();
    for (int i = 0; i < chapters.size(); i++) {
      isChecked.add(false);
    }
    hasAddInDown = new ArrayList<Boolean>();
    refreshDownloadState();
  }

  /**
   * A chapter counts as added when the database returns a task for its id; a lookup that throws is
   * logged and counted as not added, so the list gets one entry per chapter.
   */
  private void refreshDownloadState() {
    // 刷新因下载缓存的已加入到下载任务的章节
    hasAddInDown.clear();
    for (int i = 0; i < mChapters.size(); i++) {
      try {
        ChapterTask task = DBDownloadUtil.getChapterTaskForId(mChapters.get(i)
            .getChapter_id());
        if (task != null) {
          hasAddInDown.add(true);
          continue;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      hasAddInDown.add(false);
    }
  }

  public void toggleAllChecked(){
    if(checkedAll){
      unCheckedAll();
    }else{
      checkedAll();
    }
  }

  /**
   * 全部选中
   */
  public void checkedAll() {
    synchronized (mChapters) {
    	checkedAll=true;
      isChecked.clear();
      for(int i=0;i<getCount();i++){
        // Chapters already added stay unchecked, since their boxes are disabled, so
        // getCheckedChapters does not return them.
        if(!hasAddInDown.get(i)){
          isChecked.add(true);
        }else{
          isChecked.add(false);
        }
      }
      notifyDataSetChanged();
    }
  }

  public void unCheckedAll() {
    synchronized (mChapters) {
      checkedAll=false;
      isChecked.clear();
      for(int i=0;i<getCount();i++){
        isChecked.add(false);
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public void notifyDataSetChanged() {
    refreshDownloadState();
    super.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mChapters.size();
  }

  @Override
  public Object getItem(int position) {
    return mChapters.get(position);
  }

  @Override
  public long getItemId(int position) {
    return (long) position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    //使用CheckBox,
    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.ncy_download_directory_item,
          null);
      CheckBox cb = (CheckBox) convertView;
      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The tag holds the chapter index, not the row, so in reversed order row 0 of 10
          // chapters writes index 9.
          int p = (Integer) buttonView.getTag();
          DownloadDirectoryAdapter.this.isChecked.set(p, isChecked); //保存选中状态
          mContext.onCheckedChanged(checkAllChecked()); //设置全选按钮状态
        }
      });
    }
    CheckBox cb = (CheckBox) convertView;
    if(Math.abs(order)!=0){
      //逆序
      position = getCount()-1-position;
    }
    // The tag is set before setChecked because setChecked can fire the listener on a recycled
    // view, and the listener reads the tag to pick the index to update.
    cb.setTag(position);
    //cb文字
    cb.setChecked(isChecked.get(position));
    cb.setText(mChapters.get(position).getChapter_name());
    if(hasAddInDown.get(position)){
      cb.setEnabled(false);
    }else{
      cb.setEnabled(true);
    }

    return cb;
  }

  /**
   * 判断是否所有项都选中了
   */
  protected boolean checkAllChecked() {
    // Gives true when every chapter that is not already added is checked, so an empty list gives
    // true, and so does a list where every chapter is added.
    for(int i = 0;i<getCount();i++){
      if((!hasAddInDown.get(i)) && (!isChecked.get(i))){
        return false;
      }
    }
    return true;
  }

  /**
   * 获取已被选中的章节
   * @return
   */
  public List<Chapter> getCheckedChapters(){
    List<Chapter> chapters = new ArrayList<Chapter>();
    // Results follow the original chapter order, whatever the display order.
    for(int i =0;i<mChapters.size();i++){
      if(isChecked.get(i)){
        chapters.add(mChapters.get(i));
      }
    }
    return chapters;
  }

  public void changeOrder(){
    order=Math.abs(order)-1;
    notifyDataSetChanged();
  }
}
