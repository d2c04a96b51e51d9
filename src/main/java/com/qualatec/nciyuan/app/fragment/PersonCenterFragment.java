/*
 * Shows the personal center screen, a list of five entries under a header holding the avatar, user
 * name and logout button, and manages the signed-in state and the avatar. onCreateView builds the
 * views through initView, and onResume calls initLogin, which reads the session from WorkInfo.
 * initLogin either points header clicks at LoginActivity or shows the user's name, loads the
 * avatar through message 0 on handler and AsyLoadAndSaveUserIcon, and offers logout. A new avatar
 * comes through UserIconPopupwindow and onActivityResult: camera (1) or gallery (2) results go to
 * cropping, and the crop result (3) is brought to 160 by 160 if either side is smaller, saved, and
 * uploaded by AsyuploaduserIconTask, whose reply reaches uploadHandler as message 888. isCallback
 * and isZoomBack carry state from onActivityResult into the next onResume, and bi holds the
 * cropped bitmap until the upload reply arrives.
 */
package com.qualatec.nciyuan.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.NciyuanUserInfo;
import com.qualatec.nciyuan.QQLogin.TencentQQHelper;
import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.app.activity.AppRecommendActivity;
import com.qualatec.nciyuan.app.activity.LoginActivity;
import com.qualatec.nciyuan.app.activity.ShelfDownLoadHelpActivty;
import com.qualatec.nciyuan.app.activity.ShelfHistoryHelpActivity;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.MessagType;
import com.qualatec.nciyuan.net.bean.UploadIcon;
import com.qualatec.nciyuan.util.BitmapLoaderUtil;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.HeadPortraitFileUtil;
import com.qualatec.nciyuan.view.CircularImage;
import com.qualatec.nciyuan.view.ToastShow;
import com.qualatec.nciyuan.view.UserIconPopupwindow;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class PersonCenterFragment extends Fragment implements Constant{
	/**已登录用户头像显示*/
	private CircularImage portrait_imageview;
	/**
	 * Shows the user name when signed in, or the login prompt text otherwise.
	 */
	private TextView person_name;
	/**显示点击登录的按钮，点击登录*/
	private RelativeLayout persion_center_head;
	/**
	 * Visible only while a valid session is shown; initLogin hides it and clears its listener when
	 * signed out.
	 */
	private Button btn_login_out;
	/**
	 * File path that AsyLoadAndSaveUserIcon reads from and saves to, derived from imageUrl in
	 * initLogin.
	 */
	private String iconPath;//用户头像本地路径
	private String imageUrl;//用户头像网络路径

	/**
	 * Created in initView with this fragment, so that its camera, gallery and crop results come
	 * back through onActivityResult.
	 */
	private UserIconPopupwindow pop;// 用户头像PopupWindow

	public static ListView list_person_center;//所有列表项ListView
	// 请求码

	private static final int LOGINREQUEST = 111; 
	/**
	 * Set by onActivityResult so that the onResume that follows a returned result skips its usual
	 * initLogin refresh.
	 */
	private boolean isCallback=false;//是否回调字段
	/**
	 * Icons for the list rows; its length sets the row count, so daohan01 and daohan02 must have
	 * the same number of entries in the same order.
	 */
	private int[] images = new int[] {

			 R.drawable.mydownloads,//我的下载
			 R.drawable.history ,//阅读历史
			 R.drawable.feedback,//意见反馈
			 R.drawable.application,//应用推荐
			 R.drawable.recommend,//好友推荐

	};

	private String[] daohan01 = {
			"我的下载",
			"阅读历史", 
			"意见反馈",
			"应用推荐",
			"推荐好友"
	};

	private String[] daohan02 = {
			"Downloads",
			"History",
			"Feedback",
			"Application",
			"Recommend"
	};
	private LayoutInflater inflater;
	/**
	 * Share controller configured by initshare and used by postShare for the recommend-friends
	 * row.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	/**
	 * Message 0 starts a background avatar load with the current iconPath and imageUrl;
	 * AsyLoadAndSaveUserIcon posts 0 again after a failure and removes pending ones after a
	 * success.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				AsyLoadAndSaveUserIcon userIconTask=new AsyLoadAndSaveUserIcon(portrait_imageview, iconPath, imageUrl);
				userIconTask.execute();
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Session lifetime in days that isAuthorTime checks against.
	 */
	private int useDay=30;
	/**
	 * Cropped avatar bitmap, set in onActivityResult and later saved and shown by uploadHandler
	 * once the server confirms the upload.
	 */
	private Bitmap bi = null;
	private HeadPortraitFileUtil hpfu; 
	/**
	 * Set when a camera or gallery result was handed to cropping, so onResume still refreshes the
	 * header that time.
	 */
	private boolean isZoomBack=false;//是否从裁剪界面返回
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertview = View.inflate(getActivity(), R.layout.ncy_person_center_fragment, null);
		hpfu = new HeadPortraitFileUtil(getActivity());
		initView(convertview);		
		return convertview;
	}

	@Override
	public void onResume() {
		/**
		 * 获取用户是否登录字段，检测授权时间是否已过期
		 */
		super.onResume();
		// Because a result is delivered before onResume, a plain return from another screen skips
		// the refresh once, and isCallback is cleared here for the next resume.
		if(!isCallback){
			initLogin();
		}
		isCallback=false;
		if(isZoomBack){
			initLogin();
			isZoomBack=false;
		}


	}

	//判断登录状态是否长时间没有退出
	private boolean isAuthorTime(){
		// Elapsed days use integer division, so 30.9 days counts as 30 and stays valid; only more
		// than useDay whole days (31 or more) returns false.
		boolean isAuthorTime = true;
		long nowTime = new Date().getTime();
		long authorTime = WorkInfo.getLong("author_time");
		long useTime = 1000*60*60*24;
		if((nowTime - authorTime)/(useTime) > useDay){
			isAuthorTime = false;
		}
		return isAuthorTime; 
	}

	/**
	 * Rebuilds the header for the stored session; it is called from onResume, after logout and
	 * after expiry, so every branch sets its own click listeners to replace those of the previous
	 * state.
	 */
	private void initLogin() {
		// "nciyuan" is the value logout and expiry write into user_id, so it is treated the same
		// as no user.
		if(WorkInfo.getString("user_id").equals("nciyuan") || WorkInfo.getString("user_id").equals("")){
			btn_login_out.setVisibility(View.GONE);
			person_name.setText("点击登录");
			btn_login_out.setOnClickListener(null);

			portrait_imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}
			});
			portrait_imageview.setImageResource(R.drawable.portrait_default);//设置默认头像
			persion_center_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}
			});
		}else{
			if(isAuthorTime()){
				person_name.setText(WorkInfo.getString("user_name"));
				btn_login_out.setVisibility(View.VISIBLE);
				// An avatar URL of "nciyuan" means the avatar was reset at logout, and then no
				// load is started.
				if(!WorkInfo.getString("userFace100").equals("nciyuan")){
					// A stored userFace100 goes through WorkInfo.getURL; otherwise the open_face
					// URL is used and the user id is added to the local file name.
					if(WorkInfo.getString("userFace100")!=null && !WorkInfo.getString("userFace100").equals("")){
						imageUrl=WorkInfo.getURL(WorkInfo.getString("userFace100"));
						iconPath=hpfu.getRealPath(getImageNameByUrl(imageUrl,""));
					}else{
						imageUrl=WorkInfo.getString("open_face");
						iconPath=hpfu.getRealPath(getImageNameByUrl(imageUrl, WorkInfo.getString("user_id")));
					}
					// The load runs through the handler so that failed attempts can be retried by
					// delayed messages of the same kind.
					handler.sendEmptyMessage(0);
				}
				btn_login_out.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder=null;
						// The holo light dialog theme is only requested from API level 15 up.
						if(Build.VERSION.SDK_INT<15)
							builder=new AlertDialog.Builder(getActivity());
						else
							builder=new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
						builder.setMessage("要注销登录吗？");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Resets the in-memory user and the stored WorkInfo values to
								// "nciyuan", which initLogin then reads as signed out.
								NciyuanUserInfo.getUser().setAccessToken("nciyuan");
								NciyuanUserInfo.getUser().setUser_id("nciyuan");
								NciyuanUserInfo.getUser().setUserName("nciyuan");
								NciyuanUserInfo.getUser().setUserFace100("nciyuan");
								NciyuanUserInfo.getUser().setUserFace70("nciyuan");
								NciyuanUserInfo.getUser().setAuth_time(-1);
								WorkInfo.put("access_token", "nciyuan");
								WorkInfo.put("user_id", "nciyuan");
								WorkInfo.put("user_name", "nciyuan");
								WorkInfo.put("userFace100","nciyuan");
								WorkInfo.put("userFace70","nciyuan");
								initLogin();
								// Login type 1 is the QQ login; its session is ended only if it is
								// still valid.
								if(NciyuanUserInfo.getUser().getLoginType()==1){
									Tencent mTencent=TencentQQHelper.getmTencent(getActivity());
									if(mTencent.isSessionValid())
										mTencent.logout(getActivity());//销毁第三方QQ平台session
								}
							}
						});
						builder.show();
					}
				});
				// While signed in, a tap on the avatar opens the picture popup, and the header
				// itself no longer leads to LoginActivity.
				persion_center_head.setOnClickListener(null);
				portrait_imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pop.showPopup(PersonCenterFragment.this.getView());
					}
				});
			}else{
				// Expired session: the same reset as manual logout, without asking; the recursive
				// initLogin then lands in the signed-out branch.
				NciyuanUserInfo.getUser().setAccessToken("nciyuan");
				NciyuanUserInfo.getUser().setUser_id("nciyuan");
				NciyuanUserInfo.getUser().setUserName("nciyuan");
				NciyuanUserInfo.getUser().setUserFace100("nciyuan");
				NciyuanUserInfo.getUser().setUserFace70("nciyuan");
				NciyuanUserInfo.getUser().setAuth_time(-1);
				WorkInfo.put("access_token", "nciyuan");
				WorkInfo.put("user_id", "nciyuan");
				WorkInfo.put("user_name", "nciyuan");
				WorkInfo.put("userFace100","nciyuan");
				WorkInfo.put("userFace70","nciyuan");
				initLogin();
				if(NciyuanUserInfo.getUser().getLoginType()==1){
					Tencent mTencent=TencentQQHelper.getmTencent(getActivity());
					if(mTencent.isSessionValid())
						mTencent.logout(getActivity());//销毁第三方QQ平台session
				}
			}

		}
	}


	//回调函数接收返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set before any early return so that the next onResume does not overwrite the header.
		isCallback=true;
		// Result code 0 is a cancelled result, so nothing is done.
		if (resultCode == 0) {
			return;
		}
		try{
			// The camera writes its photo to usericon.jpg at the root of external storage, and
			// that file is sent to cropping.
			if (requestCode == 1) {// 如果是直接从相机获取
				pop.startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/usericon.jpg")));// 用户点击了从照相机获取
				isZoomBack=true;
			}
			// Camera results need no data, but gallery and crop results read from it.
			if (data == null) {
				return;
			}
			if (requestCode == 2) {// 从相册中选择
				pop.startPhotoZoom(data.getData());
				isZoomBack=true;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.i("获取用户头像失败","");
		}
		// The crop returns the bitmap itself in the "data" extra.
		if (requestCode == 3) {// 从系统裁剪完毕
			// 将系统裁剪完的图片保存
			Bitmap bm =  data.getExtras().getParcelable("data");
			int width = bm.getWidth();
			int height = bm.getHeight();
			Log.i("截取图片高度", bm.getHeight()+"");
			Log.i("截取图片宽度", bm.getWidth()+"");

			// The saved file name is the last path segment of the head portrait path, and the same
			// file object is passed to the upload.
			File file = hpfu.getHeadPortraitPath();
			//获取文件名
			String filename = getIconName(file.getAbsolutePath());
			// A crop of at least 160 by 160 is saved unchanged; if either side is smaller both
			// sides are scaled independently, for example 200 by 100 gives scales 0.8 and 1.6 and
			// a 160 by 160 result.
			if(width>=160&&height>=160){
				try {
					bi=bm;
					hpfu.savePicture(bm,filename);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("存储用户头像失败", file.getAbsolutePath());
				}
			}else{


				// 计算缩放比例
				float scaleWidth = 160.0F / width;
				float scaleHeight = 160.0F / height;

				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				// Separate x and y factors may change the aspect ratio.
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				bi = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
				Log.i("截取图片处理后的高度", bi.getHeight()+"");
				Log.i("截取图片处理后的宽度", bi.getWidth()+"");
				try {
					hpfu.savePicture(bi,filename);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// 上传头像
			BaseRequestMessage reqmessage = new UploadIcon();
			((UploadIcon)reqmessage).setType(""+MessagType.Req_file_upload);
			AsyuploaduserIconTask uploadTask = new AsyuploaduserIconTask(uploadHandler, file, reqmessage);
			uploadTask.execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the avatar file on a background thread and passes a non-empty server reply to the
	 * given handler as message 888.
	 */
	public class AsyuploaduserIconTask extends AsyncTask<String, String, String>{
		private Handler handler;
		private File file;
		private BaseRequestMessage reqmessage;
		public AsyuploaduserIconTask( Handler handler, File file, BaseRequestMessage reqmessage) {
			this.handler = handler; 
			this.file= file;
			this.reqmessage = reqmessage;
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try{
				// Any exception leaves s null, which onPostExecute reports as a network failure.
				s = hpfu.uploadFile( file, reqmessage);
			}catch(Exception e){
				e.printStackTrace();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null or empty replies both count as failure and produce a toast instead of a
			// message.
			if(result!=null&&!result.equals("")){
				Message msg = new Message();
				msg.obj = result;
				msg.what = 888;
				handler.sendMessage(msg);
			}else{
				ToastShow.showMessage("上传头像失败,请检查网络");
			}
		}


	}

	private Handler uploadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888://用户头像链接
				// The reply is JSON with "code" and "src"; a missing key throws JSONException and
				// lands in the failure toast.
				String  result = msg.obj.toString();
				JSONObject object = null;
				try {
					object = new JSONObject(result);
					String code = object.get("code").toString();
					String userIconUrl = object.get("src").toString();
					// Code "1" means success; the returned src becomes the new userFace100 in
					// memory and in WorkInfo.
					if(code.equals("1")){
						NciyuanUserInfo.getUser().setUserFace100(userIconUrl);
						WorkInfo.put("userFace100", userIconUrl);
						// Clears the stored avatar files before bi is saved again under a name
						// built from the new URL, the name initLogin derives for later loads.
						hpfu.deletes();
						try {
							hpfu.savePicture(bi,getImageNameByUrl(userIconUrl,""));
						} catch (Exception e) {
							e.printStackTrace();
						}                                                
						portrait_imageview.setImageBitmap(bi);
						portrait_imageview.invalidate();
						portrait_imageview.postInvalidate();	
					}else{
						ToastShow.showMessage("上传头像失败");
					}
				} catch (JSONException e) {
					ToastShow.showMessage("上传头像失败");
					e.printStackTrace();
					Log.i("PersonCenterFragment","返回头像json解析错误========="+result);
				}
				// Clears the flag set when the crop result arrived, so later resumes refresh the
				// header again.
				isCallback=false;
				break;
			}
		}
	};

	/**
	 * 异步加载与保存用户头像
	 *
	 */
	private class AsyLoadAndSaveUserIcon extends AsyncTask<String, String, String>{
		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread.
		 */
		private Bitmap userIconBitmap=null;
		String iconPath;
		String imageUrl;
		ImageView portrait_imageview;
		public AsyLoadAndSaveUserIcon(ImageView portrait_imageview,String iconPath,String imageUrl){
			this.iconPath=iconPath;
			this.imageUrl=imageUrl;
			this.portrait_imageview=portrait_imageview;
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Loads the avatar from iconPath or imageUrl and saves it locally; a null result means
			// neither source gave a bitmap.
			userIconBitmap=BitmapLoaderUtil.loadAndSaveUserIconBitmap(portrait_imageview, iconPath, imageUrl);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(userIconBitmap!=null){
				portrait_imageview.setImageBitmap(userIconBitmap);
				portrait_imageview.invalidate();
				portrait_imageview.postInvalidate(); 
				handler.removeMessages(0);
			}else{
				portrait_imageview.setImageResource(R.drawable.portrait_default);
				// On failure the default image is shown and message 0 is posted after 2000 ms, so
				// attempts repeat until one succeeds.
				handler.sendEmptyMessageDelayed(0, 2000L);//2秒后在请求
			}
		}

	}

	/**
	 * 封装文件名
	 *
	 * @param imageURL
	 * @param str_id
	 * @return
	 */
	private static String getImageNameByUrl(String imageURL,String str_id) {
		// Takes the text from the last slash on, appends "1", cuts at the last dot if one comes
		// after the first character, then appends str_id and ".ncy"; "a/b.png" with an empty
		// str_id gives "/b.ncy".
		int index = imageURL.lastIndexOf("/");
		String imageName = imageURL.substring(index)+1;
		int pot = imageName.lastIndexOf(".");
		if (pot > 0) {
			imageName = imageName.substring(0, pot);
		}

		return imageName + str_id + ".ncy";
	}

	/**
	 * 裁剪后的用户头像文件名
	 */
	public static String  getIconName(String url){
		// Returns the text after the last slash, or the whole string if there is none;
		// "/x/y/icon.png" gives "icon.png".
		String path = url.toString();

		int index = path.lastIndexOf("/")+1;
		String iconName = path.substring(index);
		return iconName;
	}

	/**
	 * 初始化分享插件，集成微信朋友圈
	 */
	private void initshare() {
		// Drops these platforms so the share goes only to WeChat Moments, with a fixed title,
		// text, launcher-icon image and app page link.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS,SHARE_MEDIA.TENCENT,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN);
		String shareTargetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.qualatec.nciyuan";
		//设置微信朋友圈ID
		mController.getConfig().supportWXCirclePlatform(getActivity(), "YOUR_WECHAT_APP_ID",shareTargetUrl)
				.setCircleTitle("最好玩的漫画");
		// 设置朋友圈分享的内容
		UMImage localImage = new UMImage(getActivity(), R.drawable.ic_launcher);//设置朋友圈分享图片
		CircleShareContent circleMedia = new CircleShareContent(localImage);
		circleMedia.setShareContent("原创国漫、人气日漫、耽美同人应有尽有，还有趣味丰富的互动活动，欢乐吐槽等你来玩!");
		mController.setShareMedia(circleMedia);

	}

	/**
	 * Posts mController's content to one platform; isToast controls all toasts, and the list
	 * passes false, so shares from there are silent.
	 */
	private void postShare(final Context context, UMSocialService mController,SHARE_MEDIA share_media,final boolean isToast) {
		mController.postShare(context, share_media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				if(isToast)
					Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// 200 means success; -101 is reported as not authorized, and other codes show only
				// their number.
				if (eCode == 200) {
					if(isToast)
						Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
				} else {
					String eMsg = "";
					if (eCode == -101){
						eMsg = "没有授权";
					}
					if(isToast)
						Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Wires the header into the list and creates the popup; initLogin depends on these fields, so
	 * this must run before onResume.
	 */
	private void initView(View view) {
		View headview=LayoutInflater.from(getActivity()).inflate( R.layout.personcenter_headview_layout, null);
		portrait_imageview=(CircularImage)headview.findViewById(R.id.portrait_imageview);
		person_name=(TextView)headview.findViewById(R.id.person_name);
		btn_login_out=(Button)headview.findViewById(R.id.btn_login_out);
		list_person_center=(ListView)view.findViewById(R.id.list_person_center);

		// The header takes list position 0, so the five rows sit at positions 1 to 5 in
		// CenterItemListener.
		list_person_center.addHeaderView(headview);
		// This view comes from the fragment layout, not from the inflated header.
		persion_center_head=(RelativeLayout)view.findViewById(R.id.persion_center_head);
		list_person_center.setAdapter(new CenterAdapter());
		list_person_center.setOnItemClickListener(new CenterItemListener());
		/*
		 * 监听用户头像点击
		 */
		pop=new UserIconPopupwindow(this, getActivity());

	}

	/**
	 * Serves the five rows from images, daohan01 and daohan02 at the same index; items and ids are
	 * just the positions.
	 */
	private class CenterAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return images.length;
		}

		@Override
		public Object getItem(int arg0)
		{
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) 
		{
			Viewholder holder;
			// 每次都重新创建列表项视图
			if(true)
			{
				holder = new Viewholder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.ncy_person_center_list_item, null);
				holder.iv = (ImageView) view.findViewById(R.id.iv_yindao);
				holder.yindao01 = (TextView) view.findViewById(R.id.yindao01);
				holder.yindao02 = (TextView) view.findViewById(R.id.yindao02);
				view.setTag(holder);
			}else
			{
				holder = (Viewholder) view.getTag();
			}

			// position here counts from 0 within the adapter and does not include the header.
			holder.iv.setImageResource(images[position]);

			holder.yindao01.setText(daohan01[position]);

			holder.yindao02.setText(daohan02[position]);

			return view;
		}

	}

	/**
	 * Positions include the header at 0: 1 downloads, 2 history, 3 feedback, 4 app recommendations
	 * (also logging an analytics event), 5 WeChat Moments share.
	 */
	private class CenterItemListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
		{
			if(position == 1)
			{
				Intent intent=new Intent(getActivity(), ShelfDownLoadHelpActivty.class);
				getActivity().startActivity(intent);

			}else if(position ==2){
				Intent intent=new Intent(getActivity(), ShelfHistoryHelpActivity.class);
				getActivity().startActivity(intent);
			}else if(position==3){
				feedback();
			}else if(position == 4)
			{
				MobclickAgent.onEvent(getActivity(), "recommendation_app");

				startActivity(new Intent(getActivity(),AppRecommendActivity.class));
			}else if(position==5){
				initshare(); // 初始化分享内容
				postShare(getActivity(), mController, SHARE_MEDIA.WEIXIN_CIRCLE,false);

			}
		}
	}

	/**
	 * Opens the Umeng feedback screen.
	 */
	public void feedback() {
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		agent.startFeedbackActivity();
	}

	/**
	 * Holds the icon and the two labels of one row; getView sets a new holder on each row it
	 * inflates.
	 */
	private class Viewholder
	{
		ImageView iv;
		TextView yindao01;
		TextView yindao02;
	}
}
