/*
 * First registration step: it requests a code for an account that must be 11 characters long,
 * checks the typed code, and on success opens RegisterStepTwoActivity with the account and code.
 * onClick validates each click and posts it to mHandler, which calls getCode or checkVerifyCode,
 * and server replies come back through EventBus to onEventMainThread. The resend countdown shares
 * GlobalData.mTime and GlobalData.mstartime across instances: onDestroy saves them and onCreate
 * reads them back.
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
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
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
 * 注册第一步
 */
@ContentView(R.layout.user_register_step_one_activity)
public class RegisterStepOneActivity extends BaseActivity {
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    @ViewInject(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    public int mDoFunction;
    private static final int MSG_NEXT_TASK = 0x0100;
    private static final int MSG_GET_CODE = 0x0200;
    private Timer timer = new Timer();
    private TimerTask mTask;
    private String phoneImei;
    private int time = 60;

    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    private String IMG_CODE = Constant.API_HOST + new String(Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        // The mode is fixed at 1 whatever the extra says, and getCode requires 1 before it sends a
        // request.
        mDoFunction = 1;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Device id, or the current milliseconds when none is returned.
        phoneImei = tm.getDeviceId() == null ? System.currentTimeMillis() + "" : tm.getDeviceId();
        initNavigationBar();
        // A countdown saved less than 60 seconds ago resumes from its saved value. Otherwise both
        // time and GlobalData.mTime return to 60.
        time = GlobalData.mTime;
        if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
            time = 60;
            GlobalData.mTime = time;
        }
        String url = String.format(IMG_CODE, phoneImei, System.currentTimeMillis() + "");
        Log.e("lzx", "url = " + url);

        initStepView();
    }

    /**
     * 步骤值初始化
     */
    private void initStepView() {
        // Three steps for the StepsView. Only the first carries 1 and the other two carry 0.
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(0, "设置密码"));
        mStepBeans.add(new StepBean(0, "完成"));

        mStepView.setStepNum(mStepBeans);
    }

    @OnClick({R.id.user_delete_account, R.id.user_get_code, R.id.btNext, R.id.mBtnGetCode, R.id.tv_user_agreement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNext:
                // Rejects an empty account or any length other than 11, such as a 10-digit number,
                // before checking that the code is filled.
                if (Functions.isEmpty(mAccountEdit.getText().toString()) || mAccountEdit.getText().toString().length() != 11) {
                    showToast("格式错误，请输入11位正确的手机号码");
                } else if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
                    showToast("请填写短信验证码");
                } else {
                    sendMessage(mHandler, MSG_NEXT_TASK);
                }
                break;
            case R.id.mBtnGetCode:
                // The code request needs only a well-formed account; no graphic code is asked for
                // on this screen.
                if (Functions.isEmpty(mAccountEdit.getText().toString()) || mAccountEdit.getText().toString().length() != 11) {
                    showToast("格式错误，请输入11位正确的手机号码");
                } else {
                    //这里加上60秒验证时间
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.tv_user_agreement:
                AppManager.goUserAgreementAct(this);
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        mDoFunction = 1;
        getNavigation().setNavTitle("注册");
    }

    /**
     * Main-thread handler: MSG_NEXT_TASK verifies the code and MSG_GET_CODE requests one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_TASK:
                    String s = "";
                    checkVerifyCode(s);
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };

    /**
     * A 1000 ms task disables the button, shows the seconds left, decrements time and re-enables
     * the button at zero. The request is sent only when GlobalData.mTime is 60, mDoFunction is 1
     * and MAP_TYPE is not "google", and it carries the account and "TAILING".
     */
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = time;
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
        if (GlobalData.mTime < 60) {
            return;
        }
        if (mDoFunction == 1) {
            if (!Constant.MAP_TYPE.equals("google")) {
                DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), "TAILING");
            }
        }
    }

    /**
     * Sends the account, "TAILING" and the typed code. The progress dialog is closed when the next
     * event arrives.
     */
    private void checkVerifyCode(String type) {
        showProgressDialog(getString(R.string.user_checking_valid_code));
        mSProxy.Method("register_ToCheck_ValidCode", mAccountEdit.getText().toString(), "TAILING", mValidCodeEdit.getText().toString());
    }

    /**
     * For the send request, a zero code shows the server message while the countdown keeps
     * running, and a nonzero code or a failure stops it. For the check, zero opens step two and
     * anything else shows the server message.
     */
    public void onEventMainThread(EventBusModel eventModel) {
        closeProgressDialog();
        if (eventModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
            if (eventModel.getCode() == 0) {
                showToast(eventModel.getData().msg);
            } else {
                stopTimeTask();
                showToast(eventModel.getData().msg);
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
            stopTimeTask();
            showToast(eventModel.getData().msg);
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("register_ToCheck_ValidCode"))) {
            if (eventModel.getCode() == 0) {
                goRegister();
            } else {
                showToast(eventModel.getData().msg);
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("register_ToCheck_ValidCode"))) {
            showToast(eventModel.getData().msg);
        }
    }

    /**
     * Passes the verified account and code to step two as the "account" and "code" extras.
     */
    private void goRegister() {
        Intent intent = new Intent(RegisterStepOneActivity.this,RegisterStepTwoActivity.class);
        intent.putExtra("account", mAccountEdit.getText().toString());
        intent.putExtra("code", mValidCodeEdit.getText().toString());
        startActivity(intent);
    }


    public String setResourcesString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * Cancels the running task and restores the button, leaving GlobalData.mTime untouched.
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
        GlobalData.mTime = time;
        // Records when the countdown began; for example, time 30 gives now minus 30000 ms.
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
    }

    private void initTvprompt() {}

}
