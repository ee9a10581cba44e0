/*
 * Shows a list of shared vehicles fetched with "GetShareCarList" and lets the user revoke one
 * through a confirmation dialog. A confirmed revoke sends "CancelShareVehicle" with that row's
 * IMEI, phone and name. On success it reloads the list and posts an "unshare_success" EventBus
 * event for other listeners. The LoadingView covers the list while loading and shows an empty or
 * network-error state, and its retry calls getData again.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.VehicleShareDetailAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_share_veh_detail)
public class EmpowerManageActivity extends BaseActivity implements View.OnClickListener, LoadingView
        .onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;
    @ViewInject(R.id.mListView)
    ListView lvMyCar;

    /**
     * Filled in place by clear and addAll rather than replaced, and adapter positions index into
     * it. cancelShare reads rows by that same position.
     */
    private List<ShareVehDetailBean> mMyCarBeanList = new ArrayList<ShareVehDetailBean>();
    private VehicleShareDetailAdapter vehicleShareDeAdapter;

    @OnClick({R.id.views_nav_menu_btn})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.views_nav_menu_btn) {
            finish();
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
     * Shows the loading state before requesting; the reply is handled in onEventMainThread.
     */
    private void getData() {
        mCommonLoadingView.setVisibility(View.VISIBLE);
        mCommonLoadingView.showLoadingView();
        mSProxy.Method("GetShareCarList");
    }

    private void initView() {
        mCommonLoadingView.setNetworkRetryListener(this);
        vehicleShareDeAdapter = new VehicleShareDetailAdapter(getBaseContext(), mMyCarBeanList, new
                VehicleShareDetailAdapter.ShareClickCallBack() {
                    @Override
                    public void unshare(final int position) {
                        final AlertDialog alertDialog = new AlertDialog(EmpowerManageActivity.this);
                        alertDialog.createDialog();
                        alertDialog.setMsg("是否取消授权?");
                        alertDialog.setWarnIconVisibity(true);
                        alertDialog.setOkOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                cancelShare(position);
                            }
                        });
                        alertDialog.show();
                    }
                });
        // White 10dp gaps separate the rows.
        lvMyCar.setDivider(getResources().getDrawable(R.color.c_white));
        lvMyCar.setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10.0F));
        lvMyCar.setAdapter(vehicleShareDeAdapter);
    }

    /**
     * Opens a progress dialog that the CancelShareVehicle reply closes.
     */
    private void cancelShare(int position) {
        showProgressDialog("");
        ShareVehDetailBean shareVehDetailBean = mMyCarBeanList.get(position);
        String imei = shareVehDetailBean.getImei();
        String phone = shareVehDetailBean.getPhone();
        String vehicleName = shareVehDetailBean.getVehicleName();
        // Without a name, the fallback is the device type plus the IMEI from index 10 on. For
        // example, type "X" and IMEI "123456789012345" give "X12345", so the IMEI needs at least
        // 10 characters.
        if (TextUtils.isEmpty(vehicleName)) {
            vehicleName = shareVehDetailBean.getDeviceType() + shareVehDetailBean.getImei().substring(10);
        }
        mSProxy.Method("CancelShareVehicle", imei, phone, vehicleName);
    }

    public void onEventMainThread(EventBusModel eventMsg) {
        String flag = eventMsg.flag;
        // A non-empty list hides the loading view and replaces the rows. An empty list leaves the
        // rows as they are and shows the no-result state.
        if (flag.equals(C.message.getSuccessFlag("GetShareCarList"))) {
            if (eventMsg.getCode() == 0) {
                PackageModel model = eventMsg.getData();
                List<ShareVehDetailBean> data = (List<ShareVehDetailBean>) model.getData();
                if (data.size() > 0) {
                    mCommonLoadingView.setVisibility(View.GONE);
                    mMyCarBeanList.clear();
                    mMyCarBeanList.addAll(data);
                    vehicleShareDeAdapter.notifyDataSetChanged();
                } else {
                    mCommonLoadingView.showNoResultData();
                }
            } else {
                mCommonLoadingView.showNetworkError();
            }
        } else if (flag.equals(C.message.getFailureFlag("GetShareCarList"))) {
            mCommonLoadingView.showNetworkError();
        }

        // A success is handled only when its caller matches this screen's cancelShare; failures
        // are handled from any caller.
        if (flag.equals(C.message.getSuccessFlag("CancelShareVehicle")) && eventMsg.caller.equals
                ("EmpowerManageActivity" +
                        ".cancelShare")) {
            closeProgressDialog();
            if (eventMsg.getCode() == 0) {
                // Reloads so the revoked row disappears, then tells other listeners.
                getData();
                unShareSucces();
            } else {
                showToast(eventMsg.getData().msg);
            }
        } else if (flag.equals(C.message.getFailureFlag("CancelShareVehicle"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    /**
     * Posts an event that carries only the flag, with no data.
     */
    private void unShareSucces() {
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "unshare_success";
        EventBus.getDefault().post(eventBusModel);
    }

    /**
     * Retry from the error state simply repeats the list request.
     */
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
