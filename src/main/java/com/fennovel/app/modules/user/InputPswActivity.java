/*
 * Serves two flows through one screen: mDoFunction picks the title, the API name used to send, and
 * the API name used to match replies. A valid password is kept in plain form in mPwd and sent
 * encoded. The success handler then either opens the registration result screen with the plain
 * password or simply closes.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Password entry after a checked verification code (RegisterActivity and the older
 * ForgotPassWordStepOneActivity path): extras "dofunction" (1 register, 2 reset), "phone" and
 * "validCode". Registering sends register_ToSetPw and goes on to RegisterSuccessActivity ("account",
 * "pwd"), which signs in; a reset sends forget_ToSetPw and closes. Both send DES(MD5(pw)) twice.
 */
@ContentView(R.layout.user_input_psw_activity)
public class InputPswActivity extends BaseActivity {

    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;

    /**
     * The default is -1 when the extra is missing. Every value other than 1 takes the reset path.
     */
    private int mDoFunction;
    private String mPhone;
    private String mValidCode;
    /**
     * The plain password is kept only so it can be passed on to RegisterSuccessActivity.
     */
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        mPhone = getIntent().getStringExtra("phone");
        mValidCode = getIntent().getStringExtra("validCode");
        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);
        String title = getString(mDoFunction == 1 ? R.string.user_register_valid : R.string.user_forget_password);
        getNavigation().setNavTitle(title);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
    }

    /**
     * The same name is used to send and to match replies, so mDoFunction must not change while a
     * request is pending.
     */
    private String apiName() {
        return mDoFunction == 1 ? "register_ToSetPw" : "forget_ToSetPw";
    }

    @OnClick({R.id.btNext})
    public void onClick(View view) {
        String pw = mPassWord.getText().toString();
        // The password passes only if Functions.isDigit rejects it and its length is 6 to 16. For
        // example, a 17-character password is refused.
        if (Functions.isDigit(pw) || pw.length() < 6 || pw.length() > 16) {
            showToast("请输入6~16位字母、符号或数字的密码");
        } else if (!pw.equals(mPassWordAgin.getText().toString())) {
            showToast("两次密码输入不一致，请确认再输入");
        } else {
            // mPwd is stored before sending because the success handler reads it.
            mPwd = pw;
            showProgressDialog("请稍后...");
            try {
                String encoded = new Des("YOUR_DES_KEY").encrypt(MD5Utils.encryption(pw));
                mSProxy.Method(apiName(), mPhone, encoded, encoded, mValidCode, "TAILING");
            } catch (Exception e) {
                closeProgressDialog();
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // The prefix check drops replies made for other screens, such as
        // ForgotPassWordStepTwoActivity, that use the same API name.
        if (model.caller == null || !model.caller.startsWith("InputPswActivity")) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag(apiName()))) {
            closeProgressDialog();
            showToast(model.getData().msg);
            if (model.getCode() == 0) {
                // A registration hands RegisterSuccessActivity the phone as the account plus the
                // plain password. Both flows then finish only on code 0; any other code leaves the
                // screen open so the user can try again.
                if (mDoFunction == 1) {
                    Intent intent = new Intent(this, RegisterSuccessActivity.class);
                    intent.putExtra("account", mPhone);
                    intent.putExtra("pwd", mPwd);
                    startActivity(intent);
                }
                finish();
            }
        } else if (model.flag.equals(C.message.getFailureFlag(apiName()))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
