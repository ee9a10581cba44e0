/*
 * Shows the settings hub for one vehicle, identified by the IMEI and display data in the starting
 * intent, and routes each row tap to a sub-screen or to a remote call. Remote calls go out by name
 * through mSProxy.Method. Their replies come back later as EventBusModel events to
 * onEventMainThread, matched on per-call success and failure flags, so the activity registers with
 * EventBus in onCreate and unregisters in onDestroy. Each onResume re-queries the vehicle record
 * to refresh the name and to check the owner details. Unbinding asks for confirmation; on success
 * it broadcasts "add_device_success" and closes the screen.
 */
package com.fennovel.app.yunche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.WebBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BluetoothPairingCodeActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.setting.AlarmReceiveSettingActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.entity.VehicleName;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.vehicle_setting_activity)
public class VehicleSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_dev_imei)
    TextView tvDevImei;

    @ViewInject(R.id.rl_vehicle)
    RelativeLayout rlVehicle;

    @ViewInject(R.id.tv_veh_name)
    TextView tvVehName;

    @ViewInject(R.id.btn_unbind)
    Button btnUnbind;
    @ViewInject(R.id.flBleCode)
    FrameLayout flBleCode;
    @ViewInject(R.id.civ_veh_img)
    CircleImageView mCivVehImg;
    /**
     * IMEI from the "imei" extra; it is passed to the sub-screens that receive an IMEI and is the
     * key argument of each remote call.
     */
    private String mImei;
    private String mIcon;
    private String mDevName;
    /**
     * Share status from the "shareStatus" extra, or -1 when the extra is absent; unBindDev uses it
     * to choose the call, 0 for an owned device and IS_SHARE for a shared one.
     */
    private int isSharedDev;
    private static final int IS_SHARE = 1;
    private static final int MODIFY_VEH_NAME_REQ = 1001;//修改车辆名称的请求码
    private String platNum;
    /**
     * Only decides whether the pairing-code row is shown; the pairing screen itself receives the
     * IMEI, not this code.
     */
    private String mBlePairingCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onResume sends the first lookup, lets that reply reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mIcon = getIntent().getStringExtra("icon");
        mDevName = getIntent().getStringExtra("devicename");
        mBlePairingCode = getIntent().getStringExtra("ble_pairing_code");
        isSharedDev = getIntent().getIntExtra("shareStatus", -1);
        // The unbind button is hidden for a device whose share status equals IS_SHARE.
        if (isSharedDev == IS_SHARE) {
            btnUnbind.setVisibility(View.GONE);
        }
        tvDevImei.setText(mImei);
        tvVehName.setText(mDevName);
        setVehPhoto(mIcon);
        // The pairing-code row is shown only when the intent carried a non-empty code; a missing
        // extra gives null and hides it.
        if(TextUtils.isEmpty(mBlePairingCode)){
            flBleCode.setVisibility(View.GONE);
        }else {
            flBleCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply is handled by both GetVehicleInfoByImei blocks of onEventMainThread: one refreshes
     * the shown name, the other checks whether the owner's name or phone is missing.
     */
    private void checkDriverNameAndPhone() {
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆设置");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }


    /**
     * Bound to these view ids through the xUtils OnClick annotation. Most rows open a sub-screen
     * with the IMEI, but the unbind button and the flow row start remote calls. rl_vehicle is the
     * only row started for a result, so that a renamed vehicle shows up on return.
     */
    @Override
    @OnClick({R.id.rl_vehicle, R.id.btn_unbind, R.id.llFlow, R.id.llVibrate, R.id.llAlarm, R.id.llBattery, R.id.llVehicle, R.id.llAutoLock, R.id.llInstruct,R.id.flBleCode})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_unbind:
                unBindDev();
                break;
            case R.id.llVibrate:
                intent = new Intent(this, VibrateSettingActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            case R.id.llVehicle:
                intent = new Intent(this, VehicleInfoActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            // The alarm screen is opened without the IMEI.
            case R.id.llAlarm:
                startActivity(AlarmReceiveSettingActivity.class);
                break;

            case R.id.llBattery:
                intent = new Intent(this, TailingBatterySettingActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            // Opens the same screen as llVehicle, but for a result under MODIFY_VEH_NAME_REQ, so
            // onActivityResult can show a changed name.
            case R.id.rl_vehicle:
                Intent intent1 = new Intent(this, VehicleInfoActivity.class);
                intent1.putExtra("imei", mImei);
                startActivityForResult(intent1, MODIFY_VEH_NAME_REQ);
                break;
            case R.id.llAutoLock:
                Intent intent2 = new Intent(this, AutoLockActivity.class);
                intent2.putExtra("imei", mImei);
                startActivity(intent2);
                break;
            case R.id.llInstruct:
                Intent intent3 = new Intent(this, CommandActivity.class);
                intent3.putExtra("imei", mImei);
                intent3.putExtra("icon", mIcon);
                startActivity(intent3);
                break;
            // The traffic page URL is fetched from the server first; goSimActivity opens it when
            // the reply arrives.
            case R.id.llFlow:
                getSimH5Url();
                break;
            case R.id.flBleCode:
                //蓝牙配对码
                Intent intent4 = new Intent(this, BluetoothPairingCodeActivity.class);
                intent4.putExtra("imei", mImei);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * The wait dialog stays up until the GetSimInfoPage success or failure block closes it.
     */
    private void getSimH5Url() {
        showProgressDialog(R.string.common_wait_text);
        mSProxy.Method("GetSimInfoPage", mImei);
    }


    /**
     * Loads the image into the round view through Glide as a bitmap, with the default vehicle
     * drawable as placeholder. It runs again whenever a "modify_vehicle_img" event carries a new
     * image.
     */
    private void setVehPhoto(String icon) {
        Glide.with(this).load(icon).asBitmap().placeholder(R.drawable.icon_my_vehicle_img).into(mCivVehImg);
    }

    /**
     * Confirms before unbinding. Status 0 sends RemoveCart, and IS_SHARE sends RemoveShareCart
     * with the device name. Any other status, such as the -1 default, sends no request.
     */
    private void unBindDev() {
        AlertDialog mDialog = new AlertDialog(this);
        mDialog.createDialog();
        mDialog.setMsg("确定解绑？");
        mDialog.setWarnIconVisibity(true);
        mDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showProgressDialog("请稍后");
                if (isSharedDev == 0) {
                    //非被分享
                    mSProxy.Method("RemoveCart", mImei);
                } else if (isSharedDev == IS_SHARE) {
                    //被分享设备
                    mSProxy.Method("RemoveShareCart", mImei,mDevName);
                }
            }
        });
        mDialog.show();
    }


    /**
     * Handles the replies to every remote call this screen makes, plus the image-change event. The
     * flags are tested in separate if-chains, so one event can enter more than one block; the
     * GetVehicleInfoByImei success flag does so.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("RemoveCart"))) {
            closeProgressDialog();
            int code = event.getCode();
            // On code 0 the "add_device_success" event is posted for other subscribers. The toast
            // text is then read from the raw reply JSON, and the screen closes.
            if (code == 0) {
                EventBusModel ebm = new EventBusModel();
                ebm.flag = "add_device_success";
                ebm.caller = "add_device_success";
                EventBus.getDefault().post(ebm);
                try {
                    JSONObject jsonObject = new JSONObject(event.json);
                    showToast(jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("RemoveCart"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }

        // Same steps as the owner unbind, but here the toast text comes from the parsed reply
        // rather than the raw JSON.
        if (event.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            int code = event.getCode();
            if (code == 0) {
                showToast(event.getData().msg);
                EventBusModel ebm = new EventBusModel();
                ebm.flag = "add_device_success";
                ebm.caller = "add_device_success";
                EventBus.getDefault().post(ebm);
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("RemoveShareCart"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }



        // Every success reply for this lookup refreshes the name, whichever request sent it. The
        // first record's name is used only when it is non-empty, so a blank name keeps the current
        // text.
        if (event.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel data = event.getData();
            int code = event.getCode();
            if (code == 0) {
                List<VehicleName> listData = (List<VehicleName>) data.getData();
                if (listData != null && !listData.isEmpty()) {
                    VehicleName vehicleName = listData.get(0);
                    String Name = vehicleName.getVehicleName();
                    if (!TextUtils.isEmpty(Name)) {
                        tvVehName.setText(Name);
                    }
                }
            } else {
                showToast(event.getData().msg);
            }
        }

        // On code 0 the payload is cast to WebBean and its url opened.
        if (event.flag.equals(C.message.getSuccessFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            int code = event.getCode();
            if (code == 0) {
                PackageModel mData = event.getData();
                WebBean mWebBean = (WebBean) mData.getData();
                goSimActivity(mWebBean.url);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            // A failure shows the generic network-error string rather than a server message.
            showToast(getString(R.string.net_error));
        } else if (event.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei")) && event.caller.equals("VehicleSettingActivity.checkDriverNameAndPhone")) {
            if (isPause) {
                return;
            }
            int code = event.getCode();
            if (code == 0) {
                PackageModel data = event.getData();
                if (!data.isNullRecord) {
                    List<VehicleName> listData = (List<VehicleName>) data.getData();
                    if (null != listData && listData.size() > 0) {
                        VehicleName vehicleName = listData.get(0);
                        String driverName = vehicleName.getDriverName();
                        String driverPhone = vehicleName.getDriverPhone();
                        if (TextUtils.isEmpty(driverName) || TextUtils.isEmpty(driverPhone)) {
                            showPerfectInfo();
                        }
                    }
                }
            }
        }
        // A new image URL can reach this screen through this event while it is registered.
        if (event.flag.equals("modify_vehicle_img")) {
            setVehPhoto((String) event.data);
        }
    }

    /**
     * 完善车辆基本信息
     */
    private void showPerfectInfo() {
        // The confirm button opens VehicleInfoActivity for this IMEI with a plain start, not for a
        // result, so the name is refreshed only by the lookup on resume.
        AlertDialog mDialog = new AlertDialog(this);
        mDialog.createDialog();
        mDialog.setOkText("去完善");
        mDialog.setMsg("检测您的车辆未绑定\n车主姓名及电话，请完善");
        mDialog.setWarnIconVisibity(true);
        mDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent2 = new Intent(VehicleSettingActivity.this, VehicleInfoActivity.class);
                intent2.putExtra("imei", mImei);
                startActivity(intent2);

            }
        });
        mDialog.show();
    }

    /**
     * Opens the URL in the in-app web view, titled with the flow-query string.
     */
    private void goSimActivity(String mUrl) {
        Intent intent = new Intent(this, AdWebViewActivity.class);
        intent.putExtra("mUrl", mUrl);
        intent.putExtra("title", getString(R.string.flow_query));
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the rl_vehicle launch that carries data updates the name; a
        // cancel leaves the old text.
        if (resultCode == Activity.RESULT_OK && requestCode == MODIFY_VEH_NAME_REQ && data != null) {
            String name = data.getStringExtra("name");
            tvVehName.setText(name);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume, so edits made in sub-screens show up when the user comes
        // back.
        checkDriverNameAndPhone();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once set, the owner-details prompt is no longer shown for lookup replies.
        isPause = true;
    }

    private boolean isPause = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, no further replies are delivered to the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
