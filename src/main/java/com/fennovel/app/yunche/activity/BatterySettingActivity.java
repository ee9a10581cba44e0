/*
 * Gathers a vehicle's battery setting across several picker screens and hands the voltage back on
 * OK. Each row opens its picker with the IMEI and the current setting, and each event from a
 * picker replaces mSetting whole and refills all four labels. Clicks are gated in a fixed order,
 * so type must be set before voltage, and voltage before capacity, range or submit. EventBus
 * registration spans onCreate to onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Battery of a vehicle (extra "imei"): type, voltage, capacity and range, each picked on its own
 * screen (BatteryTypeActivity, BatteryVoltageActivity, BatteryElectricityActivity,
 * BatteryKilometreActivity), which post the picked setting as "updateBatterySetting". OK returns
 * result 100 with the voltage as "batteryV".
 */
@ContentView(R.layout.activity_battery_setting)
public class BatterySettingActivity extends BaseActivity {

    public static final int CODE_SET_BATTERY = 100;

    @ViewInject(R.id.tv_battery_set_type)
    TextView tvType;
    @ViewInject(R.id.tv_battery_set_voltage)
    TextView tvVoltage;
    @ViewInject(R.id.tv_battery_set_capacity)
    TextView tvCapacity;
    @ViewInject(R.id.tv_battery_set_range)
    TextView tvRange;

    private String mImei;
    /**
     * Null until the first updateBatterySetting event arrives.
     */
    private BatterySetting mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("电池设置");
    }

    @OnClick({R.id.view_battery_set_type, R.id.view_battery_set_voltage, R.id.view_battery_set_capacity,
            R.id.view_battery_set_range, R.id.btSubmit})
    public void onClick(View v) {
        // The order of checks is the rule. The type row always opens. Every other click needs a
        // battery type, and every click past the voltage row also needs a voltage (typeName). For
        // example, tapping capacity with a type but no voltage shows the voltage toast.
        if (v.getId() == R.id.view_battery_set_type) {
            open(BatteryTypeActivity.class);
        } else if (mSetting == null || TextUtils.isEmpty(mSetting.getBatteryType())) {
            showToast("请选择电池类型");
        } else if (v.getId() == R.id.view_battery_set_voltage) {
            open(BatteryVoltageActivity.class);
        } else if (TextUtils.isEmpty(mSetting.getTypeName())) {
            showToast("请选择电池电压");
        } else if (v.getId() == R.id.view_battery_set_capacity) {
            open(BatteryElectricityActivity.class);
        } else if (v.getId() == R.id.view_battery_set_range) {
            open(BatteryKilometreActivity.class);
        } else {
            // Only reached with type and voltage set; capacity and range may still be unset.
            Intent data = new Intent();
            data.putExtra("batteryV", mSetting.getTypeName());
            setResult(CODE_SET_BATTERY, data);
            finish();
        }
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("imei", mImei);
        // mSetting can be null here only when the type picker is being opened.
        intent.putExtra("mBatterySetting", mSetting);
        startActivity(intent);
    }

    public void onEventMainThread(EventBusModel event) {
        if ("updateBatterySetting".equals(event.flag) && event.data instanceof BatterySetting) {
            mSetting = (BatterySetting) event.data;
            String type = mSetting.getBatteryType();
            // An unknown or null type code shows an empty label.
            tvType.setText("LEAD_ACID_BATTERY".equals(type) ? "铅酸电池" : "LI_BATTERY".equals(type) ? "锂电池" : "");
            tvVoltage.setText(mSetting.getTypeName() == null ? "" : mSetting.getTypeName());
            // Zero or negative values count as unset and show nothing. For example, a capacity of
            // 20 shows 20AH.
            tvCapacity.setText(mSetting.getCapacitance() > 0 ? mSetting.getCapacitance() + "AH" : "");
            tvRange.setText(mSetting.getKilometre() > 0 ? mSetting.getKilometre() + "KM" : "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
