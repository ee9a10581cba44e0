/*
 * Lets the user request a verification code for a phone number and then permanently cancel the
 * account with that number and code. Both requests go through mSProxy by method name. Their
 * replies come back as EventBus events that onEventMainThread matches by the method's success or
 * failure flag and by this class name in event.caller. A 60-second countDownTimer locks the
 * get-code button after each request, and a rejected or failed request resets it early.
 * Registering in onCreate and unregistering in onDestroy limit when events can arrive.
 */
package com.fennovel.app.modules.device.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 注销账号页面
 */
@ContentView(R.layout.activity_verify_account)
public class VerifyAccountActivity extends BaseActivity {
    /**
     * 输入的手机号码
     */
    @ViewInject(R.id.edt_verify_account_phone)
    EditText edtVerifyAccountPhone;

    /**
     * 输入的验证码
     */
    @ViewInject(R.id.edt_verify_account_code)
    EditText edtVerifyAccountCode;

    /**
     * 获取验证码
     */
    @ViewInject(R.id.tv_verify_account_code)
    TextView tvVerifyAccountCode;
    /**
     * 错误提示信息
     */
    @ViewInject(R.id.tv_verify_account_error)
    TextView tvVerifyAccountError;
    /**
     * 确认注销
     */
    @ViewInject(R.id.tv_verify_account_cancel)
    TextView tvVerifyAccountCancel;
    /**
     * 60秒倒计时
     */
    private final long millisInFuture = 60 * 1000;
    /**
     * 倒计时
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000) {
        @Override
        public void onTick(long l) { // 每次都是过了预设的countDownInterval才回调
            tvVerifyAccountCode.setEnabled(false);
            // l / 1000 truncates, so 59400 ms left shows as 59 seconds.
            String str_get_verify_code = getString(R.string.get_verify_code, (l / 1000));
            tvVerifyAccountCode.setText(str_get_verify_code);
        }

        @Override
        public void onFinish() { //倒计时完成回调
            tvVerifyAccountCode.setEnabled(true);
            // Unlike the countdown text, the restored label comes from mLanguageUtil rather than
            // from string resources.
            String str_get_verify_code = mLanguageUtil.getString("user_get_valid_code");
            tvVerifyAccountCode.setText(str_get_verify_code);
            this.cancel();
        }
    };

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.account_cancel));
        getNavigation().setNavBackgroundColorRes(R.color.frame_common_transparent);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request is sent ensures the reply events can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);

        tvVerifyAccountCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mPhone = edtVerifyAccountPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    tvVerifyAccountError.setText(getString(R.string.please_enter_phone));
                    return;
                }

                // Only the length is checked, so any 11-character trimmed input passes, even one
                // containing non-digits.
                if (mPhone.length() != 11) {
                    tvVerifyAccountError.setText(getString(R.string.common_input_phone_no));
                    return;
                }
                tvVerifyAccountError.setText("");
                // The timer starts before the request is sent, so the button locks at once. A
                // failure reply resets it in onEventMainThread.
                countDownTimer.start();
                mSProxy.Method("getPhoneCode", mPhone);

            }
        });

        tvVerifyAccountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mPhone = edtVerifyAccountPhone.getText().toString().trim();
                String verifyCode = edtVerifyAccountCode.getText().toString().trim();

                // This message appears only when both fields are empty. An empty phone with a code
                // fails the length check below, and a valid phone with no code reaches the code
                // check.
                if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(verifyCode)) {
                    tvVerifyAccountError.setText(R.string.please_enter_phone_and_code);
                    return;
                }
                if (mPhone.length() != 11) {
                    tvVerifyAccountError.setText(getString(R.string.common_input_phone_no));
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    tvVerifyAccountError.setText(getString(R.string.please_input_verify_code));
                    return;
                }
                tvVerifyAccountError.setText("");
                // The progress dialog stays up until a success or failure event for
                // logoutAndPermanent calls closeProgressDialog.
                showProgressDialog("正在注销账号...");
                mSProxy.Method("logoutAndPermanent", mPhone, verifyCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call, replies to requests still in flight are no longer delivered to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each EventBusModel posted. Only events whose flag
     * matches getPhoneCode or logoutAndPermanent and whose caller contains this class's simple
     * name are acted on.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("getPhoneCode")) && event.caller.contains(this.getClass().getSimpleName())) {
            PackageModel mPackageModel = event.getData();
            // A nonzero code means the code request was rejected. cancel() does not invoke
            // onFinish, so it is called directly to re-enable the button and restore its label at
            // once.
            if (mPackageModel.code != 0) {
                countDownTimer.cancel();//取消倒计时
                countDownTimer.onFinish();
                tvVerifyAccountError.setText(mPackageModel.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getPhoneCode")) && event.caller.contains(this.getClass().getSimpleName())) {
            countDownTimer.cancel();//取消倒计时
            countDownTimer.onFinish();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
        // This is a separate if, so every event is also checked against the logoutAndPermanent
        // flags whether or not it matched a getPhoneCode flag.
        if (event.flag.equals(C.message.getSuccessFlag("logoutAndPermanent")) && event.caller.contains(this.getClass().getSimpleName())) {
            closeProgressDialog();
            PackageModel mPackageModel = event.getData();
            // Code 0 means success: AppManager.logout runs and this screen finishes. Any other
            // code shows the server message and leaves the user here to retry.
            if (mPackageModel.code == 0) {
                showToast("注销成功", 1);
                AppManager.logout(this);
                finish();
            } else {
                tvVerifyAccountError.setText(mPackageModel.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("logoutAndPermanent")) && event.caller.contains(this.getClass().getSimpleName())) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

}
