/*
 * Shows the details screen for one tail-light sensor vehicle: name, IMEI, days since it was added,
 * photo, type logo, remaining data flow, battery type and vibration level. It also lets the user
 * change the photo and the vibration level, and open the battery, settings, data-flow and
 * pairing-code screens. Device fields arrive in the launching Intent. Server calls go out through
 * mSProxy.Method by name, and their replies come back as EventBusModel events that
 * onEventMainThread matches by flag and, for some calls, by caller string. A photo change runs as
 * a chain: TakePhoto picks and crops an image, takeSuccess asks for an upload token, doUploadImage
 * sends the file to Qiniu on a worker thread, and updateVehicleImg saves the resulting URL. The
 * EventBus registration made in onCreate is released in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceBasicInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleTypeList;
import com.fennovel.app.entitys.WebBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BluetoothPairingCodeActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.PopInfoTypeAdapter;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.ItemGroupView;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.TailingBatteryType;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:尾灯车辆信息
 */

@ContentView(R.layout.activity_tailing_veh_info)
public class TailingVehicleInfoActivity extends BaseActivity implements InvokeListener, TakePhoto.TakeResultListener {

    @ViewInject(R.id.tv_veh_name)
    TextView tvVehName;
    @ViewInject(R.id.tv_veh_imei)
    TextView tvVehImei;
    @ViewInject(R.id.tv_update_picture)
    TextView tvUpdatePicture;

    @ViewInject(R.id.item_flow_query)
    ItemGroupView itemFlowQuery;
    @ViewInject(R.id.item_battery_setting)
    ItemGroupView itemBatterySetting;
    @ViewInject(R.id.item_vibrate_setting)
    ItemGroupView itemVibrateSetting;
    @ViewInject(R.id.item_bluetooth_paircode)
    ItemGroupView itemBlePairCode;
    @ViewInject(R.id.ll_ble_pairing_code)
    LinearLayout llBlePairingCode;
    @ViewInject(R.id.tv_add_day)
    TextView tvAddDay;
    @ViewInject(R.id.iv_veh_pic)
    ImageView ivVehImg;
    @ViewInject(R.id.iv_veh)
    ImageView ivVeh;
    @ViewInject(R.id.iv_pic_bg)
    ImageView ivPicBg;

