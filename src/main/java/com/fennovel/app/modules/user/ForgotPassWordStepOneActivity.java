/*
 * Runs the first step of password reset. The user enters an 11-digit phone number, requests an SMS
 * code (which starts a 60-second resend countdown) and submits the code for checking. Button
 * clicks post messages to mHandler, which runs getCode or checkVerifyCode; both call
 * mSProxy.Method, and the replies arrive as EventBusModel events in onEventMainThread. A code
 * accepted by ForgetToCheckValidCode opens ForgotPassWordStepTwoActivity for a result, and that
 * result finishes this screen. onDestroy saves the remaining countdown to GlobalData.mTime and
 * mstartime and onCreate restores it, so reopening the screen within the period sends no new code.
 */
package com.fennovel.app.modules.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 */

@ContentView(R.layout.user_forgot_password_step_one_activity)
public class ForgotPassWordStepOneActivity extends BaseActivity {

    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    /**
     * Message ids posted to mHandler: 256 checks the entered code, 512 requests a new one.
     */
    private final static int MSG_NEXT_TASK = 256;
    private final static int MSG_GET_CODE = 512;

    private TimerTask mTask;
    /**
     * Device id, or the current time in milliseconds when the device returns none. It fills the
     * UUID slot of IMG_CODE and is passed with the registration code request.
     */
    private String phoneImei;



    /**
     * Chooses the getCode branch: 1 requests a registration code, 2 a reset code.
     */
    public int mDoFunction;

    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    
    /**
     * Request code used to start step two. It is not assigned here, so it holds 0 unless other
     * code sets it.
     */
    public static int resetPassWordSuccess;

    /* 验证码倒计时 */
    private Timer timer = new Timer();

