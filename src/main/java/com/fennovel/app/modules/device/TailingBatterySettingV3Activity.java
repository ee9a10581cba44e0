/*
 * Lists battery types for a device and commits a type as soon as the user taps an item, with no
 * separate button. onCreate reads the vehicle type, add-device flag and imei, registers with
 * EventBus, connects the adapter's item callback to bindBattery and requests ListBatteryType.
 * onEventMainThread fills typeList from that result and handles the UpdateBatteryType result. In
 * the add-device flow the tapped type goes to the owner-binding screen; otherwise it is saved by
 * request and, on success, returned to the caller.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.TailingBatteryTypeV2;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.TailingBatterySettingV3Adapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_tailing_battery_settingv3)
public class TailingBatterySettingV3Activity extends BaseActivity {
    @ViewInject(R.id.rv_battery_type)
    RecyclerView mRvBatteryType;
    private TailingBatterySettingV3Adapter settingAdapter;
    /**
     * The adapter holds this same list object, so it is refilled in place and item positions match
     * indexes here.
     */
    private List<TailingBatteryTypeV2> typeList = new ArrayList<>();
    private boolean isFromAddDev;
    private String mImei;
    /**
     * bindBattery sets this from the tapped item and the update-success handler reads it. A second
     * tap before the reply overwrites it, so the result carries the last tapped type.
     */
    private String mBatteryType;
    //终端车型
    private String mVehicleType = "";

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        getNavigation().setNavTitle(getString(R.string.choose_battery));
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.bg_tailing_title).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mVehicleType = getIntent().getStringExtra("vehicle_type");
        isFromAddDev = getIntent().getBooleanExtra("isFromAddDev", false);
        mImei = getIntent().getStringExtra("imei");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        settingAdapter = new TailingBatterySettingV3Adapter(this, typeList);
        // The position from the adapter is used directly as an index into typeList.
        settingAdapter.setOnItemClick(new TailingBatterySettingV3Adapter.CallBack() {
            @Override
            public void onItemClick(int pos) {
                TailingBatteryTypeV2 bean = typeList.get(pos);
                bindBattery(bean);
            }
        });
        mRvBatteryType.setAdapter(settingAdapter);
        mRvBatteryType.setLayoutManager(linearLayoutManager);
        showProgressDialog(getString(R.string.common_wait_text));
        // The query is sent without an imei when adding a device and with the imei when editing an
        // existing one.
        if (isFromAddDev) {
            mSProxy.Method("ListBatteryType");
        } else {
            mSProxy.Method("ListBatteryType", mImei);
        }
    }


    public void onEventMainThread(EventBusModel eventBusModel) {
        // The list result is accepted without a caller check, and any code other than 0 shows the
        // server message.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("ListBatteryType"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                List<TailingBatteryTypeV2> dataList = (List<TailingBatteryTypeV2>) eventBusModel.getData().getData();
                typeList.clear();
                typeList.addAll(dataList);
                settingAdapter.notifyDataSetChanged();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("ListBatteryType"))) {
            closeProgressDialog();
            showToast(getString(R.string.get_data_failed));
        }

        // On code 0 the chosen type is returned as the "batteryType" extra with RESULT_OK before
        // finishing. Other codes only show the message.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("UpdateBatteryType")) && eventBusModel.caller.contains("TailingBatterySettingV3Activity")) {
            closeProgressDialog();
            int code = eventBusModel.getCode();
            showToast(eventBusModel.getData().msg);
            if (code == 0) {
                Intent intent = new Intent();
                intent.putExtra("batteryType", mBatteryType);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("UpdateBatteryType")) && eventBusModel.caller.contains("TailingBatterySettingV3Activity")) {
            closeProgressDialog();
            showToast(getString(R.string.update_battery_type_failed));
        }
    }

    /**
     * 跳转到首页并通知刷新
     */
    private void JumpToHome() {
        // Posts add_device_success so subscribers can refresh, then closes this screen.
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "add_device_success";
        eventBusModel.caller = "add_device_success";
        EventBus.getDefault().post(eventBusModel);
        finish();
    }

    //点击条目，绑定电池类型
    private void bindBattery(TailingBatteryTypeV2 bean) {
        mBatteryType = bean.getBatteryType();
        if (isFromAddDev) {
            // The type string fills both the battery-type and the type-name extras.
            goBindDriverAct(mBatteryType, mBatteryType);
        } else {
            mSProxy.Method("UpdateBatteryType", mImei, mBatteryType);
        }
    }

    private void goBindDriverAct(String batteryType, String typeName) {
        Intent intent = new Intent(this, VehicleBindOwnerV2Activity.class);
        // Unlike the V2 screen, this one also forwards the vehicle type to the owner-binding
        // screen.
        intent.putExtra("vehicle_type", mVehicleType);
        intent.putExtra("imei", mImei);
        intent.putExtra("batter_type", batteryType);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
