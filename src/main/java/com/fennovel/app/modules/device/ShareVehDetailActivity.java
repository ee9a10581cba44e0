/*
 * Shows the users a vehicle is shared with and lets the owner cancel each share. onCreate reads
 * the IMEI, binds the list to mMyCarBeanList through the adapter, and asks for GetShareCarList.
 * The replies arrive in onEventMainThread, which refills the list in place or sets the loading
 * view to an empty or error state. An unshare tap in the adapter calls cancelShare; on success the
 * list is fetched again and an "unshare_success" event goes out on the bus.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.VehicleShareDetailAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 车辆共享详情
 */

@ContentView(R.layout.activity_share_veh_detail)
public class ShareVehDetailActivity extends BaseActivity implements View.OnClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.mListView)
    ListView lvMyCar;//我的车辆数据
    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;// 菊花

    /**
     * The adapter holds this same list object, so it is refilled with clear and addAll rather than
     * replaced.
     */
    private List<ShareVehDetailBean> mMyCarBeanList;
    private VehicleShareDetailAdapter vehicleShareDeAdapter;
    /**
     * The IMEI from the intent is the only key sent with GetShareCarList.
     */
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mMyCarBeanList = new ArrayList<>();
        mImei = getIntent().getStringExtra("imei");
        initView();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        mCommonLoadingView.setVisibility(View.VISIBLE);
        // The loading view stays visible until a non-empty list arrives; empty or failed results
        // reuse it for their messages.
        mCommonLoadingView.showLoadingView();
        mSProxy.Method("GetShareCarList", mImei);

    }

    /**
     * 初始化view
     */
    private void initView() {
        // Retry taps on the loading view come back through onNetworkRetryEvent, which calls
        // getData again.
        mCommonLoadingView.setNetworkRetryListener(this);

        vehicleShareDeAdapter = new VehicleShareDetailAdapter(getBaseContext(), mMyCarBeanList, new VehicleShareDetailAdapter.ShareClickCallBack() {
            @Override
            public void unshare(int pos) {
                cancelShare(pos);
            }
        });
        lvMyCar.setDivider(getResources().getDrawable(R.color.c_white));
        lvMyCar.setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10));
        lvMyCar.setAdapter(vehicleShareDeAdapter);

    }

    /**
     * 取消共享
     */
    private void cancelShare(int pos) {
        showProgressDialog("");
        // pos is the row index the adapter reports and indexes mMyCarBeanList directly.
        ShareVehDetailBean bean = mMyCarBeanList.get(pos);
        String imei = bean.getImei();
        String phone = bean.getPhone();
        String lpn = bean.getVehicleName();
        if (TextUtils.isEmpty(lpn)) {
            // With no vehicle name, the label is the device type plus the IMEI from index 10 on: a
            // 15-character IMEI keeps its last 5 characters. An IMEI shorter than 10 characters
            // would make substring throw.
            lpn = (bean.getDeviceType() + bean.getImei().substring(10));
        }
        mSProxy.Method("CancelShareVehicle", imei, phone, lpn);

    }

    @Override
    public void initNavigationBar() {

    }

    @OnClick({R.id.views_nav_menu_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
        }
    }

    public void onEventMainThread(EventBusModel event) {
        // List replies are matched on flag alone, with no caller check, unlike the cancel reply
        // below.
        if (event.flag.equals(C.message.getSuccessFlag("GetShareCarList"))) {

            if (event.getCode() == 0) {
                List<ShareVehDetailBean> shareVehicles = (List<ShareVehDetailBean>) event.getData().getData();
                // An empty list shows the no-result view and leaves the old rows in place.
                if (shareVehicles.size() > 0) {
                    mCommonLoadingView.setVisibility(View.GONE);
                    mMyCarBeanList.clear();
                    mMyCarBeanList.addAll(shareVehicles);

                    vehicleShareDeAdapter.notifyDataSetChanged();
                } else {
                    mCommonLoadingView.showNoResultData();
                }
            } else {
                mCommonLoadingView.showNetworkError();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetShareCarList"))) {
            mCommonLoadingView.showNetworkError();
        }

        // Cancel success needs this class's caller tag; the failure branch below checks only the
        // flag.
        if (event.flag.equals(C.message.getSuccessFlag("CancelShareVehicle")) && event.caller.equals("ShareVehDetailActivity.cancelShare")) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                // The list is reloaded from the server, not edited locally, and other screens are
                // told through the bus.
                getData();
                unShareSucces();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("CancelShareVehicle"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }

    }


    private void unShareSucces() {
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "unshare_success";
        EventBus.getDefault().post(eventBusModel);
    }

    @Override
    public void onNetworkRetryEvent() {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
