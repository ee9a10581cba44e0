/*
 * Edits one vehicle field, chosen by the integer "code" extra, for the vehicle identified by the
 * "imei" extra. initView sets the title, hint and input filters for that code. The save button in
 * the navigation bar calls motify, which checks the trimmed input and sends "UpdateVehicleByParam"
 * with the IMEI, a backend field key and the value through mSProxy. The reply arrives on EventBus
 * in onEventMainThread: success broadcasts refresh events and closes the screen, and failure shows
 * the server message. The bus registration made in onCreate is released in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.fennovel.app.utils.TLTextUtils;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_vehicle_name_modify)
public class TailingVehicleInfoMotify extends BaseActivity {
    /**
     * Request codes arrive as the "code" extra; each one selects the title, hint and filters in
     * initView and the backend field key in motify.
     */
    public static final int REQ_VEHICLENAME = 1001;// 车辆名称
    public static final int REQ_DRIVERNAME = 1002; //联系人姓名
    public static final int REQ_DRIVERPHONE = 1003; //联系手机
    public static final int REQ_DRIVERID = 1004; //联系证件号码

    public static final int REQ_VEHICLECOLOR = 1005;// 车辆颜色

    public static final int REQ_SAFENUM = 1006;// 保险单号

    @ViewInject(R.id.mine_account_text)
    TextView tvDesContent;
    @ViewInject(R.id.mine_account_content_text)
    ContainsEmojiEditText etDevName;
    private boolean isEtNameChange = false;
    private String mImei;
    /**
     * Defaults to -1 when the extra is absent, which matches no case in either switch.
     */
    private int mCode;
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImei = getIntent().getStringExtra("imei");
        mCode = getIntent().getIntExtra("code", -1);
        mContent = getIntent().getStringExtra("content");
        // Registered before any request can be sent, so the update reply always reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        TLTextUtils.setTextOrEmtpy(etDevName, mContent);
        // Places the cursor after the prefilled text, e.g. "Truck A" puts it at 7.
        etDevName.setSelection(etDevName.getText().toString().length());
        // Runs after the prefill, so the prefilled text is not passed through the filters set in
        // initView; they apply only to later typing.
        initView(mCode);
    }

    /**
     * 初始化view
     */
    private void initView(int code) {
        // 初始化默认title和输入框的提示语
        String title = "";
        String msg = "";
        switch (code) {
            case REQ_VEHICLENAME:
                title = getString(R.string.vehicle_name);
                msg = getString(R.string.input_vehicle_name_hint);
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case REQ_DRIVERNAME: // 联系人姓名
                title = getString(R.string.common_driver_name);
                msg = getString(R.string.input_driver_name_hint);
                // Caps input at 5 characters and also applies FilterUtils.alpWordFilter.
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), FilterUtils.alpWordFilter});
                break;
            case REQ_DRIVERPHONE: // 联系手机
                title = getString(R.string.common_driver_phone);
                msg = getString(R.string.input_driver_phone_hint);
                // The 11-character cap matches the exact-length check in motify, so a full entry
                // is the only length that passes.
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), FilterUtils.numFilter});
                break;
            case REQ_DRIVERID: // 联系证件号码
                title = getString(R.string.common_driver_id);
                msg = getString(R.string.input_driver_id_hint);
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), FilterUtils.numAlpFilter});
                break;
            case REQ_VEHICLECOLOR:// 车辆颜色
                title = getString(R.string.common_vehicle_color);
                msg = getString(R.string.input_vehicle_color_hint);
                // No length cap or character filter is set for colour.
                break;
            case REQ_SAFENUM:// 保险单号
                title = "保险单号";
                msg = getString(R.string.input_safe_num_hint);
                // Allows up to 50 characters, checked by FilterUtils.numAlpFilter.
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), FilterUtils.numAlpFilter});
                break;
        }
        // The navigation title and the label above the field show the same text.
        getNavigation().setNavTitle(title);
        TLTextUtils.setTextOrEmtpy(tvDesContent,title);
        etDevName.setHint(msg);
    }

    private void initVehicleName() {
        etDevName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isEtNameChange = true;
                String content = etDevName.getText().toString().trim();
                if (content.length() > 6) {
                    etDevName.setText(content.substring(0, 6));
                    etDevName.setSelection(5);
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {

        // 是否显示返回键
        getNavigation().setShowBackButton(false);
        // 标题
        getNavigation().setNavTitle(getString(R.string.vehicle_detail));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.common_save_text));
        getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.c_white));

        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motify();
            }
        });
    }

    /**
     * The value is trimmed before the checks, so whitespace-only input such as "   " counts as
     * empty and sends nothing; an unknown code does nothing.
     */
    private void motify() {
        String value = etDevName.getText().toString().trim();
        switch (mCode) {
            case REQ_VEHICLENAME:
                if (TextUtils.isEmpty(value)) {
                    showToast("车辆名称不可为空");
                    return;
                }
                // Each case differs only in the field key sent with the IMEI and value; the reply
                // comes back asynchronously as an EventBusModel.
                mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleName", value);
                break;
            case REQ_DRIVERNAME:
                if (TextUtils.isEmpty(value)) {
                    showToast("车主姓名不可为空");
                    return;
                }
                mSProxy.Method("UpdateVehicleByParam", mImei, "driverName", value);
                break;
            case REQ_DRIVERPHONE:
                if (TextUtils.isEmpty(value)) {
                    showToast("车主电话不可为空");
                    return;
                }
                // Phone numbers must be exactly 11 characters, so a 10-digit entry is rejected
                // before any request.
                if (value.length() != 11) {
                    showToast(getString(R.string.please_input_11_phone));
                    return;
                }
                mSProxy.Method("UpdateVehicleByParam", mImei, "driverPhone", value);
                break;
            case REQ_DRIVERID:
                if (TextUtils.isEmpty(value)) {
                    showToast("车主身份证不可为空");
                    return;
                }
                mSProxy.Method("UpdateVehicleByParam", mImei, "driverIdCard", value);
                break;
            case REQ_VEHICLECOLOR:
                if (TextUtils.isEmpty(value)) {
                    showToast("车辆颜色不可为空");
                    return;
                }
                mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleColor", value);
                break;
            case REQ_SAFENUM:
                if (TextUtils.isEmpty(value)) {
                    showToast("保险单号不可为空");
                    return;
                }
                mSProxy.Method("UpdateVehicleByParam", mImei, "insuranceNum", value);
                break;
        }
    }

    /**
     * Every EventBusModel posted on the bus arrives here, so only the UpdateVehicleByParam success
     * flag is handled.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam"))) {
            // Code 0 means the server accepted the change; any other code shows the message
            // carried in the reply data.
            if (event.getCode() == 0) {
                showToast(getString(R.string.modify_success));
                // Broadcasts "add_device_success" so other subscribers can reload device data.
                EventBusModel temp = new EventBusModel();
                temp.flag = "add_device_success";
                temp.caller = "add_device_success";
                EventBus.getDefault().post(temp);
                // Only a vehicle-name change also posts "update_vehicle_name", with the field's
                // current text in data.
                if(mCode == REQ_VEHICLENAME){
                    temp = new EventBusModel<>();
                    temp.flag = "update_vehicle_name";
                    temp.caller = "update_vehicle_name";
                    temp.data = etDevName.getText().toString();
                    EventBus.getDefault().post(temp);
                }
                // Closes the screen after both events are posted.
                finish();
            } else {
                showToast(event.getData().msg);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
