/*
 * Builds the "more" screen: image buttons for login or logout, app-store rating, recommended apps,
 * sharing, settings, update check, feedback and about. The inflated view is cached in a field and
 * reused across onCreateView calls. Every onResume rebinds all click handlers through initView, so
 * the account label follows whatever login state WorkInfo holds at that moment. A stored user_id
 * of "nciyuan" marks the logged-out state, and logout writes that value back into both
 * NciyuanUserInfo and WorkInfo. The update check shows a progress dialog that is closed either by
 * the update callback or by onStop.
 */
package com.qualatec.nciyuan.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.QQLogin.TencentQQHelper;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.AboutActivity;
import com.qualatec.nciyuan.app.activity.AppRecommendActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.activity.SysSettingActivity;
import com.qualatec.nciyuan.app.dialog.RollProgressDialog;
import com.qualatec.nciyuan.app.util.ActivityStart;
import com.qualatec.nciyuan.net.util.NetState;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.UpdateUtil;
import com.qualatec.nciyuan.view.ToastShow;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 更多界面
 */
public class MoreFragment extends Fragment implements Constant {

    public static final String TAG = MoreFragment.class.getSimpleName();

    /**
     * Root view inflated once and kept for the fragment's lifetime; each init method looks up its
     * button in it.
     */
    private View view;
    private ImageView iv_login;

    private TextView tv_user_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On a repeat call the cached view may still be attached to the container from last time;
        // it is detached first because a view that has a parent cannot be added to another.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } else {
            // First call: inflate with no parent and leave the attaching to the fragment
            // framework.
            view = View.inflate(getActivity(), R.layout.ncy_activity_more, null);

        }

        return view;
    }

    @Override
    public void onResume() {
        // Runs before super on every resume, so the login label and its listener are refreshed
        // after returning from LoginActivity or any other screen opened here.
        initView();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStop() {
        // Closes any progress dialog left from an update check so it does not stay up after the
        // screen is hidden.
        RollProgressDialog.dismissNetDialog(getActivity());
        super.onStop();
    }

    private void initView() {
        initLogin();
        initMark();
        initRecommend();
        initShare();
        initSetting();
        initUpdate();
        initFeedBack();
        initAbout();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    private void initLogin() {
        iv_login = (ImageView) view.findViewById(R.id.iv_login);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);

        // A user_id equal to "nciyuan" means logged out: the label offers account management,
        // logout info is hidden, and a tap opens LoginActivity with request code 10;
        // onActivityResult only forwards to super, so the refresh comes from onResume.
        if (WorkInfo.getString("user_id").equals("nciyuan")) {
            tv_user_name.setText("账号管理");
            view.findViewById(R.id.logout_info).setVisibility(View.GONE);
            iv_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class), 10);

                }
            });
        } else {
            // Logged in: the label shows the user name, and a tap asks for confirmation before
            // logging out.
            view.findViewById(R.id.logout_info).setVisibility(View.VISIBLE);
            tv_user_name.setText("已登录：" + NciyuanUserInfo.getUser().getUserName());
            iv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = null;
                    // Below ICE_CREAM_SANDWICH_MR1 the plain builder is used; newer versions get
                    // the holo light theme.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    else{
                        builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    }
                    builder.setMessage("要注销登录吗？");
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("注销",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Logout sets token, id and name to the "nciyuan" marker both
                                    // in memory and in WorkInfo, so the check in initLogin then
                                    // sees a logged-out user.
                                    NciyuanUserInfo.getUser().setAccessToken(
                                            "nciyuan");
                                    NciyuanUserInfo.getUser().setUser_id(
                                            "nciyuan");
                                    NciyuanUserInfo.getUser().setUserName(
                                            "nciyuan");
                                    WorkInfo.put("access_token",
                                            "nciyuan");
                                    WorkInfo.put("user_id",
                                            "nciyuan");
                                    WorkInfo.put("user_name",
                                            "nciyuan");

                                    // Rebinds this screen in logged-out form right away instead of
                                    // waiting for the next resume.
                                    initLogin();
                                    // Login type 1 is treated as a QQ login: its Tencent session
                                    // is also ended if it is still valid.
                                    if (NciyuanUserInfo.getUser().getLoginType() == 1) {
                                        Tencent mTencent = TencentQQHelper
                                                .getmTencent(getActivity());
                                        if (mTencent.isSessionValid()) {
                                            mTencent.logout(getActivity());
                                        }
                                    }
                                }
                            });
                    builder.show();
                }
            });
        }
    }

    private void initMark() {
        view.findViewById(R.id.iv_mark).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 评分
                        Uri uri = Uri.parse("market://details?id="
                                + getActivity().getPackageName());
                        // The market: URI is handled by whatever app-store app is installed; with
                        // none, startActivity throws ActivityNotFoundException and a toast asks
                        // the user to install one.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "还未安装app市场，请先安装。",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initRecommend() {
        // A tap logs a "recommendation_app" Umeng analytics event, then opens
        // AppRecommendActivity.
        view.findViewById(R.id.iv_recommend).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 推荐应用
                        MobclickAgent.onEvent(getActivity(),
                                "recommendation_app");
                        startActivity(new Intent(getActivity(),
                                AppRecommendActivity.class));
                    }
                });
    }

    private void initShare() {
        view.findViewById(R.id.iv_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plain-text share of a fixed subject and the share_content string,
                        // offered through a chooser titled "分享" so the user picks the target app.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                "中国原创漫画星纪元");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources()
                                .getString(R.string.share_content));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(
                                Intent.createChooser(intent, "分享"));
                    }
                });

    }

    private void initSetting() {
        view.findViewById(R.id.iv_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                SysSettingActivity.class));
                    }
                });

    }

    private void initUpdate() {
        view.findViewById(R.id.iv_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A result of -1 from checkNetState is handled as no network: the user is
                        // reminded and no check starts.
                        if (NetState.checkNetState(v.getContext()) == -1) {
                            ActivityStart.remindNoneNet(getActivity());
                        } else {
                            // The dialog is shown before the request and closed in
                            // mUpdateListener; the Umeng listener is set again on every tap and
                            // only forwards to that field.
                            RollProgressDialog.showNetDialog(getActivity());
                            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                                @Override
                                public void onUpdateReturned(int updateStatus,
                                        UpdateResponse updateResponse) {
                                    mUpdateListener.onUpdateReturned(updateStatus, updateResponse);
                                }
                            });
                            // Starts the check; its result comes back through the listener set
                            // just above.
                            UmengUpdateAgent.forceUpdate(getActivity());
                        }
                    }
                });
    }

    /**
     * Shared result handler: it always dismisses the progress dialog, and only for status 1 tells
     * the user there is no newer version; other statuses show nothing here.
     */
    UpdateUtil.UpdateListener mUpdateListener = new UpdateUtil.UpdateListener() {
        @Override
        public boolean onUpdateReturned(int updateStatus,
                UpdateResponse updateResponse) {
            RollProgressDialog.dismissNetDialog(getActivity());
            if (updateStatus == 1)
                ToastShow.showMessage("没有更新版本");
            return false;
        }

    };

    private void initFeedBack() {
        view.findViewById(R.id.iv_feedback).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedback();

                    }
                });
    }

    private void initAbout() {
        view.findViewById(R.id.iv_about).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                AboutActivity.class));
                    }
                });
    }

    /**
     * 填写反馈信息
     */
    public void feedback() {
        // A new FeedbackAgent bound to the host activity opens Umeng's feedback screen.
        FeedbackAgent agent = new FeedbackAgent(getActivity());
        agent.startFeedbackActivity();

    }

}
