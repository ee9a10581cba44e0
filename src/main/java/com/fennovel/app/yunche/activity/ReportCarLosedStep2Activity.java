/*
 * Shows one loss report passed in from step one and lets the user undo it. The report arrives as
 * the mReportResponse Serializable extra and setData draws it. The submit button sends LossUndo
 * with the report id, and a successful reply redraws the views from the returned report. A loss
 * status of "1" shows the report as active; any other value shows it as revoked.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_report_car_lose__two)
public class ReportCarLosedStep2Activity extends BaseActivity implements View.OnClickListener {
    ReportResponse mReportResponse;
    @ViewInject(R.id.tvReportNumber)
    TextView tvReportNumber;
    @ViewInject(R.id.tvReportCarName)
    TextView tvReportCarName;
    @ViewInject(R.id.tvCarStatus)
    TextView tvCarStatus;
    @ViewInject(R.id.tvReportCarImei)
    TextView tvReportCarImei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // setData dereferences this at once, so the screen must be started with the extra set, as
        // step one does.
        mReportResponse= (ReportResponse) getIntent().getSerializableExtra("mReportResponse");
        setData(mReportResponse);
    }
    private void setData(ReportResponse mReportResponse){
        // Comparing from the "1" literal means a null status falls to the revoked branch instead
        // of throwing.
        if ("1".equals(mReportResponse.getLossStatus())){
            tvCarStatus.setText("挂失中");
            tvCarStatus.setTextColor(Color.parseColor("#ffaa05"));
        }else{
            tvCarStatus.setText("已撤销");
            tvCarStatus.setTextColor(Color.parseColor("#c9c9c9"));
        }
        tvReportNumber.setText("挂失编号:"+mReportResponse.getId());
        tvReportCarName.setText("挂失车辆:"+mReportResponse.getVehicleName());
        tvReportCarImei.setText("设备IMEI:"+mReportResponse.getImei());
    }
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");
    }

    @Override
    @OnClick({R.id.view1, R.id.view2, R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.view2:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.btSubmit:
                showProgressDialog("请稍后");
                // Sends the id of the report passed in; the redraw after success leaves the field
                // unchanged, so a second tap sends the same id.
                mSProxy.Method("LossUndo",""+mReportResponse.getId());
                break;
        }

    }
    public void onEventMainThread(EventBusModel message) {
        if (message.flag.equals(C.message.getSuccessFlag("LossUndo"))) {
            closeProgressDialog();
            PackageModel pm= (PackageModel) message.getData();
            // The message text is toasted before the code is checked, so both success and server
            // errors show it.
            showToast(message.getData().msg);
            if (pm.code==0){
                // This local shadows the field of the same name; only the views change, not
                // mReportResponse.
                ReportResponse mReportResponse =(ReportResponse) pm.getData();
                setData(mReportResponse);
            }
        }else if (message.flag.equals(C.message.getFailureFlag("LossUndo"))) {
            closeProgressDialog();
            showToast(message.getData().msg);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
