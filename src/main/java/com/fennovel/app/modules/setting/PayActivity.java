/*
 * Shows the user's order list page in a WebView, with the stored user info added as a query
 * parameter. Links other than that page's own URL open in AdWebViewActivity, and the page reloads
 * when that activity returns RESULT_OK. A progress bar follows the page load, and a main-frame
 * load error reveals the empty view. onDestroy clears cookies, caches, WebView databases and form
 * data, then destroys the WebView before calling super.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.utils.Constant;

public class PayActivity extends BaseActivity {
    private WebView mWebView;
    private View mEmptyView;
    private String mUrl = "";//商城接口地址
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        super.onCreate(savedInstanceState);

        String userInfo = SharedPre.getInstance(this).getUserInfo();
        // userInfo is URL-encoded before it is added to the query.
        mUrl = Constant.GOODS_LIST_PATH + "/orderlist.html?userInfo=" + Uri.encode(userInfo);

        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_my_order_form"));
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.pay_progress);
        mEmptyView = findViewById(R.id.mall_fragment_empty);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        // Caching is off, so each load fetches the page fresh. JavaScript is enabled so the page
        // can run and call the JsBind object registered as JimiApp.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("JimiApp/tuqiang/Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version check.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.addJavascriptInterface(new JsBind(), "JimiApp");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is hidden only when progress reaches 100 and reappears for any later
                // load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never follows a link on its own. The
                // order page URL is reloaded in place, compared without regard to case. Any other
                // URL opens in AdWebViewActivity with request code 1.
                if (url.equalsIgnoreCase(mUrl)) {
                    mWebView.loadUrl(mUrl);
                    return true;
                } else {
                    Intent intent = new Intent(PayActivity.this, AdWebViewActivity.class);
                    intent.putExtra("mUrl", url);
                    intent.putExtra("clear", false);
                    startActivityForResult(intent, 1);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only errors on the main page show the empty view; failed subresources such as
                // images are ignored.
                if (request.isForMainFrame()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.loadUrl(mUrl);
    }

    public class JsBind {
        //App分享广告Jsbridge
        @JavascriptInterface
        public void shareAdvertisement(String content, String shareUrl) {
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            // removeAllCookies and flush need API 21. Older devices clear cookies through
            // CookieSyncManager instead.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookie();
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(MainApplication.getInstance());
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearMatches();
            mWebView.clearFormData();
            mWebView.clearSslPreferences();
            mWebView.removeAllViews();
            // destroy may throw, so it is guarded; the field is cleared afterwards so the cleanup
            // runs only once.
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the launch in shouldOverrideUrlLoading, so a successful return
        // reloads the order page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mWebView.loadUrl(mUrl);
        }
    }
}
