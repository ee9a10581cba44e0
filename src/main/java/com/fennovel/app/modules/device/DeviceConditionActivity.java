/*
 * Shows the latest vehicle-condition reading for one device, named by the "imei" and "devicename"
 * extras, and lets the user refresh it or open the malfunction screen. Each fetch goes through
 * mHandler message 0, which checks the logged-in user and the network, starts the spinning refresh
 * icon and calls the service proxy. The reply comes back through EventBus to onEventMainThread,
 * which stores the result and posts message 1 to fill the fields, or message 2 to only stop the
 * spinner. The isRefreshing flag is shared by the click handler and resetFreshState and keeps a
 * second refresh from starting while one is running.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.CarConditionNewestInfo;
import com.fennovel.app.entitys.CarConditions;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 车况
 **/
@ContentView(R.layout.device_vehicle_condition_activity)
public class DeviceConditionActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.views_nav_title2)
    Button views_nav_title2;
    @ViewInject(R.id.tvErroNum)
    TextView tvErroNum;
    @ViewInject(R.id.views_nav_right_iv2)
    ImageView views_nav_right_iv2;
    @ViewInject(R.id.tvLastErro)
    TextView tvLastErro;
    @ViewInject(R.id.rlErroNum)
    RelativeLayout rlErroNum;

    @ViewInject(R.id.tvTimeLeft)
    TextView tvTimeLeft;
    @ViewInject(R.id.tvTimeRight)
    TextView tvTimeRight;
    @ViewInject(R.id.tvSpeedLeft)
    TextView tvSpeedLeft;
    @ViewInject(R.id.tvSpeedRight)
    TextView tvSpeedRight;
    @ViewInject(R.id.tvEngineSpeedLeft)
    TextView tvEngineSpeedLeft;
    @ViewInject(R.id.tvEngineSpeedRight)
    TextView tvEngineSpeedRight;
    @ViewInject(R.id.tvWaterTemperatureLeft)
    TextView tvWaterTemperatureLeft;
    @ViewInject(R.id.tvWaterTemperatureRight)
    TextView tvWaterTemperatureRight;
    @ViewInject(R.id.tvBatteryVoltageLeft)
    TextView tvBatteryVoltageLeft;
    @ViewInject(R.id.tvBatteryVoltageRight)
    TextView tvBatteryVoltageRight;
    @ViewInject(R.id.tvLimitedFuelConsumptionLeft)
    TextView tvLimitedFuelConsumptionLeft;
    @ViewInject(R.id.tvLimitedFuelConsumptionRight)
    TextView tvLimitedFuelConsumptionRight;
    @ViewInject(R.id.tvMileageLeft)
    TextView tvMileageLeft;
    @ViewInject(R.id.tvMileageRight)
    TextView tvMileageRight;

    /**
     * Set true by a refresh tap or by resetFreshState(true), and cleared by
     * resetFreshState(false); while true, further refresh taps are ignored.
     */
    private boolean isRefreshing = false;
    private String lastesTime = "";
    private Timer mTimer = new Timer();
    private TimerTask mTask;

    private static int mInterval = 2;
    private boolean isPause;
    private Animation vAnimationDrawable;
    private String mName, mImei;

    /**
     * Latest successful result, kept across refreshes, so an empty-record reply leaves the old
     * values on screen; it also decides whether tapping the failure row does anything.
     */
    private CarConditionNewestInfo mCarConditionNewestInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request is sent so its reply event can reach
        // onEventMainThread; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Must run before setText, which uses mName as the navigation title.
        getIntentDatas();
        setText();
        initData();
        initAnima();
        // The first load goes through the same handler path as a manual refresh.
        mHandler.sendEmptyMessage(0);
    }

    private void initAnima() {
        vAnimationDrawable = AnimationUtils.loadAnimation(this,
                R.anim.view_wait_progress_dialog);
        // Replaces whatever interpolator the resource sets with a linear one, so the refresh icon
        // turns at a steady rate.
        LinearInterpolator lirp = new LinearInterpolator();
        vAnimationDrawable.setInterpolator(lirp);
    }

    private void setText() {
        // Labels come from mLanguageUtil keys; tvErroNum is later rewritten by
        // setCarConditionNewestInfo with the count appended.
        tvErroNum.setText(mLanguageUtil.getString("device_condition_number_failures"));
        tvLastErro.setText(mLanguageUtil.getString("device_condition_last_traffic_condition"));

        tvTimeLeft.setText(mLanguageUtil.getString("device_condition_time"));
        tvSpeedLeft.setText(mLanguageUtil.getString("device_condition_speed"));
        tvEngineSpeedLeft.setText(mLanguageUtil.getString("device_condition_engine_speed"));
        tvWaterTemperatureLeft.setText(mLanguageUtil.getString("device_condition_water_temperature"));
        tvBatteryVoltageLeft.setText(mLanguageUtil.getString("device_condition_battery_voltage"));
        // The label text is joined into an HTML string so the unit suffix can be drawn in grey.
        tvLimitedFuelConsumptionLeft.setText(Html.fromHtml(mLanguageUtil.getString("device_condition_instantaneous_fuel_consumption") + "<font color='#9b9b9b'>(L/100Km)</font>"));
        tvMileageLeft.setText(mLanguageUtil.getString("device_condition_mileage"));

        views_nav_title2.setText(mName);
    }

    @Override
    public void initNavigationBar() {

    }


    @Override
    @OnClick({R.id.views_nav_menu_btn2, R.id.views_nav_right_iv2, R.id.rlErroNum})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlErroNum:
                // Does nothing until one reply has succeeded; the failure count passed on is the
                // one from the last stored result.
                if (mCarConditionNewestInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", mImei);
                    bundle.putString("devicename", mName);
                    bundle.putInt("failureNum", mCarConditionNewestInfo.failureNum);
                    startActivity(DeviceMalfunctionActivity.class, bundle);
                }
                break;
            case R.id.views_nav_menu_btn2:
                finish();
                break;
            case R.id.views_nav_right_iv2:
                // A tap during a running request is dropped; the flag is cleared again by message
                // 1, message 2 or the no-network branch.
                if (isRefreshing) {
                    return;
                }
                isRefreshing = true;
                mHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Without a logged-in user the handler returns without starting the spinner or
                    // sending a request.
                    if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
                        return;
                    }
                    // A network state of 0 is treated as no connection: a toast is shown and the
                    // spinner is stopped instead of sending the request.
                    if (Functions.getNetworkState(DeviceConditionActivity.this) == 0) {
                        showToast(getString(R.string.protocol_network_none));
                        resetFreshState(false);
                        return;
                    }
                    resetFreshState(true);
                    getCarConditionNewestInfo();
                    break;
                case 1:
                    resetFreshState(false);
                    // Reads the field that onEventMainThread set just before it posted this
                    // message.
                    setCarConditionNewestInfo(mCarConditionNewestInfo);
                    break;
                case 2:
                    // Only stops the spinner; falling into default has no further effect.
                    resetFreshState(false);
                default:
                    break;
            }
        }
    };

    private void getIntentDatas() {
        // getExtras() must not be null here; if "devicename" is missing or empty, the imei is used
        // as the name, e.g. only imei "123" gives the title "123".
        mImei = getIntent().getExtras().getString("imei");
        mName = getIntent().getExtras().getString("devicename");
        if (mName == null || "".equals(mName)) {
            mName = mImei;
        }
    }

    public void getCarConditionNewestInfo() {
        // Asynchronous; the reply is matched in onEventMainThread by its success flag and the
        // caller string "DeviceConditionActivity.getCarConditionNewestInfo".
        mSProxy.Method("GetCarConditionNewestInfo", mImei);
    }


    public void onEventMainThread(EventBusModel busModel) {
        // A success event counts only if both the flag and the caller match, while the failure
        // branch below checks only the flag.
        if (busModel.flag.equals(C.message.getSuccessFlag("GetCarConditionNewestInfo"))
                && busModel.caller.equals("DeviceConditionActivity.getCarConditionNewestInfo")) {
            PackageModel mPackageModel = busModel.getData();
            // Code 0 with a record stores it and posts 1; code 0 with an empty record posts 2 and
            // shows a toast only when nothing was stored before; any other code posts 2 without a
            // message.
            if (mPackageModel.code == 0) {
                if (!mPackageModel.isNullRecord) {
                    mCarConditionNewestInfo = (CarConditionNewestInfo) mPackageModel.getData();
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                    if (mCarConditionNewestInfo == null) {
                        showToast(mLanguageUtil.getString("common_not_result"));
                    }
                }
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } else if (busModel.flag.equals(C.message.getFailureFlag("GetCarConditionNewestInfo"))) {
            // The network toast is shown only when the failure coincides with no connection; the
            // spinner is stopped in every case.
            if (Functions.getNetworkState(DeviceConditionActivity.this) == 0) {
                showToast(getString(R.string.protocol_network_none));
            }
            mHandler.sendEmptyMessage(2);
        }
    }

    private void setCarConditionNewestInfo(CarConditionNewestInfo carConditionNewestInfo) {
        // For example, a failureNum of 3 shows the translated label followed by " 3".
        tvErroNum.setText(mLanguageUtil.getString("device_condition_number_failures") + " " + carConditionNewestInfo.failureNum);
        // Only the first entry is shown, so the carConditions list must hold at least one element.
        CarConditions carConditions = carConditionNewestInfo.carConditions.get(0);
        tvTimeRight.setText(carConditions.gpsTime);
        tvSpeedRight.setText(carConditions.speed);
        tvEngineSpeedRight.setText(carConditions.rotatingSpeed);
        tvWaterTemperatureRight.setText(carConditions.waterTemperature);
        tvBatteryVoltageRight.setText(carConditions.batteryVoltage);
        // fuelConsumption2 fills the row labelled as instantaneous fuel consumption.
        tvLimitedFuelConsumptionRight.setText(carConditions.fuelConsumption2);
        tvMileageRight.setText(carConditions.totalMileage);
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread and unregisters, so no further events are delivered to the
        // destroyed activity.
        mTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the flag and the icon animation together: true starts the rotation, false clears it.
     */
    void resetFreshState(boolean isFresh) {
        isRefreshing = isFresh;
        if (!isFresh) {
            views_nav_right_iv2.clearAnimation();
        } else {
            views_nav_right_iv2.startAnimation(vAnimationDrawable);
        }
    }
}
