/*
 * Lists the chapter tasks of one comic download, one row per ChapterTask, showing the chapter
 * name, byte progress and state, with a pause/resume button on each row. Edit mode swaps the
 * list's item click listener for one that toggles selection, and restores the saved listener when
 * edit mode ends. Selection lives in isCheckedMap, keyed by chapter id. The row checkboxes, the
 * edit-mode click listener, checkAll/unCheckAll and getCheckedItems all share it, and each user
 * toggle reports back to the activity through onCheckedChanged whether every row is now selected.
 * isAllPuased sums up the states of all chapter tasks as 1, 0 or -1.
 */
package com.qualatec.nciyuan.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.DownloadComicDetailActivity;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.util.FileUtil;
import com.qualatec.nciyuan.vo.Chapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单本漫画下载列表
 * 每个item对应一个 章节任务
 */
public class DownloadComicDetailListAdapter extends BaseAdapter{

    public static final String TAG= DownloadComicDetailListAdapter.class.getSimpleName();

    //用以记录在编辑模式下的checkbox选中状态
    private HashMap<String, Boolean> isCheckedMap;

    private ComicTask task;   //下载任务
    private DownloadComicDetailActivity context;
    /**
     * The list whose item click listener setEdit swaps in and out; it is kept so the earlier
     * listener can be put back.
     */
    private AbsListView listView;
    private boolean isEditable  = false; //是否处于 编辑下载状态

    //原有的item点击监听器,当设置新的item点击监听器时，把原有的点击监听器保存起来，便于监听解除时设置回来
    private AdapterView.OnItemClickListener lastOnItemClickListener;

    //编辑状态下item点击监听器
    private AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // The row position indexes straight into the comic task's chapter list, so the adapter
            // rows and getChapterTasks() must stay in the same order.
            ChapterTask chapterTask = task.getChapterTasks().get(position);

