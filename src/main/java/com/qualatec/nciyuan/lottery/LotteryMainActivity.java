/*
 * Hosts the lottery page in a WebView. onCreate reads the title and linkUrl extras and takes the
 * timestamp stored in the "nciyuanInfo" preferences. It appends a code and that timestamp to
 * linkUrl and loads the result. Links in the page open in the same WebView, load errors show a
 * toast, and the back button finishes the activity. Each onResume records today's day of the month
 * in the same preferences file.
 */
package com.qualatec.nciyuan.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.MD5Class;

import java.util.Calendar;

/**
 * <pre>
 * 类描述：抽奖活动类 
 * </pre>
 */
public class LotteryMainActivity extends Activity implements Constant,View.OnClickListener{
	
	private ImageButton backButton;
	private SharedPreferences sharedPreferences;
	private TextView lottery_title;
	/**
	 * NewApi is suppressed for setLayerType, which needs API level 11.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ncy_lottery_activity);
		WebView lotteryActivityWebView = (WebView)findViewById(R.id.lottery_activity_webview);
		backButton      = (ImageButton)findViewById(R.id.lottery_back_btn);
		lottery_title   = (TextView)findViewById(R.id.lottery_title);
		String title    = getIntent().getStringExtra("title");
		// Without a non-empty title extra, the layout's own title text stays.
		if(title!=null&&!title.equals("")){
			lottery_title.setText(title);
		}
		backButton.setOnClickListener(this);
		String linkUrl=getIntent().getStringExtra("linkUrl");
		sharedPreferences  = getSharedPreferences("nciyuanInfo", Context.MODE_PRIVATE);
		WebSettings mWebSettings = lotteryActivityWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		lotteryActivityWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A missing timestampKey gives an empty string, and the code and timestamp are still
		// appended below.
		String timestamps  = sharedPreferences.getString("timestampKey", "");
		Logger.d(LotteryMainActivity.class.getSimpleName(), "linkUrl="+linkUrl+"?code="+MD5Class.MD5Encode(timestamps+"_nciyuan")+"&timestamp="+timestamps);
		lotteryActivityWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(LotteryMainActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		// The URL is linkUrl followed by &code= and &timestamp=, so linkUrl must already contain a
		// "?". For example, "page?channel=a" becomes "page?channel=a&code=<MD5Encode of
		// timestamp_nciyuan>&timestamp=<timestamp>".
		lotteryActivityWebView.loadUrl(linkUrl+"&code="+MD5Class.MD5Encode(timestamps+"_nciyuan")+"&timestamp="+timestamps);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_back_btn:
			// Finishing returns to whatever screen started this activity.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the day of the month is saved, for example 15 on the 15th of any month. commit
		// writes it synchronously on every resume.
		sharedPreferences.edit().putInt("lotteryDateKey", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
	}
}
