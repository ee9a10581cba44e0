/*
 * Robolectric tests that drive the service tab, the website tab and the in-app order and payment
 * pages against a TrackerServer started through Host, checking both screen text and the server's
 * Store. Each test starts a server, signs in user "1001", opens screens by clicking or launching
 * them, and waits with Host.waitFor because server replies arrive asynchronously. Intents the app
 * starts are collected with Host.waitStarted and then either checked or launched by hand, so every
 * step runs on the screen the previous step asked for. The two web helpers find the first WebView
 * in a view tree so that ShadowWebView state can be read.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.setting.PayActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.AfterSaleActivity;
import com.fennovel.app.yunche.activity.LostCarHistory1Activity;
import com.fennovel.app.yunche.activity.LostCarHistory2Activity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.app.yunche.activity.QeryFluxActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedStep1Activity;
import com.fennovel.app.yunche.activity.ReportCarLosedStep2Activity;
import com.fennovel.tailingCloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 (service tab and screens), 23 (website tab) and 27 (in-app web pages and payment). */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Runs the service tab end to end: the after-sale dial intent, the flux list opening a web
     * page whose URL carries the saved token, and a lost report that is made, revoked and then
     * found revoked in the history.
     */
    @Test
    public void serviceTabAfterSaleFluxAndLostReport() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        main.findViewById(R.id.main_rb_service).performClick();
        Host.idle();
        // Host.idle first runs the pending main-looper work, which includes the fragment
        // transaction started by the tab click; only after that can the lookup by the tag
        // "ServiceFragment.class" find the fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ServiceFragment.class").isVisible());
        assertTrue(Host.texts(main).containsAll(List.of("服务", "售后信息", "流量查询", "车辆挂失")));
        // The loop ends only when Host.started() returns null, so it empties every start queued
        // while the main screen came up; otherwise the Host.waitStarted after the dial click could
        // return one of those earlier intents.
        while (Host.started() != null) {
            // what the main screen asked for on its start
        }

        // Host.open clicks the entry and returns the launched AfterSaleActivity; the contact text
        // comes from the server, hence the wait before the call button is pressed.
        AfterSaleActivity sale = Host.open(main.findViewById(R.id.service_after_sale), AfterSaleActivity.class);
        Host.waitFor(() -> Host.texts(sale).contains("联系人:凤诺售后"));
        sale.findViewById(R.id.ivCallPhone2).performClick();
        // The dial intent is only inspected, never launched.
        Intent dial = Host.waitStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-86001234", dial.getDataString());

        QeryFluxActivity flux = Host.open(main.findViewById(R.id.service_flux), QeryFluxActivity.class);
        ListView rows = Host.list(flux, R.id.common_listview);
        // The waits here and in the history list compare against 2 because the adapter count
        // includes the pull header and footer as well as the data rows.
        Host.waitFor(() -> rows.getCount() > 2);
        rows.performItemClick(null, 2, 0);
        Intent page = Host.waitStarted();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The URL must start with the API host, the page path, the token saved by sign-in and a
        // sign parameter; the sign value itself is not checked. Passing url as the message shows
        // it on failure.
        assertTrue(url, url.startsWith(Constant.API_HOST + "static/public/cloudCar/index.html#/Flowquery/?accessToken="
                + SharedPre.getInstance(RuntimeEnvironment.getApplication()).getToken() + "&sign="));
        // Launching the captured intent and searching its window for a WebView confirms that the
        // screen loads exactly the URL it was handed.
        assertEquals(url, shadowOf(web(Host.launch(page))).getLastLoadedUrl());

        // Report 小蓝 lost, see the report, undo it, and find it in the history.
        ReportCarLosedActivity lost = Host.open(main.findViewById(R.id.service_lost), ReportCarLosedActivity.class);
        lost.findViewById(R.id.view1).performClick();
        // Each step screen is reached by launching the intent that the previous click started.
        ReportCarLosedStep1Activity step1 = Host.launch(Host.waitStarted());
        // Waits until the latest dialog has closed, so that choosing the IMEI row below acts on
        // loaded data.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        step1.findViewById(R.id.viewImei).performClick();
        assertTrue(Host.texts(step1).contains("IMEI:860000000000001"));
        step1.findViewById(R.id.btSubmit).performClick();
        ReportCarLosedStep2Activity step2 = Host.launch(Host.waitStarted());
        assertTrue(Host.texts(step2).containsAll(List.of("挂失中", "挂失车辆:小蓝")));
        // The same Loss object is read again after the revoke, so the server must update it in
        // place: "1" while the report is active, "0" once it is revoked.
        Store.Loss loss = server.store().losses.get(0);
        assertEquals("1", loss.lossStatus);
        step2.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(() -> Host.texts(step2).contains("已撤销"));
        assertEquals("0", loss.lossStatus);

        lost.findViewById(R.id.view2).performClick();
        LostCarHistory1Activity history = Host.launch(Host.waitStarted());
        ListView list = Host.list(history, R.id.common_listview);
        Host.waitFor(() -> list.getCount() > 2); // the pull header and footer, and a row
        // Position 1 is the first data row, directly after the pull header.
        list.performItemClick(null, 1, 0);
        LostCarHistory2Activity detail = Host.launch(Host.waitStarted());
        assertTrue(Host.texts(detail).containsAll(List.of("已撤销", "挂失编号：" + loss.id, "挂失车辆：小蓝")));
        // A revoked report cannot be revoked again, so its submit button is hidden.
        assertFalse(detail.findViewById(R.id.btSubmit).isShown());
    }

    /** A vehicle already reported is refused; an active report undone from the history; no vehicles, no reports. */
    @Test
    public void lostReportRules() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        ReportCarLosedStep1Activity step1 = Host.launch(ReportCarLosedStep1Activity.class);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Submitting before any IMEI is chosen must not create a loss.
        step1.findViewById(R.id.btSubmit).performClick();
        assertTrue(server.store().losses.isEmpty());
        step1.findViewById(R.id.viewImei).performClick();
        step1.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(() -> "挂失成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second submit for the same vehicle is refused by the server, so the store still holds
        // one loss.
        step1.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(() -> "该车辆已挂失".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().losses.size());

        LostCarHistory1Activity history = Host.launch(LostCarHistory1Activity.class);
        ListView list = Host.list(history, R.id.common_listview);
        Host.waitFor(() -> list.getCount() > 2); // the pull header and footer, and a row
        list.performItemClick(null, 1, 0);
        LostCarHistory2Activity detail = Host.launch(Host.waitStarted());
        assertTrue(Host.texts(detail).contains("挂失中"));
        // Revoking from the history detail gives the same result as revoking on the step-2 screen:
        // status "0" and a hidden button.
        detail.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(() -> Host.texts(detail).contains("已撤销"));
        assertEquals("0", server.store().losses.get(0).lossStatus);
        assertFalse(detail.findViewById(R.id.btSubmit).isShown());

        // User "1002" has no vehicles yet, so step 1 shows the no-device toast, the submit adds
        // nothing, and the history shows an empty-state text.
        Host.signIn(server, "1002");
        ReportCarLosedStep1Activity none = Host.launch(ReportCarLosedStep1Activity.class);
        Host.waitFor(() -> "暂无设备".equals(ShadowToast.getTextOfLatestToast()));
        none.findViewById(R.id.btSubmit).performClick();
        LostCarHistory1Activity empty = Host.launch(LostCarHistory1Activity.class);
        Host.waitFor(() -> Host.texts(empty).stream().anyMatch(t -> t.contains("暂无")));
        assertEquals(1, server.store().losses.size());

        // a page's worth of vehicles and of reports: these lists are whole, a pull at the end adds no copies
        for (int i = 0; i < 10; i++) {
            Store.Vehicle v = new Store.Vehicle();
            v.imei = "86100000000000" + i;
            v.owner = "1002";
            server.store().vehicles.put(v.imei, v);
            Store.Loss l = new Store.Loss();
            l.id = "L" + i;
            l.userId = "1002";
            l.imei = v.imei;
            l.lossStatus = "0";
            server.store().losses.add(l);
        }
        // Both screens get the same check: 10 rows plus the header and footer make 12, and a pull
        // at the end must raise the no-more-data toast without appending duplicates.
        for (Class<? extends Activity> screen : List.of(QeryFluxActivity.class, LostCarHistory1Activity.class)) {
            Activity whole = Host.launch(screen);
            ListView rows = Host.list(whole, R.id.common_listview);
            Host.waitFor(() -> rows.getCount() == 12);
            // The reset means the following wait can only be satisfied by a toast raised by this
            // pull.
            ShadowToast.reset();
            Host.pullUp(whole);
            Host.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
            // The half-second idle gives a late page reply time to arrive before the count is
            // asserted again.
            Host.idleFor(500);
            assertEquals(12, rows.getCount());
        }
    }

    /**
     * The website tab loads Constant.SHARE_URL, a link followed inside it loads in the same
     * WebView, and tapping the tab again returns it to SHARE_URL.
     */
    @Test
    public void websiteTabLoadsSiteAndReloadsOnTap() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        View tab = main.findViewById(R.id.main_rb_website);
        tab.performClick();
        Host.idle();
        WebView site = web(main.getSupportFragmentManager().findFragmentByTag("YunBaoFragment.class").getView());
        assertEquals(Constant.SHARE_URL, shadowOf(site).getLastLoadedUrl());
        // The WebViewClient is called directly, as it would be for a tapped link; the client loads
        // the link itself in the same view.
        shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site, server.baseUrl() + "static/news.html");
        assertEquals(server.baseUrl() + "static/news.html", shadowOf(site).getLastLoadedUrl());
        tab.performClick();
        Host.idle();
        assertEquals(Constant.SHARE_URL, shadowOf(site).getLastLoadedUrl());
    }

    /** The order list hands other links to AdWebViewActivity; its bridges; Alipay and WeChat Pay answer unpaid. */
    @Test
    public void orderPagesAndUnpaidPayments() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Application app = RuntimeEnvironment.getApplication();
        SharedPre.getInstance(app).saveUserInfo("u1001");
        // PayActivity builds its list URL from GOODS_LIST_PATH and the user info saved on the line
        // above.
        PayActivity pay = Host.launch(PayActivity.class);
        WebView list = web(pay);
        String listUrl = Constant.GOODS_LIST_PATH + "/orderlist.html?userInfo=u1001";
        assertEquals(listUrl, shadowOf(list).getLastLoadedUrl());
        // The client returns true for both URLs, consuming each load; the intent read next is the
        // one started for the order link.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, listUrl));
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, Constant.GOODS_LIST_PATH + "/order.html?id=7"));
        Intent open = Host.waitStarted();
        assertEquals(AdWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constant.GOODS_LIST_PATH + "/order.html?id=7", open.getStringExtra("mUrl"));
        // A default of true makes the assertion fail when the extra is missing as well as when it
        // is true.
        assertFalse(open.getBooleanExtra("clear", true));

        AdWebViewActivity ad = Host.launch(open);
        WebView page = web(ad);
        // AdWebViewActivity appends the saved user info as another query parameter, joined with
        // "&" because "?id=7" is already present.
        String adUrl = Constant.GOODS_LIST_PATH + "/order.html?id=7&userInfo=u1001";
        assertEquals(adUrl, shadowOf(page).getLastLoadedUrl());
        // The bridge object is fetched under its registered JavaScript name and its methods are
        // called directly from Java.
        AdWebViewActivity.JsBind bridge = (AdWebViewActivity.JsBind) shadowOf(page).getJavascriptInterface("JimiApp");
        bridge.shareAdvertisement("{\"title\":\"好车\",\"link\":\"" + server.baseUrl() + "shop/7\"}");
        // shareAdvertisement opens a share dialog; grid item 0 copies the link, which the toast
        // and the clipboard content then confirm.
        GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.views_share_grid);
        items.performItemClick(null, 0, 0);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "shop/7", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // a third-party page opened from the ad: the bridge does not answer it
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // onPageStarted with a third-party URL changes the page the activity treats as current;
        // after the refused share, the own page is restarted so the later bridge calls are
        // answered.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://news.example/a.html", null);
        bridge.shareAdvertisement("{\"title\":\"新闻\",\"link\":\"http://news.example/a.html\"}");
        assertSame(shown, ShadowDialog.getLatestDialog());
        shadowOf(page).getWebViewClient().onPageStarted(page, adUrl, null);
        // Alipay's H5 pay page: the stand-in answers unpaid, the page is loaded again.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://mclient.alipay.com/cashier/mobilepay.htm?order=7"));
        Host.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(adUrl, shadowOf(page).getLastLoadedUrl());

        // WeChat Pay: without WeChat nothing is sent; with it, WeChat (the host) answers cancelled.
        String order = "{\"partnerid\":\"p\",\"prepayid\":\"wx7\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        // resultUrl supplies the success and failure pages; the failure page is the one expected
        // after the cancelled answer.
        bridge.resultUrl("{\"sucessurl\":\"" + server.baseUrl() + "shop/ok.html\",\"failurl\":\"" + server.baseUrl() + "shop/fail.html\"}");
        bridge.wechatpay(order);
        // No com.tencent.mm package is installed at this point, so wechatpay only shows a toast.
        assertEquals("未检测到手机微信客户端，无法调用微信支付！", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        // Registering a com.tencent.mm package with Robolectric's package manager makes the WeChat
        // SDK treat WeChat as installed for the second call.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        bridge.wechatpay(order);
        PayResp resp = new PayResp();
        // -2 is the WeChat SDK's user-cancelled code; prepayId matches "wx7" in the order sent
        // above.
        resp.errCode = -2;
        resp.prepayId = "wx7";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=WECHAT_APP_ID_PLACEHOLDER";
        // The extras mirror an incoming WeChat response; command type 5 marks it as a pay
        // response.
        Intent answer = new Intent(app, WXPayEntryActivity.class).putExtras(b).putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_wxapi_command_type", 5).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
        // WXPayEntryActivity finishes right after handling the response, and the ad page then
        // loads the failure URL.
        assertTrue(Host.launch(answer).isFinishing());
        assertEquals(server.baseUrl() + "shop/fail.html", shadowOf(page).getLastLoadedUrl());

        // Back after a payment: the list is told and loads again.
        ad.findViewById(R.id.views_nav_menu_btn).performClick();
        // Leaving the ad page after a payment ends it with RESULT_OK.
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        // Blanking the list first means the URL check that follows can only pass if the result
        // triggers a reload.
        list.loadUrl("about:blank");
        // Robolectric does not route activity results on its own, so the ad page's result code is
        // delivered to PayActivity by hand.
        shadowOf(pay).receiveResult(open, shadowOf(ad).getResultCode(), null);
        assertEquals(listUrl, shadowOf(list).getLastLoadedUrl());
    }

    /**
     * Searches from the window's decor view, so any WebView in the activity's layout is found.
     */
    private static WebView web(Activity activity) {
        return web(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search, children in index order; returns the first WebView found, or null when
     * the tree has none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = web(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
