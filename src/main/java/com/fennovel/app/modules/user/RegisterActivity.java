/*
 * Drives a screen that verifies a phone number or email address by a code sent to it, for
 * registration (mDoFunction 1) or password reset (mDoFunction 2), using email when
 * Constant.MAP_TYPE is "google" and phone otherwise. onClick validates each click and posts it to
 * mHandler, which either requests a code (getCode) or checks the typed code (checkVerifyCode)
 * through mSProxy. Replies arrive as EventBus events in onEventMainThread, which stops the resend
 * countdown on errors or moves on to InputPswActivity. Later instances share the countdown through
 * GlobalData.mTime and GlobalData.mstartime, which onDestroy saves and onCreate reads back.
 */
package com.fennovel.app.modules.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.user_register_activity)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.bt_next)
	Button mConfirmBt;
    @ViewInject(R.id.user_enter_account)
    ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.user_psw_number)
    ContainsEmojiEditText mValidCodeEdit;
    @ViewInject(R.id.user_get_code)
    TextView mBtnGetCode;
    @ViewInject(R.id.user_input_page_title_left)
    TextView mTitleLeft;
    @ViewInject(R.id.user_input_page_title_right)
    TextView mTitleRight;
    @ViewInject(R.id.password_set_error)
    TextView mError;
    @ViewInject(R.id.password_forgot_Prompt)
    TextView tvPrompt;
    /**
     * Mode from the "dofunction" extra: 1 registers and 2 resets a password. It is -1 when the
     * extra is absent, which leaves the navigation title unset and makes getCode send nothing.
     */
    public int mDoFunction;
    private static final int MSG_NEXT_TASK = 0x0100;
    private static final int MSG_GET_CODE = 0x0200;
    private Timer timer = new Timer();
    private TimerTask mTask;
    private String phoneImei;
    /**
     * Seconds left before another code may be requested. It counts down once per tick and is
     * restored from GlobalData.mTime on creation.
     */
    private int time = 60;
    @ViewInject(R.id.et_verification_code)
    EditText imgcode,etVerification;
    /**
     * Image URL template filled with the device id and the current time in milliseconds. A slash
     * is inserted only when API_HOST lacks a trailing one, and the time parameter gives every load
     * a distinct URL.
     */
    private String IMG_CODE = Constant.API_HOST + new String(Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";
    @ViewInject(R.id.verification_code_img)
    ImageView verificationCodeImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives
        // replies while this instance exists.
        EventBus.getDefault().register(this);
        // Must be read before initTvprompt and initNavigationBar, because both branch on it.
        mDoFunction = getIntent().getIntExtra("dofunction",-1);
        initTvprompt();
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the current milliseconds when no device id is returned, so the image URL
        // and the code request still carry an id.
        phoneImei = tm.getDeviceId()==null?System.currentTimeMillis()+"":tm.getDeviceId();
        mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_3e99ff));
        mTitleRight.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
        mAccountEdit.setFilteringChinese(true);
        mValidCodeEdit.setHint(mLanguageUtil.getString("common_input_code"));
        mValidCodeEdit.setFilteringChinese(true);
        initNavigationBar();
        // Restores a countdown left by an earlier instance unless more than 60 seconds have passed
        // since it began. For example, mTime 45 with mstartime 30 s ago keeps time at 45, but 65 s
        // ago resets both values to 60. The restored value is used as is and is not reduced by the
        // elapsed seconds.
        time = GlobalData.mTime;
        if((System.currentTimeMillis()-GlobalData.mstartime)/1000>60){
            time = 60;
            GlobalData.mTime = 60;
        }
        String url = String.format(IMG_CODE, phoneImei,System.currentTimeMillis()+"");
        Log.e("lzx","url = "+url);
        mImageHelper.loadImage(url, verificationCodeImg);
    }

    private void initTvprompt() {

        mConfirmBt.setText(mLanguageUtil.getString("user_next_text"));
        mBtnGetCode.setText(mLanguageUtil.getString("user_get_verification_code"));
        mTitleRight.setText(getString(R.string.user_set_psw));
        etVerification.setHint(mLanguageUtil.getString("graphic_verification_code"));
        mError.setVisibility(View.GONE);
        // Email mode when MAP_TYPE is "google", phone mode otherwise. The same test chooses the
        // request methods in getCode and checkVerifyCode.
        if(Constant.MAP_TYPE.equals("google")){
            tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_email"));
            mTitleLeft.setText(mLanguageUtil.getString("user_input_email_address"));
            mAccountEdit.setHint(mLanguageUtil.getString("common_input_email_no"));
        }else{
            tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
            mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
            mAccountEdit.setHint(mLanguageUtil.getString("common_input_cellphone"));
        }
        if (mDoFunction == 1) {
            tvPrompt.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.bt_next, R.id.user_get_code, R.id.user_delete_account,R.id.verification_code_img})
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: account present, code present, then Functions.accountMatch for
            // the current mode. The check is posted to mHandler only when all three pass.
            case R.id.bt_next:
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                } else if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
                    showToast(getString(R.string.user_valid_code_not_null));
                } else {
                    if(!Functions.accountMatch(Constant.MAP_TYPE,mAccountEdit.getText().toString())){
                        showToast(getString(R.string.please_enter_right_num));
                    }else {
                        sendMessage(mHandler, MSG_NEXT_TASK);
                    }
                }
                break;
            case R.id.user_get_code:
                // The graphic code must be filled before the account is checked, since the phone
                // request carries it.
                if(Functions.isEmpty(etVerification.getText().toString())){
                    showToast(mLanguageUtil.getString("graphic_verification_code"));
                }else
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                } else {
                    //这里加上60秒验证时间
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.user_delete_account:
                mAccountEdit.setText("");
                break;
            // Tapping the image loads a new one with a fresh timestamp in the URL.
            case R.id.verification_code_img:
                String url = String.format(IMG_CODE, phoneImei,System.currentTimeMillis()+"");
                Log.e("lzx","url = "+url);
                mImageHelper.loadImage(url, verificationCodeImg);
                break;

        }
    }

    @Override
    public void initNavigationBar() {
        switch (mDoFunction) {
            case 1:
                getNavigation().setNavTitle(getString(R.string.user_register_valid));
                break;
            case 2:
                getNavigation().setNavTitle(getString(R.string.user_forget_password));
                break;
        }
        getNavigation().setShowBackButton(false);
    }

    /**
     * Created during construction on the main thread, so both cases may touch views directly.
     * MSG_NEXT_TASK maps mDoFunction 1 to "register" and any other value to "resetpwd".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_TASK:
                    String s = "";
                    if (mDoFunction == 1) {
                        s = "register";
                    } else {
                        // 修改密码
                        s = "resetpwd";
                    }
                    checkVerifyCode(s);
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };

    /**
     * Disables the button and starts a once-per-second task that shows the remaining seconds,
     * decrements time on the UI thread and re-enables the button at zero. The request is skipped
     * when GlobalData.mTime is below 60, meaning a countdown restored from an earlier instance has
     * not finished. For example, if restored at 45, a tap only counts 45 down to 0 without sending
     * anything.
     */
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // At zero the button is re-enabled and the shared counter goes back to 60.
                        // Time is not decremented after this, so it stays at 60.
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
        // Delay 0 and period 1000 ms, so the first label appears at once.
        timer.schedule(mTask, 0, 1000);
        if(GlobalData.mTime<60){
            return;
        }
        //如果是注册获取验证码，否则是修改密码
        if (mDoFunction == 1) {
            if(Constant.MAP_TYPE.equals("google")){
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
            }else{
                // Signature from DataUtils over the graphic code, device id and account, sent
                // along with those three values.
                String code = DataUtils.getInstance().encode(imgcode.getText().toString(), phoneImei,mAccountEdit.getText().toString());
                mSProxy.Method("reg_sendRegisterValidCode",mAccountEdit.getText().toString(),imgcode.getText().toString(), phoneImei,code);
            }
        } else if (mDoFunction == 2) {
            if(Constant.MAP_TYPE.equals("google")){
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
            }else{
                String code = DataUtils.getInstance().encode(imgcode.getText().toString(),phoneImei, mAccountEdit.getText().toString());
                mSProxy.Method("register_ToSendValidCode",mAccountEdit.getText().toString(), imgcode.getText().toString(),  phoneImei,code);
            }
        }
    }

    /**
     * Reuses the extras of the launching intent and adds the mode, the account under "phone" and
     * the typed code. InputPswActivity therefore receives the same values the server just
     * accepted.
     */
    private void goSetPassword() {
        Bundle bd = getIntent().getExtras();
        bd.putInt("dofunction",mDoFunction);
        bd.putString("phone",mAccountEdit.getText().toString());
        bd.putString("validCode",mValidCodeEdit.getText().toString());
        startActivity(InputPswActivity.class, bd);
    }

    private void checkVerifyCode(String type) {
        // The dialog stays open until any event reaches onEventMainThread, which closes it first.
        showProgressDialog(getString(R.string.user_checking_valid_code));
        if(!Constant.MAP_TYPE.equals("google")){
            //手机号注册
            mSProxy.Method("reg_checkVerifyCode", type, mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString());
        }else{
            //邮箱注册
            mSProxy.Method("reg_registerEmailValid", mAccountEdit.getText().toString(), type, mValidCodeEdit.getText().toString());
        }
    }

    /**
     * Delivered on the main thread by EventBus, and each reply is matched by comparing flag with
     * the success or failure flag of its method name. For the three send-code methods, a success
     * with a nonzero code or a failure stops the countdown and shows a message. For the two check
     * methods, code 0 opens the password step and anything else shows a message.
     */
    public void onEventMainThread(EventBusModel eventModel) {
        closeProgressDialog();
        if (eventModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
            if (eventModel.getCode() != 0) {
                stopTimeTask();
                showToast(eventModel.getData().msg);
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
            stopTimeTask();
            showToast(eventModel.getData().msg);
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("register_ToSendValidCode"))) {
            if (eventModel.getCode() != 0) {
                stopTimeTask();
                showToast(eventModel.getData().msg);
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("register_ToSendValidCode"))) {
            stopTimeTask();
            showToast(eventModel.getData().msg);
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (eventModel.getCode() != 0) {
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventModel.getCode()));
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(getString(R.string.user_valid_code_send_fail));
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
            if (eventModel.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventModel.getCode()));
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
            if (eventModel.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), eventModel.getCode()));
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }


    public String setResourcesString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * Ends the countdown early by resetting time to 60 and restoring the button. GlobalData.mTime
     * is left as it was.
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
        // Saves the countdown and sets mstartime back to the moment it began. For example, time 45
        // gives now minus 15000 ms, which onCreate later compares against 60 seconds.
        GlobalData.mTime = time;
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time)*1000;
    }
}
