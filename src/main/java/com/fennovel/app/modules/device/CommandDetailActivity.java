/*
 * Displays one command log entry, passed whole as a Serializable extra. It makes no request and
 * only fills five text views in onCreate.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * One command of the log ("QueryInstructionLogResult" extra): name, device, time, way of sending
 * and the state label the list showed.
 */
@ContentView(R.layout.command_detail_activity)
public class CommandDetailActivity extends BaseActivity {
    @ViewInject(R.id.command_detail_name)
    TextView mName;
    @ViewInject(R.id.command_detail_imei)
    TextView mImei;
    @ViewInject(R.id.command_detail_time)
    TextView mTime;
    @ViewInject(R.id.command_detail_send_way)
    TextView mSendWay;
    @ViewInject(R.id.command_detail_status)
    TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: without it, log is null and the next line throws.
        QueryInstructionLogResult log = (QueryInstructionLogResult) getIntent().getSerializableExtra("QueryInstructionLogResult");
        mName.setText(log.codeName);
        // receiveDevice is the device the command went to, shown with an "IMEI:" prefix.
        mImei.setText("IMEI:" + log.receiveDevice);
        mTime.setText(log.sendTime);
        // An isOffLine of "1" shows the offline label; any other value, null included, shows the
        // online label.
        mSendWay.setText("1".equals(log.isOffLine) ? mLanguageUtil.getString("common_offline_send") : mLanguageUtil.getString("common_online_send"));
        // status is shown as received, as label text rather than as the isExecute code.
        mStatus.setText(log.status);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_commond"));
    }
}
