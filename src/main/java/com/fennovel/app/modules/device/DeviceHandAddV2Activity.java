/*
 * Typed-IMEI step of the scan-based add flow: the trimmed entry is checked with CheckImei, and a
 * code 0 reply opens TailingBatterySettingV3Activity with isFromAddDev, the vehicle type from the
 * start intent and the IMEI from the reply, then closes this screen. Other codes show the server's
 * message and a network failure shows a generic error; the EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Typed-IMEI entry of the scan flow: CheckImei, then the battery type of the new vehicle, passing
 * on the "vehicle_type" extra the scanner was given.
 */
@ContentView(R.layout.device_hand_add_activity)
public class DeviceHandAddV2Activity extends BaseActivity {
    @ViewInject(R.id.device_hand_add_imei)
    EditText mImeiEt;
    /**
     * Read once in onCreate and forwarded unchanged; null if the starter gave no vehicle_type.
     */
    private String mVehicleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mVehicleType = getIntent().getStringExtra("vehicle_type");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.hand_bind));
    }

    @OnClick({R.id.device_hand_add_confirm})
    public void onClick(View v) {
        String imei = mImeiEt.getText().toString().trim();
        // Blank or whitespace-only input is refused before any request is made.
        if (imei.isEmpty()) {
            showToast(getString(R.string.device_add_hint_15_imei));
            return;
        }
        checkImei(imei);
    }

    private void checkImei(String imei) {
        // With no logged-in user id the button does nothing visible.
        if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
            return;
        }
        showProgressDialog("验证中");
        mSProxy.Method("CheckImei", imei);
    }

    public void onEventMainThread(EventBusModel model) {
        // The caller check stops replies meant for other screens' CheckImei calls from driving
        // this one.
        if (model.flag.equals(C.message.getSuccessFlag("CheckImei")) && "DeviceHandAddV2Activity.checkImei".equals(model.caller)) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                // The server answers with the checked IMEI, as it does for the scanner.
                Intent intent = new Intent(this, TailingBatterySettingV3Activity.class);
                intent.putExtra("isFromAddDev", true);
                intent.putExtra("vehicle_type", mVehicleType);
                intent.putExtra("imei", (String) model.getData().getData());
                startActivity(intent);
                // Finishing here removes this entry screen, so going back from the battery step
                // does not return to it.
                finish();
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("CheckImei")) && "DeviceHandAddV2Activity.checkImei".equals(model.caller)) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
