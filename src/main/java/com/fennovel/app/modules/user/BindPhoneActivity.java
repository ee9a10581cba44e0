/*
 * Binds a phone number to a WeChat login. The user requests an SMS code, which starts a 60-second
 * resend countdown, then submits the phone and code together with the openid from the launching
 * intent. Requests go out through mSProxy.Method, and their replies return as EventBusModel events
 * in onEventMainThread, so the activity registers with EventBus in onCreate and unregisters in
 * onDestroy. A successful bind stores the token and user profile in SharedPre and GlobalData and
 * posts a "weixin_login" event. GlobalData.mTime and mstartime, shared with the password-reset
 * screen, decide whether a code request is actually sent.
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

/**
 * Description: 预绑定手机号
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    /**
     * Message id posted to mHandler once the phone passes validation; handleMessage answers it by
     * running getCode.
     */
    private static final int MSG_GET_CODE = 512;

    @ViewInject(R.id.et_user_phone)
    EditText mPhoneEdit;
    @ViewInject(R.id.tv_get_code)
    TextView mBtnGetCode;
    @ViewInject(R.id.et_code)
    EditText mCodeEdit;

    /*验证码倒计时*/
    private Timer timer = new Timer();
    /*倒计时的最大时间60秒*/
    private int time = 60;
    /**
     * The countdown task currently scheduled on timer, kept so the tick itself or stopTimeTask can
     * cancel it.
     */
    private TimerTask mTask;

    private SharedPre mSp;
    private UserInfo mUserInfo;


    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on the main thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };

    private String mPhone = "";
    /**
     * WeChat openid taken from the launching intent and sent as the third argument of
     * InsertOrBindUser.
     */
    private String mOpenid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mOpenid = getIntent().getStringExtra(C.key.ACTION_WEIXIN_OPENID);
        mSp = SharedPre.getInstance(this);
        // A countdown saved by another code screen holds back the SMS only until its 60 s are over.
        if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
            GlobalData.mTime = 60;
        }
    }


    /**
     * 获取短信验证码
     */
    private void getCode() {
        // The button is disabled and a tick is scheduled every 1000 ms, starting at once. Each
        // tick moves to the UI thread, shows the remaining seconds and decrements time. From 60,
        // the first tick shows 60 and the sixtieth shows 1. The next tick finds time at 0,
        // re-enables the button and cancels the task.
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                        } else {
                            mBtnGetCode.setText(time + getString(R.string.common_second) + getString(R.string.command_wait_resend));
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // If another screen left GlobalData.mTime below 60, the countdown still runs but no SMS
        // request is sent, so the user waits out the earlier period.
        if (GlobalData.mTime < 60) {
            return;
        }
        try {
            mSProxy.Method("GetWechatLoginValidCode", mPhoneEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_bind_phone, R.id.tv_get_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                // Both branches show the same toast: the number must be non-empty and exactly 11
                // characters before a code is requested.
                if (Functions.isEmpty(mPhoneEdit.getText().toString())) {
                    showToast("请输入11位正确的手机号码");
                } else if (mPhoneEdit.getText().toString().length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.btn_bind_phone:
                // Trimmed before the 11-character check, so surrounding spaces don't make a valid
                // number fail.
                mPhone = mPhoneEdit.getText().toString().trim();
                String code = mCodeEdit.getText().toString();

                if (Functions.isEmpty(mPhone)) {
                    showToast("请输入11位正确的手机号码");
                } else if (mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    wechatBindPhone(mPhone, code);
                }

                break;
            default:
                break;
        }
    }

    private void wechatBindPhone(String phone, String code) {
        // The dialog stays up until an InsertOrBindUser success or failure event closes it in
        // onEventMainThread.
        showProgressDialog(getString(R.string.binding_phone));
        mSProxy.Method("InsertOrBindUser",phone, code, mOpenid);
    }

    public void onEventMainThread(EventBusModel eventBusModel) {

        // On code 0 the response data is taken as the token string and the reply's userInfo as the
        // signed-in user; other screens listen for the "weixin_login" event posted below.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("InsertOrBindUser"))) {
            closeProgressDialog();
            int code = eventBusModel.getCode();
            if (code == 0) {
                // The payload is cast to String and the token is saved before the profile. If
                // userInfo parsing throws, the token is still stored and the weixin_login event is
                // still posted.
                String token = (String) eventBusModel.getData().getData();
                mSp.saveToken(token);
                try {
                    saveUserInfo(new JSONObject(eventBusModel.json));
                } catch (JSONException e) {
                }
                EventBusModel binded = new EventBusModel();
                binded.flag = "weixin_login";
                EventBus.getDefault().post(binded);
            } else if (code == 1019) {
                showToast("该手机号已绑定其他微信");
            } else {
                try {
                    String json = eventBusModel.json;
                    JSONObject object = new JSONObject(json);
                    String msg = object.getString("msg");
                    showToast(msg);
                } catch (Exception e) {
                }

            }


        }
        // This is a separate chain of checks: an InsertOrBindUser success handled above matches
        // none of the flags here.
        if (eventBusModel.flag.equals(C.message.getFailureFlag("InsertOrBindUser"))) {
            closeProgressDialog();
            showToast("绑定失败，请重试");
        } else if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetWechatLoginValidCode"))) {
            try {
                int code = eventBusModel.getCode();
                String json = eventBusModel.json;
                JSONObject object = new JSONObject(json);
                String msg = object.getString("msg");
                showToast(msg);
                // The reply's msg is shown either way; only a non-zero code stops the countdown,
                // so the user can ask again at once.
                if (code != 0) {
                    stopTimeTask();
                }
            }catch (Exception e){}
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetPhoneLoginPwd"))) {
            stopTimeTask();
            showToast(eventBusModel.getData().msg);
        }
    }

    /**
     * Resets the local countdown to 60 and restores the button; GlobalData.mTime is left
     * unchanged.
     */
    private void stopTimeTask() {
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null) {
            mTask.cancel();
        }
    }

    private void saveUserInfo(JSONObject json) throws JSONException {
        // Throws JSONException if the reply has no userInfo key. The caller ignores it, so no
        // profile field is written.
        JSONObject jsonUserInfo = (JSONObject) json.get("userInfo");
        Gson gson = new Gson();
        mUserInfo = gson.fromJson(jsonUserInfo.toString(), UserInfo.class);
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
        // orgId is stored as text by concatenating it onto an empty string.
        mSp.saveUserOrgId("" + mUserInfo.orgId);// (用户组织id)
        mSp.saveUserTel(mUserInfo.userTel);// 联系方式
        mSp.saveAutoLogin(true);

    }

    /**
     * Reads the token from an accessToken field, whereas the bind reply handled above carries it
     * in the event data.
     */
    private void saveToken(JSONObject json) throws JSONException {
        String accessToken = json.getString("accessToken");
        mSp.saveToken(accessToken);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        // The status bar colour matches the activity background, and fitsSystemWindows keeps the
        // content below the status bar.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.bg_tailing_activity_fragment).autoDarkModeEnable(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate; without it EventBus keeps a reference to the destroyed
        // activity and keeps calling onEventMainThread.
        EventBus.getDefault().unregister(this);
    }
}
