/*
 * Loads battery types, lets the user mark one, and on the button either passes it on or saves it.
 * isFromAddDev settles three things together: the button label, whether the query carries the
 * IMEI, and which flag bindBattery reads to find the choice. Replies for both the query and the
 * update come through one caller-filtered EventBus handler. The update closes the screen only on
 * code 0.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.VehicleBindOwnerV2Activity;
import com.fennovel.app.yunche.adapter.TailingBatterySettingAdapter;
import com.fennovel.app.yunche.entity.TailingBatteryType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery type of a vehicle (extra "imei"). Adding a device ("isFromAddDev" true): the types are
 * listed without an IMEI and "next" goes on to the owner screen with the picked type. Otherwise
 * the vehicle's types are listed with the one in use marked, and "save" sends
 * UpdateTailingBatteryType.
 */
@ContentView(R.layout.activity_tailing_battery_setting)
public class TailingBatterySettingActivity extends BaseActivity {

    @ViewInject(R.id.rv_battery_type)
    RecyclerView mRvBatteryType;
    @ViewInject(R.id.btn_next_or_save)
    Button mBtnNextOrSave;

    /**
     * Given to the adapter. bindBattery reads the choice from these same objects, so the list is
     * only cleared and refilled, never replaced.
     */
    private final List<TailingBatteryType> typeList = new ArrayList<>();
    private TailingBatterySettingAdapter mAdapter;
    private boolean isFromAddDev;
    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("电池类型");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isFromAddDev = getIntent().getBooleanExtra("isFromAddDev", false);
        mImei = getIntent().getStringExtra("imei");
        mBtnNextOrSave.setText(isFromAddDev ? "下一步" : "保存");
        mBtnNextOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBattery();
            }
        });
        mAdapter = new TailingBatterySettingAdapter(this, typeList, isFromAddDev);
        mRvBatteryType.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvBatteryType.setAdapter(mAdapter);
        showProgressDialog(getString(R.string.common_wait_text));
        // The query name is the same either way; only the IMEI argument differs, and both replies
        // reach the same handler branch.
        if (isFromAddDev) {
            mSProxy.Method("QueryTailingBatteryType");
        } else {
            mSProxy.Method("QueryTailingBatteryType", mImei);
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel event) {
        // Only replies whose caller starts with this class name are handled; others are ignored.
        if (event.caller == null || !event.caller.startsWith("TailingBatterySettingActivity")) {
            return;
        }
        if (event.flag.equals(C.message.getSuccessFlag("QueryTailingBatteryType"))) {
            closeProgressDialog();
            // A nonzero code keeps the old list and shows the server message. Code 0 with null
            // data empties the list.
            if (event.getCode() == 0) {
                typeList.clear();
                if (event.getData().getData() != null) {
                    typeList.addAll((List<TailingBatteryType>) event.getData().getData());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryTailingBatteryType"))) {
            closeProgressDialog();
            showToast(getString(R.string.get_data_failed));
        } else if (event.flag.equals(C.message.getSuccessFlag("UpdateTailingBatteryType"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
            // On a nonzero code the screen stays open, so another type can be picked and saved
            // again.
            if (event.getCode() == 0) {
                finish();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateTailingBatteryType"))) {
            closeProgressDialog();
            showToast(getString(R.string.update_battery_type_failed));
        }
    }

    /**
     * The picked row is the one marked selected (isSel when adding, useStatus otherwise).
     */
    private void bindBattery() {
        TailingBatteryType picked = null;
        for (TailingBatteryType type : typeList) {
            // The loop doesn't stop at the first match, so when several rows are marked the last
            // one wins. For example, rows 1 and 3 marked picks row 3.
            if (isFromAddDev ? type.isSel() : type.getUseStatus() == 1) {
                picked = type;
            }
        }
        // No marked row, which includes an empty list, shows a prompt and sends nothing.
        if (picked == null) {
            showToast("请选择电池类型");
        } else if (isFromAddDev) {
            // The next screen gets the IMEI and the picked type's code and name as extras; this
            // screen is not finished and stays behind it.
            Intent intent = new Intent(this, VehicleBindOwnerV2Activity.class);
            intent.putExtra("imei", mImei);
            intent.putExtra("batter_type", picked.getBatteryType());
            intent.putExtra("type_name", picked.getTypeName());
            startActivity(intent);
        } else {
            showProgressDialog(getString(R.string.common_wait_text));
            // The reply arrives in onEventMainThread, which closes this dialog and finishes on
            // code 0.
            mSProxy.Method("UpdateTailingBatteryType", mImei, picked.getBatteryType(), picked.getTypeName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
