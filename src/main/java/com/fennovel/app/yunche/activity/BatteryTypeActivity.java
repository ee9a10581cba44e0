/*
 * Shows the battery types available for one device and hands the picked entry back over EventBus.
 * onCreate registers on the default bus, reads the "imei" extra, binds an empty list to the
 * adapter and sends "Query_Battery_Type" through mSProxy. The reply arrives in onEventMainThread,
 * which fills that list and refreshes the adapter. Tapping a row posts the row's entry under the
 * flag "updateBatterySetting" and closes the screen, and onDestroy undoes the bus registration.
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
 * 电池类型
 */
@ContentView(R.layout.battery_type_activity)
public class BatteryTypeActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.viewDiv)
    View viewDiv;
    /**
     * Backing list for the adapter: it starts empty, is filled only by the reply handler, and row
     * positions index straight into it.
     */
    private List<BatterySetting> mBatterySettings;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    private BatterySetting mBatterySetting;
    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("电池类型");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here posts nothing, so a listener waiting for "updateBatterySetting"
                // gets no event.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        viewDiv.setVisibility(View.GONE);
        mImei = getIntent().getStringExtra("imei");
        mBatterySettings = new ArrayList<>();
        // This screen passes 0 as the adapter's last argument, while the voltage screen passes 1
        // to the same adapter class.
        mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 0);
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
        // No result comes back from this call; it arrives later as an EventBusModel whose flag is
        // the success or failure flag built from the same method name.
        mSProxy.Method("Query_Battery_Type", mImei);
    }

    private void JumpFinish() {
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "updateBatterySetting";
        eventBusModel.caller = "updateBatterySetting";
        // The listener gets the chosen BatterySetting as data, and finish runs only after the
        // post.
        eventBusModel.data = mBatterySetting;
        EventBus.getDefault().post(eventBusModel);
        finish();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Only events for this request are handled; any other flag falls through both branches
        // untouched.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("Query_Battery_Type"))) {
            closeProgressDialog();
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                // Entries are appended, not replaced, so a second reply would add its entries
                // after the first; the cast assumes the payload is a collection of BatterySetting.
                mBatterySettings.addAll((Collection<? extends BatterySetting>) packageModel.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                // A success flag with a non-zero code shows the server's own message, while the
                // failure branch below maps the code to text through RetCode.
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("Query_Battery_Type"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
