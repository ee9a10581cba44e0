/*
 * Lets the user pick one of their vehicles and file a loss report for it. onCreate shows a
 * progress dialog and sends GetCarDetailList, and the reply fills devices. The picker is built
 * from devices when the IMEI row is tapped. Opening or using the picker sets currentIndex and
 * enables the submit button, which sends AddCartLoss with that device's IMEI. A successful
 * AddCartLoss reply opens step two with the returned data as a Serializable extra.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.view.singlepick.MyOptionsPickerView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_report_car_lose__step_one)
public class ReportCarLosedStep1Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvImei)
    TextView tvImei;
    @ViewInject(R.id.tvNotice)
    TextView tvNotice;
    @ViewInject(R.id.tvName)
    TextView tvName;
    MyOptionsPickerView singlePicker;
    private List<Device> devices;
    /**
     * Index into devices of the chosen car; it only has meaning once isNotSelectCar is false.
     */
    private int currentIndex;
    @ViewInject(R.id.btSubmit)
    Button btSubmit;
    /**
     * Stays true until setCurrentCar runs, and submit taps are ignored while it is true.
     */
    private boolean isNotSelectCar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Starts empty so the size checks in onClick hold before any reply arrives.
        devices = new ArrayList<>();
        singlePicker = new MyOptionsPickerView<>(this);
        // Grey text marks submit as inactive until a car is chosen; setCurrentCar darkens it.
        btSubmit.setTextColor(Color.parseColor("#746e6e"));
        showProgressDialog("加载中");
        mSProxy.Method("GetCarDetailList");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");

    }

    @Override
    @OnClick({R.id.view1, R.id.view2, R.id.viewImei,R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                // Either guard makes the tap a no-op, so nothing is sent without a loaded list and
                // a chosen car.
                if (devices.size()==0)return;
                if (isNotSelectCar)return;
                showProgressDialog("请稍后");
                mSProxy.Method("AddCartLoss",devices.get(currentIndex).imei);
                break;
            case R.id.view1:
                // Both rows open the same screen.
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.view2:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.viewImei:

                if (devices == null||devices.size()==0) {
                    showToast("暂无设备");
                    return;
                }
                // The picker is rebuilt from devices each time it opens, which also selects the
                // first car at once.
                setData(devices);
                singlePicker.show();
                break;
        }

    }


    public void onEventMainThread(EventBusModel message) {
        if (message.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel pm = (PackageModel) message.getData();
            // On a null or empty list, devices keeps its previous value (empty on first load), so
            // the IMEI row keeps showing the no-device toast.
            if (message.getCode() == 0) {
                if (pm.getData()==null||((List<Device>) pm.getData()).size()==0){
                    showToast("暂无设备");
                    return;
                }
                devices = (List<Device>) pm.getData();
            } else {
                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(message.getData().msg);
        }else if ( message.flag.equals(C.message.getSuccessFlag("AddCartLoss"))) {
            closeProgressDialog();
            PackageModel pm= (PackageModel) message.getData();
            if (message.getCode()==0){
                showToast(message.getData().msg);
                Intent intent =new Intent(this,ReportCarLosedStep2Activity.class);
                // The reply data must be Serializable; step two reads this extra and casts it back
                // to ReportResponse.
                intent.putExtra("mReportResponse",(Serializable) pm.getData());
                startActivity(intent);
            }else {
                showToast(message.getData().msg);
            }
        }else if (message.flag.equals(C.message.getFailureFlag("AddCartLoss"))){
            closeProgressDialog();
            showToast(message.getData().msg);
        }

    }

    private void setData(List<Device> devices) {


        // Selecting index 0 here means that just opening the picker counts as choosing the first
        // car, even if the user then cancels.
        setCurrentCar(devices.get(0),0);
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            Device device =devices.get(i);

            // The label is the vehicle name followed directly by the IMEI, with no separator.
            items.add(device.vehicleName+device.imei);
        }
        singlePicker.setPicker(items);
        singlePicker.setCancelButtonText("取消");
        singlePicker.setSubmitButtonText("确定");
        singlePicker.setTitle("选择车辆");


        ((Button) singlePicker.getBtnSubmit()).setTextSize(14);
        ((Button) singlePicker.getBtnCancel()).setTextSize(14);
        ((Button) singlePicker.getBtnCancel()).setTextColor(getResources().getColor(R.color.color_yellow));
        ((Button) singlePicker.getBtnSubmit()).setTextColor(getResources().getColor(R.color.color_yellow));

        singlePicker.setCyclic(false);
        // Preselects row 0 to match the setCurrentCar call above.
        singlePicker.setSelectOptions(0);
        singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the row index, which equals the devices index because items were
                // added in the same order; the other two wheel values are unused.
                setCurrentCar(ReportCarLosedStep1Activity.this.devices.get(options1), options1);
            }
        });
    }

    /**
     * The only place that clears isNotSelectCar and sets currentIndex, so submit sends the IMEI of
     * the car shown in tvName and tvImei.
     */
    private void setCurrentCar(Device selectedCar, int index) {
        isNotSelectCar=false;
        btSubmit.setTextColor(Color.parseColor("#222222"));
        tvNotice.setVisibility(View.GONE);
        currentIndex = index;
        tvName.setText(selectedCar.vehicleName);
        tvImei.setText("IMEI:"+selectedCar.imei);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
