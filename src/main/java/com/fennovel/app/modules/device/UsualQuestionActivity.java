/*
 * Shows a question page in a WebView, loaded from a URL built from Constant.API_HOST with the path
 * api/question and the fixed parameters ver=2 and method=getQuestionPage. The navigation back
 * button and the hardware back key both step back through the page history before leaving the
 * screen. A progress dialog covers the first load, an error shows a toast and the empty view, and
 * the WebView cache and history are cleared when the activity is destroyed.
 */
package com.fennovel.app.modules.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_usual_question)
public class UsualQuestionActivity extends BaseActivity{
    private String TAG="UsualQuestionActivity...";
    @ViewInject(R.id.device_null_view)
    private View mNullView;
    @ViewInject(R.id.device_usualqusetion_webView)
    private WebView mWeb;
    private WebSettings settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_question_text"));
        getNavigation().setShowBackButton(false);
        // The navigation back button gets its own listener, so it goes back a page while the
        // WebView has history and closes the activity only when it has none.
        getNavigation().findViewById(R.id.views_nav_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeb.canGoBack()){
                    mWeb.goBack();
                }else{
                    finish();
                }
            }
        });
    }
    private String getUrl(){
        String host = Constant.API_HOST;
        StringBuffer sb = new StringBuffer();

        // A slash is added only when the host lacks a trailing one, so the path is always joined
        // by exactly one separator.
        sb.append(Constant.API_HOST).append(host.endsWith("/") ? "" : "/").append("api/question?");
        sb.append("ver=").append("2");
        sb.append("&method=").append("getQuestionPage");
        log(sb.toString());
        return sb.toString();
    }
    private void setWebSettings() {
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings = mWeb.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//结局当前页面不适配的问题
        settings.setLoadWithOverviewMode(true);//结局当前页面不适配的问题
        settings.setDomStorageEnabled(true);//设置DomStorage处理
        // Cached copies are used even when stale, and the network is used only when no copy
        // exists; onDestroy clears that cache.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//处理网顺和缓存
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog appears only while the WebView has no history, so the first load
                // shows it but later in-page navigation does not.
                if (!mWeb.canGoBack()){
                    showProgressDialog(mLanguageUtil.getString("common_loading"));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Closed on every finish, including after a failed load, so the dialog from
                // onPageStarted never stays open.
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                // Once shown, the empty view stays visible in this class even if a later page
                // loads.
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.loadUrl(getUrl());
    }

    @Override
    protected void onDestroy() {
        // Clears the cache and history before the base class tears the activity down.
        clearWebViewCache();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back a page while history exists and otherwise falls through to the
        // default handling, which closes the screen.
        if (keyCode== KeyEvent.KEYCODE_BACK  && mWeb.canGoBack()){
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
