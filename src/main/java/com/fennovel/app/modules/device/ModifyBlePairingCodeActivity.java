/*
 * Lets the user set a new six-character Bluetooth pairing code for the device whose IMEI arrives
 * in the "imei" extra. The save button runs modifyBleCode, which checks the input and sends
 * "UpdateBluetoothCode" with the IMEI and the new code. onEventMainThread handles the reply. On
 * success it posts an "update_ble_pairing_code" event carrying the new code, so other subscribers
 * can update, and then closes the screen.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_modify_ble_pairing_code)
public class ModifyBlePairingCodeActivity extends BaseActivity {


    @ViewInject(R.id.et_new_ble_pairing_code)
    EditText etNewBlePairingCode;//输入的新的蓝牙配对码


    private String imei;
    private String mImei;
    /**
     * Kept in a field because notifyBleCodeChange reads it after the server reply, not at the time
     * of the click.
     */
    private String mNewBleCode;
    private String mBleCode;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        getNavigation().setNavTitle(getString(R.string.modify_ble_pairing_code));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.common_save_text));
        int colorId = getResources().getColor(R.color.common_bar_right_btn_txt);
        getNavigation().getRightButton().setTextColor(colorId);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyBleCode();
            }
        });
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title)
                .init();
    }

    private void modifyBleCode() {
        mNewBleCode = etNewBlePairingCode.getText().toString().trim();
        if (TextUtils.isEmpty(mNewBleCode)) {
            showToast("蓝牙配对码不可为空！");
            return;
        }
        // Only the length is checked, not the characters, so a value like "12ab56" is accepted.
        if (mNewBleCode.length() != 6) {
            showToast("请输入6位蓝牙配对码");
            return;
        }
        showProgressDialog("修改中");
        mSProxy.Method("UpdateBluetoothCode", mImei, mNewBleCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Read once here and sent with every update request from this screen.
        mImei = getIntent().getStringExtra("imei");
    }

    public void onEventMainThread(final EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("UpdateBluetoothCode"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                showToast(eventBusModel.getData().msg);
                // The notification is posted before finish, so listeners receive the new code
                // while this screen closes.
                notifyBleCodeChange();
                finish();
            } else {
                // A non-zero code takes its message from the "msg" key of the raw reply JSON. If
                // the text does not parse or lacks that key, getString throws and the fixed
                // fallback text is shown.
                String str = eventBusModel.json;
                String msg;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "修改失败";
                }
                showToast(msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("UpdateBluetoothCode"))) {
            closeProgressDialog();
            showToast("修改不成功");
        }
    }

    private void notifyBleCodeChange() {
        EventBusModel model = new EventBusModel();
        // Flag and caller carry the same tag, so a subscriber can match on either field.
        model.flag = "update_ble_pairing_code";
        model.caller = "update_ble_pairing_code";
        model.data = mNewBleCode;
        EventBus.getDefault().post(model);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
