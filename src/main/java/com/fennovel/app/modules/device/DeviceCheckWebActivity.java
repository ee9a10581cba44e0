/*
 * Shows a device's track for one time segment by loading the server's trajectory page in a
 * WebView. initDatas reads the imei, devicename and segment extras and builds the URL from the
 * segment times and the logged-in user's token and id. initview then sets up the WebView and loads
 * that URL. Links followed inside the page also open in the same WebView.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;

public class DeviceCheckWebActivity extends BaseActivity {

	private String mStartTime = "";
	private String mEndTime = "";
	private String mImei = "";
	private String mDeviceName = "";
	private String mUrl;
	private int mTrackColor;
	@ViewInject(R.id.device_check_webview)
	WebView mWebView;
	private Segment mSegment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_device_check_web);
		super.onCreate(savedInstanceState);
		// The order matters: initDatas sets mUrl, which initview then loads.
		initDatas();
		initview();
	}

	private void initview() {
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Without a segment extra, mUrl is still null at this point.
		mWebView.loadUrl(mUrl);
		mWebView.setWebChromeClient(new WebChromeClient() {
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each requested URL here keeps navigation inside this screen. Returning
				// true stops the default handling.
				view.loadUrl(url);
				return true;
			}
		});
	}
	/**
	 * 数据
	 */
	private void initDatas() {
		// getExtras() is dereferenced, so the activity must be started with extras.
		mImei = getIntent().getExtras().getString("imei");
		mDeviceName = getIntent().getExtras().getString("devicename");
		mSegment=(Segment) getIntent().getExtras().getSerializable("segment");
		if(mSegment!=null) {
			mStartTime = mSegment.startTime;
			mEndTime=mSegment.endTime;
			// Start and end times, imei, token and user id are each URL-encoded, and ver and
			// isTrack are fixed values. getUser() is dereferenced, so a logged-in user is
			// required.
			mUrl= Constant.API_HOST+ "/api/trajectory?ver=2&isTrack=0&endTime="+ URLEncoder.encode(mEndTime) +
					"&startTime="+URLEncoder.encode(mStartTime)+"&imei="+URLEncoder.encode(mImei) +
					"&token="+URLEncoder.encode(GlobalData.getUser().loginToken) +
					"&userId="+URLEncoder.encode(GlobalData.getUser().id);
		}
	}
	@Override
	public void initNavigationBar() {
		mNavigation.setNavTitle(mLanguageUtil.getString("device_trace_display_track"));
	}
}
