/*
 * Sends GetCarDetail for the imei in the intent, then waits for the EventBus reply. It keeps only
 * the reply tagged with this screen's check caller and turns the DeviceDetail fields into five
 * pass/fail rows and a score. check() is the single entry point for both the first run and the
 * retry button, and registration must come before it so that the reply has a receiver.
 */
package com.fennovel.app.tailing.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Cloud check of the current vehicle ("imei" extra): reads the device's details from the server
 * and checks that it is online, has a GPS fix, reports a heartbeat, has battery left and an active
 * service; each failed item takes 20 points off 100.
 */
@ContentView(R.layout.physical_examination_activity)
public class PhysicalExaminationActivity extends BaseActivity {
    @ViewInject(R.id.examination_score)
    TextView mScoreTv;
    @ViewInject(R.id.examination_items)
    LinearLayout mItems;
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before check() sends the request, since the reply event can arrive at any
        // time after Method returns.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        check();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("云体检");
    }

    @OnClick({R.id.examination_again})
    public void onClick(View v) {
        check();
    }

    private void check() {
        // Old rows are cleared first, so a retry shows five fresh rows rather than ten.
        mItems.removeAllViews();
        mScoreTv.setText("体检中...");
        // Because this call is made inside check(), the reply's caller reads
        // PhysicalExaminationActivity.check. Moving the call to another method changes that tag,
        // and the filter in onEventMainThread stops matching.
        mSProxy.Method("GetCarDetail", mImei);
    }

    public void onEventMainThread(EventBusModel model) {
        // Replies to other screens for the same API also arrive here, so the caller tag, not the
        // flag alone, identifies this screen's reply.
        if (!"PhysicalExaminationActivity.check".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel result = model.getData();
            // A non-zero code, an empty record or missing data ends the check with the server's
            // msg, or a generic failure text when msg is empty.
            if (result.code != 0 || result.isNullRecord || result.getData() == null) {
                mScoreTv.setText(TextUtils.isEmpty(result.msg) ? "体检失败" : result.msg);
                return;
            }
            DeviceDetail d = (DeviceDetail) result.getData();
            int fails = 0;
            // A null status or "0" counts as offline.
            fails += addItem("设备在线", d.status != null && !"0".equals(d.status));
            fails += addItem("GPS定位", number(d.gpsNum) > 0);
            fails += addItem("通信心跳", !TextUtils.isEmpty(d.hbTime));
            // A battery level below 20 fails, and an unparsable value counts as 0, so it fails
            // too.
            fails += addItem("电池电量", number(d.electQuantity) >= 20);
            fails += addItem("服务状态", "1".equals(d.activationFlag) && !"0".equals(d.expireFlag));
            // Each failure costs 20 points; for example, offline plus no GPS gives 100 - 2*20 =
            // 60, and five failures give 0.
            mScoreTv.setText((100 - fails * 20) + "分");
        } else if (model.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            mScoreTv.setText(getString(R.string.net_error));
        }
    }

    /**
     * Adds one result row; returns 1 for a failed item.
     */
    private int addItem(String name, boolean ok) {
        TextView row = new TextView(this);
        row.setPadding(0, 16, 0, 16);
        row.setTextSize(16);
        row.setTextColor(ok ? Color.parseColor("#333333") : Color.RED);
        row.setText(name + (ok ? "  正常" : "  异常"));
        mItems.addView(row);
        return ok ? 0 : 1;
    }

    /**
     * Null, empty or non-numeric input returns 0, because the exception from parseDouble is
     * caught.
     */
    private double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in onCreate, so no further replies reach a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
