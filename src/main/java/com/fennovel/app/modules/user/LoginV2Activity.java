/*
 * Logs a user in with a phone number and an SMS verification code. Tapping get-code validates the
 * number, then, through mHandler, starts a 60-second countdown on the button and requests a code
 * unless GlobalData.mTime is below 60. Tapping login validates both fields and sends PhoneLogin
 * through mSProxy. Replies arrive as EventBus events on the main thread: a successful login saves
 * the token and profile, opens MainActivity and broadcasts phone_login_success, while a failed
 * code request stops the countdown. onCreate registers with EventBus, and onDestroy unregisters
 * and cancels the countdown task.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 手机号码登录
@ContentView(R.layout.activity_loginv2)
public class LoginV2Activity extends BaseActivity {
    @ViewInject(R.id.et_user_phone)
    EditText mPhoneEdit;
    @ViewInject(R.id.et_code)
    EditText mCodeEdit;
    @ViewInject(R.id.tv_get_code)
    TextView mBtnGetCode;


    /**
     * Message code that makes mHandler run getCode; 2 << 8 equals 512.
     */
    private static final int MSG_GET_CODE = 2 << 8;
    private SharedPre mSp;
    private UserInfo mUserInfo;
    /**
     * Countdown task currently on timer; a cancelled TimerTask cannot be scheduled again, so
     * getCode builds a new one each time.
     */
    private TimerTask mTask;
    private Timer timer = new Timer();
    /**
     * Seconds left on the resend countdown, shared by the timer task and stopTimeTask, and reset
     * to 60 by either when the countdown ends.
     */
    private int time = 60;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_activity_fragment)
                .autoDarkModeEnable(true)
                .init();
    }

    /**
     * Runs getCode when a MSG_GET_CODE message arrives; other message codes are ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSp = SharedPre.getInstance(this);
        // A countdown saved by another code screen holds back the SMS only until its 60 s are over.
        if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
            // GlobalData.mstartime is in milliseconds, hence the division by 1000; for example, a
            // start 75000 ms ago gives 75 > 60, so mTime is reset.
            GlobalData.mTime = 60;
        }

        // Prefills the phone field with the number stored for quick login.
        String phone = mSp.getQuickLoginPhone().equalsIgnoreCase(null) ? "" : mSp.getQuickLoginPhone();
        mPhoneEdit.setText(phone);
    }


    @OnClick({R.id.btn_login, R.id.tv_get_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                // Both checks show the same toast; the text is not trimmed here, so spaces count
                // toward the 11 characters.
                if (Functions.isEmpty(mPhoneEdit.getText().toString())) {
                    showToast("\u8bf7\u8f93\u516511\u4f4d\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    return;
                }
                if (mPhoneEdit.getText().toString().length() != 11) {
                    showToast("\u8bf7\u8f93\u516511\u4f4d\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    return;
                }

                // Hands off to mHandler, which calls getCode.
                sendMessage(mHandler, MSG_GET_CODE);
                break;
            case R.id.btn_login:
                // Unlike the get-code branch, this branch trims the number before validating it
                // and keeps it in mPhone.
                mPhone = mPhoneEdit.getText().toString().trim();
                String code = mCodeEdit.getText().toString();

                if (Functions.isEmpty(mPhone)) {
                    showToast("\u8bf7\u8f93\u516511\u4f4d\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    return;
                }
                if (mPhone.length() != 11) {
                    showToast("\u8bf7\u8f93\u516511\u4f4d\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    return;
                }

                // The code is sent untrimmed; the reply arrives in onEventMainThread under the
                // PhoneLogin flags.
                login(mPhone, code);
                break;
        }
    }

    private String mPhone = "";
    /**
     * Starts the countdown first, then sends the code request only when GlobalData.mTime is not
     * below 60, so the timer can run without another SMS being requested.
     */
    private void getCode() {
        // Stays disabled until the countdown reaches zero or stopTimeTask runs, so repeated taps
        // cannot schedule extra tasks.
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the button updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With time starting at 60, the tick at 0 s shows 60 and the tick at 59 s
                        // shows 1. The tick at 60 s finds time at 0, re-enables the button and
                        // cancels the task.
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;

                        } else {
                            mBtnGetCode.setText("" + time + getString(R.string.common_second) + getString(R.string.command_wait_resend));
                        }
                        time--;
                    }
                });

            }
        };
        // Zero delay and a 1000 ms period, so the first tick is immediate.
        timer.schedule(mTask, 0, 1000);



        // The countdown scheduled above keeps running when this returns early.
        if (GlobalData.mTime < 60) {
            return;
        }
        try {
            // Exceptions from the request are only printed; the countdown continues.
            mSProxy.Method("GetPhoneLoginPwd", mPhoneEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pwd is the SMS code; the progress dialog stays up until a PhoneLogin success or failure
     * event closes it.
     */
    private void login(String phone, String pwd) {
        showProgressDialog(getString(R.string.user_logining));
        mSProxy.Method("PhoneLogin", phone, pwd);
    }

    public void onEventMainThread(EventBusModel data) {
        // Events with any other flag match no branch and are ignored.
        if (data.flag.equals(C.message.getSuccessFlag("PhoneLogin"))) {
            closeProgressDialog();
            // 保存用登录数据
            try {
                // On code 0 the token is saved before the profile. A missing field throws into the
                // catch below, which skips navigation and the success broadcast.
                if (data.getCode() == 0) {
                    data.getData();
                    JSONObject jsonObject = new JSONObject(data.json);
                    JSONObject rs = (JSONObject) jsonObject.get("data");
                    saveToken(rs);
                    saveUserInfo(rs);
                    startActivity(MainActivity.class);
                    // 通知更新用户信息
                    notifyLoginSuccess();
                    finish();
                } else {
                    // Non-zero codes show the msg field from the reply.
                    JSONObject jsonObject = new JSONObject(data.json);
                    showToast(jsonObject.getString("msg"));
                }

            } catch (Exception e) {
                // 解析失败时忽略
            }
        } else if (data.flag.equals(C.message.getSuccessFlag("GetPhoneLoginPwd"))) {

            try {
                int code = data.getCode();
                JSONObject jsonObject = new JSONObject(data.json);
                showToast(jsonObject.getString("msg"));
                // The toast shows for any code; only a non-zero code stops the countdown so the
                // user can ask again.
                if(code != 0){
                    stopTimeTask();
                }
            } catch (Exception e) {
                // 解析失败时忽略
            }

        } else if (data.flag.equals(C.message.getFailureFlag("GetPhoneLoginPwd"))) {
            // A failed request also re-enables the button at once.
            stopTimeTask();
            showToast(data.getData().msg);
        } else if (data.flag.equals(C.message.getFailureFlag("PhoneLogin"))) {
            // Failure only closes the dialog and shows a toast; the fields stay filled for another
            // try.
            closeProgressDialog();
            showToast(data.getData().msg);
        }
    }

    // 通知写数据
    private void notifyLoginSuccess() {
        // Subscribers match on the flag phone_login_success; caller carries the same string.
        EventBusModel<String> data = new EventBusModel<>();
        data.flag = "phone_login_success";
        data.caller = "phone_login_success";
        EventBus.getDefault().post(data);
    }

    /**
     * Resets the countdown and button by hand; unlike the timer's own zero branch, it leaves
     * GlobalData.mTime unchanged.
     */
    private void stopTimeTask() {

        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if(mTask != null){
            mTask.cancel();
        }
    }

    /**
     * Maps the userInfo object into UserInfo with Gson, makes it the global current user, and
     * writes its fields to SharedPre, ending with auto-login turned on.
     */
    private void saveUserInfo(JSONObject rs) throws JSONException {
        JSONObject userJson = (JSONObject) rs.get("userInfo");

        //用于保存当前用户信息
        Gson gson = new Gson();
        mUserInfo = gson.fromJson(userJson.toString(), UserInfo.class);

        GlobalData.setUser(mUserInfo);
        GlobalData.isNormalUser = true;

        mSp.saveAccount(mUserInfo.loginUser);
        mSp.saveUserName(mUserInfo.userName);


        mSp.saveAccount(mUserInfo.loginUser);
        mSp.saveUserName(mUserInfo.userName);
        mSp.saveLoginUser(mUserInfo.loginUser);
        mSp.saveUserHeadImage(mUserInfo.headImage);
        mSp.saveUserID(mUserInfo.id);
        mSp.saveUserCompany(mUserInfo.companyName);
        mSp.saveUserType(mUserInfo.userType);
        mSp.saveUserParentFlag(mUserInfo.parentFlag);
        mSp.saveUserOrgId("" + mUserInfo.orgId);
        mSp.saveUserTel(mUserInfo.userTel);
        mSp.saveAutoLogin(true);
    }

    private void saveToken(JSONObject rs) throws JSONException {
        // getString throws JSONException when accessToken is absent, which aborts the whole
        // success path in onEventMainThread.
        String token = rs.getString("accessToken");
        mSp.saveToken(token);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops further ticks so the task does not update views of a destroyed activity.
        if(mTask != null){
            mTask.cancel();
        }
    }


}
