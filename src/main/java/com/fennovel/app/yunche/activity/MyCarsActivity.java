/*
 * Shows the user's cars in a list and lets one of them be made the car in use. The list comes from
 * the remote GetCarDetailList call when the network is up, or from the JSON cached in shared
 * preferences under "mDevices" when it is not. The adapter reports a pick through the handler with
 * what 66. Online this sends UpdateUsageState and reloads the list on success; offline it switches
 * locally, rewrites the cache and posts flag_currentCar_set_request. Replies are handled in
 * onEventMainThread, so the activity stays registered with EventBus from onCreate to onDestroy.
 */
package com.fennovel.app.yunche.activity;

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
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.yunche.adapter.MyCarsNewAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_cars)
public class MyCarsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.mListView)
    private ListView mListView;
    private MyCarsNewAdapter mAdapter;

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
        initData();
    }

    @Override
    public void initNavigationBar() {

    }

    private void initData(){
        mDevices = new ArrayList<Device>();
        // The adapter is bound to the empty list first, so the ListView has an adapter while the
        // request runs.
        mAdapter = new MyCarsNewAdapter(mDevices, this, handler);
        mListView.setAdapter(mAdapter);
        showProgressDialog("请稍后");
        getCarDetailList();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 66: the adapter asks to use the car at arg1
            if (msg.what == 66){
                if(NetworkUtils.isNetworkAvailable(MainApplication.getInstance())){
                    showToast("启用中");
                    // Only the request is sent here; the success event reloads the list, and the
                    // server's usageState flags then replace the local ones.
                    mSProxy.Method("UpdateUsageState", mDevices.get(msg.arg1).imei);
                }else{
                    // offline: switch locally and keep the cached list in sync
                    if (mDevices != null) {
                        mCurrentCarIndex = msg.arg1;
                        // The static index on HomeFragment is set along with the local one, and
                        // the posted event carries the same index as a string: arg1 = 2 gives data
                        // "2".
                        HomeFragment.currentCarUsingIndex = mCurrentCarIndex;
                        setCurrentCarUsing(mDevices.get(mCurrentCarIndex).imei);
                        // The cache is written after setCurrentCarUsing, so the stored JSON holds
                        // the new usageState flags and the next offline load shows this car in
                        // use.
                        SharedPre.getInstance(MyCarsActivity.this).putString("mDevices", GsonUtil.GsonString(mDevices));

                        EventBusModel model = new EventBusModel();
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
            // Online, the outcome arrives as an event whose handler also closes the progress
            // dialog.
            mSProxy.Method("GetCarDetailList");
        }else{
            closeProgressDialog();
            String cars = SharedPre.getInstance(this)
                    .getString("mDevices", "");
            // An empty string means nothing was cached, and the list stays empty.
            if (!cars.equals("")) {
                mDevices = (ArrayList<Device>) new Gson()
                        .fromJson(
                                cars,
                                new TypeToken<ArrayList<Device>>() {
                                }.getType());
                if (mDevices != null) {
                    // A clone is passed because mDevices is now the parsed list, and setDevices
                    // clears mDevices before copying its argument. Passing mDevices itself would
                    // empty it before addAll.
                    setDevices((ArrayList<Device>) mDevices.clone());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel model = event.getData();
            // A success flag with a nonzero code only closes the dialog and leaves the list as it
            // was.
            if (event.getCode() == 0) {
                try {
                    if (model.getData() != null
                            && ((List<Device>) model.getData()).size() > 0) {
                        setDevices((List<Device>) model.getData());
                    } else {
                        setDevices(null);
                    }
                } catch (Exception e) {
                    // If the payload is not the expected list, the cast fails and the list is
                    // cleared.
                    setDevices(null);
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            ToastUtil.showToast(this,
                    RetCode.getCodeMsg(this, event.getCode()));
        }else if (event.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))){
            if (event.getCode() == 0) {
                mSProxy.Method("GetCarDetailList");
                showToast(getString(R.string.common_setting_success));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            closeProgressDialog();
            ToastUtil.showToast(this,
                    RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    private void setDevices(List<Device> devices) {
        if (devices != null && devices.size() != 0) {
            mDevices.clear();
            mDevices.addAll(devices);
            // setCurrentCarUsing clears every other flag before the loop reaches it, so the first
            // car flagged 1 wins: flags 1,0,1 end as 1,0,0.
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).usageState == 1) {
                    selectImei = mDevices.get(i).imei;
                    setCurrentCarUsing(selectImei);
                }
            }
            // A new adapter is built over the refilled list; setCurrentCarUsing may already have
            // done so inside the loop.
            mAdapter = new MyCarsNewAdapter(mDevices, this, handler);
            mListView.setAdapter(mAdapter);
        } else {
            mDevices.clear();
            // The existing adapter already holds mDevices, so notifying it is enough after the
            // clear.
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
                EventBusModel model = new EventBusModel();
                model.flag = "flag_add_device_request";
                model.caller = "flag_add_device_request";
                EventBus.getDefault().post(model);
                break;
        }
    }


    /**
     * Marks the car whose imei matches case-insensitively as in use and every other as not; an
     * imei that matches none leaves all flags 0. The imei is saved to preferences, and the adapter
     * and the 10dp white dividers are rebuilt.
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
        mAdapter = new MyCarsNewAdapter(mDevices, this, handler);
        mListView.setDivider(getResources().getDrawable(R.color.c_white));
        mListView.setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10));
        mListView.setAdapter(mAdapter);
    }
}
