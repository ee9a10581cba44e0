package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginTypeActivity;

/**
 * The launcher. Loads the language pack (downloaded, else the local or built-in one), then opens
 * MainActivity when a sign-in is saved (restoring it into GlobalData and passing on a push click:
 * msg_click, msg_model, nid), else the sign-in chooser.
 */
public class SplashActivity extends Activity {

    /**
     * Guards against going on twice if the loader reports more than once.
     */
    private boolean mNextStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The app is running: AssistProcessService's watchdog ends the process once this is false.
        SharedPre.getInstance(this).saveAppstatus(true);

        // goNext posts to the UI thread, so the listener may report from any thread.
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
                goNext();
            }

            @Override
            public void onFail() {
                // A failed language load does not block start-up.
                goNext();
            }
        });
    }

    private void goNext() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the user left the splash while loading, no next screen is started.
                if (mNextStarted || isFinishing()) {
                    return;
                }
                mNextStarted = true;
                Intent intent;
                if (restoreSignIn()) {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Push extras reach MainActivity only with a saved sign-in; otherwise the push
                    // click is dropped.
                    if (getIntent().getBooleanExtra("msg_click", false)) {
                        intent.putExtra("msg_click", true);
                        intent.putExtra("msg_model", getIntent().getSerializableExtra("msg_model"));
                        // nid is 0 when the push gave none.
                        intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
                    }
                } else {
                    intent = new Intent(SplashActivity.this, LoginTypeActivity.class);
                }
                startActivity(intent);
                // Finished so Back from the next screen does not return here.
                finish();
            }
        });
    }

    /** Puts the saved user into GlobalData when a sign-in is kept (auto-login on and a token). */
    private boolean restoreSignIn() {
        SharedPre sp = SharedPre.getInstance(this);
        // Auto-login must be on and a token saved; otherwise the user signs in again.
        if (!sp.getAutoLogin() || TextUtils.isEmpty(sp.getToken())) {
            return false;
        }
        UserInfo user = new UserInfo();
        user.id = sp.getUserID();
        // Falls back to the account when no login user was saved.
        user.loginUser = TextUtils.isEmpty(sp.getLoginUser()) ? sp.getAccount() : sp.getLoginUser();
        user.userName = sp.getUserName();
        // userName and name get the same saved value.
        user.name = sp.getUserName();
        user.userType = sp.getUserType();
        user.parentFlag = sp.getUserParentFlag();
        user.companyName = sp.getUserCompany();
        user.orgId = sp.getUserOrgId();
        user.userTel = sp.getUserTel();
        user.headImage = sp.getUserHeadImage();
        user.loginToken = sp.getToken();
        GlobalData.setUser(user);
        // A restored sign-in is always the main account, never a sub-account.
        GlobalData.isNormalUser = true;
        return true;
    }
}
