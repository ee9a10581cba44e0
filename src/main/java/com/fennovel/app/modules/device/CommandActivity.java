/*
 * Sends one typed command for the device and reports the outcome. The send goes through mSProxy,
 * and the reply returns on the main thread as an EventBus event. onEventMainThread matches that
 * event by its flag and by the caller "CommandActivity.sendCommand". The log fragment below
 * listens for the same success event and reloads, so the sent command appears as a new row. The
 * screen receives replies only between registration in onCreate and unregistration in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Commands of one device ("imei" extra; "icon" is passed too): sends a typed command with
 * send_Custom_Instruct and shows the device's command log below it.
 */
@ContentView(R.layout.command_activity)
public class CommandActivity extends BaseActivity {
    @ViewInject(R.id.command_input)
    EditText mInput;
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // This runs only on first creation. After a recreation the fragment manager restores the
        // log fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.command_log_container, new MineCommandFragmentOnline()).commit();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_commond"));
    }

    @OnClick({R.id.command_send})
    public void onClick(View v) {
        String command = mInput.getText().toString().trim();
        // An empty or blank entry sends nothing and shows no progress.
        if (command.isEmpty()) {
            return;
        }
        sendCommand(command);
    }

    private void sendCommand(String command) {
        // The dialog stays up until a success or failure event for this caller closes it.
        showProgressDialog("");
        mSProxy.Method("send_Custom_Instruct", mImei, command);
    }

    public void onEventMainThread(EventBusModel model) {
        // Replies meant for other senders also reach this subscriber, so they are skipped here.
        if (!"CommandActivity.sendCommand".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            closeProgressDialog();
            // 255 means delivered (the data is the device's answer); 10009 means kept for the
            // device to fetch when it is online again.
            if (model.getCode() == 255) {
                Object reply = model.getData().getData();
                showToast(reply == null ? "指令发送成功" : reply.toString());
                mInput.setText("");
            } else if (model.getCode() == 10009) {
                showToast(mLanguageUtil.getString("common_offline_send"));
                mInput.setText("");
            } else {
                // For any other code the text stays in the input, so the command can be sent
                // again.
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            // A network failure also closes the dialog, and it keeps the typed command as well.
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
