/*
 * Binds a device, identified by the IMEI from the launch intent, to an owner name and phone
 * number. It also sends the battery type and type name it was given. On start it requests the
 * user's car list to learn whether other vehicles already exist. The Done button or the keyboard's
 * Done action validates the form and sends TailingBindDevice. The reply routes the user to the car
 * list flow or to the home screen, depending on that earlier car-list result. As the name is typed
 * it is filtered to letters, digits and CJK ideographs.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.StringUtils;
import com.fennovel.app.utils.TLTextUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 绑定车主信息和车辆信息
 */
@ContentView(R.layout.activity_bind_vehicle_owners)
public class VehicleBindOwnerActivity extends BaseActivity implements TextView.OnEditorActionListener {
    @ViewInject(R.id.tv_battery)
    TextView tvBattery;
    @ViewInject(R.id.tv_cur_imei)
    TextView tvCurImei;
    @ViewInject(R.id.et_owner_name)
    EditText etOwnerName;
    @ViewInject(R.id.et_owner_phone)
    EditText etOwnerPhone;

    private String mImei;
    private String mBatterType;
    private String mTypeName;
    private SharedPre sharedPre;
    /**
     * Decides the route after a successful bind; it stays false until a non-empty car list
     * arrives.
     */
    private boolean hasOtherVeh = false;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.bind_vehicle_owner));
        getNavigation().getRightButton().setVisibility(View.VISIBLE);
        getNavigation().getRightButton().setText("完成");
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checAndBindVehicle();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册通信事件
        EventBus.getDefault().register(this);

        mImei = getIntent().getStringExtra("imei");
        mBatterType = getIntent().getStringExtra("batter_type");
        mTypeName = getIntent().getStringExtra("type_name");
        sharedPre = SharedPre.getInstance(this);
        if (!TextUtils.isEmpty(mImei)) {
            String imeiTemp = StringUtils.addBlankInto4str(mImei);
            tvCurImei.setText(imeiTemp);
        }

        TLTextUtils.setTextOrEmtpy(tvBattery, mTypeName);
        sharedPre.getUserTel();

        // Rewrites the field whenever filtering changes it and moves the cursor to the end. The
        // rewrite fires this listener again, but the filtered text passes unchanged, so it does
        // not loop.
        etOwnerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = etOwnerName.getText().toString();
                String nameTrim = stringFilter(str.toString());
                if (!str.equals(nameTrim)) {
                    etOwnerName.setText(nameTrim);
                    etOwnerName.setSelection(nameTrim.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOwnerPhone.setOnEditorActionListener(this);
        etOwnerName.setOnEditorActionListener(this);

        getCarList();
    }

    /**
     * Removes every character outside ASCII letters, digits and the CJK range U+4E00–U+9FA5,
     * spaces included. For example, "张 三!" becomes "张三". The pattern is compiled on each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);

        Matcher m = p.matcher(str);
        String name = m.replaceAll("").trim();
        return name;
    }

    // 获取车辆列表
    private void getCarList() {
        mSProxy.Method("GetCarDetailList");
    }

    // 检测信息是否无误
    private void checAndBindVehicle() {
        // Checks run in order and stop at the first failure: the name must be non-empty and at
        // most 30 characters, and the trimmed phone must be exactly 11 characters long. Length is
        // the only check on the phone.
        String phone = etOwnerPhone.getText().toString().trim();
        String name = etOwnerName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.drvier_name_cant_empty));
            return;
        }
        if (name.length()>30) {
            showToast(getString(R.string.input_right_name));
            return;
        }
        if (phone.length() != 11) {
            showToast(getString(R.string.input_right_phone));
            return;
        }

        // 发送绑定车辆信息请求
        mSProxy.Method("TailingBindDevice", mImei, mBatterType, mTypeName, name, phone);
    }

    //EventBus 的异步处理
    public void onEventMainThread(EventBusModel eventModel) {
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            if (eventModel.getCode() == 0) {
                List list = (List) eventModel.getData().getData();
                // Any existing vehicle switches the post-bind route to the car-list flow. If the
                // bind reply arrives before this one, the default false is used.
                if (list.size() > 0) {
                    hasOtherVeh = true;
                }else {
                    hasOtherVeh = false;
                }
            }
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("TailingBindDevice"))) {
            // 请求绑定车辆返回
            closeProgressDialog();
            if (eventModel.getCode() == 0) {
                showToast("操作成功");
                JumpToHome();
            } else if (eventModel.getCode() == 12001) {
                showToast("imei已绑定");
            } else {
                showToast("操作失败");
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("TailingBindDevice"))) {
            closeProgressDialog();
            showToast("操作失败");
        }
    }

    private void JumpToHome() {
        if (hasOtherVeh){
            // 添加成功跳转到首页后去我的车辆界面
            EventBusModel eventBusModel = new EventBusModel();
            eventBusModel.flag = "add_device_success";
            eventBusModel.caller = "add_device_success";
            EventBus.getDefault().post(eventBusModel);

            EventBusModel eventBusModel1 = new EventBusModel();
            eventBusModel1.flag = "go_mycar_activity";
            eventBusModel1.caller = "go_mycar_activity";
            EventBus.getDefault().post(eventBusModel1);
            finish();
        }else {
            // With no other vehicles, opens MainActivity and then posts a switch to the index tab.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            EventBusModel eventBusModel = new EventBusModel();
            eventBusModel.flag = "switch_to_index";
            eventBusModel.caller = "switch_to_index";
            EventBus.getDefault().post(eventBusModel);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on either field submits the form. Returning true consumes the action, and
        // other actions pass through.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checAndBindVehicle();
            return true;
        }
        return false;
    }

}
