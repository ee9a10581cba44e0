/*
 * Shows a web page in a WebView, with the stored user info added to its URL, and connects that
 * page to native payment and sharing. When the Alipay SDK turns a navigation URL into order info,
 * payment runs on a worker thread, and the result either reloads the start URL or shows a toast. A
 * JavaScript bridge named JimiApp lets the page start a WeChat payment, open a share dialog, or
 * register success and failure URLs that the static wxPayResult later loads. The static
 * isCanBackable flag is cleared once a payment ends; it turns back presses into finishing with
 * RESULT_OK.
 */
package com.fennovel.app.modules.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PayResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ShareDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ShareSDK listener for every share it starts, turning each callback into a
 * message for handler.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdWebViewActivity extends BaseActivity implements PlatformActionListener {
    /**
     * Message what value that the Alipay pay thread posts to mHandler along with the raw result
     * string.
     */
    public static final int RESULT_CODE_ALI_PAY = 104;
    private static final int WHAT_GREQUEST_CODE = 101;
    private static final int SCANNIN_GREQUEST_CODE = 102;
    public static final int RESULT_CODE_QR_SCAN = 162;

    private ProgressBar progressBar; // 进度条
    /**
     * Start URL with userInfo appended; reloaded after an Alipay result and used as the reference
     * host by JsBind.isAdPage.
     */
    private String mUrl;
    // The page the web view shows now (pages linked from the ad load in the same view).
    private volatile String mPageUrl;
    private View mEmptyView;
    /**
     * Static so worker threads and the static wxPayResult can set it. True lets back step through
     * web history; false means a payment ended, so back sets RESULT_OK and leaves. onCreate resets
     * it.
     */
    public static boolean isCanBackable = true;
    private String mTitle = "";


    /**
     * Static so the static wxPayResult can reach the view of the current activity; onDestroy nulls
     * it only when the clear extra was set.
     */
    private static WebView mWebView;
    private PayReq req;
    private IWXAPI api;
    private ShareDialog shareDialog;
    /**
     * Pages that wxPayResult loads after a WeChat payment, set by page script through resultUrl;
     * onCreate empties them so the URLs of an earlier page don't carry over.
     */
    private static String mSuccessUrl = "", mFailUrl = "";
    /**
     * Taken from the clear extra; decides whether onDestroy wipes cookies, web databases and cache
     * and destroys the view.
     */
    public boolean isNeedClear = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_webview);
        super.onCreate(savedInstanceState);

        isCanBackable = true;

        mSuccessUrl = "";
        mFailUrl = "";
        mUrl = this.getIntent().getStringExtra("mUrl");
        mTitle = this.getIntent().getStringExtra("title");
        isNeedClear = this.getIntent().getBooleanExtra("clear", false);
        // A missing extra becomes an empty string so the contains check below cannot throw.
        mUrl = mUrl != null ? mUrl : "";

        getNavigation().setNavTitle(mTitle);
        // Chooses the separator by whether a query already exists: a URL ending in ?a=1 gets
        // &userInfo=..., one with no query gets ?userInfo=...; Uri.encode escapes the value so its
        // characters cannot break the query.
        if (mUrl.contains("?")) {
            mUrl = mUrl + "&userInfo=" + Uri.encode(SharedPre.getInstance(this).getUserInfo());
        } else {
            mUrl = mUrl + "?userInfo=" + Uri.encode(SharedPre.getInstance(this).getUserInfo());
        }

        progressBar = (ProgressBar) findViewById(R.id.mall_fragment_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        mEmptyView = findViewById(R.id.mall_fragment_empty);
        mWebView = (WebView) findViewById(R.id.mall_fragment_webview);
        // With no cache, every load, including the reloads after payment, goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("JimiApp/tuqiang/Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources on Lollipop and later, where mixed
            // content is otherwise restricted.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.loadUrl(mUrl);
        // Exposes JsBind to page script as the JimiApp object; its annotated methods run on a
        // WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(new JsBind(), "JimiApp");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records each page that starts loading so isAdPage can compare its host with the
                // start URL's host; the field is volatile because bridge calls read it from
                // another thread.
                mPageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is first offered to the Alipay SDK, and non-empty order info
                // marks an H5 pay URL. That case returns false, so the WebView also loads the URL
                // while the pay thread runs. Any other URL is loaded explicitly into this same
                // view and true is returned, so links never leave it.
                PayTask payTask = new PayTask(AdWebViewActivity.this);
                final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    startAlipay(view, url, payTask, orderInfo);
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the empty view; a failed image or script
                // leaves the page visible.
                if (request.isForMainFrame()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            private void startAlipay(WebView view, String url, final PayTask payTask, final String orderInfo) {
                // pay and h5Pay block until the user finishes, so they run on a new thread.
                // Results return to the UI thread through mHandler or runOnUiThread.
                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("payTask:::" + orderInfo);
                        // 判断设备上是否有支付宝APP存在
                        boolean aliPayInstalled = checkAliPayInstalled(AdWebViewActivity.this);
                        // With the Alipay app installed, the raw result string goes to mHandler
                        // for parsing. Without it, h5Pay returns a model whose result code is
                        // handled right here.
                        if (aliPayInstalled) {
                            String result = payTask.pay(orderInfo, true);
                            Message msg = new Message();
                            msg.what = RESULT_CODE_ALI_PAY;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } else {
                            H5PayResultModel h5PayResultModel = payTask.h5Pay(orderInfo, true);
                            String resultCode = h5PayResultModel.getResultCode();
                            // Status 9000 and any code other than 8000 both clear isCanBackable
                            // and reload mUrl; 8000 only shows the pending toast and keeps back
                            // navigation.
                            if (resultCode.equals("9000")) {
                                isCanBackable = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.mine_pay_success));
                                        mWebView.loadUrl(mUrl);
                                    }
                                });
                            } else if (resultCode.equals("8000")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.mine_pay_sure));
                                    }
                                });
                            } else {
                                isCanBackable = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.mine_pay_fail));
                                        mWebView.loadUrl(mUrl);
                                    }
                                });
                            }
                        }
                    }
                });
                payThread.start();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides only at exactly 100 and reappears for any lower value, so each new
                // page load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // genPayReq sends its requests through this IWXAPI instance; registerApp ties it to the
        // app ID before any request is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Matches onKeyDown: after a payment, when isCanBackable is false, it sets RESULT_OK and
        // finishes instead of stepping back through web history.
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView == null) {
                    return;
                }
                if (!isCanBackable) {
                    AdWebViewActivity.this.setResult(Activity.RESULT_OK);
                }
                if (mWebView.canGoBack() && isCanBackable) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    public void payOk() {
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void initNavigationBar() {
        // Caps the title at 200 dp in pixels on one line; for example, density 3.0 gives 600 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        getNavigation().getNavTitleView().setMaxWidth((int) (200 * density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setShowBackButton(false);
    }

    /**
     * Created during construction on the UI thread, so the toasts and reloads after an Alipay app
     * payment run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_CODE_ALI_PAY:
                    // PayResult parses the raw string from payTask.pay; only its resultStatus
                    // decides the outcome.
                    PayResult pay  = new PayResult((String) msg.obj);
                    String resultStatus = pay.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(getString(R.string.mine_pay_success));
                        isCanBackable = false;
                        mWebView.loadUrl(mUrl);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showToast(getString(R.string.mine_pay_sure));
                    } else {
                        showToast(getString(R.string.mine_pay_fail));
                        isCanBackable = false;
                        mWebView.loadUrl(mUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public boolean checkAliPayInstalled(Context context) {
        // Asks the package manager whether any activity handles the alipays scheme; a non-null
        // component counts as the Alipay app being installed.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean b = componentName != null;
        return b;
    }

    public boolean checkWeiXinInstalled(Context context) {
        // Scans every installed package for the WeChat package name; returns false when the list
        // is null or nothing matches.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // For any key, if isCanBackable is false, the result is set to RESULT_OK. A back key is
        // consumed as goBack only while the flag is true and the view has history; all other cases
        // fall through to the base handling.
        if (mWebView == null) {
            super.onKeyDown(keyCode, event);
        }
        if (!isCanBackable) {
            this.setResult(Activity.RESULT_OK);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isCanBackable) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page script calls these methods as JimiApp methods. Each one first checks isAdPage and
     * silently ignores calls made from another host.
     */
    public class JsBind {

        /** The bridge serves the ad's own site only, not a third-party page opened from it. */
        private boolean isAdPage() {
            // Before any page has started, mPageUrl is null and the start URL is used, so the
            // check passes. A page on the same host as mUrl passes whatever its path; a page on
            // any other host fails. Two null hosts compare equal.
            String page = mPageUrl == null ? mUrl : mPageUrl;
            return TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(mUrl).getHost());
        }

        // 微信支付
        @JavascriptInterface
        public void wechatpay(String strings) {
            if (!isAdPage()) {
                return;
            }

            // Null or empty strings are dropped; anything else goes to genPayReq, which parses it
            // as JSON.
            if (strings != null && strings.length() > 0) {
                genPayReq(strings);
            }
        }

        // 分享
        @JavascriptInterface
        public void shareAdvertisement(String json) {
            if (!isAdPage()) {
                return;
            }
            LogUtil.e("shareAdvertisement: json=" + json);
            String title = "";
            String url = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Keys are read only when their names appear in the raw text. Malformed JSON is
                // caught and leaves both values empty, and the dialog opens only when title and
                // link are both non-empty.
                if (json.contains("title")) {
                    title = jsonObject.getString("title");
                }
                if (json.contains("link")) {
                    url = jsonObject.getString("link");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!title.isEmpty() && !url.isEmpty()) {
                openShareWindow(title, url);
            }
        }

        @JavascriptInterface
        public void resultUrl(String json) {
            if (!isAdPage()) {
                return;
            }

            LogUtil.e("resultUrl: json=" + json);

            // Reads the keys sucessurl and failurl for wxPayResult. A key absent from the JSON
            // keeps its previous value, which is empty right after onCreate.
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (json.contains("sucessurl")) {
                    mSuccessUrl = jsonObject.getString("sucessurl");
                }
                if (json.contains("failurl")) {
                    mFailUrl = jsonObject.getString("failurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * 调起微信支付
     */
    private void genPayReq(String json) {

        // Stops with a toast before building any request when the WeChat package is not installed.
        if (!checkWeiXinInstalled(AdWebViewActivity.this)) {
            showToast("未检测到手机微信客户端，无法调用微信支付！");
            return;
        }

        req = new PayReq();
        byte[] buf = json.getBytes();
        // An empty string reaches the else branch and is only logged; wechatpay has already
        // filtered out null.
        if (buf != null && buf.length > 0) {
            String content = new String(buf);
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Every key read below is required. A missing one throws JSONException, which is
                // printed, and no request is sent.
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.packageValue = jsonObject.getString("package");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.sign = jsonObject.getString("sign");
                api.sendReq(req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("PAY_GET", "返回错误");
        }
    }

    /**
     * Builds a ShareDialog whose items share a web page with the given title and link, while the
     * copy item puts the link on the clipboard instead. The dialog is dismissed after any item is
     * picked.
     */
    private void openShareWindow(final String title, final String url) {
        shareDialog = new ShareDialog(this);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setQRcodeGone(true);
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);

                Platform plat = null;
                // Every platform gets the same parameters, with the bundled share icon as image;
                // only Weibo also gets the link as its text.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setUrl(url);
                sp.setTitleUrl(url);
                sp.setImagePath(Functions.getIconPath(AdWebViewActivity.this, "shareIcon.png"));
                sp.setShareType(Platform.SHARE_WEBPAGE);

                // Items are matched by their displayed text against string resources, except QQ,
                // which is compared with a literal.
                if (item.get("ItemText").equals(getString(R.string.copy))) {
                    String contact = url;
                    ClipboardManager clip = (ClipboardManager) getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("text", contact)); // 添加到粘贴对象中
                    showToast(getString(R.string.copy_succ));
                } else {
                    if (item.get("ItemText").equals(
                            getString(R.string.wechat))) {
                        plat = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (item.get("ItemText").equals(
                            getString(R.string.friend))) {
                        plat = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (item.get("ItemText").equals("QQ")) {
                        plat = ShareSDK.getPlatform(QQ.NAME);
                    } else if (item.get("ItemText").equals(
                            getString(R.string.qzone))) {
                        plat = ShareSDK.getPlatform(QZone.NAME);
                    } else if (item.get("ItemText").equals(
                            getString(R.string.weibo))) {
                        plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        sp.setText(url);
                    }

                    plat.setPlatformActionListener(AdWebViewActivity.this);
                    plat.share(sp);
                }
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Maps a WeChat payment code to a page: 0 loads mSuccessUrl, while 1 and 2 load mFailUrl. Any
     * other code loads nothing but still clears isCanBackable. Nothing happens once mWebView is
     * null.
     */
    public static void wxPayResult(int code) {
        if (mWebView != null) {
            isCanBackable = false;
            switch (code) {
                case 0:
                    // 支付成功
                    mWebView.loadUrl(mSuccessUrl);
                    break;
                case 1:
                    // 支付失败
                    mWebView.loadUrl(mFailUrl);
                    break;
                case 2:
                    // 支付取消
                    mWebView.loadUrl(mFailUrl);
                    break;
            }
        }
    }

    /**
     * Turns share callbacks into toasts on the UI thread. Codes 2 to 6 map to WeChat success,
     * Moments success, QQ success, cancel and failure; any other code shows nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(getString(R.string.wechat_share_succ));
                    break;
                case 3:
                    showToast(getString(R.string.friend_share_succ));
                    break;
                case 4:
                    showToast(getString(R.string.qq_share_succ));
                    break;
                case 5:
                    showToast(getString(R.string.cancle_share));
                    break;
                case 6:
                    showToast(getString(R.string.share_fail));
                    break;
            }
        }
    };

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> result) {
        // Sends one code per matched platform; QZone and any unmatched platform send none.
        if (plat.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (plat.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (plat.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (plat.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable error) {
        error.printStackTrace();
        // The error message rides in msg.obj, but handler shows only the generic failure toast.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = error.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Compares instances by reference with the one ShareSDK.getPlatform returns, so Weibo
        // cancels produce no toast.
        if (plat != ShareSDK.getPlatform(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs only when the activity was launched with clear set to true. It removes cookies, the
        // WebView databases, cache, history, form data and SSL choices, then destroys the view.
        if (mWebView != null && isNeedClear) {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            // Lollipop and later use the asynchronous CookieManager calls and flush to persist the
            // change; older versions must create CookieSyncManager before calling sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

            try {
                // Catching destroy's throw keeps super.onDestroy reachable, and the field is then
                // nulled so wxPayResult stops using this view.
                mWebView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            mWebView = null;
        }

        super.onDestroy();
    }
}
