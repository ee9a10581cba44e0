/*
 * Loads the user's devices with "GetCarDetailList" and lets the user toggle any of them,
 * pre-selecting those whose imei is in the "imeis" extra. On submit at least one device must be
 * selected. With the "shouldEdit" extra set, doSave sends "EditFence" with the selected imeis and
 * the GEOBean extra's fields, and a reply with code 0 closes the screen. Otherwise the selected
 * imeis go back to the caller under "imeis" with result code 99. mBatterySettings is the list the
 * adapter displays, so each change to it is followed by notifyDataSetChanged.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.DeviceSelectAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_select_activity)
public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Callers receive CODE_SELECT_DEVICE - 123, that is 99, as the result code, not this value
     * itself.
     */
    public static final int CODE_SELECT_DEVICE = 222;
    @ViewInject(R.id.listView)
    ListView listView;
    private List<Device> mBatterySettings;
    private Device mBatterySetting;
    private DeviceSelectAdapter mDeviceSelectAdapter;
    public ArrayList<String> mImeis;
     public GEOBean mGeoBean;

     private String imeisForAddDevice;
     private boolean shouldEdit;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("添加设备");
        // The right button only closes the screen, so no result intent is set on that path.
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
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
        mImeis = getIntent().getStringArrayListExtra("imeis");
        shouldEdit = getIntent().getBooleanExtra("shouldEdit",false);
        mBatterySettings = new ArrayList<>();
        mGeoBean = (GEOBean) getIntent().getSerializableExtra("geobean");
        imeisForAddDevice = getIntent().getStringExtra("imeisForAddDevice");
        mDeviceSelectAdapter = new DeviceSelectAdapter(mBatterySettings, this, 0);
        listView.setAdapter(mDeviceSelectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips that device's selected flag in the shared list before the adapter
                // redraws.
                mBatterySettings.get(position).setSelected(!mBatterySettings.get(position).isSelected());
                mDeviceSelectAdapter.notifyDataSetChanged();
            }
        });
        getInfo();
    }

    private void getInfo() {
        showProgressDialog("请稍后");
        mSProxy.Method("GetCarDetailList");
    }


    public void onEventMainThread(EventBusModel bus) {
        if (bus.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel model = bus.getData();
            if (bus.getCode() == 0) {
                // A null list leaves the screen empty; the progress dialog is already closed at
                // this point.
                if (((List<Device>) model.getData()) == null) {
                    return;
                }
                mBatterySettings.addAll(((List<Device>) model.getData()));
                // With a non-empty imeis extra each device is cleared and then marked only if its
                // imei matches an entry: for extra ["A"] and devices A and B, A ends selected and
                // B not. With no extra the flags stay as received.
                if (mImeis != null && mImeis.size() > 0) {
                    for (int i = 0; i < mBatterySettings.size(); i++) {
                        mBatterySettings.get(i).setSelected(false);
                        for (int j = 0; j < mImeis.size(); j++) {
                            if (mBatterySettings.get(i).imei.equals(mImeis.get(j))) {
                                mBatterySettings.get(i).setSelected(true);
                            }
                        }
                    }
                }
                mDeviceSelectAdapter.notifyDataSetChanged();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, bus.getCode()));
        }

        // EditFence replies come only from doSave; code 0 shows the message and closes the screen
        // without a result intent.
        if (bus.flag.equals(C.message.getSuccessFlag("EditFence"))) {
            closeProgressDialog();
            if (bus.getCode() == 0) {
                showToast(bus.getData().msg);
                finish();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("EditFence"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, bus.getCode()));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @OnClick({R.id.btSubmit})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSubmit:
                boolean selectResult = false;
                // Scans the whole list; one selected device is enough to go on.
                for (int i = 0; i < mBatterySettings.size(); i++) {
                    if (mBatterySettings.get(i).isSelected()){
                        selectResult=true;
                    }
                }
                if (!selectResult){
                    showToast("没有选择设备");
                    return;
                }
                if (shouldEdit){
                    doSave();
                    return;
                }
                // This local list shadows the mImeis field, so the pre-selection list from the
                // intent is left as it was.
                ArrayList<String> mImeis = new ArrayList<>();
                imeis="";
                for (int i = 0; i < mBatterySettings.size(); i++) {
                    if (mBatterySettings.get(i).isSelected()){
                        mImeis.add(mBatterySettings.get(i).imei);
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imeis", mImeis);
                setResult(CODE_SELECT_DEVICE - 123, intent);
                finish();

                break;
        }
    }
     /**
      * Holds the comma-joined imeis that doSave builds for the EditFence request.
      */
     private String imeis = "";
    private void doSave(){
        imeis = "";
        for (int i = 0; i < mBatterySettings.size(); i++) {
            if (mBatterySettings.get(i).isSelected()){
                imeis= imeis+mBatterySettings.get(i).imei+",";
            }
        }
        // Drops the trailing comma: selections A1 and B2 give "A1,B2," and then "A1,B2". Only
        // strings longer than 2 characters are trimmed.
        if (imeis.length() > 2) {
            imeis = imeis.substring(0, imeis.length() - 1);
        }
        // mGeoBean comes from the "geobean" extra; the radius is sent as text.
        mSProxy.Method("EditFence", mGeoBean.geonId, mGeoBean.scale, mGeoBean.geoname, imeis, mGeoBean.geom, "" + mGeoBean.radius, mGeoBean.alertType);
    }

    /**
     * Puts every listed device's imei, selected or not, under "imeis" and the given string under
     * "imei", with the same result code 99.
     */
    private void returnResult(String mImeis) {
        Intent intent = new Intent();
        ArrayList<String> imeis = new ArrayList<>();
        for (int i = 0; i < mBatterySettings.size(); i++) {
            imeis.add(mBatterySettings.get(i).imei);
        }
        intent.putStringArrayListExtra("imeis", imeis);
        intent.putExtra("imei", mImeis);
        setResult(CODE_SELECT_DEVICE - 123, intent);
        finish();
    }


    private void setBatteryInfo(BatterySetting batterySetting) {

    }
}
