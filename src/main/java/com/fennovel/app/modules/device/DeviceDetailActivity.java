/*
 * Shows one device's details. onCreate reads the "imei" extra, fills the label views with
 * localized text and asks mSProxy for "GetDeviceInfo". The reply comes back as an EventBus event
 * on the main thread, where it is turned into mDetail, copied into an EditBean and written to the
 * value views. When the detail has no location description, the address is looked up through Map
 * and delivered back through onGetAddress. EventBus registration in onCreate and unregistration in
 * onDestroy bound the time in which replies can arrive, and a matching activity result triggers a
 * reload.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Implements OnGetAddressCallback so it can pass itself to Map.getAddress and receive the
 * looked-up address text.
 */
@ContentView(R.layout.device_detail_activity)
public class DeviceDetailActivity extends BaseActivity implements OnGetAddressCallback {

    //修改编辑页
    public static final int REQUESTCODE = 89;
    //修改编辑页返回
    public static final int RESULTCODE = 88;

    /**
     * The tv* label views from here on get their text once, in initViews; the device values go
     * into the separate m* and other value views in setDeviceDetails.
     */
    @ViewInject(R.id.tv_Name)
    TextView tvDeviceName;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_sim)
    TextView tvSim;
    @ViewInject(R.id.tv_battery)
    TextView tvBattery;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_acc)
    TextView tvAcc;
    @ViewInject(R.id.tv_position_time)
    TextView tvPositionTime;
    @ViewInject(R.id.tv_update_time)
    TextView tvUpdateTime;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.tv_lat)
    TextView tvLat;
    @ViewInject(R.id.tv_lng)
    TextView tvLng;
    @ViewInject(R.id.tv_address)
    TextView tvAddress;
    @ViewInject(R.id.tv_expiration)
    TextView tvExpiration;
    @ViewInject(R.id.tv_car_tim)
    TextView tvCarTim;
    @ViewInject(R.id.tv_diver_name)
    TextView tvDiverName;
    @ViewInject(R.id.tv_phone_num)
    TextView tvPhone;
    @ViewInject(R.id.tv_device_type)
    TextView tvDeviceType;
    @ViewInject(R.id.tvLeftDeviceCarColor)
    TextView tvLeftDeviceCarColor;
    /**
     * Value views filled from DeviceInfoDetail in setDeviceDetails each time a GetDeviceInfo reply
     * is handled.
     */
    @ViewInject(R.id.device_detail_device_tv)//设备名称
            TextView mDeviceNameTv;

    @ViewInject(R.id.device_detail_imei_tv)
    TextView mDeviceImeiTv;

    @ViewInject(R.id.device_detail_sim_tv)//SIM卡号
            TextView mDeviceSimTv;

    @ViewInject(R.id.device_detail_location_tv)//定位时间
            TextView mDeviceLocateTv;

    @ViewInject(R.id.device_detail_communication_tv)//通信时间
            TextView mDeviceCommuTv;

    @ViewInject(R.id.device_detail_state_tv)//状态
            TextView mDeviceStausTv;

    @ViewInject(R.id.device_detail_acc_tv)//ACC
            TextView mDeviceAccTv;

    @ViewInject(R.id.device_detail_v_tv)//速度
            TextView mDeviceSpeedTv;

    @ViewInject(R.id.device_detail_lng_tv)//纬度
            TextView mDeviceLngTv;

    @ViewInject(R.id.device_detail_lat_tv)//经度
            TextView mDeviceLatTv;

    @ViewInject(R.id.device_detail_setting_tv)//地址
            TextView mDeviceAddrTv;

    @ViewInject(R.id.device_detail_end_tv)//有效期
            TextView mDeviceExpTv;

    @ViewInject(R.id.device_detail_num_tv)//车牌号
            TextView mDevicePlateTv;

    @ViewInject(R.id.device_detail_drivers_tv)//驾驶员
            TextView mDriverNameTv;

    @ViewInject(R.id.device_detail_communications_tv)//通信号码
            TextView mPhoneNoTv;

    @ViewInject(R.id.device_type_info)
    TextView tvTypeInfo;
    //编辑要用的bean
    private EditBean mEditBean;

    /**
     * Last detail parsed from a successful reply; set to null when the reply is a null record, in
     * which case no views are updated.
     */
    private DeviceInfoDetail mDetail;

    @ViewInject(R.id.device_detail_battery_layout)
    View mBatteryFL;

    @ViewInject(R.id.device_detail_sim_layout)
    View mSimLayout;
    @ViewInject(R.id.device_detail_sim_line)
    View mSimLine;


    @ViewInject(R.id.device_detail_batteryView_can_use)//电量

            TextView mCanuseTv;

    @ViewInject(R.id.device_detail_acc_layout)//ACC
            View mAccFL;

    @ViewInject(R.id.device_power_state_layout)//供电状态
            LinearLayout device_power_state_layout;
    @ViewInject(R.id.device_power_state_tv)//供电状态
            TextView device_power_state_tv;
    @ViewInject(R.id.tv_totalKm)//里程
            TextView tv_totalKm;
    @ViewInject(R.id.device_detail_totalKm_tv)//里程
            TextView device_detail_totalKm_tv;
    @ViewInject(R.id.lineKm)//里程
            View lineKm;
    @ViewInject(R.id.lineAcc)
    View lineAcc;
    @ViewInject(R.id.device_detail_totalKm_layout)//里程
            LinearLayout device_detail_totalKm_layout;
    @ViewInject(R.id.tv_device_power)
    TextView tv_device_power;
    @ViewInject(R.id.tvImsi)//IMSI
            TextView tvImsi;
    @ViewInject(R.id.tvPower)
    TextView tvPower;
    @ViewInject(R.id.tvCarName)//车辆品牌
            TextView tvCarName;
    @ViewInject(R.id.tvCarType)//车辆类型
            TextView tvCarType;
    @ViewInject(R.id.tvIccid)//ICCID
            TextView tvIccid;
    @ViewInject(R.id.tvRightDeviceCarColor)//车辆颜色
            TextView tvRightDeviceCarColor;
    @ViewInject(R.id.tvTotalKm)//总里程
            TextView tvTotalKm;
    /**
     * Replaced in onCreate by the "imei" extra; getDeviceDetails only sends a request when this is
     * non-empty.
     */
    private String mImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registering before getDeviceDetails sends the request lets the reply reach
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // The launching intent must carry extras, because getString is called on this Bundle
        // without a null check.
        Bundle b = getIntent().getExtras();
        mImei = b.getString("imei");
        initViews();
        getDeviceDetails();
    }

    /**
     * Sets every label from mLanguageUtil except the SIM label, which is a fixed string, and the
     * distance label, which comes from Android string resources.
     */
    private void initViews() {
        tvDeviceName.setText(mLanguageUtil.getString("common_device_text"));
        tvImei.setText(mLanguageUtil.getString("common_imei"));
        tvSim.setText("SIM");
        tvBattery.setText(mLanguageUtil.getString("device_battery"));
        tvStatus.setText(mLanguageUtil.getString("common_state_text"));
        tvAcc.setText(mLanguageUtil.getString("common_acc_text"));
        tvPositionTime.setText(mLanguageUtil.getString("device_detail_location_time_text"));
        tvUpdateTime.setText(mLanguageUtil.getString("device_detail_communicate_time_text"));
        tvSpeed.setText(mLanguageUtil.getString("common_speed"));
        tvLat.setText(mLanguageUtil.getString("common_lat"));
        tvLng.setText(mLanguageUtil.getString("common_lng"));
        tvAddress.setText(mLanguageUtil.getString("device_detail_address_text"));
        tvExpiration.setText(mLanguageUtil.getString("common_end_time_text"));
        tvCarTim.setText(mLanguageUtil.getString("common_edit_car_text"));
        tvDiverName.setText(mLanguageUtil.getString("common_edit_drivers_text"));
        tvPhone.setText(mLanguageUtil.getString("common_communication_text"));
        tvDeviceType.setText(mLanguageUtil.getString("common_device_type"));
        tvLeftDeviceCarColor.setText(mLanguageUtil.getString("common_car_color_text"));
        tv_totalKm.setText(getString(R.string.common_distance));
    }


    /**
     * 获取设备详情
     */
    private void getDeviceDetails() {
        // The progress dialog shown here is closed in onEventMainThread when either the success or
        // the failure flag for this caller arrives.
        if (!mImei.isEmpty()) {
            showProgressDialog(mLanguageUtil.getString("main_device_detail_get_ing"));
            mSProxy.Method("GetDeviceInfo", mImei);
        }
        // A fresh bean is made on every call, including reloads after editing, and before the
        // asynchronous reply can reach setEditBean.
        mEditBean = new EditBean();
    }




    /**
     * The right-hand image is given the edit icon but kept hidden, and the back button is hidden
     * as well.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_detail_text"));
        getNavigation().setShowRightImage(false);
        getNavigation().getRightIv().setImageResource(R.drawable.device_detail_edter);
    }

    /**
     * Copies one DeviceInfoDetail into the value views and decides which optional rows (battery,
     * power state, mileage) are visible.
     */
    private void setDeviceDetails(DeviceInfoDetail deviceInfoDetail) {
        MyLatLng myLatLng = new MyLatLng(deviceInfoDetail.lat, deviceInfoDetail.lng);
        mDeviceAddrTv.setText(deviceInfoDetail.address);

        // With no location description, the raw address set just above stays until onGetAddress
        // replaces it with the looked-up text.
        if (deviceInfoDetail.locDesc.isEmpty()) {
            new Map();
            // The coordinates pass through gpsConversion before the lookup, and this activity is
            // passed as the callback.
            Map.getAddress(this, myLatLng.gpsConversion(myLatLng), this);
        } else {
            mDeviceAddrTv.setText(deviceInfoDetail.locDesc);
        }
        tvRightDeviceCarColor.setText(deviceInfoDetail.vehicleColor==null?"":deviceInfoDetail.vehicleColor);
        mDeviceNameTv.setText(deviceInfoDetail.deviceName);

        mDeviceImeiTv.setText(deviceInfoDetail.imei);

        String simStatus = deviceInfoDetail.simStatus;
        String isRead = "";
        // The default label falls through into the "" case, so any unlisted status adds no suffix;
        // for example, sim "123" with status "1" shows "123(" plus the common_normal text plus
        // ")".
        switch (simStatus) {
            default:
            case "":
                isRead = "";
                break;
            case "1":
                isRead = "(" + LanguageUtil.getInstance().getString("common_normal") + ")";
                break;
            case "0":
                isRead = "(" + LanguageUtil.getInstance().getString("stop_use") + ")";
                break;
            case "-1":
                isRead = "(" + LanguageUtil.getInstance().getString("unactivated_available") + ")";
                break;
        }
        mDeviceSimTv.setText(deviceInfoDetail.sim + isRead);
        mDeviceLocateTv.setText(deviceInfoDetail.gpsTime);

        mDeviceCommuTv.setText(deviceInfoDetail.hbTime);

        // Speed is shown as the raw value with "km/h" appended, e.g. 40 becomes "40km/h".
        mDeviceSpeedTv.setText(deviceInfoDetail.speed + "km/h");
        mDeviceLatTv.setText(deviceInfoDetail.lng + "");

        mDeviceLngTv.setText(deviceInfoDetail.lat + "");

        mDeviceExpTv.setText(deviceInfoDetail.expiration);

        mDevicePlateTv.setText(deviceInfoDetail.plateNum);

        mDriverNameTv.setText(deviceInfoDetail.driverName);

        mPhoneNoTv.setText(deviceInfoDetail.driverPhone);
        tvTypeInfo.setText(deviceInfoDetail.mcType);
        tvPower.setText("");
        tvImsi.setText("");
        tvCarName.setText(deviceInfoDetail.vehicleName);
        tvIccid.setText(deviceInfoDetail.iccid);
        tvTotalKm.setText(deviceInfoDetail.totalKm + "");
        tvCarType.setText(deviceInfoDetail.vehicleTypeName);


        // getStatus maps the status code to display text.
        mDeviceStausTv.setText(getStatus(deviceInfoDetail.status));

        String mAccText = "";

        if (deviceInfoDetail.accFlag != null) {
            deviceInfoDetail.accFlag.equalsIgnoreCase("0");
        }

        // Only "0" and "1" produce text; any other accStatus leaves the ACC value empty.
        switch (deviceInfoDetail.accStatus) {
            case "0":
                mAccText = mLanguageUtil.getString("main_device_detail_acc_off");
                break;
            case "1":
                mAccText = mLanguageUtil.getString("main_device_detail_acc_on");
                break;
        }
        mDeviceAccTv.setText(mAccText);

        Log.e("dbg1","DeviceDetails: "+deviceInfoDetail.electQuantity);

        // A missing or empty battery value hides the whole battery row. Otherwise a decimal string
        // is truncated toward zero, e.g. "87.6" becomes 87 and shows "87%", while "90" shows
        // "90%"; a non-numeric value throws NumberFormatException.
        if (deviceInfoDetail.electQuantity == null || "".equals(deviceInfoDetail.electQuantity)) {
            mBatteryFL.setVisibility(View.GONE);

        } else {
            mBatteryFL.setVisibility(View.VISIBLE);
            int num = 0;
            if(deviceInfoDetail.electQuantity.contains(".")){
                float v = Float.parseFloat(deviceInfoDetail.electQuantity);
                num = (int)v;
            }else {
                num = Integer.parseInt(deviceInfoDetail.electQuantity);
            }
            mCanuseTv.setText(num + "%");
        }

        // The power row shows only for "1", with the connected text. For "0" the disconnected text
        // is set but the row is hidden again. Any other non-empty value shows the row with
        // whatever text the value view already held.
        if(deviceInfoDetail.powerStatus == null || "".equals(deviceInfoDetail.powerStatus)){
            device_power_state_layout.setVisibility(View.GONE);
        }else {
            device_power_state_layout.setVisibility(View.VISIBLE);
            tv_device_power.setText(" "+getString(R.string.main_device_power_state));
            //1连接 0断开
            if("1".equals(deviceInfoDetail.powerStatus)){
                device_power_state_tv.setText(mLanguageUtil.getString("main_device_power_state_connected"));
            }else if("0".equals(deviceInfoDetail.powerStatus)){
                device_power_state_layout.setVisibility(View.GONE);
                device_power_state_tv.setText(mLanguageUtil.getString("main_device_power_state_disconnected"));
            }
        }
        //里程
        if(deviceInfoDetail.totalKm==0){
            device_detail_totalKm_layout.setVisibility(View.GONE);
            lineKm.setVisibility(View.GONE);
        }else {
            device_detail_totalKm_tv.setText(deviceInfoDetail.totalKm+"km");
        }
        device_detail_totalKm_layout.setVisibility(View.GONE);
        lineKm.setVisibility(View.GONE);
    }

    /**
     * Tests substrings in a fixed order, so a code containing more than one marker gets the first
     * match, e.g. "M_OFF" gives the offline text, not the moving one. The results are fixed
     * Chinese strings rather than localized ones, anything unmatched returns "status", and a null
     * code throws.
     */
    private String getStatus(String event) {
        if (event.contains("STATIC")) {// 设备静止
            return "设备静止";
        } else if (event.contains("OFF")) {    // 设备离线
            return "设备离线";
        } else if (event.contains("M")) {    // 设备运动
            return "设备运动";
        }
        return "status";
    }

    /**
     * Handles only events whose flag is GetDeviceInfo success or failure and whose caller is
     * exactly "DeviceDetailActivity.getDeviceDetails"; all other events are ignored. On success,
     * code 0 means the data can be read, and any other code is shown as a toast through RetCode.
     */
    public void onEventMainThread(EventBusModel event) {

        if (event.flag.equals(C.message.getSuccessFlag("GetDeviceInfo"))
                && event.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            PackageModel mParsePosnsModel = event.getData();
            if (event.getCode() == 0) {
                mDetail = mParsePosnsModel.isNullRecord ? null : (DeviceInfoDetail) mParsePosnsModel.getData();
                if (mDetail != null && mDetail.sim != null) {
                    "".equals(mDetail.sim);
                }

                if (mDetail != null) {
                    setEditBean(mDetail);
                    setDeviceDetails(mDetail);
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), event.getCode()));
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceInfo"))
                && event.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            // A transport-level failure gets a generic message instead of a code-specific one.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }

    }

    /**
     * 填充编辑所需数据
     *
     * @param deviceDetailBean 详情数据
     */
    private void setEditBean(DeviceInfoDetail deviceDetailBean) {
        // Copies the editable fields into mEditBean, which is created in getDeviceDetails and must
        // exist before this runs.
        mEditBean.setDeviceName(deviceDetailBean.deviceName);
        mEditBean.setDriverName(deviceDetailBean.driverName);
        mEditBean.setSim(deviceDetailBean.sim);
        mEditBean.setDriverPhone(deviceDetailBean.driverPhone);
        mEditBean.setVehicleNumber(deviceDetailBean.vehicleNumber);
        // An empty icon defaults to "mtc". This must be set before the loop below, because
        // getIconBean compares each name against mEditBean.getIcon().
        mEditBean.setIcon(deviceDetailBean.icon.isEmpty() ? "mtc" : deviceDetailBean.icon);
        mEditBean.setVehicleColor(deviceDetailBean.vehicleColor==null?"":deviceDetailBean.vehicleColor);
        mEditBean.setTotalKm(deviceDetailBean.totalKm + "");
        // The comma-separated list becomes one IconBean per entry, e.g. "mtc,bus" gives two beans
        // with "mtc" selected. An empty allIcon still yields one bean with an empty name, since
        // splitting "" returns a single empty string.
        String[] split = deviceDetailBean.allIcon.split(",");
        ArrayList<IconBean> iconBeenList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            iconBeenList.add(getIconBean(split[i]));
        }
        mEditBean.setAllIcon(iconBeenList);
    }

    private IconBean getIconBean(String iconName) {
        IconBean iconBean = new IconBean();
        iconBean.setIconSrc(iconName);
        // The comparison ignores case, so "MTC" in the list is still marked as the current icon
        // "mtc".
        iconBean.setSelect(iconName.equalsIgnoreCase(mEditBean.getIcon()));
        return iconBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result matches both REQUESTCODE and RESULTCODE; this also builds a
        // new EditBean and shows the progress dialog again.
        if (requestCode == REQUESTCODE && RESULTCODE == resultCode) {
            getDeviceDetails();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetAddress(String addr) {
        mDeviceAddrTv.setText(addr);
    }
}
