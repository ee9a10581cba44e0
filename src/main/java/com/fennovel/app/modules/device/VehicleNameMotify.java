/*
 * Edits one vehicle field, chosen by the "code" extra, and saves it through UpdateVehicleByParam
 * keyed by the imei extra. onCreate fills the field from the "content" extra, then initView picks
 * the title, hint and input filters for that code. The save button in the navigation bar runs
 * motify, which validates the input and sends the request. The reply arrives in onEventMainThread,
 * which on success posts add_device_success, shows a toast and finishes. Only the vehicle name,
 * driver name and driver phone codes are handled; any other code gets an empty title and hint, and
 * saving does nothing.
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

/**
 * 车辆详情页，点击 车辆名称、车主姓名、车主电话 进入的修改页面
 */

@ContentView(R.layout.activity_vehicle_name_modify)
public class VehicleNameMotify extends BaseActivity {

    /**
     * Values are read from the "code" extra. REQ_DRIVERID, REQ_VEHICLECOLOR and REQ_SAFENUM have
     * no branch in initView or motify.
     */
    public static final int REQ_VEHICLENAME = 1001;   //车辆名称
    public static final int REQ_DRIVERNAME = 1002;     //车主姓名
    public static final int REQ_DRIVERPHONE = 1003;        //车主电话
    public static final int REQ_DRIVERID = 1004;
    public static final int REQ_VEHICLECOLOR = 1005;        //车辆颜色
    public static final int REQ_SAFENUM = 1006;        //保险单号


    @ViewInject(R.id.mine_account_text)
    TextView tvDesContent;    //描述内容

    @ViewInject(R.id.mine_account_content_text)
    ContainsEmojiEditText etDevName;   //默认展示内容

    private int mCode;
    private String mImei;
    private String mContent;
    private boolean isEtNameChange = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        // Defaults to -1 when the extra is absent, which matches no case in either switch below.
        mCode = getIntent().getIntExtra("code", -1);
        mContent = getIntent().getStringExtra("content");
        EventBus.getDefault().register(this);

        // The content is set before initView installs any filters or the name watcher. setFilters
        // does not re-filter existing text, so a preset value over the limit stays as it is until
        // it is edited.
        TLTextUtils.setTextOrEmtpy(etDevName, mContent);
        etDevName.setSelection(etDevName.getText().toString().length());

        initView(mCode);

    }

    private void initView(int code) {
        String toolbar_des = "";
        String textHint = "";
        // Filters are replaced, not appended: 10 characters with alpWordFilter for the vehicle
        // name, 30 with alpWordFilter for the driver name, and 11 with numFilter for the phone.
        switch (code) {
            case REQ_VEHICLENAME:     //车辆名称
                toolbar_des = getString(R.string.vehicle_name);
                textHint = getString(R.string.input_vehicle_name_hint);
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10),FilterUtils.alpWordFilter});
                initVehicleName();
                break;
            case REQ_DRIVERNAME:      //车主姓名
                toolbar_des = getString(R.string.common_driver_name);
                textHint = getString(R.string.input_driver_name_hint);
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30),FilterUtils.alpWordFilter});
                break;
            case REQ_DRIVERPHONE:     //车主电话
                toolbar_des = getString(R.string.common_driver_phone);
                textHint = getString(R.string.input_driver_phone_hint);
                etDevName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11),FilterUtils.numFilter});
                break;
        }
        // Runs for every code, so an unhandled code sets an empty title, label and hint.
        getNavigation().setNavTitle(toolbar_des);
        TLTextUtils.setTextOrEmtpy(tvDesContent, toolbar_des);
        etDevName.setHint(textHint);
    }

    private void initVehicleName() {
        etDevName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isEtNameChange = true;
                // The trimmed length is compared, so leading or trailing spaces do not count
                // toward the limit.
                String newName = etDevName.getText().toString().trim();
                //最大输入个数固定为6个
                int maxLength = 6;
                // The effective vehicle-name limit is 6, even though the length filter allows 10:
                // typing "abcdefgh" leaves "abcdef". The setText call re-enters this method, and
                // the second pass sees 6 characters and stops.
                if (newName.length() > maxLength) {
                    etDevName.setText(newName.substring(0, 6));
                    // Places the cursor at index 5, just before the last kept character, not at
                    // the end.
                    etDevName.setSelection(maxLength - 1);
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden, and the right button labelled save is the control wired here;
        // it calls motify.
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.vehicle_detail));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.common_save_text));
        getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.c_white));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motify();
            }
        });

    }

    private void motify() {
        // Trimmed, so input made only of spaces counts as empty.
        String newContent = etDevName.getText().toString().trim();
        switch (mCode) {
            case REQ_VEHICLENAME:     //车辆名称
                if (TextUtils.isEmpty(newContent)) {
                    showToast("车辆名称不可为空");
                } else {
                    // The second argument names the field to update; the three branches differ
                    // only in that key and in their empty-value message.
                    mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleName", newContent);
                }
                break;
            case REQ_DRIVERNAME:      //车主姓名
                if (TextUtils.isEmpty(newContent)) {
                    showToast("车主姓名不可为空");
                } else {
                    mSProxy.Method("UpdateVehicleByParam", mImei, "driverName", newContent);
                }
                break;
            case REQ_DRIVERPHONE:     //车主电话
                // The phone must be non-empty and exactly 11 characters after trimming. The length
                // filter already stops typing beyond 11, so this check mainly rejects shorter
                // numbers.
                if (TextUtils.isEmpty(newContent)) {
                    showToast("车主电话不可为空");
                } else if (newContent.length() != 11) {
                    showToast(getString(R.string.please_input_11_phone));
                } else {
                    mSProxy.Method("UpdateVehicleByParam", mImei, "driverPhone", newContent);
                }
                break;
            default:

                break;
        }
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Only the success flag is checked; a non-zero code shows the message carried in the
        // reply.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam"))) {
            if (eventBusModel.getCode() == 0) {
                // add_device_success is posted on the default bus before this screen finishes.
                EventBusModel eventModel = new EventBusModel();
                eventModel.flag = "add_device_success";
                eventModel.caller = "add_device_success";
                EventBus.getDefault().post(eventModel);

                showToast(getString(R.string.modify_success));
                finish();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
