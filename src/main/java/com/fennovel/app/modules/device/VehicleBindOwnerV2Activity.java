/*
 * Collects an owner name and an 11-character phone number for a device whose imei, battery type,
 * vehicle type and type name arrive as intent extras, and sends them as a TailingBindDevice
 * request. On creation it also requests GetCarDetailList so that hasOtherVeh can be known when the
 * bind reply arrives. Both replies come back through onEventMainThread, which is registered on the
 * default EventBus in onCreate and unregistered in onDestroy. The save button and the keyboard's
 * Done action end in JumpToHome, while the improve-info button leads to ImproveVehicleInfoActivity
 * after a successful bind.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@ContentView(R.layout.activity_bind_vehicle_ownersv2)
public class VehicleBindOwnerV2Activity extends BaseActivity implements TextView.OnEditorActionListener {

    @ViewInject(R.id.et_owner_name)
    EditText etOwnerName;

    @ViewInject(R.id.et_owner_phone)
    EditText etOwnerPhone;

    private SharedPre sharedPre;

    //绑定用到的参数
    private String mImei;
    private String mBatterType;
    private String mVehicleType = "";
    private String mTypeName;

    /**
     * Stays false until a GetCarDetailList reply with code 0 reports at least one vehicle. A bind
     * reply that arrives before that list reply therefore takes the no-other-vehicle branch of
     * JumpToHome and passes false to ImproveVehicleInfoActivity.
     */
    private boolean hasOtherVeh = false;  //当前用户是否有绑定了其它车辆

    @Override
    public void initNavigationBar() {
        this.getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mBatterType = getIntent().getStringExtra("batter_type");
        mVehicleType = getIntent().getStringExtra("vehicle_type");
        mTypeName = getIntent().getStringExtra("type_name");
        // The length filter caps the name at 5 characters, and the watcher below then strips
        // anything stringFilter rejects.
        etOwnerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5),FilterUtils.alpWordFilter});
        etOwnerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field rather than the changed span. When filtering changes the
                // text, setText fires this callback again, but the second pass finds the text
                // already clean, so the rewrite does not loop. The cursor is then moved to the end
                // so typing continues after the kept text.
                String editOpera = etOwnerName.getText().toString();
                String afterFiltered = stringFilter(editOpera.toString());
                if (!editOpera.equals(afterFiltered)) {
                    etOwnerName.setText(afterFiltered);
                    etOwnerName.setSelection(afterFiltered.length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etOwnerPhone.setOnEditorActionListener(this);
        etOwnerName.setOnEditorActionListener(this);

        // Requested up front so hasOtherVeh can be filled in before the user triggers a bind.
        getCarList();
    }

    /**
     * 只允许字母、数字和汉字
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String   regEx  =  "[^a-zA-Z0-9\u4E00-\u9FA5]";
        // Removes every character outside ASCII letters, digits and the range U+4E00 to U+9FA5,
        // then trims; for example "Li 明-2" becomes "Li明2". The pattern is compiled on every call,
        // which here means every text change.
        Pattern   p   =   Pattern.compile(regEx);
        Matcher   m   =   p.matcher(str);
        return   m.replaceAll("").trim();
    }

    private void getCarList() {
        mSProxy.Method("GetCarDetailList");
    }


    /**
     * Both buttons run the same validation and request; they differ only in how the success reply
     * is routed.
     */
    @OnClick({R.id.btn_save_bind,R.id.btn_improve_info})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_bind:
                checAndBindVehicle();
                break;
            case R.id.btn_improve_info:
                checAndBindVehicleTurnImproveInfo();
                break;
        }
    }

    /**
     * Same checks and request as checAndBindVehicle. The success handler tells the two apart only
     * by whether the reply's caller string contains this method's name, so renaming this method
     * changes that routing.
     */
    private void checAndBindVehicleTurnImproveInfo() {
        String phone = etOwnerPhone.getText().toString().trim();
        String name = etOwnerName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.drvier_name_cant_empty));
            return;
        }
        //电话号码只验证是不是11位
        if (phone.length()!=11)
        {
            // Only the trimmed length is checked: a 10-character number is rejected, and any
            // 11-character string passes.
            showToast(getString(R.string.input_right_phone));
            return;
        }
        // Extras missing from the intent are passed on as null, including mVehicleType, whose
        // empty default is overwritten in onCreate.
        mSProxy.Method("TailingBindDevice", mImei, mBatterType, mTypeName, name, phone, mVehicleType);
    }





    /**
     * 检测是否正确输入，如果输入正确就绑定车辆
     */
    private void checAndBindVehicle() {
        String phone = etOwnerPhone.getText().toString().trim();
        String name = etOwnerName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.drvier_name_cant_empty));
            return;
        }
        //电话号码只验证是不是11位
        if (phone.length()!=11)
        {
            showToast(getString(R.string.input_right_phone));
            return;
        }
        mSProxy.Method("TailingBindDevice", mImei, mBatterType, mTypeName, name, phone, mVehicleType);
    }


    public void onEventMainThread(EventBusModel eventBusModel) {
        //车辆列表
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            // A non-zero code leaves hasOtherVeh at its previous value, and a list with at least
            // one entry counts as having another vehicle.
            if (eventBusModel.getCode() == 0) {
                List vehicleInfos = (List) eventBusModel.getData().getData();
                if (vehicleInfos.size() > 0) {
                    hasOtherVeh = true;
                } else {
                    hasOtherVeh = false;
                }
            }
        }
        //绑定
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("TailingBindDevice"))) {
            // The dialog is closed for every bind reply, success or not, before deciding what to
            // show.
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                // The improve-info path starts the next screen without finishing this one, so back
                // navigation returns here.
                if (eventBusModel.caller.contains("checAndBindVehicleTurnImproveInfo")) {
                    Intent intent = new Intent(this, ImproveVehicleInfoActivity.class);
                    intent.putExtra("imei",mImei);
                    intent.putExtra("hasOtherVeh", hasOtherVeh);
                    startActivity(intent);
                } else {
                    showToast("操作成功");
                    JumpToHome();
                }
            } else if (eventBusModel.getCode() == 12001) {
                // Code 12001 is reported as the imei already being bound; every other non-zero
                // code gets the generic failure toast.
                showToast("imei已绑定");
            } else {
                showToast("操作失败");
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("TailingBindDevice"))) {
            // The failure flag covers a request that produced no coded reply; it gets the same
            // generic toast.
            closeProgressDialog();
            showToast("操作失败");
        }
    }

    private void JumpToHome() {
        // With other vehicles, add_device_success and then go_mycar_activity are posted on the
        // default bus, in that order, and only this screen finishes.
        if (hasOtherVeh) {
            EventBusModel eventModel = new EventBusModel();
            eventModel.flag = "add_device_success";
            eventModel.caller = "add_device_success";
            EventBus.getDefault().post(eventModel);

            //切换到我的车辆
            EventBusModel eventBusModel_MyCar = new EventBusModel();
            eventBusModel_MyCar.flag = "go_mycar_activity";
            eventBusModel_MyCar.caller = "go_mycar_activity";
            EventBus.getDefault().post(eventBusModel_MyCar);

            finish();
        } else {
            // Without other vehicles, AppManager.finishAllActivity runs before MainActivity is
            // started and switch_to_index is posted. This activity then finishes itself as well.
            AppManager.finishAllActivity();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            //切换到首页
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
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on either field runs the save-and-go-home path, never the improve-info path.
        // Returning true consumes the action, so the keyboard's default handling is skipped.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checAndBindVehicle();
            return true;
        }
        return false;
    }
}
