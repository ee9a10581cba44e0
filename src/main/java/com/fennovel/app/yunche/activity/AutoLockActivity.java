/*
 * Lets the user choose between automatic and manual arming for the device named by the "imei"
 * extra, switch the phone's own Bluetooth, and send the device a Bluetooth on/off command. Every
 * server call goes through mSProxy and its reply comes back on EventBus, where onEventMainThread
 * checks the flag against each of the three request names in turn and updates the check boxes,
 * icons and toasts. startupType holds the pending choice while appliedType holds the last value
 * the server confirmed, so a refused or failed change can fall back. hasChnanged, set from the
 * update reply, decides whether onDestroy posts a mode_change_success event before unregistering.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.BleUtil;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_auto_lock)
public class AutoLockActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.cbBle)
    CheckBox cbBle;

    @ViewInject(R.id.ivAuto)
    ImageView ivAuto;
    @ViewInject(R.id.ivHand)
    ImageView ivHand;

    @ViewInject(R.id.cbDeviceBle)
    CheckBox cbDeviceBle;

    private String mImei;
    private String startupType;//0 自动设防 1 手动设防
    /**
     * Last startup type confirmed by the server, from the initial query or an accepted update;
     * startupType is reset to it when an update is refused or fails.
     */
    private String appliedType;
    /**
     * Check state of cbDeviceBle at the moment the command was sent; a refused or failed reply
     * sets the box to the opposite of this to undo the tap.
     */
    private boolean curentDeviceStatus=false;

    /**
     * Becomes true only when an update reply reports Bluetooth status "1", and is read in
     * onDestroy.
     */
    private boolean hasChnanged;//是否更改状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        // mImei must be set before getStatus, which sends it with the query.
        mImei = getIntent().getStringExtra("imei");

        getStatus();
    }

    private void initView() {

        // cbBle mirrors whether the phone's Bluetooth adapter is on when the screen opens.
        boolean bleEnable = BleUtil.isBleEnable(this);
        cbBle.setChecked(bleEnable);
        getNavigation().setNavTitle("自动设防");
    }



    @Override
    @OnClick({R.id.flAuto,R.id.flHand,R.id.cbBle,R.id.cbDeviceBle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cbBle:
                // The check box has already toggled when the click arrives, so isChecked is the
                // state the user asked for.
                if (cbBle.isChecked()){
                    BleManager.getInstance(this).enable();
                }else {
                    BleManager.getInstance(this).disable();
                }
                break;
            case R.id.cbDeviceBle:
                showProgressDialog("请稍后");
                // For example, the user checks the box, this becomes true, and a refused reply
                // then sets the box back to false.
                curentDeviceStatus=cbDeviceBle.isChecked();
                if (cbDeviceBle.isChecked()){
                    mSProxy.Method("SendCustomInstructDeviceBle",mImei,"BLE,ON#");
                }else {
                    mSProxy.Method("SendCustomInstructDeviceBle",mImei,"BLE,OFF#");
                }
                break;
            case R.id.flAuto:

                showProgressDialog("请稍后");
                // The new value is stored before sending, while appliedType still holds the old
                // one for rollback.
                startupType = "0";
                mSProxy.Method("update_VehicleStartupWay", mImei, startupType);
                break;
            case R.id.flHand:
                showProgressDialog("请稍后");
                startupType = "1";
                mSProxy.Method("update_VehicleStartupWay", mImei, startupType);
                break;
        }
    }


    private void setImage() {

        // Any value other than "1", including null before the first reply arrives, shows automatic
        // arming.
        if ("1".equals(startupType)) {
            ivHand.setImageResource(R.drawable.password_choose_icon_big);
            ivAuto.setImageDrawable(null);
        } else {
            ivAuto.setImageResource(R.drawable.password_choose_icon_big);
            ivHand.setImageDrawable(null);
        }


    }

    @Override
    public void initNavigationBar() {

    }

    //    获取自动锁车状态
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("getVehicle_StartupWay"))) {

            closeProgressDialog();
            PackageModel<AutoSetting> retModel = event.getData();

            if (event.getCode() == 0) {
                AutoSetting data = retModel.getData();
                // After the initial query both fields take the server's value, so no change is
                // pending.
                startupType = data.startupType;
                appliedType = startupType;
                setImage();

                // The device box is checked only when bluetoothStatus is "1"; any other value
                // unchecks it.
                if ("1".equals(data.bluetoothStatus)){
                    cbDeviceBle.setChecked(true);
                }else {
                    cbDeviceBle.setChecked(false);
                }
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getVehicle_StartupWay"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }

        if (event.flag.equals(C.message.getSuccessFlag("SendCustomInstructDeviceBle"))){
            closeProgressDialog();
            PackageModel data = event.getData();
            LogUtil.e("成功响应:"+"当前设备:"+event.getData().msg);
            if (event.getCode()==0){
                showToast(event.getData().msg);
            }else {
                // A non-zero code means the device refused the command, so the box goes back to
                // its state before the tap.
                cbDeviceBle.setChecked(!curentDeviceStatus);
                showToast(event.getData().msg);
            }
        }else if (event.flag.equals(C.message.getFailureFlag("SendCustomInstructDeviceBle"))){
            closeProgressDialog();
            cbDeviceBle.setChecked(!curentDeviceStatus);
            showToast("设置失败，请稍后再试");
        }

    /*  设置自动锁车状态  */
        if (event.flag.equals(C.message.getSuccessFlag("update_VehicleStartupWay"))) {

            closeProgressDialog();
            // With no parsed package the raw JSON is read for its msg field; if parsing fails only
            // the stack trace is printed and no toast appears.
            if (event.getData()==null){
                try {
                    JSONObject object=new JSONObject(event.json);
                    String msg = object.getString("msg");
                    showToast(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                UpdateVehicleStartupWay data = (UpdateVehicleStartupWay) event.getData().getData();
                // When the reply holds no data hasChnanged keeps its previous value; status "1"
                // also checks cbDeviceBle.
                if (data != null && "1".equals(data.getBluetoothStatus())){
                    cbDeviceBle.setChecked(true);
                    hasChnanged=true;
                }else if (data != null) {
                    hasChnanged=false;
                }

                if (event.getCode() == 0) {
                    // The icon is refreshed only on success. On failure startupType goes back to
                    // the last applied value, which the icons still show.
                    appliedType = startupType;
                    setImage();
                    showToast(event.getData().msg);
                } else {
                    startupType = appliedType;
                    showToast(event.getData().msg);
                }
            }

        } else if (event.flag.equals(C.message.getFailureFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            // A failed request rolls the pending choice back the same way as a refused one.
            startupType = appliedType;
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is posted before unregistering and carries whatever startupType holds when the
        // screen closes.
        if (hasChnanged){
            EventBusModel model = new EventBusModel();
            model.flag = "mode_change_success";
            model.caller = "mode_change_success";
            model.data = startupType;
            EventBus.getDefault().post(model);
        }
        EventBus.getDefault().unregister(this);
    }

    public void getStatus() {
        showProgressDialog("请稍后");
        // The dialog is closed when the getVehicle_StartupWay success or failure event arrives.
        mSProxy.Method("getVehicle_StartupWay", mImei);
    }

}
