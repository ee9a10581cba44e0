/*
 * Scans a device QR code, checks the decoded IMEI with the server, and opens battery setup for
 * that device when the check passes. onCreate registers for bus events, builds the scan box, and
 * asks for camera permission before it starts the camera. A decoded code stops the scanner, and
 * checkIMEIRes sends a CheckImei request whose reply comes back through onEventMainThread. On
 * success the screen hands over to the next activity and closes; on any failure it restarts
 * spotting so the user can scan again.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.scan.IJimiScanResult;
import com.fennovel.scan.view.JimiScanView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

/**
 * @Description 设备绑定-扫码绑定设备
 */
@ContentView(R.layout.activity_scan_device_add)
public class ScanDevActivity extends BaseActivity implements IJimiScanResult, View.OnClickListener {
    private static final String TAG = "ScanDevActivity";
    private JimiScanView mJimiScanView;
    private ImageButton views_nav_menu_btn;
    private TextView tvHint;
    private RxPermissions rxPermissions;
    @ViewInject(R.id.tvFlashLight)
    private TextView tvFlashLight;
    /**
     * The flashlight state is not kept here: onClick reads it from tvFlashLight's tag string.
     */
    private ImageView ivFlash;// 打开或关闭扫描二维码闪光灯
    /**
     * Set from the "vehicle_type" extra in onCreate and passed on unchanged to whichever screen
     * this one opens.
     */
    private String mVehicleType = "";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flashlight is switched off before the scan view is destroyed, so the torch does not
        // stay lit after the screen closes.
        mJimiScanView.closeFlashlight();
        mJimiScanView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initNavigationBar() {


    }

    /**
     * Called from onCreate after the vehicle type and RxPermissions are set up, and before the
     * camera permission request.
     */
    public void initView(Bundle savedInstanceState) {
        initSCanBox();
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        views_nav_menu_btn = (ImageButton) findViewById(R.id.views_nav_menu_btn);
        views_nav_menu_btn.setOnClickListener(this);
    }

    private int fromFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any request is sent, so the CheckImei reply can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mVehicleType = getIntent().getStringExtra("vehicle_type");
        rxPermissions = new RxPermissions(this);
        initView(savedInstanceState);

        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Spotting only begins once the permission is granted; if it is refused the screen
                // closes and a toast explains why.
                if (aBoolean) {
                    mJimiScanView.startCamera();
                    mJimiScanView.startSpotAndShowRect();
                } else {
                    finish();
                    Toast.makeText(getBaseContext(), "权限不足，请到设置打开相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Spotting stops at once, so one code produces only one request; both failure paths in
        // onEventMainThread call startSpot again.
        mJimiScanView.stopSpot();
        Log.i(TAG, "result:" + result);
        vibrate();
        if (result.equals("")) {
            Toast.makeText(ScanDevActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            if (result.contains("?imei=")) {
                String[] strings = result.split("/?imei=", -1);
                String imeiRes = strings[1];
                checkIMEIRes(imeiRes);
            } else {
                // A code without "?imei=" is treated as a bare IMEI and sent as it is.
                checkIMEIRes(result);
            }
        }
    }

    /**
     * The progress dialog is shown first; the request is sent only when a user with a non-null id
     * is stored in GlobalData.
     */
    private void checkIMEIRes(String bleIMEI) {
        showProgressDialog("验证中");
        if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
            return;
        }
        mSProxy.Method("CheckImei", bleIMEI);
    }


    public void onEventMainThread(EventBusModel event) {
        // A reply is accepted only if its caller matches this method's tag, ignoring case, so
        // CheckImei replies meant for other screens are skipped.
        if (event.flag.equals(C.message.getSuccessFlag("CheckImei")) && event.caller.equalsIgnoreCase("ScanDevActivity.checkIMEIRes")) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                // On code 0 the reply payload is the IMEI string, which goes to the setup screen
                // with the "isFromAddDev" flag.
                String mIMEINo = (String) event.getData().getData();
                Intent intent = new Intent(ScanDevActivity.this, TailingBatterySettingV3Activity.class);
                intent.putExtra("isFromAddDev", true);
                intent.putExtra("vehicle_type", mVehicleType);
                intent.putExtra("imei", mIMEINo);
                startActivity(intent);
                finish();
            } else {
                String msg = event.getData().msg;
                LogUtil.d("MipcaActivityCapture", msg);
                showToast(msg);
                mJimiScanView.startSpot();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("CheckImei")) && event.caller.equalsIgnoreCase("ScanDevActivity.checkIMEIRes")) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
            mJimiScanView.startSpot();
        }
    }


    /**
     * 处理环境光线变化过亮或者过暗
     *
     * @param isDark true:环境过暗；false:环境适宜
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Only logs the state; the UI does not react to the lighting level.
        Log.e(TAG, "环境是否过暗 " + isDark);

    }

    /**
     * 打开相机出错
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Brings the scan rectangle back whenever another activity returns a result to this one.
        mJimiScanView.showScanRect();

    }


    /**
     * 初始化扫描盒
     */
    private void initSCanBox() {

        mJimiScanView = (JimiScanView) findViewById(R.id.jmvScanView);
        mJimiScanView.setDelegate(this);

        // parseColor reads eight hex digits as alpha, red, green, blue.
        mJimiScanView.setBorderColor(Color.parseColor("#FFFFFFFF"));
        mJimiScanView.setCornerColor(Color.parseColor("#FF4698FF"));
        mJimiScanView.setScanLineColor(Color.parseColor("#FF4698FF"));
        mJimiScanView.setMaskColor(Color.parseColor("#00000080"));
        mJimiScanView.setRectWidth(dip2px(this, 220));
        mJimiScanView.setTopOffset(dip2px(this, 150));
        // Decoding is limited to the box area set by the width and top offset above.
        mJimiScanView.setOnlyDecodeScanBoxArea(true);
    }


    /**
     * dp和像素转换
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the display density and adds 0.5 so the cast rounds to the nearest pixel:
        // 220 dp at density 3.0 gives 660.5, which becomes 660.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素px转换成sp
     */
    public static int px2sp(Context context, float pxValue) {
        // Divides by the font scale density and rounds the same way: 42 px at 3.0 gives 14.5,
        // which becomes 14.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    @OnClick({R.id.tvFlashLight, R.id.tvInputImei})
    public void onClick(View v) {

        switch (v.getId()) {
            // The back button gets this listener from initView, not from the @OnClick list above.
            case R.id.views_nav_menu_btn:
                finish();
                break;
            case R.id.tvInputImei:
                // Opens manual IMEI entry with the same vehicle type and closes the scanner.
                Intent intent = new Intent(this, DeviceHandAddV2Activity.class);
                intent.putExtra("vehicle_type", mVehicleType);
                startActivity(intent);
                finish();
                break;
            case R.id.tvFlashLight:

                // If the tag shows the "sel" state, the light is on, so this branch turns it off
                // and swaps in the "nor" icon and text; the else branch does the reverse.
                if (tvFlashLight.getTag().equals("scan_icon_flashlight_sel")) {
                    tvFlashLight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_scan_flashlight_nor), null, null);
                    tvFlashLight.setTag("scan_icon_flashlight_nor");
                    tvFlashLight.setText("打开手电筒");
                    mJimiScanView.closeFlashlight();
                } else {
                    mJimiScanView.openFlashlight();
                    tvFlashLight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_scan_flashlight_sel), null, null);
                    tvFlashLight.setTag("scan_icon_flashlight_sel");
                    tvFlashLight.setText("关闭手电筒");
                }

                break;
        }

    }


    private void getCameraPermision() {

    }


}
