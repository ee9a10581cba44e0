/*
 * Registration success screen that counts down from 3 and then logs the new account in, or logs in
 * at once when the bound view is clicked. A java.util.Timer task posts each tick to the UI thread.
 * When time reaches 0, or on the click, message 0 goes to mHandler, which shows a progress dialog
 * and calls login. The "reg_login" reply returns through EventBus and is accepted only when its
 * caller is "RegisterSuccessActivity.login". On success the token and profile are saved and the
 * next screen opens in a cleared task, with flag choosing between DeviceAddActivity and
 * MainActivity.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@ContentView(R.layout.user_seccuss_activity)
public class RegisterSuccessActivity extends BaseActivity {

    @ViewInject(R.id.regest_time_tv)
    TextView mTime;

    @ViewInject(R.id.user_register_success_to_add)
    TextView mTextView;

    @ViewInject(R.id.user_register_success_tip)
    TextView tvRegisterTip;
    @ViewInject(R.id.regest_add_device)
    TextView tvAddDevice;
    /**
     * Seconds remaining, decremented once per tick on the UI thread. It drops to -1 after the
     * final tick.
     */
    private int time = 3;

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs there. Message 0 is the one trigger for login, from
     * both the countdown and the click.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));

                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TimerTask mTask;
    private Timer mTimer;
    private Des mDes;
    private String mAccount;
    private String mPwd;
    private SharedPre mSp;
    private UserInfo mUserInfo;

    /**
     * 自定义TitleBar文本
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_register_success"));
        getNavigation().setShowBackButton(false);
    }

    private void login() {
        try {
            mDes = new Des("YOUR_DES_KEY");

            // Sends the account and the MD5-hashed password, both DES-encrypted, as the only two
            // arguments. mAccount and mPwd come from the Intent extras "account" and "pwd".
            mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(MD5Utils.encryption(mPwd)));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onEventMainThread(EventBusModel model) {
        // Matching on caller as well as flag means "reg_login" replies with any other caller are
        // ignored here.
        if (model.flag.equals(C.message.getSuccessFlag("reg_login"))
                && model.caller.equals("RegisterSuccessActivity.login")) {
            closeProgressDialog();
            try {
                //得到返回的数据
                PackageModel result = model.getData();
                // Needs a non-null data payload and code 0. Otherwise RetCode.getCodeMsg turns the
                // code into the toast text and the user stays on this screen.
                if (result.getData() != null && result.code == 0) {
                    JSONObject jsonObject = new JSONObject(model.json);
                    JSONObject data = (JSONObject) jsonObject.get("data");

                    String accessToken = data.getString("accessToken");
                    mSp.saveToken(accessToken);

                    JSONObject userInfo = (JSONObject) data.get("userInfo");
                    mUserInfo = new Gson().fromJson(userInfo.toString(), UserInfo.class);
                    //默认全局变量 本地用户登陆
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;

                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.name);//设置昵称
                    mSp.saveUserPswd(mPwd);
                    mSp.saveUserID(mUserInfo.id);
                    // Unlike RegisterStepThreeActivity, this path also turns on auto-login and
                    // stores name rather than userName as the nickname.
                    mSp.saveAutoLogin(true);

                    mSp.saveUserCompany(mUserInfo.companyName);


                    mSp.saveUserType(mUserInfo.userType);//保存用户类型
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);

                    Intent intent;
                    // flag is set to 1 only in onClick, so a click leads to DeviceAddActivity with
                    // a marker extra and the countdown leads to MainActivity.
                    if (flag == 1) {
                        intent = new Intent(this, DeviceAddActivity.class);
                        intent.putExtra("RegisterSuccessActivity", "MainActivity");
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // next screen does not return to registration.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    showToast(mLanguageUtil.getString("user_login_success"));
                    finish();
                } else {
                    showToast(RetCode.getCodeMsg(this, result.code));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login"))
                && model.caller.equals("RegisterSuccessActivity.login")) {
            // A failure flag shows a generic error and closes the dialog, leaving the screen open
            // with no new login attempt.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            closeProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvRegisterTip.setText(mLanguageUtil.getString("user_success_tip"));
        mTime.setText(mLanguageUtil.getString("user_success_tip_second"));
        tvAddDevice.setText(mLanguageUtil.getString("user_success_tips"));
        mTextView.setText(mLanguageUtil.getString("user_success_to_add"));

        mSp = SharedPre.getInstance(this);
        EventBus.getDefault().register(this);//注册EventBus
        mAccount = getIntent().getStringExtra("account");
        mPwd = getIntent().getStringExtra("pwd");
        // The Timer must exist before initTask schedules on it, and mSp is set above so login
        // replies can write through it.
        mTimer = new Timer();
        initTask();
    }

    /**
     * 定时器跳转到首页当前页面为过渡页面
     */
    private void initTask() {
        // Runs on the Timer's background thread, so each view update is posted through
        // runOnUiThread. Trace: ticks at 0, 1 and 2 s show 3, 2 and 1; at 3 s time is 0, so the
        // task cancels itself, shows 0 and sends message 0 to start the login.
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mTask.cancel();
                            mTime.setText("" + time);
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mTime.setText("" + time);
                        }
                        time--;
                    }
                });
            }
        };
        // Zero delay and a 1000 ms period, so the first number appears at once.
        mTimer.schedule(mTask, 0, 1000);
    }


    @OnClick(2131297940)
    public void onClick(View view) {
        // Setting flag before login lets the reply handler pick DeviceAddActivity. Cancelling the
        // Timer stops further ticks, so the countdown does not send its own message 0 later.
        flag = 1;
        mTimer.cancel();

        Message message = Message.obtain();
        message.what = 0;
        mHandler.sendMessage(message);
    }

    private int flag = 0;

    @Override
    protected void onDestroy() {
        // Please make always unregister EventBus
        super.onDestroy();
        // Unregistering stops login replies from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
