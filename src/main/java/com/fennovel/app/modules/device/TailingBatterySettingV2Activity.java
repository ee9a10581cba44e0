/*
 * Shows a vertical list of tailing battery types for one device and commits the type the user
 * selected. onCreate reads the add-device flag and imei from the intent, registers with EventBus
 * and sends the type query. onEventMainThread picks results out of the event stream by comparing
 * flags built from each request name, then refills the shared typeList that the adapter draws. The
 * button runs bindBattery, which either forwards the choice to the owner-binding screen
 * (add-device flow) or sends an update request whose successful result closes the screen.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.TailingBatterySettingV2Adapter;
import com.fennovel.app.yunche.entity.TailingBatteryType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_tailing_battery_settingv2)
public class TailingBatterySettingV2Activity extends BaseActivity {
    @ViewInject(R.id.rv_battery_type)
    RecyclerView mRvBatteryType;
    @ViewInject(R.id.btn_next_or_save)
    Button mBtnNextOrSave;
    private TailingBatterySettingV2Adapter settingAdapter;
    /**
     * The adapter is built over this same list object, so results must be copied in with
     * clear/addAll; assigning a new list would leave the adapter drawing the old one.
     */
    private List<TailingBatteryType> typeList = new ArrayList<>();
    /**
     * True switches three things together: the query goes out without an imei, the button reads
     * "Next" instead of "Save", and a valid selection is forwarded to VehicleBindOwnerV2Activity
     * instead of being saved by request.
     */
    private boolean isFromAddDev;
    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.bg_tailing_title).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the query is sent means the result event has a subscriber when it
        // arrives; onDestroy undoes this.
        EventBus.getDefault().register(this);
        isFromAddDev = getIntent().getBooleanExtra("isFromAddDev", false);
        mImei = getIntent().getStringExtra("imei");
        initTitleBar();


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter also gets the add-device flag and marks items as selected, which bindBattery
        // later reads through isSel().
        settingAdapter = new TailingBatterySettingV2Adapter(this, typeList, isFromAddDev);
        mRvBatteryType.setAdapter(settingAdapter);
        mRvBatteryType.setLayoutManager(linearLayoutManager);
        // This dialog is closed in onEventMainThread by either the success or the failure branch
        // of the type query.
        showProgressDialog(getString(R.string.common_wait_text));
        if (isFromAddDev) {
            mSProxy.Method("QueryTailingBatteryType");
        } else {
            mSProxy.Method("QueryTailingBatteryType", mImei);
        }
    }

    private void initTitleBar() {
        if (isFromAddDev) {
            mBtnNextOrSave.setText("下一步");
        } else {
            mBtnNextOrSave.setText("保存");
        }
        mBtnNextOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBattery();
            }
        });
    }

    /**
     * Handles three request kinds in separate if-chains, so one event can match at most one branch
     * of each. The query branch does not check caller, so any QueryTailingBatteryType result
     * refreshes this list. The bind and update branches react only when caller contains this class
     * name.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("QueryTailingBatteryType"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                // The payload is cast without a check and is assumed to be a list of
                // TailingBatteryType for this flag.
                List<TailingBatteryType> dataList = (List<TailingBatteryType>) eventBusModel.getData().getData();
                typeList.clear();
                typeList.addAll(dataList);
                settingAdapter.notifyDataSetChanged();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("QueryTailingBatteryType"))) {
            closeProgressDialog();
            showToast(getString(R.string.get_data_failed));
        }
        // A bind result with code 0 goes through JumpToHome. Any other code shows the server
        // message and keeps the screen open.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("TailingBindDevice")) && eventBusModel.caller.contains("TailingBatterySettingV2Activity")) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                //通知APP刷新设备列表，跳转到首页
                JumpToHome();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("TailingBindDevice")) && eventBusModel.caller.contains("TailingBatterySettingV2Activity")) {
            closeProgressDialog();
            showToast(getString(R.string.add_device_failed));
        }

        // The server message is shown for every code, but only code 0 closes the screen.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("UpdateTailingBatteryType")) && eventBusModel.caller.contains("TailingBatterySettingV2Activity")) {
            int code = eventBusModel.getCode();
            showToast(eventBusModel.getData().msg);
            if (code == 0) {
                finish();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("UpdateTailingBatteryType")) && eventBusModel.caller.contains("TailingBatterySettingV2Activity")) {
            showToast(getString(R.string.update_battery_type_failed));
        }
    }

    /**
     * 跳转到首页并通知刷新
     */
    private void JumpToHome() {
        // Posts an add_device_success event before finishing so other subscribers can refresh
        // their device lists.
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "add_device_success";
        eventBusModel.caller = "add_device_success";
        EventBus.getDefault().post(eventBusModel);
        finish();
    }

    //点击保存，绑定电池类型
    private void bindBattery() {
        // Counts selected items and items whose useStatus is 1, remembering the type and name of
        // the last one of each kind. For example, two selected items and one in-use item give
        // selCount 2 and useCount 1, so the in-use type is sent again.
        int selCount = 0;
        int useCount = 0;
        String batteryType = "";
        String typeName = "";
        String oldType = "";
        String oldName = "";
        for (TailingBatteryType bean : typeList) {
            if (bean.isSel()) {
                selCount++;
                bean.getTypeValue();
                batteryType = bean.getBatteryType();
                typeName = bean.getTypeName();
            }
            if (bean.getUseStatus() == 1) {
                useCount++;
                oldType = bean.getBatteryType();
                oldName = bean.getTypeName();
            }
        }
        // Only exactly one selected item counts as a choice. Otherwise a single in-use item is
        // re-submitted, and zero or several in-use items produce the "please select battery type"
        // toast.
        if (selCount == 1) {
            if (isFromAddDev) {
                goBindDriverAct(batteryType, typeName);
            } else {
                mSProxy.Method("UpdateTailingBatteryType", mImei, batteryType, typeName);
            }
        } else if (useCount == 1) {
            mSProxy.Method("UpdateTailingBatteryType", mImei, oldType, oldName);
        } else {
            showToast("请选择电池类型");
        }
    }

    private void goBindDriverAct(String batteryType, String typeName) {
        Intent intent = new Intent(this, VehicleBindOwnerV2Activity.class);
        intent.putExtra("imei", mImei);
        // The receiving activity must read these exact keys, including "batter_type" as spelled
        // here.
        intent.putExtra("batter_type", batteryType);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so a destroyed activity gets no further events.
        EventBus.getDefault().unregister(this);
    }
}
