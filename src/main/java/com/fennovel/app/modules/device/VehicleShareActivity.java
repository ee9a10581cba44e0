/*
 * Lists the user's vehicles and lets each one be shared or have its sharing details opened.
 * getData shows the loading view and sends GetMyCarList; onEventMainThread then either fills the
 * list or switches the loading view to an empty or network-error state. The same handler reloads
 * whenever share_success or unshare_success is posted, and the loading view's retry callback also
 * reloads. The activity is registered on the default EventBus from onCreate until onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MyCarBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.VehicleShareAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆分享列表
 */

@ContentView(R.layout.activity_vehicle_share)
public class VehicleShareActivity extends BaseActivity implements View.OnClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;


    @ViewInject(R.id.mListView)
    ListView lvMyCar;

    /**
     * Replies refill this list in place, and the adapter callbacks index it by position, so it is
     * never swapped for a new list.
     */
    private List<MyCarBean> mMyCarBeanList = new ArrayList<>();
    private VehicleShareAdapter vehicleShareAdapter;

    /**
     * Only the navigation menu button is bound here, and it closes the screen.
     */
    @OnClick({R.id.views_nav_menu_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
        }
    }

    @Override
    public void initNavigationBar() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);


        initView();
        getData();
    }

    /**
     * Shows the loading state before each request, including reloads after a sharing change or a
     * retry.
     */
    private void getData() {
        mCommonLoadingView.setVisibility(View.VISIBLE);
        mCommonLoadingView.showLoadingView();
        mSProxy.Method("GetMyCarList");
    }

    private void initView() {
        mCommonLoadingView.setNetworkRetryListener(this);
        // Both callbacks pass only the imei of the vehicle at the clicked position to the next
        // screen.
        vehicleShareAdapter = new VehicleShareAdapter(getBaseContext(), mMyCarBeanList, new VehicleShareAdapter.ShareClickCallBack() {
            @Override
            public void share(int position) {
                Intent intentShare = new Intent(VehicleShareActivity.this, ShareVehicleActivity.class);
                intentShare.putExtra("imei", mMyCarBeanList.get(position).getImei());
                startActivity(intentShare);
            }

            @Override
            public void shareDetail(int position) {
                Intent intent = new Intent(VehicleShareActivity.this, ShareVehDetailActivity.class);
                intent.putExtra("imei", mMyCarBeanList.get(position).getImei());
                startActivity(intent);
            }
        });

        // A white divider 10 dp tall, converted to pixels for the current device.
        lvMyCar.setDivider(getResources().getDrawable(R.color.c_white));
        lvMyCar.setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10.0F));
        lvMyCar.setAdapter(vehicleShareAdapter);
    }



    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetMyCarList"))) {
            if (eventBusModel.getCode() == 0) {
                List<MyCarBean> carBeanList = (List<MyCarBean>) eventBusModel.getData().getData();
                // Only a non-empty list hides the loading view. An empty list or a non-zero code
                // shows the no-result state and leaves the list contents unchanged.
                if (carBeanList.size() > 0) {
                    mCommonLoadingView.setVisibility(View.GONE);
                    mMyCarBeanList.clear();
                    mMyCarBeanList.addAll(carBeanList);
                    vehicleShareAdapter.notifyDataSetChanged();
                } else {
                    mCommonLoadingView.showNoResultData();
                }
            } else {
                mCommonLoadingView.showNoResultData();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetMyCarList"))) {
            // A failed request shows the network-error state; onNetworkRetryEvent reloads when the
            // loading view reports a retry.
            mCommonLoadingView.showNetworkError();
        }
        // Checked separately from the list reply, so a sharing change posted from another screen
        // triggers a fresh GetMyCarList.
        if (eventBusModel.flag.equals("share_success") || eventBusModel.flag.equals("unshare_success")) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        getData();
    }


}
