/*
 * Edits a vehicle's name, plate, colour, driver name and driver phone in one form, prefilled from
 * a VehicleName passed in the intent, and saves them with a single UpdateVehicleInfo call. The
 * battery type is chosen on BatterySettingActivity and shown when that screen returns. The save
 * reply arrives through the default EventBus, which this activity joins from onCreate to
 * onDestroy. A successful save posts add_device_success and closes the screen.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VehicleName;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * @Description: 车辆信息编辑Activity
 */
@ContentView(R.layout.vehicle_name_edit_activity)
public class VehicleNameEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the request code for the battery screen and as the result code expected back
     * from it.
     */
    public static int CODE_SET_BATTERY = 100;

    @ViewInject(R.id.etCarName)
    EditText etCarName;
    @ViewInject(R.id.etCarCard)
    EditText etCarCard;
    @ViewInject(R.id.etCarColor)
    EditText etCarColor;
    @ViewInject(R.id.etPhoneNum)
    EditText etPhoneNum;
    @ViewInject(R.id.etDriverName)
    TextView etDriverName;
    @ViewInject(R.id.etBateryType)
    TextView etBateryType;

    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Both extras come from the launching intent; with no vehicleName, setInfo returns early
        // and the fields start empty.
        mImei = getIntent().getStringExtra("imei");
        vehicleName = (VehicleName) getIntent().getSerializableExtra("vehicleName");
        setInfo(vehicleName);
    }

    private void setInfo(VehicleName v) {
        if (v == null) return;
        etCarName.setText(v.getVehicleName());
        etCarCard.setText(v.getPlateNum());
        etCarColor.setText(v.getVehicleColor());
        etDriverName.setText(v.getDriverName());
        etPhoneNum.setText(v.getDriverPhone());
        etBateryType.setText(v.getVehicleTypeName());
    }

    private VehicleName vehicleName;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆信息");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick({R.id.ivClearName, R.id.btvSave, R.id.ivCarColor, R.id.ivClearCarCard, R.id.ivClearPhoneNum, R.id.ivClearDriverName, R.id.viewBateryType})
    @Override
    public void onClick(View view) {
        // Each clear icon empties only its own field; nothing is sent until Save.
        switch (view.getId()) {
            case R.id.ivClearName:
                etCarName.setText("");
                break;
            case R.id.ivCarColor:
                etCarColor.setText("");
                break;
            case R.id.ivClearCarCard:
                etCarCard.setText("");
                break;
            case R.id.ivClearDriverName:
                etDriverName.setText("");
                break;
            case R.id.ivClearPhoneNum:
                etPhoneNum.setText("");
                break;
            case R.id.btvSave:
                showProgressDialog("请稍后");
                // The argument order is IMEI, name, plate, driver name, phone, colour; the battery
                // type shown on screen is not part of this call.
                mSProxy.Method("UpdateVehicleInfo", mImei,
                        etCarName.getText().toString(),
                        etCarCard.getText().toString(),
                        etDriverName.getText().toString(),
                        etPhoneNum.getText().toString(),
                        etCarColor.getText().toString());
                break;
            case R.id.viewBateryType:
                Intent intent = new Intent(this, BatterySettingActivity.class);
                intent.putExtra("imei", mImei);
                intent.putExtra("isFromHone", true);//标志是从哪个界面进来
                startActivityForResult(intent, CODE_SET_BATTERY);
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(EventBusModel entity) {
        // Only the method flag is checked, not the caller, so any UpdateVehicleInfo reply closes
        // this screen's dialog.
        if (entity.flag.equals(C.message.getSuccessFlag("UpdateVehicleInfo"))) {

            closeProgressDialog();
            PackageModel dataModel = (PackageModel) entity.getData();
            // On code 0 the vehicle list is told to refresh and the screen closes; otherwise it
            // stays open with the server's message so the user can try again.
            if (entity.getCode() == 0) {

                //更新车辆成功 通知车辆名称列表更新
                EventBusModel eventBusModel = new EventBusModel();
                eventBusModel.flag = "add_device_success";
                eventBusModel.caller = "add_device_success";
                EventBus.getDefault().post(eventBusModel);

                showToast(((PackageModel) entity.getData()).msg);
                finish();
            } else {
                showToast(((PackageModel) entity.getData()).msg);
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("UpdateVehicleInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, entity.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no further replies reach this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when both the request code and the result code equal CODE_SET_BATTERY;
        // the "batteryV" text is displayed but not saved by this screen.
        if (requestCode == CODE_SET_BATTERY && resultCode == CODE_SET_BATTERY) {
            String batterVStr = data.getStringExtra("batteryV");
            etBateryType.setText(batterVStr);

        }
    }
}
