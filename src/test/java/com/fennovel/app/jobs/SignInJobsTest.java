/*
 * Robolectric tests for the start, sign-in, WeChat sign-in, registration, password reset and
 * sign-out flows against a TrackerServer started by Host. Tests type into fields with text, click,
 * and follow each started intent with next, which launches it; assertions then check the screen
 * class, GlobalData's user, the token in SharedPre and the server Store's tokens and users.
 * Refusals are checked with expectToast, which resets toasts before clicking so that only a new
 * toast counts. SMS codes are read back from the server after the get-code button is pressed, and
 * WeChat replies are built by answerWechat as incoming SDK intents.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fennovel.app.GlobalData;
import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.user.BindPhoneActivity;
import com.fennovel.app.modules.user.ForgotPassWordStepOneActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;
import com.fennovel.app.modules.user.LoginV2Activity;
import com.fennovel.app.modules.user.RegisterStepOneActivity;
import com.fennovel.app.modules.user.RegisterStepThreeActivity;
import com.fennovel.app.modules.user.RegisterStepTwoActivity;
import com.fennovel.app.modules.user.SettingActivity;
import com.fennovel.tailingCloud.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5 and sign-out: start, sign in, WeChat sign-in, register, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * The token key that answerWechat places in the incoming intent's "wx_token_key" extra.
     */
    private static final String WX_TOKEN = "com.tencent.mm.openapi.token";

    @Test
    public void startEndsOnChooserOrMainAndForwardsPushClick() {
        Host.start();
        // Host.follow keeps going from the splash; with no sign-in the chain ends on
        // LoginTypeActivity.
        assertEquals(LoginTypeActivity.class, Host.follow(Host.launch(SplashActivity.class)).getClass());

        // A second Host.start gives a fresh server, this time with "1001" signed in, so the splash
        // goes to MainActivity.
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Host.launch(SplashActivity.class);
        assertEquals(MainActivity.class, next().getClass());

        // the process restarted (nothing in GlobalData) and a push notification is tapped
        GlobalData.setUser(null);
        NotifiPushModel push = new NotifiPushModel();
        push.type = "alarm";
        push.imei = "860000000000001";
        Activity main = Host.launch(new Intent(app(), MainActivity.class).putExtra("type", 1)
                .putExtra("msg_click", true).putExtra("msg_model", push).putExtra("nid", 7));
        // With no user in memory, MainActivity finishes at once and starts SplashActivity, passing
        // msg_click on so the push can be forwarded after the user is restored.
        assertTrue(main.isFinishing());
        Activity splash = next();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(splash.getIntent().getBooleanExtra("msg_click", false));
        // The screen the splash starts before AlarmActivity is launched without being checked.
        next();
        Activity alarms = next();
        assertEquals(AlarmActivity.class, alarms.getClass());
        assertEquals("860000000000001", alarms.getIntent().getStringExtra("imei"));
        // The user id comes back from the restored sign-in; the test never sets it.
        assertEquals("1001", GlobalData.getUser().id);

        // a tapped ad push opens its page the same way
        GlobalData.setUser(null);
        // The same push object is reused, now as an ad push with a click URL.
        push.type = "ad";
        push.clickUrl = "http://ad.fennovel.test/spring";
        Host.launch(new Intent(app(), MainActivity.class).putExtra("msg_click", true).putExtra("msg_model", push));
        next();
        next();
        // The AdWebViewActivity intent is only inspected, to check that its mUrl is the push's
        // click URL.
        Intent ad = Host.waitStarted();
        assertEquals(AdWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(push.clickUrl, ad.getStringExtra("mUrl"));
    }

    @Test
    public void signOutThenSignInWithPasswordAndWithSmsCode() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        String oldToken = prefs().getToken();
        // Host.screen returns a controller so that signOut can drive the main screen through
        // destroy.
        Activity chooser = signOut(Host.screen(new Intent(app(), MainActivity.class)));
        assertFalse(server.store().tokens.containsKey(oldToken));
        assertEquals("", prefs().getToken());
        assertNull(GlobalData.getUser());

        Activity login = open(chooser, R.id.btn_login_account);
        assertEquals(LoginActivity.class, login.getClass());
        text(login, R.id.et_account, "13800000001");
        text(login, R.id.et_password, "abc123456");
        assertEquals(MainActivity.class, open(login, R.id.btn_login).getClass());
        assertEquals("1001", GlobalData.getUser().id);
        // The new token saved on the device must be one the server knows.
        assertTrue(server.store().tokens.containsKey(prefs().getToken()));
        // the password is not kept as typed
        assertFalse(app().getSharedPreferences(SharedPre.PET_SHERED_FILE, 0).getAll().containsValue("abc123456"));

        // a new start restores that sign-in
        GlobalData.setUser(null);
        Host.launch(SplashActivity.class);
        // On the restored start the splash goes straight to MainActivity and the user is loaded
        // again.
        ActivityController<?> main = Host.screen(Host.waitStarted());
        assertEquals(MainActivity.class, main.get().getClass());
        assertEquals("1001", GlobalData.getUser().id);

        Activity v2 = open(signOut(main), R.id.btn_login_phone);
        assertEquals(LoginV2Activity.class, v2.getClass());
        text(v2, R.id.et_user_phone, "13800000002");
        v2.findViewById(R.id.tv_get_code).performClick();
        // The wait ends once the server has recorded a code for this phone, which the test then
        // types in.
        Host.waitFor(() -> server.lastSmsCode("13800000002") != null);
        text(v2, R.id.et_code, server.lastSmsCode("13800000002"));
        assertEquals(MainActivity.class, open(v2, R.id.btn_login).getClass());
        assertEquals("1002", GlobalData.getUser().id);
        // Signing in by SMS maps the new token to user "1002" on the server.
        assertEquals("1002", server.store().tokens.get(prefs().getToken()));
    }

    @Test
    public void wechatSignInBindsThePhone() {
        TrackerServer server = Host.start();
        Activity chooser = Host.launch(LoginTypeActivity.class);
        Activity bind = answerWechat(chooser, "wx-code-1");
        assertEquals(BindPhoneActivity.class, bind.getClass());
        text(bind, R.id.et_user_phone, "13900000007");
        bind.findViewById(R.id.tv_get_code).performClick();
        Host.waitFor(() -> server.lastSmsCode("13900000007") != null);
        text(bind, R.id.et_code, server.lastSmsCode("13900000007"));
        assertEquals(MainActivity.class, open(bind, R.id.btn_bind_phone).getClass());
        // Reaching the main screen also finishes the sign-in chooser.
        assertTrue(chooser.isFinishing());
        Store.User user = server.store().userByPhone("13900000007");
        assertEquals("wx-code-1", user.openid);
        assertEquals(user.id, GlobalData.getUser().id);
        assertEquals(user.id, server.store().tokens.get(prefs().getToken()));
    }

    @Test
    public void registerANewPhone() {
        TrackerServer server = Host.start();
        Activity one = open(Host.launch(LoginTypeActivity.class), R.id.tv_register);
        assertEquals(RegisterStepOneActivity.class, one.getClass());
        text(one, R.id.mAccountEdit, "13900000008");
        one.findViewById(R.id.mBtnGetCode).performClick();
        Host.waitFor(() -> server.lastSmsCode("13900000008") != null);
        text(one, R.id.mValidCodeEdit, server.lastSmsCode("13900000008"));
        Activity two = open(one, R.id.btNext);
        assertEquals(RegisterStepTwoActivity.class, two.getClass());
        text(two, R.id.mPassWord, "abc12345");
        text(two, R.id.mPassWordAgin, "abc12345");
        two.findViewById(R.id.cbAgreeMent).performClick();
        two.findViewById(R.id.btNext).performClick();
        ActivityController<?> three = Host.screen(Host.waitStarted());
        assertEquals(RegisterStepThreeActivity.class, three.get().getClass());
        assertEquals(MainActivity.class, open(three.get(), R.id.btNext).getClass());
        Store.User user = server.store().userByPhone("13900000008");
        assertEquals(user.id, GlobalData.getUser().id);
        // Registration leaves exactly one server token, so any later increase can only come from a
        // second sign-in.
        assertEquals(1, server.store().tokens.size());

        // its 5 s timer must not sign in again once the screen is gone
        three.pause().stop().destroy();
        // Six seconds of idle time is longer than the 5 s timer.
        Host.idleFor(6000);
        // The 1 000 ms waitFor returns false when the condition never holds within that time,
        // which is what assertFalse checks.
        assertFalse(Host.waitFor(() -> server.store().tokens.size() > 1, 1_000));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        TrackerServer server = Host.start();
        Activity chooser = Host.launch(LoginTypeActivity.class);
        Activity one = open(chooser, R.id.tv_forget_password);
        assertEquals(ForgotPassWordStepOneActivity.class, one.getClass());
        text(one, R.id.mAccountEdit, "13800000001");
        one.findViewById(R.id.mBtnGetCode).performClick();
        Host.waitFor(() -> server.lastSmsCode("13800000001") != null);
        text(one, R.id.mValidCodeEdit, server.lastSmsCode("13800000001"));
        Activity two = open(one, R.id.btNext);
        text(two, R.id.mPassWord, "new12345");
        text(two, R.id.mPassWordAgin, "new12345");
        two.findViewById(R.id.btNext).performClick();
        // Step two finishes itself once the password is accepted.
        Host.waitFor(two::isFinishing);
        // Robolectric does not deliver results between activities, so step two's result code is
        // handed to step one, which then finishes.
        shadowOf(one).receiveResult(shadowOf(one).getNextStartedActivityForResult().intent,
                shadowOf(two).getResultCode(), null);
        assertTrue(one.isFinishing());

        Activity login = open(chooser, R.id.btn_login_account);
        text(login, R.id.et_account, "13800000001");
        text(login, R.id.et_password, "abc123456");
        // The old password is refused after the reset and the new one succeeds.
        expectToast(login, R.id.btn_login, "密码错误");
        text(login, R.id.et_password, "new12345");
        assertEquals(MainActivity.class, open(login, R.id.btn_login).getClass());
    }

    @Test
    public void signInScreensRefuseBadInput() {
        TrackerServer server = Host.start();
        Activity v2 = Host.launch(LoginV2Activity.class);
        String badPhone = "请输入11位正确的手机号码";
        expectToast(v2, R.id.tv_get_code, badPhone);
        text(v2, R.id.et_user_phone, "1380000000");
        expectToast(v2, R.id.btn_login, badPhone);
        text(v2, R.id.et_user_phone, "13800000002");
        expectToast(v2, R.id.btn_login, "请输入验证码");
        text(v2, R.id.et_code, "000000");
        expectToast(v2, R.id.btn_login, "验证码错误或已失效");
        text(v2, R.id.et_user_phone, "13900000001");
        expectToast(v2, R.id.tv_get_code, "该手机号未注册");
        // After a refusal the get-code button stays enabled, so no countdown has started.
        assertTrue(v2.findViewById(R.id.tv_get_code).isEnabled());

        Activity login = Host.launch(LoginActivity.class);
        text(login, R.id.et_account, "13900000001");
        text(login, R.id.et_password, "abc123456");
        expectToast(login, R.id.btn_login, "账号不存在");

        // Giving 13800000002 another openid first makes the WeChat bind for it fail, and the
        // stored openid stays unchanged.
        server.store().userByPhone("13800000002").openid = "wx-other";
        Activity bind = answerWechat(Host.launch(LoginTypeActivity.class), "wx-code-2");
        text(bind, R.id.et_user_phone, "13800000002");
        bind.findViewById(R.id.tv_get_code).performClick();
        Host.waitFor(() -> server.lastSmsCode("13800000002") != null);
        text(bind, R.id.et_code, server.lastSmsCode("13800000002"));
        expectToast(bind, R.id.btn_bind_phone, "该手机号已绑定其他微信");
        assertEquals("wx-other", server.store().userByPhone("13800000002").openid);
    }

    @Test
    public void registrationRefusesBadInput() {
        TrackerServer server = Host.start();
        Activity one = Host.launch(RegisterStepOneActivity.class);
        text(one, R.id.mAccountEdit, "138");
        expectToast(one, R.id.mBtnGetCode, "格式错误，请输入11位正确的手机号码");
        text(one, R.id.mAccountEdit, "13800000001");
        expectToast(one, R.id.btNext, "请填写短信验证码");
        expectToast(one, R.id.mBtnGetCode, "该手机号已注册");
        text(one, R.id.mAccountEdit, "13900000009");
        text(one, R.id.mValidCodeEdit, "123");
        expectToast(one, R.id.btNext, "验证码错误或已失效");

        Activity two = Host.launch(new Intent(app(), RegisterStepTwoActivity.class)
                .putExtra("account", "13900000009").putExtra("code", "123"));
        text(two, R.id.mPassWord, "abc12345");
        text(two, R.id.mPassWordAgin, "abc12345");
        expectToast(two, R.id.btNext, "您还未接受用户使用协议");
        two.findViewById(R.id.cbAgreeMent).performClick();
        String rule = "请输入6~16位字母、符号或数字的密码";
        // "abc12" has 5 characters and "abcdefgh123456789" has 17; "123456" has 6 and is refused
        // as well.
        for (String bad : new String[]{"123456", "abc12", "abcdefgh123456789"}) {
            text(two, R.id.mPassWord, bad);
            text(two, R.id.mPassWordAgin, bad);
            expectToast(two, R.id.btNext, rule);
        }
        text(two, R.id.mPassWord, "abc12345");
        text(two, R.id.mPassWordAgin, "abc12346");
        expectToast(two, R.id.btNext, "两次密码输入不一致，请确认再输入");
        text(two, R.id.mPassWordAgin, "abc12345");
        expectToast(two, R.id.btNext, "验证码错误或已失效");
        assertNull(server.store().userByPhone("13900000009"));
    }

    @Test
    public void aCountdownLeftByAnotherScreenHoldsTheSmsForItsMinuteOnly() {
        TrackerServer server = Host.start();
        ActivityController<?> forgot = Host.screen(new Intent(app(), ForgotPassWordStepOneActivity.class));
        text(forgot.get(), R.id.mAccountEdit, "13800000001");
        forgot.get().findViewById(R.id.mBtnGetCode).performClick();
        Host.waitFor(() -> server.lastSmsCode("13800000001") != null);
        // The label starting with "6" shows the countdown is running and still near 60.
        Host.waitFor(() -> !forgot.get().findViewById(R.id.mBtnGetCode).isEnabled()
                && Host.text(forgot.get(), R.id.mBtnGetCode).startsWith("6"));
        forgot.pause().stop().destroy();
        // After the screen is destroyed, GlobalData.mTime is already below 60, so the count is
        // held outside the screen.
        assertTrue(GlobalData.mTime < 60);

        Activity v2 = Host.launch(LoginV2Activity.class);
        text(v2, R.id.et_user_phone, "13800000002");
        v2.findViewById(R.id.tv_get_code).performClick();
        // The button on the new screen disables at once, yet no code is sent: the 1 000 ms wait
        // runs out and the null check confirms it.
        Host.waitFor(() -> !v2.findViewById(R.id.tv_get_code).isEnabled());
        Host.waitFor(() -> server.lastSmsCode("13800000002") != null, 1_000);
        assertNull(server.lastSmsCode("13800000002"));

        // 61 000 ms rather than 60 000 puts the stored start time clearly past the minute.
        GlobalData.mstartime -= 61_000; // a minute later (the screens read the wall clock)
        Activity later = Host.launch(LoginV2Activity.class);
        text(later, R.id.et_user_phone, "13800000002");
        later.findViewById(R.id.tv_get_code).performClick();
        Host.waitFor(() -> server.lastSmsCode("13800000002") != null);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Me tab, settings, sign out and confirm: the screen it ends on (the sign-in chooser). The main
     * screen (which the sign-out finishes) is closed as Android closes it, which ends its polling.
     */
    private static Activity signOut(ActivityController<?> kept) {
        Activity main = kept.get();
        ((RadioButton) main.findViewById(R.id.main_rb_me)).setChecked(true);
        Host.idle();
        main.findViewById(R.id.mine_setting_layout).performClick();
        ActivityController<?> setting = Host.screen(Host.waitStarted());
        assertEquals(SettingActivity.class, setting.get().getClass());
        setting.get().findViewById(R.id.rl_logout).performClick();
        // The confirm button of the latest dialog performs the sign-out and starts the chooser.
        Activity chooser = open(ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok));
        assertEquals(LoginTypeActivity.class, chooser.getClass());
        assertTrue(setting.get().isFinishing() && main.isFinishing());
        // The settings screen is destroyed first, then the kept main screen.
        setting.pause().stop().destroy();
        kept.pause().stop().destroy();
        return chooser;
    }

    /** The WeChat button, then the WeChat app's answer to the auth request (the host's part). */
    private static Activity answerWechat(Activity chooser, String code) {
        // The WeChat button must start a com.tencent.mm activity asking for the "snsapi_userinfo"
        // scope.
        chooser.findViewById(R.id.btn_login_wechat).performClick();
        Intent req = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // The state is copied from the request so that it matches the value the app sent.
        resp.state = req.getStringExtra("_wxapi_sendauth_req_state");
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=WECHAT_APP_ID_PLACEHOLDER";
        // The SDK version from the request is reused in the response and in its checksum.
        int sdk = req.getIntExtra("_mmessage_sdkVersion", 0);
        // Command type 1 marks the intent as a sign-in (SendAuth) response.
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtras(b).putExtra("wx_token_key", WX_TOKEN)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", 1)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // WXEntryActivity finishes after handling the response; the screen it started is then
        // launched by next.
        assertTrue(Host.launch(answer).isFinishing());
        return next();
    }

    private static Activity open(Activity from, int id) {
        // Finds the view by id and clicks it, returning the screen that click starts.
        return open(from.findViewById(id));
    }

    private static Activity open(android.view.View button) {
        // Clicks and then launches whatever screen the click started.
        button.performClick();
        return next();
    }

    /** Waits for the next screen the app starts and launches it. */
    private static Activity next() {
        return Host.launch(Host.waitStarted());
    }

    private static void expectToast(Activity a, int id, String toast) {
        // The reset stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The wait ends only when the newest toast equals the expected text.
        Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The view is cast to EditText, so the id must name an EditText.
     */
    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * The preferences used by the app, fetched through the test application.
     */
    private static SharedPre prefs() {
        return SharedPre.getInstance(app());
    }

    /**
     * The application Robolectric creates for the test.
     */
    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
