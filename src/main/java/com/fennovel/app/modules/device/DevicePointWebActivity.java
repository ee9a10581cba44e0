/*
 * Shows a device's track history as a web page by loading the server's trajectory URL for the
 * current local day, with the IMEI and the logged-in user's token and id as encoded query
 * parameters.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Web page of a device's track history ("imei", "devicename"; "icon", "tripflag" are passed too):
 * the site's trajectory page for today, which picks other times itself.
 */
@ContentView(R.layout.device_point_web_activity)
public class DevicePointWebActivity extends BaseActivity {
    @ViewInject(R.id.device_point_webview)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imei = getIntent().getStringExtra("imei");
        // Today's date in the default locale; the page is given the range 00:00:00 to 23:59:59 of
        // that date.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // With no logged-in user, token and userId are sent as empty values; a missing imei extra
        // is also sent empty.
        String url = Constant.API_HOST + "api/trajectory?ver=2&isTrack=1"
                + "&startTime=" + URLEncoder.encode(day + " 00:00:00")
                + "&endTime=" + URLEncoder.encode(day + " 23:59:59")
                + "&imei=" + URLEncoder.encode(imei == null ? "" : imei)
                + "&token=" + URLEncoder.encode(GlobalData.getUser() == null ? "" : GlobalData.getUser().loginToken)
                + "&userId=" + URLEncoder.encode(GlobalData.getUser() == null ? "" : GlobalData.getUser().id);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps the page's own navigation inside this WebView instead of
        // handing it to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void initNavigationBar() {
        // Read straight from the intent, falling back to the common_trace text when the name is
        // missing or empty.
        String name = getIntent().getStringExtra("devicename");
        getNavigation().setNavTitle(name == null || name.isEmpty() ? mLanguageUtil.getString("common_trace") : name);
    }
}
