/*
 * Changes the account's phone number through a verification code. The get-code button leads to
 * getCode, which starts a 60-second countdown on the button and, when a fresh countdown begins,
 * asks the server to send a code. The next button sends the typed code with
 * "UpdatePhoneByValidationCode"; a success reply saves the typed number as the account and closes
 * the screen. Both buttons post a message to mHandler, which calls the matching method. Seconds
 * left on the countdown outlive the activity through GlobalData.mTime and GlobalData.mstartime,
 * written in onDestroy and read back in onCreate.
 */
package com.fennovel.app.yunche.activity;

import android.content.res.Resources;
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
import com.fennovel.app.common.SharedPre;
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

@ContentView(R.layout.activity_rest_phone_number)
public class RestPhoneNumberActivity extends BaseActivity {


    /**
     * Message codes posted to mHandler: MSG_NEXT_TASK leads to checkVerifyCode, MSG_GET_CODE to
     * getCode.
     */
    private final static int MSG_NEXT_TASK = 0x100;
    private final static int MSG_GET_CODE = 0x200;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    public int mDoFunction;//设置当前是注册还是重置密码，或者其他操作，区分是1还是其他
    private String phoneNumber;//从其他地方传来的手机号码
    private TimerTask mTask;
    private Timer timer = new Timer();
    /**
     * Seconds left on the get-code countdown; 60 means none is running. The timer task decrements
     * it once a second, and both the zero tick and stopTimeTask set it back to 60.
     */
    private int time = 60;
    private String phoneImei;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    /**
     * A slash is inserted after Constant.API_HOST only when the host lacks one; the two %s slots
     * take the device id and a timestamp, as in the log line in onCreate.
     */
    private String IMG_CODE = Constant.API_HOST +
            (Constant.API_HOST.endsWith("/") ? "" : "/") +
            "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        // The intent value is overwritten, so mDoFunction is always 2 here and getCode takes its
        // second branch.
        mDoFunction =2;
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Uses the device id when TelephonyManager returns one, otherwise the current time in
        // milliseconds as text.
        phoneImei = TelephonyMgr.getDeviceId() == null ? "" + System.currentTimeMillis() : TelephonyMgr.getDeviceId();
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        initNavigationBar();
        // Restores a countdown left by an earlier instance. A countdown that began 70 s ago gives
        // 70000/1000 = 70 > 60 and both values reset to 60, while one that began 30 s ago keeps
        // GlobalData.mTime.
        time = GlobalData.mTime;
        if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
            time = 60;
            GlobalData.mTime = 60;
        }

        Log.e("lzx", "url = " + String.format(IMG_CODE, phoneImei, "" + System.currentTimeMillis()));
        initStepView();

    }

    private void initStepView() {
        mStepBeans.add(new StepBean(1, "验证手机号"));
        mStepBeans.add(new StepBean(0, "重置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    @OnClick({2131297912, 2131297916, 2131296330, 2131297133})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mBtnGetCode:
                // A code is requested only for a non-empty entry of exactly 11 characters; a
                // 10-digit entry gets the format toast and no countdown starts.
                if (!Functions.isEmpty(mAccountEdit.getText().toString()) && ((mAccountEdit.getText().toString().length() == 11))) {
                    sendMessage(mHandler, MSG_GET_CODE);
                } else {
                    showToast("格式错误，请输入11位正确的手机号");
                }
                break;
            // MSG_NEXT_TASK is posted only after the number is present, the code is present and
            // Functions.accountMatch accepts the number for Constant.MAP_TYPE.
            case R.id.btNext:
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                    return;
                }
                if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
                    showToast(getString(R.string.user_valid_code_not_null));
                    return;
                }

                if (!Functions.accountMatch(Constant.MAP_TYPE, mAccountEdit.getText().toString())) {
                    showToast(getString(R.string.please_enter_right_num));
                    return;
                }
                sendMessage(mHandler, MSG_NEXT_TASK);
                break;
            default:
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改手机号");
        getNavigation().setShowBackButton(false);
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_CODE:
                    getCode();
                    break;

                case MSG_NEXT_TASK:
                    checkVerifyCode("");
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCode() {
        // The button stays disabled until the countdown reaches 0 or stopTimeTask runs.
        mBtnGetCode.setEnabled(false);

        // Each tick runs on the timer thread and moves its work to the UI thread, where time and
        // mBtnGetCode are touched. Starting from 60, the button shows 60 down to 1 over sixty
        // ticks; the next tick, about a minute after scheduling, re-enables it, cancels the task
        // and resets time and GlobalData.mTime to 60.
        mTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time > 0) {
                            mBtnGetCode.setText(time + getString(R.string.common_second) + mLanguageUtil.getString("command_wait_resend"));
                        } else {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                            return;
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);

        // GlobalData.mTime below 60 means a countdown carried over from an earlier instance is
        // still running, so only the timer restarts and no new code is requested.
        if (GlobalData.mTime < 60) {
            return;
        }

        // mDoFunction 1 asks for a registration code and 2 for a phone-change code. With the
        // "google" map type both send an email code instead, differing only in the "register" or
        // "resetpwd" argument.
        if (mDoFunction == 1) {

            if (Constant.MAP_TYPE.equals("google")) {
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
            } else {
                String res = DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString(), phoneImei, res);
            }


        } else if (mDoFunction == 2) {

            if (Constant.MAP_TYPE.equals("google")) {
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
            } else {
                String res = DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                mSProxy.Method("SendEditPhoneValidationCode", mAccountEdit.getText().toString(),"TAILING");
            }
        }
    }

    //校验验证码
    private void checkVerifyCode(String shexiang) {

        // This dialog is closed by the next event that reaches onEventMainThread.
        showProgressDialog(getString(R.string.user_checking_valid_code));
        goBack();
    }

    private void goBack() {
        // Sends only the typed code; the new number is not part of this request, and on success
        // the handler stores mAccountEdit's text as the account.
        mSProxy.Method("UpdatePhoneByValidationCode", mValidCodeEdit.getText().toString());
    }

    public void onEventMainThread(EventBusModel bus) {
        closeProgressDialog();

        if (bus.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
            if (bus.getCode() == 0) {//获取验证码成功

            } else {
                // A non-zero code or a failure flag for any code-sending method stops the
                // countdown, so the user can ask for a new code at once.
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), bus.getCode()));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
            stopTimeTask();
            showToast(getString(R.string.user_valid_code_send_fail));
        }

        if (bus.flag.equals(C.message.getSuccessFlag("SendEditPhoneValidationCode"))) {
            if (bus.getCode() == 0) {//获取验证码成功
                showToast(bus.getData().msg);
            } else {
                stopTimeTask();
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("SendEditPhoneValidationCode"))) {
            stopTimeTask();
            showToast(bus.getData().msg);
        }


        if (bus.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (bus.getCode() == 0) {//获取验证码成功

            } else {
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), bus.getCode()));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(getString(R.string.user_valid_code_send_fail));
        }
        if (bus.flag.equals(C.message.getSuccessFlag("ForgetToCheckValidCode"))) {

            if (bus.getCode() == 0) {
                // A successful code check leads straight into the phone update through goBack.
                goBack();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("ForgetToCheckValidCode"))) {
            showToast(bus.getData().msg);
        }

        if (bus.flag.equals(C.message.getSuccessFlag("UpdatePhoneByValidationCode"))) {
            if (bus.getCode() == 0) {
                showToast(bus.getData().msg);
                // The number saved is the one in the input field, not one returned by the server.
                SharedPre.getInstance(this).saveAccount(mAccountEdit.getText().toString());
                finish();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("UpdatePhoneByValidationCode"))) {
            showToast(bus.getData().msg);
        }
    }

    public String setResourcesString(int id) {
        Resources res = activity.getResources();
        String text = res.getString(id);
        return text;
    }


    /**
     * Resets only the local countdown; GlobalData.mTime keeps its value. The null check is needed
     * because mTask exists only after getCode has run.
     */
    private void stopTimeTask() {
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null)
            mTask.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // These are computed before stopTimeTask resets time to 60. With 45 seconds left,
        // GlobalData.mTime becomes 45 and mstartime is set 15000 ms back, the moment the countdown
        // began.
        GlobalData.mTime = time;
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
        stopTimeTask();
    }
}
