/*
 * Lists the user's vehicles with actions to make one the vehicle in use, return a shared vehicle
 * and share a vehicle with a friend. The list loads from the remote GetCarDetailList call when
 * online, or from the JSON cached in shared preferences under "mDevices" when offline. One
 * adapter, built in initView over mDevices, lasts for the activity's life, and every load is
 * copied into mDevices, so initView must run before initData. Online, usage switches from the
 * handler store the tapped and previous positions until the UpdateUsageState success event flips
 * their flags. Replies, including RemoveShareCart and modify_vehicle_img, are handled in
 * onEventMainThread while the activity is registered with EventBus.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.ScanDevActivity;
import com.fennovel.app.modules.device.ShareVehicleActivity;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.yunche.adapter.MyVehicleAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_vehicle)
public class MyVehicleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.mListView)
    private ListView mListView;
    private MyVehicleAdapter mAdapter;

    private ArrayList<Device> mDevices;
    private int mCurrentCarIndex;
    private String selectImei;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initData starts the fetch lets the GetCarDetailList reply reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        selectImei = SharedPre.getInstance(this).getImei("SELECT_CAR_IMEI", "");
        initView();
        initData();
    }

    @Override
    public void initNavigationBar() {

    }

    private void initView(){
        mDevices = new ArrayList<>();
        mAdapter = new MyVehicleAdapter(mDevices,this,handler,new MyVehicleAdapter.CallBack() {
            @Override
            public void returnVehicle(int position) {
                // The device is looked up when the button is tapped. Confirming only sends
                // RemoveShareCart with its imei and vehicleName; the list changes later through
                // the events that follow.
                final Device device = mDevices.get(position);
                if (device != null) {
                    final AlertDialog alertDialog = new AlertDialog(MyVehicleActivity.this);
                    alertDialog.createDialog();
                    alertDialog.setMsg("确定归还？");
                    alertDialog.setWarnIconVisibity(true);
                    alertDialog.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            showProgressDialog("请稍后");
                            // The progress dialog shown here is closed by either RemoveShareCart
                            // outcome in onEventMainThread.
                            mSProxy.Method("RemoveShareCart", device.imei, device.vehicleName);
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void empowerVehicle(int position) {
                Intent intent = new Intent(MyVehicleActivity.this, ShareVehicleActivity.class);
                // The extras carry the vehicle's imei and shareFriend set to true for
                // ShareVehicleActivity to read.
                intent.putExtra("imei", mDevices.get(position).imei);
                intent.putExtra("shareFriend", true);
                startActivity(intent);
            }
        });
    }
    
    private void initData(){
        showProgressDialog("请稍后");
        getCarDetailList();
    }

    /**
     * Positions are kept between sending UpdateUsageState and receiving its success event; a newer
     * pick overwrites them.
     */
    private int curPosition;
    private int lastPosition;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 66: the adapter asks to use the car at arg1; arg2 is the car used before
            if (msg.what == 66){
                if(NetworkUtils.isNetworkAvailable(MainApplication.getInstance())){
                    showToast("启用中");
                    // The success branch uses these saved positions: arg1 = 3 and arg2 = 1 later
                    // set index 3 to 1 and index 1 to 0.
                    curPosition = msg.arg1;
                    lastPosition = msg.arg2;
                    mSProxy.Method("UpdateUsageState", mDevices.get(msg.arg1).imei);
                }else{
                    // offline: switch locally and keep the cached list in sync
                    if (mDevices != null) {
                        mCurrentCarIndex = msg.arg1;
                        HomeFragment.currentCarUsingIndex = mCurrentCarIndex;
                        setCurrentCarUsing(mDevices.get(mCurrentCarIndex).imei);
                        // The cache is written after setCurrentCarUsing, so the stored JSON holds
                        // the new usageState flags.
                        SharedPre.getInstance(MyVehicleActivity.this).putString("mDevices", GsonUtil.GsonString(mDevices));

                        EventBusModel model = new EventBusModel<>();
                        model.flag = "flag_currentCar_set_request";
                        model.caller = "flag_currentCar_set_request";
                        model.data = mCurrentCarIndex + "";
                        EventBus.getDefault().post(model);
                    }
                }

            }
        }
    };

    private void getCarDetailList() {

        if(NetworkUtils.isNetworkAvailable(MainApplication.getInstance())){
            mSProxy.Method("GetCarDetailList");
        }else{
            closeProgressDialog();
            String cars = SharedPre.getInstance(this)
                    .getString("mDevices", "");
            if (!cars.equals("")) {
                ArrayList<Device> cached = (ArrayList<Device>) new Gson()
                        .fromJson(
                                cars,
                                new TypeToken<ArrayList<Device>>() {
                                }.getType());
                if (cached != null) {
                    // The parsed list is copied into mDevices, which is the list the adapter
                    // holds.
                    setDevices(cached);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(EventBusModel event) {
        // GetCarDetailList events whose caller is MyVehicleActivity.refreshHomeFrgData skip both
        // list branches, so such a reply neither closes the dialog nor replaces the list.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))
                && !event.caller.equals("MyVehicleActivity.refreshHomeFrgData")) {
            closeProgressDialog();
            PackageModel model = event.getData();
            if (event.getCode() == 0) {
                try {
                    if (model.getData() != null
                            && ((List<Device>) model.getData()).size() > 0) {
                        setDevices((List<Device>) model.getData());
                    } else {
                        setDevices(null);
                    }
                } catch (Exception e) {
                    setDevices(null);
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetailList"))
                && !event.caller.equals("MyVehicleActivity.refreshHomeFrgData")) {
            closeProgressDialog();
            ToastUtil.showToast(this,
                    RetCode.getCodeMsg(this, event.getCode()));
        } else if (event.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))){
            if (event.getCode() == 0) {
                // A fresh GetCarDetailList is requested, while the visible flags are flipped
                // locally at the saved positions and the adapter is notified.
                refreshHomeFrgData();
                mDevices.get(curPosition).usageState = 1;
                mDevices.get(lastPosition).usageState = 0;
                mAdapter.notifyDataSetChanged();
                showToast(getString(R.string.common_setting_success));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            closeProgressDialog();
            ToastUtil.showToast(this,
                    RetCode.getCodeMsg(this, event.getCode()));
        }

        // This chain starts a new if rather than an else-if, so every event is checked against it,
        // including events already handled above.
        if (event.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast(event.getData().msg);
                // On success, add_device_success is posted for other subscribers; the list here is
                // not reloaded directly.
                EventBusModel addDeviceModel = new EventBusModel();
                addDeviceModel.flag = "add_device_success";
                addDeviceModel.caller = "add_device_success";
                EventBus.getDefault().post(addDeviceModel);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("RemoveShareCart"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }
        // A modify_vehicle_img event reloads the list through the same online or cached path used
        // at start.
        if (event.flag.equals("modify_vehicle_img")) {
            getCarDetailList();
        }
    }

    private void refreshHomeFrgData(){
        // Makes the same remote call as getCarDetailList, without the offline fallback or the
        // progress dialog.
        mSProxy.Method("GetCarDetailList");
    }

    /**
     * Copies the given list into mDevices rather than replacing it, so the single adapter keeps
     * seeing the data. setCurrentCarUsing clears later flags before the loop reaches them, so the
     * first car flagged 1 wins: flags 1,1,0 end as 1,0,0.
     */
    private void setDevices(List<Device> devices) {
        if (devices != null && devices.size() != 0) {
            mDevices.clear();
            mDevices.addAll(devices);
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).usageState == 1) {
                    selectImei = mDevices.get(i).imei;
                    setCurrentCarUsing(selectImei);
                }
            }
            mListView.setDivider(null);
            // Setting the same adapter again redraws the list with dividers turned off.
            mListView.setAdapter(mAdapter);
        } else {
            // A null or empty result clears the list in place, and the adapter is told about the
            // change.
            mDevices.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.views_nav_menu_btn, R.id.viewRight})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
            case R.id.viewRight:
                startActivity(new Intent(this, ScanDevActivity.class));
                break;
        }
    }

    /**
     * Marks the car whose imei matches case-insensitively as in use and all others as not; an
     * unknown imei leaves every flag 0. The imei is saved to preferences, and the same adapter is
     * set again to redraw the list.
     */
    public void setCurrentCarUsing(String imei) {
        LogUtil.e("CCSS===setCurrentCarUsing： " + imei);
        for (int i = 0; i < mDevices.size(); i++) {
            if (imei.equalsIgnoreCase(mDevices.get(i).imei)) {
                mDevices.get(i).usageState = 1;
            } else {
                mDevices.get(i).usageState = 0;
            }
        }
        SharedPre.getInstance(this).saveImei(imei);
        selectImei = imei;
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
    }
}
