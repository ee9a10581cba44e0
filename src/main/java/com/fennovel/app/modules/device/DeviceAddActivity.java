/*
 * Lets the user type or scan a device IMEI, checks it with the server, and on success opens the
 * battery settings screen for that device. onCreate builds a reusable scanner intent carrying
 * localized labels, registers on EventBus and fills the input with an IMEI passed by the caller.
 * The scan icon opens the scanner, asking for camera permission first on Android 6.0 and later,
 * and the scanned text is written into the input. The confirm button sends a CheckImei request,
 * and its success or failure reply comes back through onEventMainThread. The screen also finishes
 * when an add_device_success event with a matching caller is posted.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.activity.MipcaActivityCapture;
import com.fennovel.app.yunche.activity.TailingBatterySettingActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

@ContentView(R.layout.device_add_activity)
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the scanner launch; onActivityResult uses a result only when it carries
     * this code.
     */
    public static final int REQUESTCODE = 78;
    public static final int RESULTCODE = 77;
    /**
     * Extra key under which the map of scanner label strings is sent to the scanner screen.
     */
    public static final String SCANKEY="scan_interface";
    @ViewInject(R.id.common_search_text)
    EditText mImeiInputET;
    @ViewInject(R.id.device_add_confirm)
    Button mButton;
    @ViewInject(R.id.device_add_confirm)
    Button mConfirm;
    @ViewInject(R.id.common_search_icon)
    ImageView mScan;
    private Intent mIntent;
    /**
     * Localized labels for the scanner, keyed by the names the scanner screen reads; filled once
     * in initScanWork.
     */
    private HashMap<String, String> scanMap = new HashMap<>();
    /**
     * IMEI that was last confirmed or scanned; it is sent with CheckImei and passed on to battery
     * settings.
     */
    private String mImei = "";
    private EditBean mEditBean;
    private String appId="";
    private String bateryType="";
    private Animation mAnimaShake;
    /**
     * When this extra equals "MainActivity" (case ignored), the back button restarts MainActivity
     * in a fresh task before finishing.
     */
    private String mRegisterSuccessActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any click, because the scan path and the permission callback both
        // reuse the mIntent built here.
        initScanWork();
        mEditBean = new EditBean();
        // Registers before any request is sent so the CheckImei reply can be received; onDestroy
        // removes the registration.
        EventBus.getDefault().register(this);
        initViews();
        mRegisterSuccessActivity = getIntent().getStringExtra("RegisterSuccessActivity");
        mAnimaShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake);
        // A null or empty extra leaves the field showing its hint.
        String imei= getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(imei))
        {
            mImeiInputET.setText(imei);
        }
    }
    private void initScanWork() {
        scanMap.put("back", getString(R.string.back));
        scanMap.put("item_text_scan", getString(R.string.item_text_scan));
        scanMap.put("light_on", getString(R.string.light_on));
        scanMap.put("light_off", getString(R.string.light_off));
        scanMap.put("item_text_hint", getString(R.string.item_text_hint));
        mIntent=new Intent(DeviceAddActivity.this,
                MipcaActivityCapture.class);

        mIntent.putExtra(SCANKEY,scanMap);
    }

    private void initViews() {
        mImeiInputET.setHint(getString(R.string.device_add_hint_15_imei));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.hand_bind));
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equalsIgnoreCase is called on the literal, so a null extra simply fails the
                // test. The cleared task leaves MainActivity as the only screen once this one
                // finishes.
                if ("MainActivity".equalsIgnoreCase(mRegisterSuccessActivity)) {
                    Intent intent = new Intent(DeviceAddActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
    @Override
    @OnClick({R.id.common_search_icon,R.id.device_add_confirm})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_search_icon:
                // From API 23 camera access is a runtime permission; on older versions it is
                // granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检查是否有相机权限
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有权限，则申请权限
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }else {
                        //有权限，打开扫码页面
                        startActivityForResult(mIntent, REQUESTCODE);
                    }
                }else{
                    startActivityForResult(mIntent, REQUESTCODE);
                }
                break;
            case R.id.device_add_confirm:
                // Empty input shakes the field and sends nothing. Whitespace-only text is not
                // empty here, so it is sent as typed.
                if (mImeiInputET.getText().toString().isEmpty()){
                    mImeiInputET.startAnimation(mAnimaShake);
                }else{
                    // The field text is what gets checked, so a scanned value that was later
                    // edited by hand is sent in its edited form.
                    mImei= mImeiInputET.getText().toString();
                    confirtImei();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(mIntent, REQUESTCODE);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast(getString(R.string.please_allow_cammra_permisssion));
            }
        }
    }

    private void confirtImei() {
        // With no user or user id loaded, nothing is sent and no dialog is shown.
        if (GlobalData.getUser()!=null&&GlobalData.getUser().id!=null){
            // Either the success reply or the failure reply in onEventMainThread closes this
            // dialog.
            showProgressDialog("验证IMEI");
            mSProxy.Method("CheckImei",mImei);
        }
    }

    private void goBatterySetting(){
        Intent mIntent = new Intent(DeviceAddActivity.this, TailingBatterySettingActivity.class);
        // Tells battery settings that it was opened from the add flow.
        mIntent.putExtra("isFromAddDev", true);
        mIntent.putExtra("imei", mImei);
        startActivity(mIntent);
    }
    private void getInfo() {
        mSProxy.Method("GetDeviceInfo",mImei);
    }
    /**
     * EventBus calls this on the main thread for every posted EventBusModel. For a CheckImei
     * success, code 0 opens battery settings, and any other code shows the message the server
     * returned.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("CheckImei"))) {
            closeProgressDialog();
            if (model.getCode()==0){
                goBatterySetting();
            }else{
                showToast(model.getData().msg);
            }
        }else if (model.flag.equals(C.message.getFailureFlag("CheckImei"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
        // Both flag and caller must equal add_device_success, which is the pair JumpToHome posts.
        if (model.flag.equals("add_device_success")&&model.caller.equals("add_device_success")){
            finish();
        }
    }
    private void setEditBean(){
        JumpToHome();
    }
    /**
     * Posts the add_device_success pair to every registered subscriber, then finishes this screen.
     */
    private void JumpToHome(){
        EventBusModel model = new EventBusModel();
        model.flag = "add_device_success";
        model.caller = "add_device_success";
        EventBus.getDefault().post(model);
        finish();
    }
    private IconBean getIconBean(String iconSrc) {
        IconBean iconBean = new IconBean();
        iconBean.setIconSrc(iconSrc);
        // The icon counts as selected when its source matches mEditBean's icon, ignoring case.
        iconBean.setSelect(iconSrc.equalsIgnoreCase(mEditBean.getIcon()));
        return iconBean;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the scanner launch is used. The scanned text goes into both mImei
        // and the input field.
        if (requestCode == DeviceAddActivity.REQUESTCODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            String result = bundle.getString("result");
            mImei=result;
            mImeiInputET.setText(result);
          }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
