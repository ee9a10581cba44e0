/*
 * Lists the rated voltages for a battery type chosen earlier and returns the picked entry over
 * EventBus. It follows the battery-type screen step for step, but first reads a BatterySetting
 * from the "mBatterySetting" extra. It then queries "Query_Voltage_By_Type" with the device imei
 * and that setting's battery type. Without the extra no request is sent and the list stays empty.
 * Picking a row replaces the held setting with the row's entry, posts it under
 * "updateBatterySetting" and finishes.
 */
package com.fennovel.app.yunche.activity;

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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择额定电压
 */
@ContentView(R.layout.battery_type_activity)
public class BatteryVoltageActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.viewDiv)
    View viewDiv;
    private List<BatterySetting> mBatterySettings;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    /**
     * Holds the setting passed in until a row is picked; after that it holds the picked row, and
     * that row is what gets posted.
     */
    private BatterySetting mBatterySetting;
    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("额定电压");
        viewDiv.setVisibility(View.GONE);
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
        // Null when the caller passes no such extra, a case getInfo checks before building the
        // request.
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
        mBatterySettings = new ArrayList<>();
        // Mode 1 is passed here, where the type screen passes 0 to the same adapter.
        mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 1);
        listView.setAdapter(mBatteryTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setBatteryInfo(mBatterySettings.get(position));
            }
        });
        getInfo();
    }

    private void setBatteryInfo(BatterySetting batterySetting) {
        mBatterySetting = batterySetting;
        JumpFinish();
    }

    private void getInfo() {
        // Without an incoming setting there is no battery type to query, so the screen stays on an
        // empty list and no progress dialog is closed.
        if (mBatterySetting == null)
            return;
        mSProxy.Method("Query_Voltage_By_Type", mImei, mBatterySetting.getBatteryType());
    }

    private void JumpFinish() {
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "updateBatterySetting";
        eventBusModel.caller = "updateBatterySetting";
        // This is the tapped row's entry, not the setting that arrived in the intent.
        eventBusModel.data = mBatterySetting;
        EventBus.getDefault().post(eventBusModel);
        finish();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Same handling as the type screen, keyed to the voltage request's flags so replies for
        // other requests are ignored.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("Query_Voltage_By_Type"))) {
            closeProgressDialog();
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                // Appends to the list the adapter shows; the cast assumes the payload is a
                // collection of BatterySetting.
                mBatterySettings.addAll((Collection<? extends BatterySetting>) packageModel.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("Query_Voltage_By_Type"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so a closed screen no longer receives bus
        // events.
        EventBus.getDefault().unregister(this);
    }
}
