/*
 * Sends a request to share a vehicle with a phone number and, on success, swaps the input panel
 * for a result panel. It extends a plain Activity, so it injects its own views and fetches the
 * service proxy itself instead of relying on a base class. The "shareFriend" extra only swaps the
 * title and message texts to their friend-authorisation versions. The ShareVehicle reply arrives
 * through onEventMainThread, and a successful share is also broadcast on the event bus as
 * "share_success".
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * @Description 车辆管理-车辆共享
 */

@ContentView(R.layout.activity_share_vehicle)
public class ShareVehicleActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_content)
    TextView tvContent;
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.tv_share_success)
    TextView tvShareSuccess;
    @ViewInject(R.id.btn_share)
    Button btnShare;
    @ViewInject(R.id.btn_share_success)
    Button btnShareSuccess;
    @ViewInject(R.id.ll_share)
    LinearLayout llShare;
    @ViewInject(R.id.ll_share_result)
    LinearLayout llShareResult;

    private String mImei;
    private ServiceProcessProxy mSProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the @ViewInject fields and @OnClick method to be bound, since nothing else
        // injects them here.
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        try {
            // If getInstance throws, the trace is printed and mSProxy stays null.
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        String imei = intent.getStringExtra("imei");
        // An empty or missing "imei" extra leaves mImei null.
        if (!TextUtils.isEmpty(imei)) {
            mImei = imei;
        }
        boolean shareFriend = intent.getBooleanExtra("shareFriend", false);
        if (shareFriend) {
            initView();
        }

    }


    private void initView() {
        tvTitle.setText(getString(R.string.empower_friend));
        tvContent.setText(getString(R.string.empower_friend_content));
        tvShareSuccess.setText(getString(R.string.empower_success));

    }

    @OnClick({R.id.iv_close, R.id.btn_share, R.id.btn_share_success})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_share:
                //分享请求
                sendShareCmd();
                break;
            case R.id.btn_share_success:
                finish();
                break;
        }

    }

    //发送分享请求
    private void sendShareCmd() {
        String phone = etInputPhone.getText().toString().trim();
        // The only check on the number is its trimmed length of exactly 11 characters; the content
        // itself is not checked.
        if (phone.length() != 11) {
            ToastUtil.showToast(getBaseContext(), getString(R.string.input_right_phone));
            return;
        }
        mSProxy.Method("ShareVehicle", mImei, phone);


    }

    public void onEventMainThread(EventBusModel event) {
        // Only a success reply carrying this class's caller tag is handled; other ShareVehicle
        // events are ignored here.
        if (event.flag.equals(C.message.getSuccessFlag("ShareVehicle")) && event.caller.equals("ShareVehicleActivity.sendShareCmd")) {
            String msg = event.getData().msg;
            if (event.getCode() == 0) {
                shareSucces();

            }else{
                ToastUtil.showToast(getBaseContext(),msg);

            }

        }
    }

    private void shareSucces() {
        EventBusModel eventBusModel = new EventBusModel();
        // Other screens listening on the bus, such as lists of shares, can refresh on this flag.
        eventBusModel.flag = "share_success";
        EventBus.getDefault().post(eventBusModel);
        llShare.setVisibility(View.GONE);
        llShareResult.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
