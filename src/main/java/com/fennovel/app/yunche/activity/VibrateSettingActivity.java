/*
 * Lets the user pick one of four vibration sensor settings for the vehicle whose IMEI comes from
 * the "imei" extra. On create it asks the server for the sensor options with
 * GetSensorInstructionInfo. The reply fills the four labels and ticks the option the server
 * reports as set. Tapping a row moves the tick through setImage and, once the options are loaded,
 * sends the chosen sensor value with UpdateSensorFroVehicle. Replies arrive as EventBusModel
 * events while the activity is registered, between onCreate and onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.vibrate_setting_layout)
public class VibrateSettingActivity extends BaseActivity {
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.tv4)
    TextView tv4;
    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv3)
    ImageView iv3;
    @ViewInject(R.id.iv4)
    ImageView iv4;

    private String mImei;
    /**
     * Options from the last successful load, in row order; while this is null, taps only move the
     * tick and send nothing.
     */
    private List<VibrateSetting> mVibrateSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        initview();
    }

    private void initview() {
        getNetData();
    }

    private void getNetData() {
        mSProxy.Method("GetSensorInstructionInfo", mImei);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(getString(R.string.common_cancel_text));
        getNavigation().setNavTitle("震动设置");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rows view1 to view4 map to indices 0 to 3 of mVibrateSettings.
     */
    @OnClick({R.id.view1, R.id.view2, R.id.view3, R.id.view4})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id
                    .view1:
                setImage(0, true);
                break;
            case R.id
                    .view2:
                setImage(1, true);
                break;
            case R.id
                    .view3:
                setImage(2, true);
                break;
            case R.id
                    .view4:
                setImage(3, true);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            PackageModel mData = event.getData();
            int code = event.getCode();
            if (code == 0) {
                // The labels read fixed indices 0 to 3, so the reply must hold at least four
                // entries.
                mVibrateSettings = (List<VibrateSetting>) mData.getData();
                tv1.setText(((List<VibrateSetting>) mData.getData()).get(0).getSensorName());
                tv2.setText(((List<VibrateSetting>) mData.getData()).get(1).getSensorName());
                tv3.setText(((List<VibrateSetting>) mData.getData()).get(2).getSensorName());
                tv4.setText(((List<VibrateSetting>) mData.getData()).get(3).getSensorName());

                // Each entry whose sensor flag is anything other than an empty string gets ticked.
                // Because setImage clears every tick first, the last such entry is the one left
                // showing.
                for (int i = 0; i < ((List<VibrateSetting>) mData.getData()).size(); i++) {
                    if (!"".equals(((List<VibrateSetting>) mData.getData()).get(i).getVehicleSensorFlag()))
                        setImage(i, false);
                }

            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            // The failure text is looked up from the reply code through RetCode.
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
        // A success reply shows the server message whether or not its code is 0.
        if (event.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            PackageModel data = event.getData();
            int code = event.getCode();
            if (code == 0) {
                showToast(event.getData().msg);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }


    }

    /**
     * Clears all four ticks, then ticks index ps (0 to 3); any other ps leaves none ticked. With
     * isClick false it only updates the display, as the load reply does. With isClick true it also
     * sends that entry's sensor value, but only when ps lies inside the loaded list; otherwise it
     * shows a busy message and the moved tick stays.
     */
    private void setImage(int ps, boolean isClick) {
        iv1.setImageDrawable(null);
        iv2.setImageDrawable(null);
        iv3.setImageDrawable(null);
        iv4.setImageDrawable(null);
        if (ps == 0) {
            iv1.setImageResource(R.drawable.password_choose_icon);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        } else if (ps == 1) {
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        } else if (ps == 2) {
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageResource(R.drawable.password_choose_icon);
            iv4.setImageDrawable(null);
        } else if (ps == 3) {
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageResource(R.drawable.password_choose_icon);
        }
        if (isClick) {
            if (mVibrateSettings != null && mVibrateSettings.size() > 0 && ps < mVibrateSettings.size()) {
                showProgressDialog(getString(R.string.send_command));
                mSProxy.Method("UpdateSensorFroVehicle", mImei, mVibrateSettings.get(ps).getSensorValue());
            } else {
                showToast("网络繁忙，请稍后再试");
            }

        }
    }
}
