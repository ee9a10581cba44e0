/*
 * Shows the feature notes for the installed app version in a WebView. onCreate first reads the
 * version code and package name into fields, then sends them with the platform string "android"
 * through ConnectServiceImpl.getNewFunction. The request reads those fields, so the two calls must
 * stay in this order. A successful reply is parsed as a PackageModel<String> whose data is an HTML
 * fragment; it gets an image-width style and entity unescaping before it is loaded. An error
 * instead shows a no-result message in the LoadingView, and onDestroy clears the WebView cache,
 * history and session cookies.
 */
package com.fennovel.app.modules.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observer;

@ContentView(R.layout.set_new_function)
public class NewFunctionActivity extends BaseActivity {
    @ViewInject(R.id.help_web)
    WebView mWebView;

    @ViewInject(R.id.loadingview)
    LoadingView loadView;

    private String mAppName;
    /**
     * Stays 0 if the package lookup fails, so the request then sends "0" as the version.
     */
    private int mVersionCode;
    /**
     * Holds the HTML text taken from the reply, not a file path, and is rewritten in place as the
     * page is built.
     */
    private String mHtmlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppVersion();
        getNewFunctionAtVersion();
    }

    private void getAppVersion() {
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 ask only for the basic PackageInfo fields, which is enough for versionCode
            // and packageName.
            packageInfo = packageManager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
            mAppName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getNewFunctionAtVersion() {
        // Every callback path (onCompleted, onError and onNext) closes this dialog again.
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        ConnectServiceImpl.getNewFunction(
                "android", String.valueOf(mVersionCode), mAppName, new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        loadView.setVisibility(View.GONE);
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();
                        showToast(mLanguageUtil.getString("no_new_features"));
                        // The LoadingView is made visible only here; the success paths hide it.
                        loadView.setVisibility(View.VISIBLE);
                        loadView.showNoResultData(mLanguageUtil.getString("no_new_features"));

                        EventBusModel<PackageModel> eb = new EventBusModel<>(
                                C.message.getFailureFlag("getNewFunctionAtVersion"));
                        eb.json = e.getMessage();
                        Log.e("lzx", "onError: " + eb.json);
                        eb.cls = new TypeToken<PackageModel>() {
                        }.getType();
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        loadView.setVisibility(View.GONE);
                        closeProgressDialog();
                        try {
                            EventBusModel<PackageModel> eb = new EventBusModel<>(
                                    C.message.getSuccessFlag("getNewFunctionAtVersion"));
                            // string() reads the whole body at once; an IOException skips the rest
                            // and is only printed, so the page stays blank.
                            eb.json = body.string();
                            // The generic TypeToken lets eb.getData() produce a
                            // PackageModel<String>; json and cls are both set before getData is
                            // called.
                            eb.cls = new TypeToken<PackageModel<String>>() {
                            }.getType();
                            PackageModel<String> data = eb.getData();

                            closeProgressDialog();
                            // When code is 0 but isNullRecord is true, nothing is loaded and no
                            // toast is shown; any other code only shows the common_not_result
                            // toast.
                            if (data.code == 0) {
                                if (!data.isNullRecord) {

                                    mHtmlPath = data.getData();
                                    Log.e("yzy", "onNext: " + mHtmlPath);
                                    WebSettings settings = mWebView.getSettings();
                                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                                    // LOAD_NO_CACHE makes resources referenced by the page load
                                    // from the network rather than from the WebView cache.
                                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                    // The style caps every image at 345 CSS pixels wide, so wider
                                    // images are scaled down to fit the column.
                                    mHtmlPath = "<head>" +
                                            "<style>img{max-width:345px !important;}</style>" +
                                            "</head>" + mHtmlPath;
                                    // "&amp;" is dropped rather than turned into "&", and it runs
                                    // first, so "&amp;lt;" becomes "lt;" and is left alone by the
                                    // later replacements instead of becoming "<".
                                    mHtmlPath = mHtmlPath.replaceAll("&amp;", "");
                                    // These run after the "&amp;" removal, so for example
                                    // "&lt;p&gt;" becomes "<p>" and escaped markup renders as
                                    // HTML.
                                    mHtmlPath = mHtmlPath.replaceAll("&quot;", "\"");
                                    mHtmlPath = mHtmlPath.replaceAll("&lt;", "<");
                                    mHtmlPath = mHtmlPath.replaceAll("&gt;", ">");
                                    // With a null base URL, relative links in the fragment have no
                                    // base to resolve against; the content is declared as UTF-8
                                    // HTML.
                                    mWebView.loadDataWithBaseURL(null, mHtmlPath, "text/html", "utf-8", null);
                                    Log.e("lun", mHtmlPath);
                                }
                            } else {
                                showToast(getString(R.string.common_not_result));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_function_text"));
        getNavigation().setShowBackButton(false);
    }

    /**
     * 在退出时将webview的缓存以及历史记录数据清空。
     */

    @Override
    public void onDestroy() {
        clearWebViewCache();
        super.onDestroy();

    }

    /**
     * 清除缓存
     */
    public void clearWebViewCache() {
        // 清理Webview缓存数据
        CookieSyncManager.createInstance(NewFunctionActivity.this);
        CookieSyncManager.getInstance().startSync();
        // removeSessionCookie drops only the cookies that have no expiry time.
        CookieManager.getInstance().removeSessionCookie();
        //WebView 缓存文件
        mWebView.clearCache(true);
        mWebView.clearHistory();
    }
}
