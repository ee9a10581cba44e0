/*
 * Checks the two fields, then sends reg_login with the account and the hashed password
 * DES-encrypted under one Des instance. The reply's raw JSON is parsed for the token and the user.
 * These are stored in GlobalData and in SharedPre before MainActivity replaces this screen. Only
 * events whose caller is exactly "LoginActivity.login" are handled.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Sign-in with account and password: reg_login(des(account), des(md5(password)), ""), the same
 * request RegisterStepThreeActivity sends; on success the sign-in is saved (token, user, auto
 * login) and MainActivity opens.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_account)
    EditText mAccountEdit;
    @ViewInject(R.id.et_password)
    EditText mPasswordEdit;

    private SharedPre mSp;
    private String mAccount;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSp = SharedPre.getInstance(this);
        // The account field is pre-filled with the last saved account.
        mAccountEdit.setText(mSp.getAccount());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.shell_login_account));
    }

    @OnClick({R.id.btn_login})
    public void onClick(View view) {
        login();
    }

    private void login() {
        // The account is trimmed and the password is not, so spaces in a password count.
        mAccount = mAccountEdit.getText().toString().trim();
        mPassword = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            showToast(mLanguageUtil.getString("user_account_not_null"));
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            showToast(mLanguageUtil.getString("user_pswd__not_null"));
            return;
        }
        try {
            // The progress dialog opens only after Des is built, so if the constructor throws, no
            // dialog appears and the exception is only printed.
            Des des = new Des("YOUR_DES_KEY");
            showProgressDialog(mLanguageUtil.getString("user_logining"));
            mSProxy.Method("reg_login", des.encrypt(mAccount), des.encrypt(MD5Utils.encryption(mPassword)), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"LoginActivity.login".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            PackageModel result = model.getData();
            // A non-zero code or an empty record shows the server message, or the generic failure
            // hint when that message is empty.
            if (result.code != 0 || result.isNullRecord) {
                showToast(TextUtils.isEmpty(result.msg) ? mLanguageUtil.getString("login_failed_hint") : result.msg);
                return;
            }
            try {
                // The token and user are read from the raw JSON's "data" object. A missing key
                // throws and is caught below. Values are saved in order, so anything saved before
                // the throw, such as the token, remains saved.
                JSONObject data = new JSONObject(model.json).getJSONObject("data");
                mSp.saveToken(data.getString("accessToken"));
                UserInfo user = new Gson().fromJson(data.getJSONObject("userInfo").toString(), UserInfo.class);
                GlobalData.setUser(user);
                // Marks the session as a normal sign-in.
                GlobalData.isNormalUser = true;
                mSp.saveAccount(mAccount);
                mSp.saveLoginUser(user.loginUser);
                mSp.saveUserName(user.userName);
                mSp.saveUserPswd(mPassword);
                mSp.saveUserHeadImage(user.headImage);
                mSp.saveUserID(user.id);
                mSp.saveUserCompany(user.companyName);
                mSp.saveUserType(user.userType);
                mSp.saveUserParentFlag(user.parentFlag);
                // orgId is saved in string form through concatenation.
                mSp.saveUserOrgId("" + user.orgId);
                mSp.saveUserTel(user.userTel);
                // Auto login is switched on only after every other field has been saved.
                mSp.saveAutoLogin(true);
                startActivity(MainActivity.class);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(mLanguageUtil.getString("login_failed_hint"));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login"))) {
            closeProgressDialog();
            // A failed request shows whatever message the event's data carries.
            showToast(model.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
