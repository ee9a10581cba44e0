package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * The sign-in chooser: phone and SMS code (LoginV2Activity), account and password
 * (LoginActivity), WeChat, registration and password reset. A WeChat sign-in started here comes
 * back from WXEntryActivity as the "weixin_login_code" event, whose code this screen hands to
 * BindPhoneActivity to bind a phone number; its "weixin_login" event (signed in) opens MainActivity.
 */
@ContentView(R.layout.activity_login_type)
public class LoginTypeActivity extends BaseActivity {

    /** The same app id WXEntryActivity uses. */
    private static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays registered until it is destroyed, so the WeChat events still reach it
        // while it sits behind the WeChat app and WXEntryActivity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initNavigationBar() {
    }

    @OnClick({R.id.btn_login_phone, R.id.btn_login_account, R.id.btn_login_wechat, R.id.tv_register, R.id.tv_forget_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_phone:
                startActivity(LoginV2Activity.class);
                break;
            case R.id.btn_login_account:
                startActivity(LoginActivity.class);
                break;
            case R.id.btn_login_wechat:
                loginByWechat();
                break;
            case R.id.tv_register:
                Intent register = new Intent(this, RegisterStepOneActivity.class);
                // 1 means register and 2 means reset, as InputPswActivity reads "dofunction".
                register.putExtra("dofunction", 1);
                startActivity(register);
                break;
            case R.id.tv_forget_password:
                Intent forgot = new Intent(this, ForgotPassWordStepOneActivity.class);
                forgot.putExtra("dofunction", 2);
                startActivity(forgot);
                break;
        }
    }

    /** Asks the WeChat app for an auth code; the reply arrives through WXEntryActivity. */
    private void loginByWechat() {
        // registerApp must come before sendReq, with the same app id as WXEntryActivity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        api.registerApp(WECHAT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // The "login" state is carried back in WeChat's reply with the code.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq returns false when the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            showToast(getString(R.string.shell_wechat_unavailable));
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // These events carry no caller check; the data is the WeChat auth code as a String.
        if (C.message.WEIXIN_LOGIN_CODE.equals(model.flag)) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra(C.key.ACTION_WEIXIN_OPENID, (String) model.data);
            startActivity(intent);
        } else if (C.message.WEIXIN_LOGIN.equals(model.flag)) {
            // BindPhoneActivity bound the phone and saved the sign-in: on to the main screen.
            Intent main = new Intent(this, MainActivity.class);
            // Clearing the task means back from the main screen doesn't return to the sign-in
            // screens.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
