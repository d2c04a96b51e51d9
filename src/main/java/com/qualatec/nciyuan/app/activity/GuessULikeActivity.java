/*
 * Shows recommended comics after a reading session, with a button that adds the current comic to
 * the shelf or removes it. The comic and chapter come from the intent extras, and the local
 * favorite lookup decides the initial button state. On resume, if nothing is loaded and no request
 * is pending, a network check runs; its onConfirm sends a GuessULikeRequest, and the callback
 * fills guessBooks, shows a game banner and refreshes the grid. Shelf changes go straight to the
 * local database for the "nciyuan" user id, and otherwise through a FavoriteUpdate request whose
 * callbacks update the database and the button.
 */
package com.qualatec.nciyuan.app.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.base.BaseFragmentActivity;
import com.qualatec.nciyuan.app.adapter.GuessULikeAdapter;
import com.qualatec.nciyuan.app.dialog.LeftDialog;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.fragment.NetConnectView;
import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.FavoriteUpdate;
import com.qualatec.nciyuan.net.bean.GuessULikeRequest;
import com.qualatec.nciyuan.net.bean.GuessULikeResult;
import com.qualatec.nciyuan.net.iml.BaseAsyncTask;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Comic;
import com.qualatec.nciyuan.vo.Favorite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuessULikeActivity extends BaseFragmentActivity implements
		NetState.INetCallBack, Constant {

	Comic comic;
	Chapter chapter;
	/**
	 * Non-null means the comic counts as shelved: onAddInShelf removes when it is set and adds
	 * when it is null. It is cleared after a failed add or a successful removal.
	 */
	Favorite mFavorite;

	Bundle mBundle;
	/**
	 * The adapter was built over this very list, so the results are appended in place and the
	 * adapter sees them. An empty list is what makes onResume start loading.
	 */
	List<Comic> guessBooks = new ArrayList<Comic>();
	/**
	 * Non-null while a recommendation request is pending; onResult resets it so a later resume can
	 * retry.
	 */
	BaseAsyncTask mGuessULikeTask;
	BaseAsyncTask mFavoriteCreateTask;
	/**
	 * Holds whichever progress dialog was shown last, whether for loading or for shelf sync; each
	 * callback dismisses it.
	 */
	AlertDialog dialog;
	GuessULikeAdapter mGuessAdapter;
	private GridView gv_content;
	private ImageView iv_add_in_shelf;
	NetConnectView mNetConnectView;
	private ImageView iv_guesslike_game;
	private String guess_url;
	private int isGroup;
	private int itemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation setting defaults to 1; only 0 selects the horizontal layout.
		if (WorkInfo.getInt("orientation", 1) == 0) {
			setContentView(R.layout.ncy_activity_guessulike_h);
		} else {
			setContentView(R.layout.ncy_activity_guessulike_v);
		}
		// Must be set before initData, which reads the comic and chapter from it.
		mBundle = getIntent().getExtras();
		initData();
		initView();

		SharedPreferences sharedPreferences = getSharedPreferences(
				"nciyuanInfo", 0);
		// Both dialog buttons store notFirstRead=true, so the prompt is only set up again while
		// neither button has been pressed.
		boolean notFirstRead = sharedPreferences.getBoolean("notFirstRead",
				false);
		if (!notFirstRead) {
			showMarkDialog(sharedPreferences);
		}
	}

	private void showMarkDialog(final SharedPreferences sharedPreferences) {
		final LeftDialog leftDialog = new LeftDialog(this);
		leftDialog.setTitleIcon(R.drawable.mark_dialog_icon);
		leftDialog.setMsgText("客官，给好评有福利喔(╯3╰)");
		leftDialog.setLeftTextView("取消");
		leftDialog.setRightTextView("赐一个");
		leftDialog.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedPreferences.edit().putBoolean("notFirstRead", true)
						.commit();
				leftDialog.dismiss();
			}
		});
		leftDialog.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftDialog.dismiss();
				sharedPreferences.edit().putBoolean("notFirstRead", true)
						.commit();
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(GuessULikeActivity.this, "还未安装app市场，请先安装。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initData() {
		comic = mBundle.getParcelable("comic");
		// Looked up before initView, which uses the result to pick the shelf button image.
		mFavorite = DBFavoriteUtil.getFavoriteForComic(comic);
		chapter = mBundle.getParcelable("chapter");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only when the list is still empty and no request is pending, so coming back to the
		// activity neither reloads nor doubles a request. NetState then calls onConfirm, onCancel
		// or onNoneNet.
		if (guessBooks.size() == 0) {
			if (mGuessULikeTask == null) {
				NetState.checkNetStateForHardWarn(this, this);
			}
		}
		// Removing first keeps repeated resumes from stacking several one-second refresh loops.
		mHandler.removeMessages(INVALIDATE);
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initView() {
		mNetConnectView = new NetConnectView(this);
		iv_guesslike_game = (ImageView) findViewById(R.id.iv_guesslike_game);
		// The game banner stays hidden until a successful result provides one.
		iv_guesslike_game.setVisibility(View.GONE);
		mGuessAdapter = new GuessULikeAdapter(this, guessBooks);
		iv_add_in_shelf = (ImageView) findViewById(R.id.iv_add_in_shelf);
		iv_add_in_shelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddInShelf(v);
			}
		});
		gv_content = (GridView) findViewById(R.id.gv_content);
		gv_content.setAdapter(mGuessAdapter);
		gv_content.setOnItemClickListener(mGuessOnItemClickListener);
		// When the comic is already a favorite, the in-shelf image for the current orientation is
		// shown and the click listener is cleared, so the button no longer reacts.
		if (mFavorite != null
				&& WorkInfo.getInt("orientation", 1) == 0) {
			iv_add_in_shelf.setImageResource(R.drawable.is_in_favorite_h);
			iv_add_in_shelf.setOnClickListener(null);
		} else if (mFavorite != null) {
			iv_add_in_shelf.setImageResource(R.drawable.is_in_favorite_v);
			iv_add_in_shelf.setOnClickListener(null);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onConfirm() {
		GuessULikeRequest mGuessULikeRequestMessage = new GuessULikeRequest();
		mGuessULikeTask = new BaseAsyncTask(mGuessULikeTaskCallBack);
		mGuessULikeTask.execute(mGuessULikeRequestMessage);
		// The progress dialog is stored in the shared field, which the callback dismisses.
		dialog = RollProgressDialog.showNetDialog(GuessULikeActivity.this);
	}

	@Override
	public void onNoneNet() {
		// Without a network, only the disconnect view is shown and no request is made.
		showNetDisconnetFragment();
	}

	AdapterView.OnItemClickListener mGuessOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes guessBooks directly, which lines up with the grid because the
			// adapter is built over the same list. The chosen comic is opened by id and this
			// activity is finished.
			String bookId = guessBooks.get(position).getComic_id();
			Intent intent = new Intent(GuessULikeActivity.this,
					ComicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			intent.putExtras(bundle);
			GuessULikeActivity.this.startActivity(intent);
			GuessULikeActivity.this.finish();
		};
	};

	BaseAsyncTask.CallBack mGuessULikeTaskCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// A res_code other than "0" counts as failure and shows the disconnect view. A
				// null result shows nothing, but the pending-task marker below is still cleared.
				if (!result.getRes_code().equals("0")) {
					showNetDisconnetFragment();
				} else {
					final GuessULikeResult r = (GuessULikeResult) result;
					itemId = r.getGameApp().getId();
					guess_url = r.getGameApp().getBanner();
					iv_guesslike_game.setVisibility(View.VISIBLE);
					WorkInfo.imageLoader.displayImage(guess_url,
							iv_guesslike_game, WorkInfo.recommentOptions);
					iv_guesslike_game
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											GuessULikeActivity.this,
											ActivityGameDetail.class);
									// The game detail is opened with isGroup 0 plus the banner's
									// title and id, and this activity is finished.
									intent.putExtra("isGroup", 0);
									intent.putExtra("title", r.getGameApp()
											.getName());
									intent.putExtra("itemId", itemId);
									startActivity(intent);
									finish();
								}
							});
					guessBooks.addAll(r.getBooks());
					mGuessAdapter.notifyDataSetChanged();
				}
			}
			mGuessULikeTask = null;
		}

		@Override
		public BaseResponseMessage onCreate() {
			// Supplies the GuessULikeResult type that onResult casts the response back to on
			// success.
			return new GuessULikeResult();
		}
	};

	private static final int INVALIDATE = 1001;
	// Refreshes the grid once a second while the activity is resumed
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				mGuessAdapter.notifyDataSetChanged();
				// Each refresh schedules the next one 1000 ms later, so the loop keeps going until
				// onPause removes the pending message.
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			}
		}
	};

	FavoriteCreateAsyncTaskCallBack mFavoriteCreateCallBack = new FavoriteCreateAsyncTaskCallBack();

	/**
	 * After a server add fails, mFavorite is cleared so the next tap tries to add again. After a
	 * success the favorite is saved locally and the button is locked in its in-shelf image.
	 */
	class FavoriteCreateAsyncTaskCallBack implements BaseAsyncTask.CallBack {
		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("访问服务器出错，收藏失败");
				mFavorite = null;
			} else if (!result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
				mFavorite = null;
			} else {
				DBFavoriteUtil.createOrUpdate(mFavorite);
				ToastShow.showMessage("加入收藏夹成功");
				if (WorkInfo.getInt("orientation") == 0) {
					iv_add_in_shelf.setImageResource(R.drawable.is_in_favorite_h);
				} else {
					iv_add_in_shelf
							.setImageResource(R.drawable.is_in_favorite_v);
				}
				iv_add_in_shelf.setOnClickListener(null);
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {
				@Override
				public void createFromJSON(JSONObject json) {
				}
			};
		}

	};

	FavoriteDeleteAsyncTaskCallBack mFavoriteDeleteCallBack = new FavoriteDeleteAsyncTaskCallBack();

	/**
	 * After a server removal succeeds, the favorite, now in STATE_DELETE, is written with update
	 * and then cleared. After a failure, mFavorite stays set with that state.
	 */
	class FavoriteDeleteAsyncTaskCallBack implements BaseAsyncTask.CallBack {
		@Override
		public void onResult(BaseResponseMessage result, String messageId) {
			dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("访问服务器出错，收藏失败");
			} else if (!result.getRes_code().equals("0")) {
				ToastShow.showMessage(result.getMessage());
			} else {
				DBFavoriteUtil.update(mFavorite);
				ToastShow.showMessage("从收藏夹中删除成功");
				iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
				mFavorite = null;
			}
		}

		@Override
		public BaseResponseMessage onCreate() {
			return new BaseResponseMessage() {
				@Override
				public void createFromJSON(JSONObject json) {
				}
			};
		}

	};

	boolean needUpdate = false;

	public void onAddInShelf(View view) {
		if (mFavorite == null) {
			mFavorite = new Favorite();
			mFavorite.setComic(comic);
			mFavorite.setHas_update(false);
			// The shelf image is taken from the chapter's last image; with 12 images that is index
			// 11. An empty image list makes the index -1 and throws.
			mFavorite.setImage_id(chapter.getImage_list()
					.get(chapter.getImage_list().size() - 1).getImage_id());
			mFavorite.setState(Favorite.STATE_ADD);
			mFavorite.setLast_read_chapter(chapter);
			// Only the "nciyuan" id adds locally; any other id syncs through the server, and the
			// callback finishes the job.
			if (WorkInfo.getString("user_id").equals("nciyuan")) {
				if (DBFavoriteUtil.createOrUpdate(mFavorite)) {
					// 记录用户加到书架的行为
					MobclickAgent.onEvent(this, "favorite",
							comic.getName());
					ToastShow.showMessage("成功添加到书架");
					if (WorkInfo.getInt("orientation", 1) == 0) {
						iv_add_in_shelf
								.setImageResource(R.drawable.is_in_favorite_h);
					} else {
						iv_add_in_shelf
								.setImageResource(R.drawable.is_in_favorite_v);
					}
					iv_add_in_shelf.setOnClickListener(null);
				} else {
					mFavorite = null;
					ToastShow.showMessage("添加到书架失败");
					if (WorkInfo.getInt("orientation") == 0) {
						iv_add_in_shelf
								.setImageResource(R.drawable.put_bookshelf_big);
					} else {
						iv_add_in_shelf
								.setImageResource(R.drawable.put_bookshelf_small);
					}
				}
			} else {
				FavoriteUpdate message = new FavoriteUpdate();
				message.setFavorite(mFavorite);
				BaseAsyncTask mFavoriteCreateTask = new BaseAsyncTask(mFavoriteCreateCallBack);
				mFavoriteCreateTask.execute(message);
				dialog = RollProgressDialog
						.showNetDialog(GuessULikeActivity.this, false,
								"正在同步收藏到云端，请稍后...");
			}
			Log.d(TAG, "加入书架");
		} else {
			// The state is set before either path, so both the local update and the server message
			// carry STATE_DELETE.
			mFavorite.setState(Favorite.STATE_DELETE);
			// Removal takes the local path for "nciyuan" or an empty user id.
			if (WorkInfo.getString("user_id").equals("nciyuan")
					|| WorkInfo.getString("user_id").equals("")) {
				if (DBFavoriteUtil.update(mFavorite)) {
					ToastShow.showMessage("成功从书架中移出");
					mFavorite = null;
					iv_add_in_shelf.setImageResource(R.drawable.add_in_shelf);
				} else {
					ToastShow.showMessage("移出失败");
					iv_add_in_shelf
							.setImageResource(R.drawable.remove_out_shelf);
				}
			} else {
				FavoriteUpdate message = new FavoriteUpdate();
				message.setFavorite(mFavorite);
				// An earlier removal request still held in this field is cancelled before a new
				// one starts.
				if (mFavoriteCreateTask != null)
					mFavoriteCreateTask.cancel(true);
				mFavoriteCreateTask = new BaseAsyncTask(mFavoriteDeleteCallBack);
				mFavoriteCreateTask.execute(message);
				dialog = RollProgressDialog
						.showNetDialog(GuessULikeActivity.this, false,
								"正在同步删除云端收藏，请稍后...");
			}
		}
	}

	private void showNetDisconnetFragment() {
		// The previous NetConnectView is removed before a fresh one replaces the container's
		// content. commitAllowingStateLoss lets this run from a network callback even after the
		// activity state has been saved.
		hideNetDisconnetFragment();
		mNetConnectView = new NetConnectView(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fg_net_disconnect, mNetConnectView)
				.commitAllowingStateLoss();
	}

	private void hideNetDisconnetFragment() {
		getSupportFragmentManager().beginTransaction().remove(mNetConnectView)
				.commitAllowingStateLoss();
	}

}
