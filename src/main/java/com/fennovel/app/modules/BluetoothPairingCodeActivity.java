/*
 * Shows a device's Bluetooth pairing code as a six-column grid of single characters. The grid
 * starts as six dashes while the code is requested for the IMEI passed in the "imei" extra. The
 * request goes out through the service proxy, and the reply comes back as an EventBus event
 * handled on the main thread, which closes the progress dialog and fills the grid. The modify
 * button opens the edit screen only once a code has arrived, and a later update_ble_pairing_code
 * event refreshes the grid directly.
 */
package com.fennovel.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.ModifyBlePairingCodeActivity;
import com.fennovel.app.modules.device.adapter.BlePairingCodeAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙配对码界面
 */

@ContentView(R.layout.activity_bluetooth_pairing_code)
public class BluetoothPairingCodeActivity extends BaseActivity {

    @ViewInject(R.id.btn_modify_ble_pairing_code)
    Button btnModifyBlePairingCode;
    @ViewInject(R.id.btn_into_ble_setting)
    Button btnIntoBleSetting;
    @ViewInject(R.id.rv_ble_pairing_code)
    RecyclerView rvBlePairingCode;

    private String mImei;
    /**
     * Null until a successful reply arrives; the modify button will not proceed while it is null
     * or empty.
     */
    private String mCode;
    private List<String> mCodeList = new ArrayList<>();
    BlePairingCodeAdapter  blePairingCodeAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        getNavigation().setNavTitle(getString(R.string.ble_pairing_code));
        // Re-initialises the status bar in the title colour, replacing the black the base applied;
        // getNavigation() is non-null here because the base calls this only when nav_bar exists.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request below so the reply event is not missed; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // Six dash placeholders, one per grid column, until a code arrives.
        for (int i = 0; i < 6; i++) {
            mCodeList.add("-");
        }
        blePairingCodeAdapter = new BlePairingCodeAdapter(getBaseContext(), mCodeList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), 6);
        rvBlePairingCode.setAdapter(blePairingCodeAdapter);
        rvBlePairingCode.setLayoutManager(gridLayoutManager);
        showProgressDialog("获取蓝牙配对码中");

        // Relies on mSProxy having been set in the base onCreate; the reply arrives under the
        // success or failure flag for this same method name.
        mSProxy.Method("GetDeviceBluetoothCode", mImei);
    }

    @OnClick({R.id.btn_modify_ble_pairing_code, R.id.btn_into_ble_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_modify_ble_pairing_code:
                Intent intent  = new Intent(BluetoothPairingCodeActivity.this,ModifyBlePairingCodeActivity.class);
                intent.putExtra("imei",mImei);
                // Without a code, only a toast shows and the prepared intent is never started.
                if(TextUtils.isEmpty(mCode)) {
                    showToast("请先获取当前蓝牙配对码后修改");
                } else {
                    intent.putExtra("ble_pairing_code", mCode);
                    startActivity(intent);
                }
                break;
            case R.id.btn_into_ble_setting:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventBusModel baseModel) {
        if (baseModel.flag.equals(C.message.getSuccessFlag("GetDeviceBluetoothCode"))) {
            closeProgressDialog();
            // A success flag with a nonzero code closes the dialog but leaves the placeholders in
            // place.
            if (baseModel.getCode() == 0) {
                mCode = ((String) baseModel.getData().getData());
                setBleCode(mCode);
            }
        } else if (baseModel.flag.equals(C.message.getFailureFlag("GetDeviceBluetoothCode"))) {
            closeProgressDialog();
            showToast("获取蓝牙配对码失败，请重试");
        } else if (baseModel.flag.equals("update_ble_pairing_code")) {
            setBleCode((String) baseModel.data);
        }
    }

    private void setBleCode(String code) {
        mCodeList.clear();
        // One cell per character: "123456" becomes six entries, "1" through "6"; a longer or
        // shorter code gives more or fewer cells, wrapping across the six columns.
        for (int i = 0; i < code.length(); i++) {
            char w = code.charAt(i);
            mCodeList.add(w + "");
        }
        blePairingCodeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
