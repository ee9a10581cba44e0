/*
 * Settings screen with two rows. About opens AboutActivity. Logout asks for confirmation and then
 * sends a "reg_Logout" request with the saved token. Either the success or the failure reply to
 * that request calls logout, so the local sign-out through AppManager happens whatever the server
 * answers.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_mine_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mPhone = getIntent().getStringExtra("phone");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.mine_setting));
    }

    @Override
    @OnClick({R.id.rl_logout, R.id.rl_about})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_logout:
                final AlertDialog alertDialog = new AlertDialog(SettingActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否退出当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        notifyServer();
                    }
                });
                alertDialog.show();
                break;
            case R.id.rl_about:
                startActivity(AboutActivity.class);
                break;

        }
    }

    public void notifyServer() {
        showProgressDialog("");
        // The token is read from SharedPre through the application instance at the moment of the
        // request, and the reply arrives in onEventMainThread.
        mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken());

    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("reg_Logout"))
                || model.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            logout();
        }
    }

    /**
     * Closes the progress dialog opened by notifyServer, then hands the sign-out to AppManager and
     * closes this screen.
     */
    private void logout() {
        closeProgressDialog();
        AppManager.logout(this);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
