/*
 * Shows the chapter downloads of one comic, whose ComicTask is looked up in TaskQue from the
 * "comic_id" extra. While the screen is in the foreground, a self-rescheduling Handler message
 * refreshes the list, the chapter counter and the pause-all button once a second, using
 * adapter.isAllPuased(). The tv_edit toggle switches edit mode, which reveals a bottom bar for
 * select-all and delete. Tapping a finished chapter opens the reader offline at that chapter.
 * Button labels double as state: each click handler reads the current text to decide what to do.
 */
package com.qualatec.nciyuan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.app.activity.base.BaseActivity;
import com.qualatec.nciyuan.app.adapter.DownloadComicDetailListAdapter;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.db.DBDownloadUtil;
import com.qualatec.nciyuan.download.ChapterTask;
import com.qualatec.nciyuan.download.ComicTask;
import com.qualatec.nciyuan.download.TaskQue;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadComicDetailActivity extends BaseActivity{

    private DownloadComicDetailListAdapter adapter;
    /**
     * Resolved in initData before initView runs, because the adapter, the title and every handler
     * read from it.
     */
    private ComicTask comicTask;
    private TextView tv_all_pause;
    private TextView tv_title;
    private TextView tv_directory;
    private TextView tv_edit;
    private TextView tv_checkall;
    private TextView tv_delete;
    private TextView tv_current_download;
    private ListView lv_downloads;
    private LinearLayout ll_bottom_control;
	private String comic_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncy_activity_download_comic_detail);
        initData();
        initView();
    }
    private static final int REFRESH_PROGRESS = 100;
    /**
     * Each REFRESH_PROGRESS message schedules the next one 1000 ms later, so one message starts a
     * loop that runs once a second until the message is removed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
            case REFRESH_PROGRESS:
                adapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 1000);
                // For example, 3 chapter tasks in a 10-chapter comic shows "3/10".
                tv_current_download.setText(comicTask.getChapterTasks().size() + "/" + comicTask.getComic().getChapters().size());
                //判断按钮是开始还是暂停
                switch (adapter.isAllPuased()) {
                    case 1:
                        tv_all_pause.setEnabled(false);
                        onDownloadChanged(true);
                        break;
                    case -1:
                        tv_all_pause.setEnabled(true);
                        onDownloadChanged(false);
                        break;
                    default:
                        tv_all_pause.setEnabled(true);
                        onDownloadChanged(true);
                        break;
                }
            default:
                break;
            }
        }

    };

    @Override
    protected void onResume() {
        // Removing before sending ensures only one refresh loop runs after each resume; onPause
        // and onDestroy stop it.
        mHandler.removeMessages(REFRESH_PROGRESS);
        mHandler.sendEmptyMessage(REFRESH_PROGRESS);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mHandler.removeMessages(REFRESH_PROGRESS);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(REFRESH_PROGRESS);
        super.onDestroy();
    }

    private void initData() {
    	comic_id = getIntent().getStringExtra("comic_id");
    	comicTask = TaskQue.getQue(this).getComicTaskForComic(comic_id);
    }

    private void initView() {

        tv_all_pause = findViewById(R.id.tv_all_pause);
        tv_current_download = findViewById(R.id.tv_current_download);
        tv_title = findViewById(R.id.tv_title);
        tv_edit = findViewById(R.id.tv_edit);
        tv_directory = findViewById(R.id.tv_directory);
        lv_downloads = findViewById(R.id.lv_downloads);
        // The adapter is built from the same comicTask, and the activity is passed to it as well.
        lv_downloads.setAdapter(adapter = new DownloadComicDetailListAdapter(lv_downloads, this, comicTask));
        lv_downloads.setOnItemClickListener(mOnItemClickListener);
        tv_title.setText(comicTask.getComic().getComic_name());

        initAllPause();
        initEdit();
        initDirectory();
        initBottomControl();
    }

    private void initBottomControl() {
        ll_bottom_control = findViewById(R.id.ll_bottom_control);
        tv_checkall = findViewById(R.id.tv_checkall);
        tv_delete = findViewById(R.id.tv_delete);

        tv_checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the state: "全选" means this tap selects every chapter and switches
                // the label to "全否".
                if (tv_checkall.getText().equals("全选")) {
                    tv_checkall.setText("全否");
                    adapter.checkAll();
                } else {
                    tv_checkall.setText("全选");
                    adapter.unCheckAll();
                }
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ChapterTask> tasks = adapter.getCheckedItems();
                // With nothing selected only a toast is shown and edit mode stays on.
                if (tasks.size() == 0) {
                	ToastShow.showMessage("您还没有选择任何章节");
                } else {
                    // Chapter tasks are deleted, and the success toast shown, only when the
                    // database delete returns true.
                    if (DBDownloadUtil.delete(tasks)) {
                    	ToastShow.showMessage("删除成功");
                        // When every chapter is selected the screen is finished; finish() only
                        // requests the close, so the loop below still deletes each task.
                        if (tasks.size() == comicTask.getChapterTasks().size()) {
                            finish();
                        }
                        for (ChapterTask task : tasks) {
                            task.delete();
                        }
                    }
                    // Clicking tv_edit while it reads "取消" leaves edit mode; the bottom bar is
                    // then hidden as well.
                    tv_edit.performClick();
                    ll_bottom_control.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initAllPause() {
        tv_all_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断开始还是暂停
                if (tv_all_pause.getText().equals("全部暂停")) {
                	tv_all_pause.setText("全部开始");
                	comicTask.pause();
                } else {
                	tv_all_pause.setText("全部暂停");
                	comicTask.start();
                }

            }
        });

    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The list position is used directly as an index into comicTask.getChapterTasks();
            // only chapters in DOWNLOADFINISHED state open the reader.
            ChapterTask chapterTask = comicTask.getChapterTasks().get(position);

            if (chapterTask.getState() == ChapterTask.DOWNLOADFINISHED) {
                Bundle bundle = new Bundle();
                Comic comic = comicTask.getComic();
                Chapter chapter = new Chapter();
                try {
                    // The chapter is rebuilt from the JSON stored with its task; on a parse error
                    // only a stack trace is printed.
                    chapter.createFromJSON(new JSONObject(chapterTask.getContent()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reader needs the chapter's index in the comic; it is found by matching
                // chapter_id, for example 3 for the fourth chapter, and stays 0 if nothing
                // matches.
                int chapter_index = 0;
                for (int i = 0, size = comic.getChapters().size(); i < size; i++) {
                    if (chapter.getChapter_id().equals(comic.getChapters().get(i).getChapter_id())) {
                        chapter_index = i;
                        break;
                    }
                }
                // Opens the reader at page 0 of that chapter with isOffLine set to true.
                bundle.putParcelable("comic", comic);
                bundle.putParcelable("chapter", chapter);
                bundle.putInt("chapter_index", chapter_index);
                bundle.putInt("page", 0);
                bundle.putBoolean("isOffLine", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                ActivityStart.startReadActivity(DownloadComicDetailActivity.this, intent);
            }
        }
    };

    private void initEdit() {
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断现在的状态 到底是编辑还是取消
                if (tv_edit.getText().equals("编辑")) {

                    tv_edit.setText("取消");
                    //将状态设置成编辑状态
                    adapter.setEdit(true);

                    tv_directory.setVisibility(View.INVISIBLE);
                    tv_all_pause.setVisibility(View.INVISIBLE);

                    ll_bottom_control.setVisibility(View.VISIBLE);
                } else {
                    tv_edit.setText("编辑");
                    adapter.setEdit(false);
                    tv_directory.setVisibility(View.VISIBLE);
                    tv_all_pause.setVisibility(View.VISIBLE);
                    ll_bottom_control.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initDirectory() {
        tv_directory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The directory screen receives the comic as a Parcelable under "comic".
                Intent intent = new Intent(DownloadComicDetailActivity.this, DownloadDirectoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("comic", comicTask.getComic());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 当选择状态改变时
     *
     * @param checkAllChecked 是否目前已经是全选的状态
     */
    public void onCheckedChanged(boolean checkAllChecked) {
        // Keeps the label in step with the selection, so the next select-all tap does the
        // opposite.
        if (checkAllChecked) {
            tv_checkall.setText("全否");
        } else {
            tv_checkall.setText("全选");
        }
    }

    /**
     * 当整个comic下载状态改变时
     *
     * @param isAllPause true 代表正在全部暂停
     */
    public void onDownloadChanged(boolean isAllPause) {
        // The refresh loop calls this once a second, so the label follows the state reported by
        // the adapter.
        if (isAllPause) {
            tv_all_pause.setText("全部开始");
        } else {
            tv_all_pause.setText("全部暂停");
        }
    }

}
