/*
 * Scans a QR code with the camera, takes an IMEI from it and asks the server to check it with
 * CheckImei before opening TailingBatterySettingActivity. onCreate sets the layout, wires the scan
 * view and buttons, then asks for camera permission, and scanning starts only when it is granted.
 * Each decoded code stops recognition, and onEventMainThread either moves on to the settings page
 * or restarts recognition with startSpot. Other buttons toggle the flashlight, close the page or
 * switch to manual entry.
 */
package com.fennovel.app.yunche.activity;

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
import com.fennovel.app.modules.device.DeviceHandAddActivity;
import com.fennovel.scan.IJimiScanResult;
import com.fennovel.scan.view.JimiScanView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

/**
 * 扫描二维码获取IMEI，校验通过后进入设备设置页面。
 */
public class MipcaActivityCapture extends BaseActivity implements IJimiScanResult, View.OnClickListener
{

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private static final String TAG = "MipcaActivityCapture";
    private JimiScanView mJimiScanView;

    private ImageButton views_nav_menu_btn;
    /**
     * Read from the intent; 0 when the extra is missing.
     */
    private int fromFlag;
    private TextView tvHandInput;

    private RxPermissions rxPermissions;
    private View viewFlashlight;
    private ImageView ivFlash;
    private TextView tvHint;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The flashlight is turned off and the scan view released before unregistering and calling
        // super.onDestroy.
        mJimiScanView.closeFlashlight();
        mJimiScanView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public void initView(Bundle savedInstanceState)
    {
        // Needs setContentView to have run, since initSCanBox looks up the scan view by id.
        initSCanBox();
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        views_nav_menu_btn = (ImageButton) findViewById(R.id.views_nav_menu_btn);
        views_nav_menu_btn.setOnClickListener(this);
        tvHandInput = (TextView) findViewById(R.id.tvHandInput);
        tvHandInput.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initViewByIdAndListener, because both use
        // findViewById.
        setContentView(R.layout.activity_device_add_scan);
        EventBus.getDefault().register(this);
        rxPermissions = new RxPermissions(this);
        initView(savedInstanceState);
        initViewByIdAndListener();

        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Camera and recognition start only after the permission is granted; a
                        // refusal closes the page with a toast asking the user to enable it in
                        // settings.
                        if (granted) {
                            mJimiScanView.startCamera();
                            mJimiScanView.startSpotAndShowRect();
                        } else {
                            finish();
                            Toast.makeText(getBaseContext(), "权限不足，请到设置打开相机权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void initViewByIdAndListener() {
        viewFlashlight = findViewById(R.id.viewFlashlight);
        ivFlash = (ImageView) findViewById(R.id.ivFlash);
        tvHint = (TextView) findViewById(R.id.tvHint);
        viewFlashlight.setOnClickListener(this);
    }

    private void vibrate()
    {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms buzz as feedback that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result)
    {
        // 停止识别
        mJimiScanView.stopSpot();
        Log.i(TAG, "result:" + result);
        vibrate();
        // An empty result only shows a toast; no check is sent.
        if (result.equals(""))
        {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (result.contains("?imei="))
            {
                // The split pattern is a regex: an optional slash followed by imei=. For
                // abc?imei=123 the match is imei=, and arr is [abc?, 123]. The -1 limit keeps a
                // trailing empty part, so abc?imei= gives an empty arr[1].
                String[] arr = result.split("/?imei=", -1);
                checkIMEIRes(arr[1]);
            }
            else
            {
                // A code without the query part is taken as the IMEI itself.
                checkIMEIRes(result);
            }
        }
    }


    /**
     * 验证IMEI
     *
     * @param imei IMEI
     */
    private void checkIMEIRes(String imei)
    {
        showProgressDialog("验证中");
        // Without a logged-in user id no request is sent and the method returns at once.
        if (GlobalData.getUser() == null || GlobalData.getUser().id == null)
        {
            return;
        }
        mSProxy.Method("CheckImei", imei);
    }

    public void onEventMainThread(EventBusModel eventModel)
    {
        // Both the flag and the caller, the caller compared ignoring case, must match, so
        // CheckImei replies meant for other screens are ignored.
        if (eventModel.flag.equals(C.message.getSuccessFlag("CheckImei")) && eventModel.caller.equalsIgnoreCase("MipcaActivityCapture.checkIMEIRes"))
        {
            closeProgressDialog();
            if (eventModel.getCode() == 0)
            {
                // The IMEI passed on comes from the reply data, not from the scanned text.
                String imei = (String) eventModel.getData().getData();
                Intent intent = new Intent(this, TailingBatterySettingActivity.class);
                intent.putExtra("isFromAddDev", true);
                intent.putExtra("imei", imei);
                startActivity(intent);
                // Finishing keeps the scanner out of the back stack once a device is accepted.
                finish();
            }
            else
            {
                String msg = eventModel.getData().msg;
                LogUtil.d("MipcaActivityCapture", msg);
                showToast(msg);
                // Recognition was stopped when the code was read, so it is restarted here to let
                // the user scan again; the network failure branch below does the same.
                mJimiScanView.startSpot();
            }
        }
        else if (eventModel.flag.equals(C.message.getFailureFlag("CheckImei")) && eventModel.caller.equalsIgnoreCase("MipcaActivityCapture" +
                ".checkIMEIRes"))
        {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
            mJimiScanView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark)
    {
        Log.e(TAG, "环境是否过暗 " + isDark);

    }

    @Override
    public void onScanQRCodeOpenCameraError()
    {
        Log.e(TAG, "打开相机出错");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the scan frame back on screen whenever a result returns to this activity.
        mJimiScanView.showScanRect();
    }


    private void initSCanBox()
    {
        //获取扫描视图
        mJimiScanView = (JimiScanView) findViewById(R.id.jmvScanView);
        //设置代理，实现二维码扫描接口
        mJimiScanView.setDelegate(this);
        //设置扫描框边框颜色

        mJimiScanView.setBorderColor(Color.parseColor("#FFFFFFFF"));
        //设置扫描框四个角颜色

        mJimiScanView.setCornerColor(Color.parseColor("#FF4698FF"));
        //设置移动的线颜色

        mJimiScanView.setScanLineColor(Color.parseColor("#FF4698FF"));
        //设置扫描框背景颜色  setMaskColor

        mJimiScanView.setMaskColor(Color.parseColor("#00000080"));

        // Box width and top offset are given in dp and converted with dip2px, so the box keeps the
        // same physical size across screen densities.
        mJimiScanView.setRectWidth(dip2px(this, 220));
        mJimiScanView.setTopOffset(dip2px(this, 150));


        // Only the area inside the box is decoded.
        mJimiScanView.setOnlyDecodeScanBoxArea(true);
    }


    private void getCameraPermision()
    {
    }

    public static int dip2px(Context context, float dpValue)
    {
        // Rounds to the nearest pixel by adding 0.5 before the int cast; e.g. 150 dp at density
        // 2.75 is 412.5, plus 0.5 gives 413.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue)
    {
        // Converts pixels to sp with the same rounding; e.g. 42 px at scaledDensity 3.0 is 14.0,
        // plus 0.5 is 14.5, and the cast truncates it to 14.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.viewFlashlight)
        {
            // The icon's tag holds the flashlight state. The sel tag means on, so this branch
            // turns it off, and any other tag turns it on. The icon, tag and hint are switched
            // together.
            if (ivFlash.getTag().equals("scan_icon_flashlight_sel"))
            {
                ivFlash.setImageResource(R.drawable.scan_icon_flashlight_nor);
                ivFlash.setTag("scan_icon_flashlight_nor");
                tvHint.setText("打开手电筒");
                mJimiScanView.closeFlashlight();
            }
            else
            {
                mJimiScanView.openFlashlight();
                ivFlash.setImageResource(R.drawable.scan_icon_flashlight_sel);
                ivFlash.setTag("scan_icon_flashlight_sel");
                tvHint.setText("关闭手电筒");
            }
        }
        else if (v.getId() == R.id.views_nav_menu_btn)
        {
            finish();
        }
        else if (v.getId() == R.id.tvHandInput)
        {
            // Manual entry replaces this page instead of stacking on top of it.
            startActivity(new Intent(this, DeviceHandAddActivity.class));
            finish();
        }
    }

    @Override
    public void initNavigationBar()
    {
    }

}