    // 获取验证码
    private String IMG_CODE = Constant.API_HOST + new String(Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NEXT_TASK:
                    switch (mDoFunction) {
                        case 2:
                            break;
                    }
                    // Whatever mDoFunction holds, the entered code is checked the same way.
                    checkVerifyCode("");
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
            }

        }
    };
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        // Replaces the intent value, so getCode takes case 2 and goSetPassword forwards 2.
        mDoFunction = 2;

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phoneImei = tm.getDeviceId() == null ? "" + System.currentTimeMillis() : tm.getDeviceId();

        initNavigationBar();

        // 恢复剩余时间
        time = GlobalData.mTime;
        // Seconds since the saved countdown began. Example: onDestroy with time 45 sets mstartime
        // 15 s in the past. Reopening 50 s later gives 65, which is over 60, so the countdown
        // resets to 60.
        long temp = (System.currentTimeMillis() - GlobalData.mstartime) / 1000;
        if (temp > 60) {
            time = 60;
            GlobalData.mTime = 60;
        }
        /*test*/
        Log.e("lzx", "url = " + String.format(IMG_CODE, phoneImei, "" + System.currentTimeMillis()));

        initStepView();
    }

    private void initStepView() {
        // Three steps: the first gets state 1 and the other two get 0.
        mStepBeans.add(new StepBean(1, "验证手机号"));
        mStepBeans.add(new StepBean(0, "重置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    @OnClick({R.id.mBtnGetCode, R.id.btNext, R.id.tv_prompt_have_account_login, R.id.img_remove_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBtnGetCode:
                // A code is requested only when the account is non-empty and exactly 11 characters
                // long.
                if (Functions.isEmpty(mAccountEdit.getText().toString()) || mAccountEdit.getText().toString().length() != 11) {
                    showToast("格式错误，请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.btNext:
                if (Functions.isEmpty(mAccountEdit.getText().toString()) || mAccountEdit.getText().toString().length() != 11) {
                        showToast("格式错误，请输入11位正确的手机号码");
                } else {
                    // Next needs both a valid number and a non-empty code before the check is
                    // sent.
                    if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
                        showToast("请填写短信验证码");
                    } else {
                        sendMessage(mHandler, MSG_NEXT_TASK);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("忘记密码");
        getNavigation().setShowBackButton(false);
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {

        // time may hold a value restored in onCreate, so a reopened screen counts down from the
        // saved value rather than 60. At time 0 a tick restores the button, cancels itself and
        // returns with time and GlobalData.mTime both at 60. Otherwise it shows time and
        // decrements it.
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            public void run() {
                ForgotPassWordStepOneActivity.this.activity.runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                            return;
                        } else {
                            mBtnGetCode.setText(time + getString(R.string.common_second) + mLanguageUtil.getString("command_wait_resend"));
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // While an earlier countdown is still pending in GlobalData.mTime, the timer runs but no
        // request is sent.
        if (GlobalData.mTime < 60) {
            return;
        }

        switch (mDoFunction) {
            case 1:
                // With MAP_TYPE "google" the code goes out by email, tagged "register" or
                // "resetpwd"; otherwise it goes by SMS.
                if (Constant.MAP_TYPE.equals("google")) {
                    mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
                } else {
                    // The key sent with the registration request is encoded from the entered code,
                    // the device id and the account.
                    String key = DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                    mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString(), phoneImei, key);
                }
                break;
            case 2:
                if (Constant.MAP_TYPE.equals("google")) {
                    mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
                } else {
                    DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                    mSProxy.Method("forget_ToSendValidCode", mAccountEdit.getText().toString(), "TAILING");
                }
                break;
            default:
                break;
        }

    }

    private void goSetPassword() {
        // Reached on a code-0 reg_checkVerifyCode or reg_registerEmailValid reply. Forwards the
        // launching intent's extras plus the function, phone and code to InputPswActivity.
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("dofunction", mDoFunction);
        bundle.putString("phone", mAccountEdit.getText().toString());
        bundle.putString("validCode", mValidCodeEdit.getText().toString());
        startActivity(InputPswActivity.class, bundle);
    }

    private void initTvprompt() {
         
    }

    /**
     * 检验验证码
     */
    private void checkVerifyCode(String valid) {

        showProgressDialog(getString(R.string.user_checking_valid_code));
        // Sends the phone, the fixed "TAILING" value and the entered code. The next event of any
        // kind closes the dialog shown above.
        mSProxy.Method("ForgetToCheckValidCode", mAccountEdit.getText().toString(), "TAILING", mValidCodeEdit.getText().toString());
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Runs for every event, including replies to other requests, before any flag is compared.
        closeProgressDialog();

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("forget_ToSendValidCode"))) {
            // A send request answered with a non-zero code stops the countdown so the user can
            // retry; on code 0 the countdown keeps running.
            if (eventBusModel.getCode() != 0) {
                stopTimeTask();
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("forget_ToSendValidCode"))) {
            stopTimeTask();
            showToast(eventBusModel.getData().msg);
        }

        //验证短信验证码
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("ForgetToCheckValidCode"))) {
            if (eventBusModel.getCode() != 0) {
                showToast(eventBusModel.getData().msg);
            } else {

                // Passes the account and code as "account" and "code"; finishing this screen is
                // left to onActivityResult.
                Intent intent = new Intent(this, ForgotPassWordStepTwoActivity.class);
                intent.putExtra("account", mAccountEdit.getText().toString());
                intent.putExtra("code", mValidCodeEdit.getText().toString());
                startActivityForResult(intent, resetPassWordSuccess);

            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("ForgetToCheckValidCode"))) {
            showToast(eventBusModel.getData().msg);
        }

        // 注册或者找回密码拿登录验证码
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (eventBusModel.getCode() != 0) {
                stopTimeTask();
                // Email replies show a message that RetCode looks up from the code, not the
                // server's msg.
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(getString(R.string.user_valid_code_send_fail));
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
            if (eventBusModel.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }


        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
            if (eventBusModel.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }


    }

    public String setResourcesString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * Resets time to 60 and restores the button, so callers that need the remaining time must read
     * it first.
     */
    private void stopTimeTask() {
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 保存剩余的倒计时时间
        GlobalData.mTime = time;
        // Sets mstartime back by the seconds already counted: with time 45, (60 - 45) * 1000 puts
        // it 15 s in the past. This must run before stopTimeTask, which resets time to 60.
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
        stopTimeTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from step two finishes this screen, whatever its resultCode.
        if (requestCode == resetPassWordSuccess) {
            finish();
        }
    }
}