    /**
     * IMEI of the device passed in; every server request here uses it as its key, and child
     * screens receive it as the "imei" extra.
     */
    private String mImei;
    /**
     * One popup shared by the battery-type and vibration-level lists; each show method closes it
     * if it is already showing instead of opening a second one.
     */
    private PopupWindow mPopWindow;
    private static final int IS_SHARE = 0x01;// 分享
    /**
     * Request code used when the settings screen is opened from iv_setting or rl_device_module.
     */
    private static final int MODIFY_VEH_NAME_REQ = 1001; //修改车辆名称
    /**
     * Request code for the battery-type screen; onActivityResult reads its "batteryType" extra
     * only when the result is RESULT_OK.
     */
    private static final int MODIFY_BATTERY_TYPE_REQ = 10002;
    /**
     * Battery type name picked in the popup, kept until the UpdateTailingBatteryType reply so the
     * row changes only when that reply has code 0.
     */
    private String mUsingTypeName;
    /**
     * "Days since added" text built from the device's dayNumber through a string resource.
     */
    private String mAddDay;
    private String vehicleName;
    private String vehicleImageUrl;
    private String vehicleImageType;
    private String mBlePairingCode;
    /**
     * Vibration level name picked in the popup, shown on its row only after UpdateSensorFroVehicle
     * succeeds.
     */
    private String mSensorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before getBasicData so the replies to its requests can be delivered;
        // getIntentData must run before initView and getBasicData, because both read the fields it
        // fills.
        EventBus.getDefault().register(this);
        setStatusBar();
        getIntentData();
        initView();
        getBasicData();
    }

    @Override
    public void initNavigationBar() {
    }

    private void getIntentData() {
        // The "device" extra is required: its fields are read straight away, so a missing extra
        // fails here with a NullPointerException.
        Device currentDevice = (Device) getIntent().getSerializableExtra("device");
        mBlePairingCode = getIntent().getStringExtra("ble_pairing_code");
        mImei = currentDevice.imei;
        int dayNumber = currentDevice.dayNumber;
        vehicleName = currentDevice.vehicleName;
        vehicleImageUrl = currentDevice.vehicleImageUrl;
        vehicleImageType = currentDevice.vehicleImageType;
        vehicleType = currentDevice.vehicleType;
        // dayNumber is turned into a string and formatted into the resource text, for example 12
        // becomes the argument "12".
        mAddDay = getString(R.string.mine_frag_veh_add_day, dayNumber+"");
        // The pairing-code row is shown only when the Intent carried a non-empty
        // "ble_pairing_code"; a null or empty value hides the whole row.
        if(TextUtils.isEmpty(mBlePairingCode)){
            llBlePairingCode.setVisibility(View.GONE);
        } else {
            llBlePairingCode.setVisibility(View.VISIBLE);
            itemBlePairCode.setRightText("查看");
            itemBlePairCode.setRightTextColor(getResources().getColor(R.color.common_tailing_item_hint_txt));
        }
    }

    private void initView() {
        // Because of the string concatenation, a null name is displayed as the text "null" instead
        // of causing an exception.
        tvVehName.setText("" + vehicleName);
        tvVehImei.setText("IMEI编码：" + mImei);
        tvAddDay.setText(mAddDay);

        // "DEFAULT_IMAGE" means no custom photo, so the upload prompt shows and the image stays
        // hidden; any other type loads vehicleImageUrl with Glide and reveals the frame behind it.
        if (vehicleImageType.equals("DEFAULT_IMAGE")) {
            tvUpdatePicture.setVisibility(View.VISIBLE);
            ivVehImg.setVisibility(View.GONE);
        } else {
            tvUpdatePicture.setVisibility(View.GONE);
            ivVehImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(vehicleImageUrl).into(ivVehImg);
            ivPicBg.setVisibility(View.VISIBLE);
        }

        // The vehicle type list is cached as JSON in SharedPre and parsed with Gson; each entry
        // whose value equals vehicleType, ignoring case, loads its logo into ivVeh, and with no
        // match the logo is left as it was.
        String vehicleTypeListJson = SharedPre.getInstance(this).getVehicleTypeListJson();
        List<VehicleTypeList> result3 = new Gson().fromJson(vehicleTypeListJson, new TypeToken<List<VehicleTypeList>>() {
        }.getType());
        for (int i = 0; i < result3.size(); i++) {
            if (result3.get(i).getVehicleTypeValue().equalsIgnoreCase(vehicleType)) {
                ImageHelper imageHelper = new ImageHelper(this);
                imageHelper.loadImage(result3.get(i).getVehicleLogoImageUrl(), ivVeh);
            }
        }


    }

    private void getBasicData() {
        // This dialog is closed by the GetBasicSettingInfo success or failure handler; the
        // driver-info check is sent in the same step but shows no dialog of its own.
        showProgressDialog("获取数据中");
        mSProxy.Method("GetBasicSettingInfo", mImei);
        checkDriverNameAndPhone();
    }


    /**
     * Makes the status bar transparent, lets the content draw under it, and turns off the
     * library's keyboard handling.
     */
    private void setStatusBar() {
        ImmersionBar.with(this).transparentStatusBar()
                .fitsSystemWindows(false)
                .keyboardEnable(false)
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both the upload prompt and the existing photo open the same picker, and the settings icon
     * and the device module both open the settings screen.
     */
    @OnClick({R.id.iv_return, R.id.iv_setting,R.id.rl_device_module, R.id.item_flow_query, R.id.item_battery_setting,
            R.id.tv_update_picture, R.id.item_vibrate_setting,
            R.id.iv_veh_pic, R.id.ll_ble_pairing_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.item_vibrate_setting:
                getVibrateType();
                break;
            case R.id.iv_setting:
            case R.id.rl_device_module:
                Intent intent = new Intent(this, TailingVehicleSettingActivity.class);
                intent.putExtra("imei", mImei);
                startActivityForResult(intent, MODIFY_VEH_NAME_REQ);
                break;
            case R.id.item_battery_setting:
                turnBatteryTypeAct();
                break;
            case R.id.tv_update_picture:
                showPopwindowSelectPic();
                break;
            case R.id.iv_veh_pic:
                showPopwindowSelectPic();
                break;
            case R.id.item_flow_query:
                getSimH5Url();
                break;
            case R.id.ll_ble_pairing_code:
                Intent intent1 = new Intent(this, BluetoothPairingCodeActivity.class);
                intent1.putExtra("imei", mImei);
                startActivity(intent1);
                break;
        }
    }

    /**
     * The reply opens the vibration-level popup with the levels the server returns.
     */
    private void getVibrateType() {
        showProgressDialog("获取震动级别中");
        mSProxy.Method("GetSensorInstructionInfo", mImei);
    }

    //跳转到设感应器电池类型设置
    private void turnBatteryTypeAct() {
        Intent intent = new Intent(this, TailingBatterySettingV3Activity.class);
        intent.putExtra("imei", mImei);
        startActivityForResult(intent, MODIFY_BATTERY_TYPE_REQ);
    }

    /**
     * The reply carries a web page URL, which goSimActivity opens.
     */
    private void getSimH5Url() {
        showProgressDialog(R.string.common_wait_text);
        mSProxy.Method("GetSimInfoPage", mImei);
    }

    //获取车主姓名和电话状态----
    private void checkDriverNameAndPhone() {
        // Only a reply whose caller is "TailingVehicleInfoActivity.checkDriverNameAndPhone" is
        // acted on in onEventMainThread.
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }


    /**
     * greenrobot EventBus calls methods with this name on the main thread, so views can be updated
     * directly. Every block below is checked in turn for each event, and events posted by other
     * screens, such as name or type changes, also land here.
     */
    public void onEventMainThread(EventBusModel event) {
        // A failed basic-info request only closes the dialog, leaving the rows with their layout
        // defaults.
        if (event.flag.equals(C.message.getSuccessFlag("GetBasicSettingInfo"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                DeviceBasicInfo deviceBasicInfo = (DeviceBasicInfo) event.getData().getData();
                setDataToView(deviceBasicInfo);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetBasicSettingInfo"))) {
            closeProgressDialog();
        }

        // Token replies are accepted only for the caller "TailingVehicleInfoActivity.takeSuccess",
        // so token requests made elsewhere are ignored. On code 0 the token and bucket URL are
        // stored before the upload starts, and the progress dialog stays open through the upload.
        if (event.flag.equals(C.message.getSuccessFlag("GetQinNiuToken")) &&
                event.caller.equals("TailingVehicleInfoActivity.takeSuccess")) {//获取七牛token
            PackageModel rm = event.getData();
            if (event.getCode() == 0) {
                mUptoken = ((QiNiuToken) rm.getData()).getToken();
                mUpUrl = ((QiNiuToken) rm.getData()).getBucketnameUrl();
                // mHeadImagePath still holds the local compressed file path set in takeSuccess at
                // this point; the 1 becomes part of the upload key.
                doUploadImage(mHeadImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetQinNiuToken")) &&
                event.caller.equals("TailingVehicleInfoActivity.takeSuccess")) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }

        if (event.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam")) &&
                event.caller.equalsIgnoreCase("TailingVehicleInfoActivity.updateVehicleImg")) {
            //更换车辆图片
            closeProgressDialog();
            // After the upload, mHeadImagePath holds the remote URL, so the same value is drawn
            // here and posted as "modify_vehicle_img" for other subscribers.
            if (event.getCode() == 0) {//请求成功
                setVehPhoto(mHeadImagePath);
                EventBusModel eventModel = new EventBusModel();
                eventModel.flag = "modify_vehicle_img";
                eventModel.caller = "modify_vehicle_img";
                eventModel.data = mHeadImagePath;
                EventBus.getDefault().post(eventModel);
            }
            // The server's "msg" is read from the raw reply JSON and shown whatever the code was;
            // a missing field or bad JSON is only printed, and no toast appears.
            String requestJson = event.json;
            try {
                JSONObject object = new JSONObject(requestJson);
                String msg = object.getString("msg");
                showToast("" + msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam")) &&
                event.caller.equalsIgnoreCase("TailingVehicleInfoActivity.updateVehicleImg")) {
            closeProgressDialog();
        }

        // A non-zero code shows the server's message, while a transport failure shows the generic
        // network error text.
        if (event.flag.equals(C.message.getSuccessFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            PackageModel rm = event.getData();
            if (event.getCode() == 0) {
                WebBean webBean = (WebBean) rm.getData();
                goSimActivity(webBean.url);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }

        // A null list opens nothing; an empty list reaches the popup method, which shows a toast
        // instead.
        if (event.flag.equals(C.message.getSuccessFlag("QueryTailingBatteryType"))) {//获取电池类型成功
            closeProgressDialog();
            if (event.getCode() == 0) {
                PackageModel pm = event.getData();
                List<TailingBatteryType> result = (List<TailingBatteryType>) pm.getData();
                if (result != null) {
                    showPopwindowSelectBatteryType(result);
                }
            }
        }

        // The server message is always shown, but the row takes mUsingTypeName only when the code
        // is 0.
        if (event.flag.equals(C.message.getSuccessFlag("UpdateTailingBatteryType"))) {//设置电池类型成功
            closeProgressDialog();
            int requestCode = event.getCode();
            PackageModel pm = event.getData();
            showToast(pm.msg);
            if (requestCode == 0) {
                itemBatterySetting.setRightText(mUsingTypeName);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateTailingBatteryType"))) {//设置电池类型失败
            closeProgressDialog();
            showToast(getString(R.string.update_battery_type_failed));
        }

        //----------------------震动类型--------------------
        if (event.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo"))) {
            // On code 0 the returned levels go to the popup, which itself handles a null or empty
            // list.
            closeProgressDialog();
            PackageModel rm = event.getData();
            if (event.getCode() == 0) {
                List<VibrateSetting> data = (List<VibrateSetting>) rm.getData();
                showPopwindowSelectVibrateType(data);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
        }

        // On success the row shows mSensorName, the name stored when the level was picked.
        if (event.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast(event.getData().msg);
                itemVibrateSetting.setRightText(mSensorName);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        } else if (event.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei")) && event.caller.equals("TailingVehicleInfoActivity.checkDriverNameAndPhone")) {
            // No prompt is shown if onPause has already run.
            if (isPause) {
                return;
            }
            if (event.getCode() == 0) {
                PackageModel pm = event.getData();
                if (!pm.isNullRecord) {
                    List<VehicleName> vehicleNameList = (List<VehicleName>) pm.getData();
                    if (vehicleNameList != null && vehicleNameList.size() > 0) {
                        VehicleName vehicleName = vehicleNameList.get(0);
                        String driverName = vehicleName.getDriverName();
                        String driverPhone = vehicleName.getDriverPhone();
                        if (TextUtils.isEmpty(driverName) || TextUtils.isEmpty(driverPhone)) {
                            showPerfectInfo();
                        }
                    }
                }
            }
        }

        // Sent by another screen after a rename; only the title text changes, and the vehicleName
        // field keeps its old value.
        if (event.flag.equals("update_vehicle_name")) {
            String vehicleName = (String) event.data;
            tvVehName.setText("" + vehicleName);
        }

        // Sent after a type change: the cached type list is parsed again and the matching logo is
        // loaded, in the same way as in initView.
        if (event.flag.equalsIgnoreCase("update_vehicle_type")) {
            String vehicleType = (String) event.data;
            String vehicleTypeListJson = SharedPre.getInstance(this).getVehicleTypeListJson();
            List<VehicleTypeList> result3 = new Gson().fromJson(vehicleTypeListJson, new TypeToken<List<VehicleTypeList>>() {
            }.getType());
            for (int i = 0; i < result3.size(); i++) {
                if (result3.get(i).getVehicleTypeValue().equalsIgnoreCase(vehicleType)) {
                    mImageHelper.loadImage(result3.get(i).getVehicleLogoImageUrl(), ivVeh);
                }
            }
        }
    }

    /**
     * Alert whose OK button opens the settings screen so the driver name and phone can be filled
     * in; it is started without a request code, so no result comes back here.
     */
    private void showPerfectInfo() {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setOkText("去完善");
        alertDialog.setMsg("检测您的车辆未绑定\n车主姓名及电话，请完善");
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(TailingVehicleInfoActivity.this, TailingVehicleSettingActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }


    /**
     * 设置电池类型
     */
    private void showPopwindowSelectBatteryType(final List<TailingBatteryType> data) {
        // An empty or null list shows a toast and returns before the popup is touched.
        if (data == null || data.size() <= 0) {
            showToast("无电池类型");
            return;
        }
        // Tapping again while the popup is showing closes it instead of building a new one.
        if (mPopWindow != null && mPopWindow.isShowing()) {// 已显示，则隐藏
            mPopWindow.dismiss();
        } else {// 显示
            // The inflated layout is kept in the view field; each opening inflates a fresh one.
            view = LayoutInflater.from(this).inflate(R.layout.pop_veh_info_type, null);

            mPopWindow = new PopupWindow(TailingVehicleInfoActivity.this);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            // Tapping view_bg closes the popup.
            view.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                }
            });
            // Labels are added in the same order as data, so the clicked position indexes straight
            // back into data.
            List<String> showData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                String typeName = data.get(i).getTypeName();
                showData.add(typeName);
            }

            ListView listView = (ListView) view.findViewById(R.id.lv_veh_info_type);
            PopInfoTypeAdapter popInfoTypeAdapter = new PopInfoTypeAdapter(TailingVehicleInfoActivity.this.getBaseContext(), showData);
            listView.setAdapter(popInfoTypeAdapter);
            // Divider of 1 dp, converted to pixels for the current screen density.
            listView.setDividerHeight(Functions.dip2px(TailingVehicleInfoActivity.this.getBaseContext(), 1));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The request sends the type code together with its display name; the popup
                    // closes at once, and the reply handler updates the row.
                    TailingBatteryType tailingBatteryType = data.get(position);
                    String batteryType = tailingBatteryType.getBatteryType();
                    mUsingTypeName = tailingBatteryType.getTypeName();
                    showProgressDialog("修改电池类型中");
                    mSProxy.Method("UpdateTailingBatteryType", mImei, batteryType, mUsingTypeName);
                    mPopWindow.dismiss();
                }
            });
            // The popup is anchored to the first child of android.R.id.content, which is the
            // activity's inflated layout.
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            View contentView = rootView.getChildAt(0);
            // 设置背景颜色变暗
            ColorDrawable cd = new ColorDrawable(0x36000000);
            mPopWindow.setBackgroundDrawable(cd);
            // Being focusable and touchable outside lets a tap outside the popup, or the back key,
            // close it.
            mPopWindow.setFocusable(true);// 设置POPUPWINDOW可获得焦点
            mPopWindow.setOutsideTouchable(true);// 点击外部就关闭弹窗
            mPopWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 在底部显示
        }
    }

    /**
     * Works the same way as the battery popup, but lists sensor names and sends the chosen
     * sensorValue.
     */
    private void showPopwindowSelectVibrateType(final List<VibrateSetting> data) {
        if (data == null || data.size() <= 0) {
            showToast("无震动类型");
            return;
        }
        if (mPopWindow != null && mPopWindow.isShowing()) {// 已显示，则隐藏
            mPopWindow.dismiss();
        } else {// 显示
            view = LayoutInflater.from(this).inflate(R.layout.pop_veh_info_type, null);

            mPopWindow = new PopupWindow(TailingVehicleInfoActivity.this);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            view.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                }
            });
            List<String> showData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                String typeName = data.get(i).getSensorName();
                showData.add(typeName);
            }

            ListView listView = (ListView) view.findViewById(R.id.lv_veh_info_type);
            PopInfoTypeAdapter popInfoTypeAdapter = new PopInfoTypeAdapter(TailingVehicleInfoActivity.this.getBaseContext(), showData);
            listView.setAdapter(popInfoTypeAdapter);
            listView.setDividerHeight(Functions.dip2px(TailingVehicleInfoActivity.this.getBaseContext(), 1));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VibrateSetting vibrateSetting = data.get(position);
                    showProgressDialog(getString(R.string.send_command));
                    // The name is stored now and shown only after UpdateSensorFroVehicle comes
                    // back with code 0.
                    String sensorValue = vibrateSetting.getSensorValue();
                    mSensorName = vibrateSetting.getSensorName();
                    mSProxy.Method("UpdateSensorFroVehicle", mImei, sensorValue);
                    mPopWindow.dismiss();
                }
            });
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            View contentView = rootView.getChildAt(0);
            // 设置背景颜色变暗
            ColorDrawable cd = new ColorDrawable(0x36000000);
            mPopWindow.setBackgroundDrawable(cd);
            mPopWindow.setFocusable(true);// 设置POPUPWINDOW可获得焦点
            mPopWindow.setOutsideTouchable(true);// 点击外部就关闭弹窗
            mPopWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 在底部显示
        }
    }

    /**
     * 跳转到车辆SIM卡
     *
     * @param h5Url
     */
    private void goSimActivity(String h5Url) {
        // Opens the returned page in AdWebViewActivity with the data-flow title.
        Intent intent = new Intent(this, AdWebViewActivity.class);
        intent.putExtra("mUrl", h5Url);
        intent.putExtra("title", getString(R.string.flow_query));
        startActivity(intent);
    }

    /**
     * Fills the three setting rows from the basic-info reply.
     */
    private void setDataToView(DeviceBasicInfo deviceBasicInfo) {
        String remainderFlow = deviceBasicInfo.getRemainderFlow();
        // An empty value counts as zero, so null shows as "剩余0M" and "512" shows as "剩余512M".
        if (TextUtils.isEmpty(remainderFlow)) {
            remainderFlow = "0";
        }
        String typeName = deviceBasicInfo.getTypeName();
        String sensorName = deviceBasicInfo.getVehicleSensorFlag();
        itemFlowQuery.setRightText("剩余" + remainderFlow + "M");
        itemBatterySetting.setRightText(typeName);
        itemVibrateSetting.setRightText(sensorName);
    }


    /**
     * 弹出图片选择菜单
     */
    private void showPopwindowSelectPic() {
        // Builds a new full-screen picker each time, with gallery, camera and cancel choices; it
        // is held locally and is separate from mPopWindow.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        View contentView = rootView.getChildAt(0);
        View popView = View.inflate(this, R.layout.item_select_image, null);
        TextView tvPhoto = (TextView) popView.findViewById(R.id.tvPhoto);
        TextView tvTake = (TextView) popView.findViewById(R.id.tvTake);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel);
        final PopupWindow pw = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        View bg = popView.findViewById(R.id.view_bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice writes to a new file under the external "tailing" directory, named
                // by the current time in milliseconds; the directory is created first if it is
                // missing.
                File file = new File(Environment.getExternalStorageDirectory(), "/tailing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int WIDTH = 0;
                int HEIGHT = 0;
                // The crop size comes from the smaller screen side, for example 1080 on a
                // 1080x2340 screen.
                int MIN_SIZE = Math.min(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels);
                WIDTH = MIN_SIZE;
                HEIGHT = MIN_SIZE;
                // Gallery crop uses a 2:1 aspect with an output width of MIN_SIZE, and TakePhoto's
                // own crop is turned off.
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(
                        WIDTH).setOutputX(HEIGHT).setWithOwnCrop(false).setAspectX(2).setAspectY(1).create();
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                pw.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory(), "/tailing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int WIDTH = 0;
                int HEIGHT = 0;
                final int MIN_SIZE = Math.min(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels);
                WIDTH = MIN_SIZE;
                HEIGHT = MIN_SIZE;
                // Camera crop uses TakePhoto's own cropper at 2:1, for example 1080x540 on a
                // 1080-pixel-wide screen.
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(
                        WIDTH).setOutputY(HEIGHT / 2).setWithOwnCrop(true).setAspectX(2).setAspectY(1).create();
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
                pw.dismiss();
            }
        });
        // 设置背景颜色变暗
        ColorDrawable cd = new ColorDrawable(0x36000000);
        pw.setBackgroundDrawable(cd);
        pw.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Created lazily by getTakePhoto; invokeParam keeps the call that is waiting for a permission.
     */
    TakePhoto takePhoto;
    InvokeParam invokeParam;

    /**
     * The first call wraps TakePhotoImpl in TakePhotoInvocationHandler, so its calls pass through
     * invoke() for permission checks.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        // Compression is applied again on every call, with a maximum size of 3000 * 1024 =
        // 3,072,000; this is why takeSuccess reads the compressed path.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(3000 * 1024).create();
        takePhoto.onEnableCompress(compressConfig, true);//设置压缩

        return takePhoto;
    }

    /**
     * This holds the local compressed file path first; the upload callback then replaces it with
     * the remote URL that the update reply handler draws.
     */
    private String mHeadImagePath;
    /**
     * Token and bucket URL, filled in by the GetQinNiuToken reply before doUploadImage runs.
     */
    private String mUptoken;
    private String mUpUrl;

    /**
     * 上传车辆图片到七牛
     */
    public void doUploadImage(final String mHeadImagePath, final int i) {
        // The upload runs on a new thread; an empty path returns before anything is sent.
        showProgressDialog("上传中");
        new Thread() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mHeadImagePath)) {
                    return;
                }
                // The key is a random UUID, then "_" and i, then the extension taken from the last
                // dot; for example "/a/b.jpg" with i = 1 gives "<uuid>_1.jpg".
                int index = mHeadImagePath.lastIndexOf(".");
                String key = UUID.randomUUID() + "_" + i + mHeadImagePath.substring(index, mHeadImagePath.length());
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(mHeadImagePath, key, mUptoken, new
                        UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // A failed or missing response is only logged and closes the
                                // dialog, with no message for the user.
                                if (info == null || !info.isOK()) {
                                    Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                    closeProgressDialog();
                                    return;
                                }
                                // The public URL is the bucket URL joined with the key; it is
                                // stored and then saved to the vehicle through updateVehicleImg.
                                String path = mUpUrl + key;
                                Log.i("qiniu", "全路径：" + mUpUrl + key);
                                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                TailingVehicleInfoActivity.this.mHeadImagePath = path;
                                Log.i("qiniu", "图片上传成功路径：" + TailingVehicleInfoActivity.this.mHeadImagePath);
                                closeProgressDialog();
                                updateVehicleImg(TailingVehicleInfoActivity.this.mHeadImagePath);
                            }
                        }, null);
            }
        }.start();
    }

    //设置车辆图片
    private void setVehPhoto(String tailingImgPath) {
        // Hides the upload prompt and shows the new image as a bitmap, together with its
        // background frame.
        tvUpdatePicture.setVisibility(View.GONE);
        Glide.with(this).load(tailingImgPath).asBitmap().into(ivVehImg);
        ivPicBg.setVisibility(View.VISIBLE);
        ivVehImg.setVisibility(View.VISIBLE);
    }

    /**
     * Vehicle type value taken from the device in getIntentData and used by initView to find the
     * logo.
     */
    private String vehicleType;

    /**
     * 更换车辆图片
     *
     * @param mHeadImagePath
     */
    private void updateVehicleImg(String mHeadImagePath) {
        // Updates the single field "vehicleImageUrl" by name; its reply is handled under the
        // caller "TailingVehicleInfoActivity.updateVehicleImg".
        showProgressDialog("更换中");
        mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleImageUrl", mHeadImagePath);

    }

    /**
     * TakePhoto calls this before a guarded action; a WAIT result means a permission request is
     * pending, so the call is kept in invokeParam.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) { // 需要请求权限
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Receives the compressed image path and asks for an upload token; the rest of the chain
     * continues in the token reply handler.
     */
    @Override
    public void takeSuccess(TResult result) {
        mHeadImagePath = result.getImage().getCompressPath();
        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");
    }

    /**
     * A failed pick or capture is only logged.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil.e(msg);
    }

    @Override
    public void takeCancel() {
    }


    //处理电池类型设置结果及拍照/选图返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK battery-type result with data updates the row; every other result, including
        // a cancelled battery screen, is passed to TakePhoto, which needs it to finish picking and
        // cropping.
        if (requestCode == MODIFY_BATTERY_TYPE_REQ && resultCode == RESULT_OK) {
            if (data != null) {
                String batteryType = data.getStringExtra("batteryType");
                itemBatterySetting.setRightText(batteryType);
            }
        } else {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View view;
    /**
     * Set in onPause and read by the driver-info check.
     */
    private boolean isPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Marked after super.onPause so that later driver-info replies skip the prompt.
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared popup is dismissed so it does not outlive the activity's window.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        // Unregistering stops EventBus from delivering events to this destroyed activity and
        // releases the reference it holds.
        EventBus.getDefault().unregister(this);
    }
}
