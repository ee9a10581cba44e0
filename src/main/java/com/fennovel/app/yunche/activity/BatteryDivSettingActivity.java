/*
 * Lets the user type a custom whole-number value for one battery setting and sends the result back
 * over EventBus. The "flag" extra picks the field: 0, the default, edits capacitance in AH and 1
 * edits range in KM, and the label, unit and title follow that choice. JumpFinish writes the
 * parsed number into the BatterySetting taken from the "mBatterySetting" extra and posts it as an
 * updateBatterySetting event tagged toBatteryKilometreActivity before closing.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.battery_div_setting_activity)
public class BatteryDivSettingActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.tvRight)
    TextView tvRight;
    @ViewInject(R.id.tvValue)
    EditText tvValue;
    @ViewInject(R.id.typeName)
    TextView typeName;
    private String mImei;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    private List<BatterySetting> mBatterySettings;
    private BatterySetting mBatterySetting;
    private int mFlag;

    @Override
    public void initNavigationBar() {
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        // The right button closes the screen without posting anything, so the typed value is
        // dropped.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mFlag = getIntent().getIntExtra("flag",0);
        // With any other flag the labels keep their layout text and JumpFinish posts the setting
        // without changing it.
        if (mFlag==0) {
            typeName.setText("额定电容");
            tvRight.setText("AH");
            getNavigation().setNavTitle("自定义电容");
        }else if (mFlag==1){
            typeName.setText("续航里程");
            tvRight.setText("KM");
            getNavigation().setNavTitle("自定义里程");
        }
        mImei = getIntent().getStringExtra("imei");
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
    }

    private void getInfo() {
        mSProxy.Method("Query_Battery_Type", mImei);
    }

    @OnClick({R.id.btSure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSure:
                JumpFinish();
                break;
        }
    }

    private void JumpFinish() {
        String trim = tvValue.getText().toString().trim();
        // Input is trimmed first, so an entry of only spaces counts as empty.
        if (trim.equals("")){
            if (mFlag==0) {
                showToast("请输入额定电容");
            }
            else if (mFlag==1) {
                showToast("请输入续航里程");
            }
            return;
        }

        try {
            if (mFlag==0) {
                // parseInt throws on input that is not a whole number or does not fit in an int;
                // such input is rejected below.
                mBatterySetting.setCapacitance(Integer.parseInt(trim));
            }
            else if (mFlag==1) {
                mBatterySetting.setKilometre(Integer.parseInt(trim));
            }
        } catch (NumberFormatException e) {
            // For example "12.5" or "abc" is rejected here before any field is set, so the setting
            // is left unchanged.
            showToast(mFlag==1 ? "请输入续航里程" : "请输入额定电容");
            return;
        }

        // An open BatteryElectricityActivity closes on any updateBatterySetting event, while
        // BatteryKilometreActivity also checks the tag.
        EventBusModel model = new EventBusModel();
        model.flag = "updateBatterySetting";
        model.caller = "updateBatterySetting";
        // The tag lets BatteryKilometreActivity tell this post apart from its own
        // updateBatterySetting event, which sets no tag.
        model.tag = "toBatteryKilometreActivity";
        model.data = mBatterySetting;
        EventBus.getDefault().post(model);
        finish();
    }

    /**
     * This gives the class a subscriber method, which EventBus requires for the register call in
     * onCreate.
     */
    public void onEventMainThread(EventBusModel event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
