/*
 * Lets the user type a device IMEI, checks it with CheckImei and, on a code 0 reply, opens
 * TailingBatterySettingActivity with the IMEI and isFromAddDev set. The click handler stores the
 * trimmed text in mImei, checkImei sends it, and onEventMainThread matches the reply by flag and
 * caller. The screen stays open under the battery step and is registered on the EventBus from
 * onCreate to onDestroy, so it also receives add_device_success, which closes it.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.activity.TailingBatterySettingActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Binds a device by its typed IMEI (optionally prefilled from the "imei" extra): CheckImei, then
 * the battery setting of the add-device flow.
 */
@ContentView(R.layout.device_hand_add_activity)
public class DeviceHandAddActivity extends BaseActivity {
    @ViewInject(R.id.device_hand_add_imei)
    EditText mImeiEt;
    @ViewInject(R.id.device_hand_add_confirm)
    Button mConfirm;
    /**
     * Last submitted IMEI, kept in a field because the reply handler passes it on after the
     * asynchronous check.
     */
    private String mImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        String imei = getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(imei)) {
            mImeiEt.setText(imei);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.hand_bind));
    }

    @OnClick({R.id.device_hand_add_confirm})
    public void onClick(View v) {
        mImei = mImeiEt.getText().toString().trim();
        // Trimmed input that is empty, such as only spaces, never reaches the server.
        if (mImei.isEmpty()) {
            showToast(getString(R.string.device_add_hint_15_imei));
            return;
        }
        checkImei();
    }

    private void checkImei() {
        // Without a logged-in user id the check is skipped with no dialog and no request.
        if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
            return;
        }
        showProgressDialog("验证IMEI");
        mSProxy.Method("CheckImei", mImei);
    }

    public void onEventMainThread(EventBusModel model) {
        // Only replies to this screen's CheckImei call count; results for other callers on the
        // shared bus are ignored.
        if (model.flag.equals(C.message.getSuccessFlag("CheckImei")) && "DeviceHandAddActivity.checkImei".equals(model.caller)) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                Intent intent = new Intent(this, TailingBatterySettingActivity.class);
                intent.putExtra("isFromAddDev", true);
                intent.putExtra("imei", mImei);
                // This screen does not finish here, so it is still open to receive the
                // add_device_success event below.
                startActivity(intent);
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("CheckImei")) && "DeviceHandAddActivity.checkImei".equals(model.caller)) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
        // The add-device flow ends with add_device_success; this step closes with it.
        if (model.flag.equals("add_device_success") && "add_device_success".equals(model.caller)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