            Chapter chapter = chapterTask.getChapter();
            // A missing key counts as unchecked, so the first click on a row stores true and the
            // next click stores false.
            if(isCheckedMap.containsKey(chapter.getChapter_id()) && isCheckedMap.get(chapter.getChapter_id())){
                isCheckedMap.put(chapterTask.getChapter().getChapter_id(), false);
            }else{
                isCheckedMap.put(chapterTask.getChapter().getChapter_id(), true);
            }
            context.onCheckedChanged(checkAllChecked()); //设置全选按钮状态
        }
    };

    /**
     * Reads the list's current item click listener before any edit mode, so setEdit(false)
     * restores that listener even if setEdit(true) was never called.
     */
    public DownloadComicDetailListAdapter(AbsListView listView,DownloadComicDetailActivity context,ComicTask mComicTask) {
        super();
        isCheckedMap = new HashMap<String, Boolean>();
        lastOnItemClickListener=listView.getOnItemClickListener();
        this.listView=listView;
        this.context = context;
        // A null task is replaced by a new ComicTask, so the later task.getChapterTasks() calls
        // have an object to run on.
        if(mComicTask==null){
            mComicTask = new ComicTask();
        }
        this.task = mComicTask;
    }

    @Override
    public int getCount() {
        return task.getChapterTasks().size();
    }

    @Override
    public Object getItem(int position) {
        return task.getChapterTasks().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not tied to particular chapters.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call inflates a new row and ignores convertView, so each row gets fresh listeners
        // and a holder bound to its own position.
        ViewHelp vh= new ViewHelp();
        View view = View.inflate(context, R.layout.ncy_download_comic_detail_item, null);
        // The row height is 60dp converted to pixels and truncated by the cast; at density 2.0
        // this gives 120 px.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(60 * WorkInfo.getDisplayMetrics().density)));
        vh.cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
        vh.tv_chapter_name = (TextView) view.findViewById(R.id.tv_chapter_name);
        vh.tv_state = (TextView) view.findViewById(R.id.tv_state);
        vh.pb_download_progress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        vh.iv_pause = (ImageView) view.findViewById(R.id.iv_pause);

        vh.setOnPauseOnClick();
        vh.setOnChecked();
        view.setTag(vh);

        //对数据进行填充
        ViewHelp helper = (ViewHelp) view.getTag();
        // The listeners read this position when clicked, to find the chapter task behind the row.
        helper.position = position;
        ChapterTask chapterTask = task.getChapterTasks().get(position);
        Chapter chapter = chapterTask.getChapter();
        helper.tv_chapter_name.setText(chapter.getChapter_name());
        // The bar's max is the chapter size and its progress is the downloaded size, so a
        // 2,000,000-byte chapter with 500,000 bytes done shows a quarter filled.
        helper.pb_download_progress.setMax((int)chapter.getChapter_size());
        helper.pb_download_progress.setProgress((int)chapterTask.getDownloadedSize());

        if(isEditable){  //处于编辑状态
            helper.iv_pause.setVisibility(View.GONE);
            helper.cb_checked.setVisibility(View.VISIBLE);
        }else{
            helper.iv_pause.setVisibility(View.VISIBLE);
            helper.cb_checked.setVisibility(View.GONE);
        }

        //设置checkbox状态
        if(isCheckedMap.containsKey(chapter.getChapter_id()) && isCheckedMap.get(chapter.getChapter_id())){
            // The change listener is already attached and the new box starts unchecked, so
            // setChecked(true) fires it. That writes the same value back into the map and reports
            // the select-all state to the activity again.
            helper.cb_checked.setChecked(true);
        }else{
            helper.cb_checked.setChecked(false);
        }

        //设置下载状态
        switch (chapterTask.getState()) {
            // States other than these four leave the layout's default text and image in place.
            case ChapterTask.PAUSE: //暂停
                helper.tv_state.setText("已暂停");
                helper.iv_pause.setImageResource(R.drawable.resume_gray);
                break;
            case ChapterTask.WAITING: //等待中
                helper.tv_state.setText("等待中");
                helper.iv_pause.setImageResource(R.drawable.pause_gray);
                break;
            case ChapterTask.DOWNLOADING: //下载中，显示当前进度
                helper.tv_state.setText("正在下载(共" + FileUtil.showFileSize(chapter.getChapter_size()) + ")");
                helper.iv_pause.setImageResource(R.drawable.pause_gray);
                break;
            case ChapterTask.DOWNLOADFINISHED://下载完成
                helper.tv_state.setText("下载完成(共" + FileUtil.showFileSize(chapter.getChapter_size()) + ")");
                helper.iv_pause.setImageResource(R.drawable.checked_label);
                // Finished rows also switch the progress bar's drawable to the green colour
                // resource.
                helper.pb_download_progress.setProgressDrawable(context.getResources().getDrawable(R.color.main_green));
                break;
        }

        return view;
    }


    @Override
    public void notifyDataSetChanged(){
        // Only delegates to BaseAdapter, which makes the list call getView again and rebuild every
        // row.
        super.notifyDataSetChanged();
    }

    /**
     * 切换编辑模式状态
     * @param isEditable
     */
    public void setEdit(boolean isEditable){
        this.isEditable = isEditable;
        // Each call with true saves whatever listener is installed at that moment and then
        // installs the edit-mode one.
        if(this.isEditable){  //如果启动编辑模式，则保存item点击监听器
            lastOnItemClickListener=listView.getOnItemClickListener();
            listView.setOnItemClickListener(onItemClickListener);
        }else{
            listView.setOnItemClickListener(lastOnItemClickListener);
        }
        // The refresh flips checkbox and pause-button visibility on every row, because getView
        // reads isEditable.
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void checkAll(){
        // Clearing first drops entries for chapters no longer in the task; then every current
        // chapter id is set to true.
        isCheckedMap.clear();
        for(int i = 0;i<getCount();i++){
            isCheckedMap.put(task.getChapterTasks().get(i).getChapter().getChapter_id(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * 全不选
     */
    public void unCheckAll(){
        // Every current chapter id is stored as false, so later lookups find an explicit entry
        // rather than a missing key.
        isCheckedMap.clear();
        for(int i = 0;i<getCount();i++){
            isCheckedMap.put(task.getChapterTasks().get(i).getChapter().getChapter_id(), false);
        }
        notifyDataSetChanged();
    }

    /**
     * 判断是否所有项都选中了
     */
    protected boolean checkAllChecked() {
        for(int i = 0;i<getCount();i++){
            // Boolean.TRUE.equals treats both a missing key and false as unchecked. With no
            // chapters the loop does nothing and the method returns true.
            if(!Boolean.TRUE.equals(isCheckedMap.get(task.getChapterTasks().get(i).getChapter().getChapter_id()))){
                return false;
            }
        }
        return true;
    }

    /**
     *  判断某个漫画的所有章节状态
     * @return  1:表示所有任务都已下载完成
     *         0：表示没有任务处于等待中或下载状态，但并非全部下载完成
     *         -1：表示有一部分任务处于 等待中或下载状态
     *
     */
    public int isAllPuased(){
        // Returns -1 at the first downloading or waiting task. Otherwise it counts finished tasks,
        // and gives 1 only if all are finished; for example, states paused, finished, finished
        // give a count of 2, not 3, so the result is 0. An empty list gives 1.
        int result = 1;
        int downloaded_size=0;
        List<ChapterTask> tasks= new ArrayList<ChapterTask>();
        // The loop runs over a copy, so later changes to the task's own list do not affect it; the
        // loop variable below hides the task field.
        tasks.addAll(task.getChapterTasks());

        for(ChapterTask task:tasks){
            if(task.getState() == ChapterTask.DOWNLOADING || task.getState() == ChapterTask.WAITING){//存在有任务处于等待中或下载状态
                result=-1;
                return result;
            }else if(task.getState() == ChapterTask.DOWNLOADFINISHED){  //统计已下载完成的任务
                downloaded_size=downloaded_size+1;
            }
        }
        //不存在有任务处于等待中或下载状态，如果并非全部下载完成，返回0
        if(downloaded_size!=tasks.size()){
            result=0;
        }

        return result;
    }

    /**
     * 获取选中的章节下载任务列表
     */
    public List<ChapterTask> getCheckedItems() {
        List<ChapterTask> list = task.getChapterTasks();
        List<ChapterTask> checkedList = new ArrayList<ChapterTask>();
        // Keeps the chapter order of the task list; chapters with no entry in the map are left
        // out.
        for(ChapterTask task : list){
            Chapter cp = task.getChapter();
            if(isCheckedMap.containsKey(cp.getChapter_id()) && isCheckedMap.get(cp.getChapter_id())){
                checkedList.add(task);
            }
        }
        return checkedList;
    }


    /**
     * Holds one row's views and its position; both listeners read the position when they fire, not
     * when they are attached.
     */
    private class ViewHelp{
        int position; //所在的位置
        ImageView iv_pause;  //暂停按钮
        CheckBox cb_checked; //选中框，用在管理模式
        TextView tv_chapter_name;  //章节名称
        TextView tv_state;   //当前下载状态
        ProgressBar pb_download_progress; //当前下载进度

        /**
         * 设置 暂停按钮 点击事件监听
         */
        void setOnPauseOnClick(){

            iv_pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChapterTask chapterTask = task.getChapterTasks().get(position);
                    // Downloading or waiting tasks are paused and paused tasks are started;
                    // finished tasks ignore the click.
                    switch (chapterTask.getState()) {
                        case ChapterTask.DOWNLOADING: //下载中，点击暂停
                        case ChapterTask.WAITING://等待中，点击暂停
                            chapterTask.pause();
                            break;
                        case ChapterTask.PAUSE:  //暂停状态，点击开始
                            chapterTask.start();
                            break;
                    }
                }
            });
        }

        public void setOnChecked() {

            //点击某一条checkbox选中状态改变监听器
            cb_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ChapterTask chapterTask = task.getChapterTasks().get(position);
                    // Stores the box's new state under the chapter id; checkAll and unCheckAll
                    // only change the map, not the boxes, so they do not come through here.
                    isCheckedMap.put(chapterTask.getChapter().getChapter_id(), isChecked);
                    context.onCheckedChanged(checkAllChecked()); //设置全选按钮状态
                }
            });
        }
    }
}
