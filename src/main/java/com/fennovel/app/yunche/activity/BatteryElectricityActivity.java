/*
 * Lists rated capacitance options for a battery type and voltage and returns the one the user
 * picks. onCreate takes the current BatterySetting from the intent and, when there is one, sends
 * QueryCapacitanceByTypeAndVoltage with its battery type and type name; the reply fills
 * mBatterySettings, which the adapter displays. Tapping a row replaces mBatterySetting with that
 * row, and JumpFinish posts it as an updateBatterySetting event and closes. The custom-value view
 * opens BatteryDivSettingActivity with flag 0, and any updateBatterySetting event received here,
 * such as the one that screen posts, also closes this activity.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.battery_type_activity)
public class BatteryElectricityActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.viewDiv)
    View viewDiv;
    private String mImei;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    private List<BatterySetting> mBatterySettings;
    private BatterySetting mBatterySetting;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("额定电容");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // This same list object is handed to the adapter and is later filled by addAll before
        // notifyDataSetChanged.
        mBatterySettings = new ArrayList<>();
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
        mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 2);
        listView.setAdapter(mBatteryTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked row replaces the incoming setting as a whole, unlike
                // BatteryKilometreActivity, which copies only the kilometre into it.
                mBatterySetting = mBatterySettings.get(position);
                JumpFinish();
            }
        });
        // Without a setting there is no type or name to query, so the list stays empty and the
        // custom-value view does nothing.
        if (mBatterySetting != null) {
            getInfo();
        }
    }

    private void getInfo() {
        mSProxy.Method("QueryCapacitanceByTypeAndVoltage", mImei, mBatterySetting.getBatteryType(), mBatterySetting.getTypeName());
    }

    @OnClick({R.id.viewDiv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewDiv:
                JumpDiv();
                break;
        }
    }

    private void JumpDiv() {
        if (mBatterySetting == null) {
            return;
        }
        Intent intent = new Intent(this, BatteryDivSettingActivity.class);
        intent.putExtra("mBatterySetting", mBatterySetting);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    private void JumpFinish() {
        EventBusModel model = new EventBusModel();
        model.flag = "updateBatterySetting";
        model.caller = "updateBatterySetting";
        model.data = mBatterySetting;
        EventBus.getDefault().post(model);
        finish();
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            PackageModel<List<BatterySetting>> retModel = event.getData();
            if (event.getCode() == 0) {
                // Rows are appended rather than replaced, so each success reply adds its items
                // after any already listed.
                mBatterySettings.addAll(retModel.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        } else if (event.flag.equals("updateBatterySetting") || event.caller.equals("updateBatterySetting")) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setBatteryInfo(BatterySetting tag) {
    }
}
