/*
 * Reads the account and code from the intent, checks the two password fields, then sends one reset
 * request and waits for its reply on the EventBus. The progress dialog opens before the request
 * and closes on the success or failure event, or at once if encoding throws.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Forgot password, second step: after ForgotPassWordStepOneActivity checked the SMS code (extras
 * "account" and "code"), sets the new password with forget_ToSetPw (account, DES(MD5(pw)) twice,
 * code, "TAILING"; the same form as register_ToSetPw). On success it returns RESULT_OK, which
 * closes step one too.
 */
@ContentView(R.layout.user_forgot_password_step_two_activity)
public class ForgotPassWordStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;

    /**
     * Both fields are copied from the extras in onCreate and sent unchanged with the request.
     */
    private String account;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        account = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");
        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);
        // The step view gets three entries. The first two carry 1 and the last carries 0.
        ArrayList<StepBean> stepBeans = new ArrayList<>();
        stepBeans.add(new StepBean(1, "验证手机号"));
        stepBeans.add(new StepBean(1, "重置密码"));
        stepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(stepBeans);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("忘记密码");
        getNavigation().setShowBackButton(false);
    }

    @OnClick({R.id.btNext})
    public void onClick(View view) {
        String pw = mPassWord.getText().toString();
        // A password is rejected when Functions.isDigit accepts it or when its length is outside 6
        // to 16 inclusive. So "abc12" (5 characters) fails here before the second field is
        // compared.
        if (Functions.isDigit(pw) || pw.length() < 6 || pw.length() > 16) {
            showToast("请输入6~16位字母、符号或数字的密码");
        } else if (!pw.equals(mPassWordAgin.getText().toString())) {
            showToast("两次密码输入不一致，请确认再输入");
        } else {
            showProgressDialog("请稍后...");
            try {
                // The password is MD5-hashed and then DES-encrypted. The same encoded string fills
                // the second and third arguments.
                String encoded = new Des("YOUR_DES_KEY").encrypt(MD5Utils.encryption(pw));
                mSProxy.Method("forget_ToSetPw", account, encoded, encoded, mCode, "TAILING");
            } catch (Exception e) {
                closeProgressDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike InputPswActivity, this handler has no caller filter, so it handles any forget_ToSetPw
     * reply on the bus.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("forget_ToSetPw"))) {
            closeProgressDialog();
            showToast(model.getData().msg);
            // The server message is shown whatever the code is, and only code 0 finishes this
            // screen with RESULT_OK.
            if (model.getCode() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("forget_ToSetPw"))) {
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
