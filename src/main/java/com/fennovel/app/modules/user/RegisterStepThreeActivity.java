/*
 * Final registration step that logs the new account in, either after a five-second countdown or
 * when the Next button is pressed, by sending a "reg_login" request through mSProxy with the phone
 * number and password from the previous step. The reply comes back as an EventBusModel in
 * onEventMainThread. On success it stores the token and user profile in SharedPre and GlobalData
 * and opens MainActivity; on any failure it returns to LoginActivity. EventBus registration in
 * onCreate and unregistration in onDestroy bound the period in which replies can arrive. onDestroy
 * also cancels the countdown so it cannot start a login after the screen is gone.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.user_register_step_three_activity)
public class RegisterStepThreeActivity extends BaseActivity {

    private SharedPre mSp;
    private String mAccount;
    private String mPassword;
    private String mCode = "";
    private Des mDes;
    private UserInfo mUserInfo;
    private Map<String, String> mLocalAccountMap;

    /*设置的间隔*/
    private static final int ONECE_TIME = 5, TOTAL_TIME = 5000;
    @ViewInject(R.id.tvCountTimeDown)
    TextView tvCountTimeDown;


    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    @ViewInject(R.id.btNext)
    Button btNext;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    private String passWord = "";
    /**
     * Counts down TOTAL_TIME (5000 ms) in ONECE_TIME (5 ms) steps and is started in onCreate, so
     * onFinish calls doLogin about five seconds after the screen opens.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME, ONECE_TIME) {//TOTAL_TIME为总时间，ONECE_TIME为间隔时间
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining milliseconds to whole seconds: with 4999 ms
            // left the label shows 4, and with 999 ms left it shows 0. The 5 ms ticks rewrite the
            // same text many times per second.
            String sec = String.valueOf((int) (millisUntilFinished / 1000));
            tvCountTimeDown.setText(sec + "s后跳转至首页");
        }

        @Override
        public void onFinish() {
            doLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // These extra keys must match the ones RegisterStepTwoActivity puts on its Intent
        // ("passWord", "phoneNumber"). A missing extra leaves the field null, and doLogin then
        // sends the user to LoginActivity.
        mPassword = getIntent().getStringExtra("passWord");
        mAccount = getIntent().getStringExtra("phoneNumber");

        countDownTimer.start();

        // mSp is assigned in the same onCreate call that starts the timer, so it is ready before
        // onFinish or any login reply runs on the main thread.
        mSp = SharedPre.getInstance(this);
        initStepView();
        initView();
    }

    private void initView() {
    }

    private void initTvprompt() {
    }

    /**
     * 网络请求登录
     */
    private void doLogin() {
        // Null or empty credentials skip the network call entirely, open LoginActivity and close
        // this screen.
        if (TextUtils.isEmpty(mAccount)) {
            showToast(mLanguageUtil.getString("user_account_not_null"));
            startActivity(LoginActivity.class);
            finish();
        } else if (TextUtils.isEmpty(mPassword)) {
            showToast(mLanguageUtil.getString("user_pswd__not_null"));
            startActivity(LoginActivity.class);
            finish();
        } else {
            try {
                showProgressDialog(mLanguageUtil.getString("user_logining"));
                // The account and the MD5 hash of the password are each DES-encrypted with a fresh
                // Des instance before sending. The outcome arrives later in onEventMainThread
                // under the "reg_login" success or failure flag, where the progress dialog shown
                // above is closed.
                mDes = new Des("YOUR_DES_KEY");
                mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(MD5Utils.encryption(mPassword)),"");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initStepView() {
        // StepsView gets three labelled steps, each with 1 as the first StepBean argument, whereas
        // RegisterStepTwoActivity passes 0 for the last one.
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        mStepBeans.add(new StepBean(1, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    @OnClick({2131297912, 2131297916, 2131296330, 2131297133, 2131297607})
    public void onClick(View view) {
        // Any id other than R.id.btNext falls to default and is ignored.
        switch (view.getId()) {
            case R.id.btNext:


                doLogin();
                break;
            default:
                break;
        }

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.user_register_valid));
        getNavigation().setShowBackButton(false);
    }

    /**
     * EventBus的接收消息的方法。
     *
     * @param model
     */
    public void onEventMainThread(EventBusModel model) {
        // The dialog is closed for every event, including ones with unrelated flags, because this
        // subscriber receives every EventBusModel posted on the default bus.
        closeProgressDialog();
        if (model.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            try {
                //得到返回的数据
                PackageModel result = model.getData();
                // Success needs both a zero code and a non-null record. Anything else shows the
                // server message and falls back to LoginActivity.
                if (result.code == 0 && !result.isNullRecord) {
                    // The raw JSON is parsed again to read data.accessToken and data.userInfo. A
                    // missing key or a non-object value throws and lands in the catch below, which
                    // also goes to LoginActivity.
                    JSONObject jsonObject = new JSONObject(model.json);
                    JSONObject data = (JSONObject) jsonObject.get("data");

                    String accessToken = data.getString("accessToken");
                    mSp.saveToken(accessToken);

                    JSONObject userInfo = (JSONObject) data.get("userInfo");
                    mUserInfo = new Gson().fromJson(userInfo.toString(), UserInfo.class);
                    //默认全局变量 本地用户登陆
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;

                    // Persists the account, the entered password and the profile fields so later
                    // screens and launches can read them from SharedPre.
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.userName);//设置昵称
                    mSp.saveUserPswd(mPassword);
                    mSp.saveUserID(mUserInfo.id);


                    mSp.saveUserCompany(mUserInfo.companyName);


                    mSp.saveUserType(mUserInfo.userType);//保存用户类型
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);

                    mSp.saveUserOrgId("" + mUserInfo.orgId);

                    mSp.saveUserTel(mUserInfo.userTel);
                    // Reads the stored local-account map through getLocalAccount and writes it
                    // back through saveLocalAccounts.
                    mLocalAccountMap = getLocalAccount();
                    mSp.saveLocalAccounts(mLocalAccountMap);
                    mUserInfo.loginUser = mAccount;

                    startActivity(MainActivity.class);
                    finish();
                } else {
                    showToast(model.getData().msg);
                    startActivity(LoginActivity.class);
                    finish();

                }
            } catch (Exception e) {
                startActivity(LoginActivity.class);
                finish();
                e.printStackTrace();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login"))) {
            showToast(model.getData().msg);
            startActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Please make always unregister EventBus
        super.onDestroy();
        // Unregistering stops further replies from reaching a destroyed activity, and cancelling
        // the timer prevents onFinish from calling doLogin afterwards.
        EventBus.getDefault().unregister(this);
        countDownTimer.cancel();
    }


    private void doRegist(String passWord) {
    }

    /**
     * Decodes the JSON string held by SharedPre into a String-to-String map. A null or empty
     * stored value yields a new empty HashMap without parsing. The anonymous TypeToken subclass
     * keeps the generic type, so Gson builds a Map<String, String> rather than a raw map.
     */
    private Map<String, String> getLocalAccount() {
        Gson gson;
        String accountsJson = mSp.getLocalAccounts();
        Map<String, String> accounts;
        if (TextUtils.isEmpty(accountsJson)) {
            accounts = new HashMap<>();
        } else {
            gson = new Gson();
            Type stringStringMap = new TypeToken<Map<String, String>>() {
            }.getType();
            accounts = gson.fromJson(accountsJson, stringStringMap);
        }
        return accounts;
    }
}
