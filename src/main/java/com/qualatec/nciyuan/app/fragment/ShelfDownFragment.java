/*
 * Lists the comic download tasks held by TaskQue and shows a hint layout when there are none. The
 * view is inflated once and reused on later onCreateView calls, and initView wires the adapter and
 * the click handlers. onResume reloads the shared comicTasks field from the queue. The adapter
 * reads that field each time it draws, so every replacement of the field must be followed by
 * notifyDataSetChanged. A tap opens the comic's detail screen; a long press confirms, deletes the
 * task and reloads the list from the download database.
 */
package com.qualatec.nciyuan.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.ComicDetailActivity;
import com.qualatec.nciyuan.app.dialog.DeleteDialog;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.view.PlayImageView;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.History;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载列表fragment
 */
public class ShelfDownFragment extends Fragment {

    /**
     * 下载布局
     */
    private View view;
    /**
     * 下载列表
     */
    private ListView lv_content;
    /**
     * 没有下载漫画时的提示布局
     */
    private RelativeLayout ll_noDownLoad;
    /**
     * 列表适配器
     */
    private MyAdapter myAdapter;
    /**
     * 装下载列表对象的数组
     */
    private List<ComicTask> comicTasks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached view from an earlier creation may still be attached to its old container. A
        // view can have only one parent, so it is detached first, or adding it to the new
        // container would throw IllegalStateException.
        if (view != null) { // 防止重复调用addview()时 view已加载有 parents

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            view = View.inflate(getActivity(), R.layout.shelfdown_layout, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {

        // The field is replaced, not filled in, and the adapter keeps no copy, so the next redraw
        // shows the new list.
        comicTasks = TaskQue.getQue(getActivity()).getTasks();// 取出所有漫画的下载任务

        // An empty list shows the hint layout; a non-empty one hides it and redraws the rows.
        if (comicTasks.size() == 0) {// 判断是否有下载任务
            ll_noDownLoad.setVisibility(View.VISIBLE);
        } else if (comicTasks.size() > 0) {
            ll_noDownLoad.setVisibility(View.GONE);
            myAdapter.notifyDataSetChanged();
        }
        
        super.onResume();
    }

    private void initView(View view) {

        ll_noDownLoad = (RelativeLayout) view.findViewById(R.id.ll_nodownload);// 没有下载的内容
        lv_content = (ListView) view.findViewById(R.id.lv_content);

        /*
         * 设置下载适配器,并显示下载列表
         */
        myAdapter = new MyAdapter();
        lv_content.setAdapter(myAdapter);

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes comicTasks directly, so it must be the same list the adapter
                // drew from.
                Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
                Bundle b = new Bundle();

                b.putString("bookId",
                        comicTasks.get(position).getComic().getComic_id());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        //长按删除列表
        lv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                try {
                    // The prompt text is the comic_name read from the comic's contents JSON. If
                    // parsing fails, the exception is caught and no dialog is shown, so nothing is
                    // deleted.
                    DeleteDialog.show(getActivity(), "确定删除["
                            + new JSONObject(comicTasks.get(position).getComic()
                            .getContents()).getString("comic_name") + "]？",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The task is removed through the queue, then the list is
                                    // reloaded from the download database, not from the queue,
                                    // before redrawing.
                                    TaskQue.getQue(getActivity().getBaseContext())
                                            .delete(comicTasks.get(position));
                                    comicTasks = DBDownloadUtil.getAllComicTask();
                                    myAdapter.notifyDataSetChanged();

                                }
                            }, null);
                } catch (Exception e) {
                }

                // Returning true consumes the long press, so the tap handler does not also open
                // the detail screen.
                return true;
            }
        });
    }

    /**
     * Holds the row's child views so recycled rows skip repeated findViewById lookups; it is
     * stored as the row view's tag.
     */
    class BookItemHelper {
        ImageView iv_cover;
        PlayImageView iv_read;
        ImageView iv_update;
        TextView tv_name;

        TextView tv_last_update;
        TextView tv_last_read;

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return comicTasks.size();

        }

        @Override
        public Object getItem(int position) {

            // Returns the task's Comic, not the ComicTask itself.
            return comicTasks.get(position).getComic();
        }

        @Override
        public long getItemId(int position) {

            // The comic id is a string parsed as a long; a non-numeric id throws
            // NumberFormatException.
            return Long.parseLong(comicTasks.get(position).getComic().getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHelper bih;
            if (convertView == null) {
                bih = new BookItemHelper();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.ncy_books_list_item_history, null);
                // Row height is 100 dp converted to pixels, e.g. density 2.0 gives 200 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) (100 * WorkInfo
                        .getDisplayMetrics().density)));
                bih.iv_cover = (ImageView) convertView
                        .findViewById(R.id.iv_cover);
                bih.iv_read = (PlayImageView) convertView
                        .findViewById(R.id.iv_read);
                bih.iv_update = (ImageView) convertView
                        .findViewById(R.id.iv_update);
                bih.tv_last_update = (TextView) convertView
                        .findViewById(R.id.tv_last_update);
                bih.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                bih.tv_last_read = (TextView) convertView.findViewById(R.id.tv_last_read);
                // The read button, its parent and the update badge are hidden only when the row is
                // inflated. Recycled rows keep that state, because nothing else changes it.
                bih.iv_read.setVisibility(View.INVISIBLE);
                ((View) bih.iv_read.getParent()).setVisibility(View.INVISIBLE);// and the word on it
                bih.iv_update.setVisibility(View.INVISIBLE);
                convertView.setTag(bih);

            } else {
                bih = (BookItemHelper) convertView.getTag();

            }

            Comic comic = comicTasks.get(position).getComic();
            // The history lookup runs for every row each time it is drawn.
            History mHistory = DBFavoriteUtil.getHistoryForComic(comic);

            // If the JSON cannot be parsed, the trace is printed and the name keeps whatever text
            // the row already had.
            try {
                bih.tv_name.setText(new JSONObject(comic.getContents())
                        .getString("comic_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no history the last-read line is hidden; otherwise it shows the last chapter
            // read.
            if (mHistory == null)
                bih.tv_last_read.setVisibility(View.INVISIBLE);
            else
                bih.tv_last_read.setText("上回看到："
                        + mHistory.getLast_read_chapter().getChapter_name());
            // Shows how many chapter tasks the database holds for this comic's task, e.g. 3 gives
            // "已下载：3章节".
            bih.tv_last_update.setText("已下载："
                    + DBDownloadUtil.getChapterTasksForComic(
                            comicTasks.get(position)).size() + "章节");

            // The cover URL is built by WorkInfo.getURL from the small cover path and loaded into
            // the row through the shared image loader.
            WorkInfo.imageLoader.displayImage(
                    WorkInfo.getURL(comic.getCover_url_s()), bih.iv_cover,
                    WorkInfo.recommentOptions);
            return convertView;
        }
    }
}
