/*
 * Shows one loss report, passed in the "mReportResponse" extra, and lets the user undo it while it
 * is still active. setData fills the views from a ReportResponse. onClick sends LossUndo with the
 * report id, and the reply arrives through EventBus at onEventMainThread, which redraws the page
 * from the report in the reply. EventBus registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

@ContentView(R.layout.activity_report_car_history__two)
public class LostCarHistory2Activity extends BaseActivity implements  View.OnClickListener
{
    @ViewInject(R.id.tvReportNumber)
    TextView tvReportNumber;

    @ViewInject(R.id.tvReportCarName)
    TextView tvReportCarName;

    @ViewInject(R.id.tvReportCarImei)
    TextView tvReportCarImei;

    @ViewInject(R.id.tvReportTime)
    TextView tvReportTime;

    @ViewInject(R.id.tvCarStatus)
    TextView tvCarStatus;

    @ViewInject(R.id.tvCancelReportTime)
    TextView tvCancelReportTime;

    @ViewInject(R.id.btSubmit)
    Button btSubmit;

    @ViewInject(R.id.viewCancelReport)
    View viewCancelReport;

    /**
     * Report taken from the intent; the undo request uses its id.
     */
    ReportResponse mReportResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The key must match the one LostCarHistory1Activity.onItemClick puts into the intent.
        mReportResponse = (ReportResponse) getIntent().getSerializableExtra("mReportResponse");
        setData(mReportResponse);
    }


    private  void  setData(ReportResponse reportResponse)
    {
        // Only status "1" counts as active: it shows the undo button and hides the cancel-time
        // row. Any other value, null included, is drawn as undone and shows the update time as the
        // undo time.
        if ("1".equals(reportResponse.getLossStatus()))
        {
            tvCarStatus.setText("挂失中");
            btSubmit.setVisibility(View.VISIBLE);
            viewCancelReport.setVisibility(View.GONE);
            tvCarStatus.setTextColor(Color.parseColor("#ffaa05"));
        }
        else
        {
            tvCarStatus.setText("已撤销");
            btSubmit.setVisibility(View.GONE);
            viewCancelReport.setVisibility(View.VISIBLE);
            tvCancelReportTime.setText(reportResponse.getUpdateTime());
            tvCarStatus.setTextColor(Color.parseColor("#c9c9c9"));
        }
        // Id, vehicle name and IMEI get fixed Chinese labels in front; the report time is shown as
        // received.
        tvReportNumber.setText("挂失编号："+reportResponse.getId());
        tvReportCarName.setText("挂失车辆："+reportResponse.getVehicleName());
        tvReportCarImei.setText("挂失IMEI："+reportResponse.getImei());
        tvReportTime.setText(reportResponse.getCreateTime());
    }

    @Override
    public void initNavigationBar()
    {
        getNavigation().setNavTitle("挂失记录");
    }

    /**
     * The xUtils OnClick annotation binds btSubmit to this method, and the id check below ignores
     * any other view.
     */
    @OnClick({R.id.btSubmit})
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btSubmit)
        {
            // The dialog stays up until onEventMainThread closes it, which it does in both the
            // success and the failure branch; the id is sent as a string.
            showProgressDialog("请稍后");
            mSProxy.Method("LossUndo",mReportResponse.getId()+"");
        }
    }

    public void onEventMainThread(EventBusModel eventModel)
    {
        if (eventModel.flag.equals(C.message.getSuccessFlag("LossUndo")))
        {
            closeProgressDialog();
            PackageModel packageModel = (PackageModel) eventModel.getData();
            // The server message is shown for every success reply, whatever its code.
            showToast(((PackageModel) eventModel.getData()).msg);
            if (packageModel.code==0)
            {
               // Only a code 0 reply redraws the page, using the report in the reply, so the
               // status and undo time come from the server rather than being set here.
               setData((ReportResponse) packageModel.getData());
            }
        }
        else if (eventModel.flag.equals(C.message.getFailureFlag("LossUndo")))
        {
            closeProgressDialog();
            // A failure only closes the dialog and shows the message; the page keeps its old
            // status.
            showToast(((PackageModel) eventModel.getData()).msg);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
