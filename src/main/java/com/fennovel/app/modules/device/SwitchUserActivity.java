/*
 * Shows the customer tree web page and lets a choice made in that page switch the current user.
 * onCreate sets up the WebView, which loads a signed URL built from the stored token, organisation
 * id and language. The page calls back through the "JimiApp" JavaScript interface into swithUser.
 * That method updates the user in GlobalData, returns result code 55, posts a refresh event, and
 * then closes the screen. Links outside the API host are opened by another app instead of the
 * WebView.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过网页中的客户树切换当前用户
 */
@ContentView(R.layout.switch_user_activity)
public class SwitchUserActivity extends BaseActivity {

    @ViewInject(R.id.device_null_view)
    private View mNullView;
    @ViewInject(R.id.device_switch_webView)
    private WebView mWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden; the hardware back key is handled in onKeyDown.
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_home_tree_department"));
    }

    private void setWebSettings() {
        WebSettings ws = mWeb.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(true);
        // No cache is used, so each load fetches the tree again with the current token.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps API host pages in the WebView; any other URL goes to an
                // external viewer, and returning true stops the WebView from loading it.
                if (isApiHostUrl(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is skipped while the activity is finishing, so a late page start does
                // not open a dialog on a closing screen.
                if (!isFinishing()) showProgressDialog(mLanguageUtil.getString("common_loading"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                // A load error reveals the empty-state view over the page.
                mNullView.setVisibility(View.VISIBLE);
            }

        });
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // "JimiApp".
        mWeb.addJavascriptInterface(this, "JimiApp");
        mWeb.loadUrl(getUrl(SharedPre.mSharedPre.getUserOrgId()));
    }

    private boolean isApiHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Constant.API_HOST);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    // 获取web地址
    private String getUrl(String userid) {
        // The map holds the same six name/value pairs appended to the query below and is passed to
        // generateSign to produce the sign value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ver", "1");
        map.put("method", "queryCustomerTree");
        map.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        map.put("loginOrgId", userid);
        map.put("sysType", "android");
        map.put("language", Functions.language(this));

        StringBuffer stringBuffer = null;
        // A slash is added only when API_HOST contains no "/" anywhere.
        if (Constant.API_HOST.lastIndexOf("/") == -1) {
            stringBuffer = new StringBuffer(Constant.API_HOST + "/");
        } else {
            stringBuffer = new StringBuffer(Constant.API_HOST);
        }
        stringBuffer.append("api/custTree?");// api

        stringBuffer.append("ver=").append("1")// api版本号
                .append("&method=").append("queryCustomerTree")// api操作方法
                .append("&accessToken=").append(SharedPre.getInstance(MainApplication.getInstance()).getToken())// TOKEN
                .append("&loginOrgId=").append(userid)// 用户ID
                .append("&sysType=android")// APP类型
                .append("&language=").append(Functions.language(this))// 语言类型
                .append("&sign=" + Functions.generateSign(this, map));// 签名

        return stringBuffer.toString();

    }

    @JavascriptInterface
    public void swithUser(String orgId, String name, String loginUser) {
        // The user counts as normal only when the chosen org is the one stored at login; picking
        // any other org clears the flag.
        if (SharedPre.mSharedPre.getUserOrgId().equalsIgnoreCase(orgId))

            GlobalData.isNormalUser = true;
        else
            GlobalData.isNormalUser = false;

        // Choosing the org that is already current changes nothing except the flag above, and the
        // screen still closes.
        if (!orgId.equalsIgnoreCase(GlobalData.getUser().orgId)) {
            UserInfo user = GlobalData.getUser();
            user.orgId = orgId;// 当前用户组织ID
            user.name = name;// 当前用户姓名
            user.loginUser = loginUser;
            GlobalData.setUser(user);
            Intent intent = new Intent();
            intent.putExtra("nickname", name);
            intent.putExtra("userid", orgId);
            // Result code 55 carries the chosen name and org id back to the caller.
            setResult(55, intent);

            // 刷新数据
            EventBusModel eventBusModel = new EventBusModel(7);
            eventBusModel.flag = "REFRESH_DATE";
            EventBus.getDefault().post(eventBusModel);

        }
        finish();
    }

    /**
     * Empty subscriber, giving this class an event method that the EventBus registration in
     * onCreate can bind to.
     */
    public void onEvent(EventBusModel event) {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        Functions.closeIMM(this, mNullView);
        // clearCache(true) also removes the WebView's disk cache files, and the back history is
        // cleared with it.
        clearWebViewCache();
        super.onDestroy();
    }

    /**
     * 清除webview缓存
     */
    public void clearWebViewCache() {
        // 清理webview缓存数据。
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the page history first and only closes the screen when
        // there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);// 没处理的事件，交给父类来处理
    }
}
