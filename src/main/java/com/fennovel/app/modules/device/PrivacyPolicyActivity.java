/*
 * Opens the site's privacy page in a WebView, carrying a request signature. onCreate signs the
 * ver, method and appType values that also appear in the URL query, appends the result as sign,
 * and loads the page with JavaScript and DOM storage enabled.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * The privacy policy page of the site, signed the same way as the agreement links.
 */
@ContentView(R.layout.privacy_policy_activity)
public class PrivacyPolicyActivity extends BaseActivity {
    @ViewInject(R.id.privacy_policy_webview)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");
        params.put("method", "getUserAgreement");
        params.put("appType", "TAILING-PRIVACY");
        // The signature is computed over the map only, so the map and the query string must carry
        // the same three values.
        String sign = HttpCrypto.getInstance(this).signRequest(params, "YOUR_SIGN_SECRET", "md5");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING-PRIVACY&sign=" + sign + "&ver=1");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.privacy_policy_text));
    }
}
