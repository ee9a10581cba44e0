/*
 * Shows the vehicle types that can be selected. On creation it requests "QueryTailingVehicleType",
 * and the reply handler stores the returned "data" array in SharedPre. It then rebuilds the list
 * from that stored copy, keeping only entries whose use flag is 1, and gives the list to
 * VehicelModelsChooseAdapter. The back arrow and the Back key both go to doBack. When the screen
 * was opened with "shouldGoLogin", doBack logs out and restarts at LoginTypeActivity; otherwise it
 * just finishes.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.VehicleTypeList;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;
import com.fennovel.app.yunche.adapter.VehicelModelsChooseAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型选择列表页
 */
@ContentView(R.layout.activity_tailing_veh_models_choose)
public class TailingVehicleModelsChooseActivity extends BaseActivity {

    @ViewInject(R.id.lv_vehicle_models_type)
    private ListView listView;

    private VehicelModelsChooseAdapter chooseCarsTypeAdapter;
    //可用车型列表
    private List<VehicleTypeList> list;
    /**
     * Read from the launching intent; it is passed to the adapter and decides the doBack path.
     */
    private boolean shouldGoLogin;
    /**
     * 30 dp in pixels plus the status bar height, e.g. 90 px + 72 px = 162 px at 3x density,
     * passed to the adapter.
     */
    private int totalHeight;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.txt_tailing_choose_veh_models);
        getNavigation().setNavBackgroundColor(getResources().getColor(R.color.bg_tailing_title));
        // Colours the status bar like the title bar.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.bg_tailing_title).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request so the reply reaches onEventMainThread.
        EventBus.getDefault().register(this);

        // The dialog is closed by onEventMainThread when a reply arrives.
        showProgressDialog("获取数据中");
        shouldGoLogin = getIntent().getBooleanExtra("shouldGoLogin", false);
        totalHeight = dip2px(30.0F) + getStatusBarHeight();

        mSProxy.Method("QueryTailingVehicleType");
    }

    private int getStatusBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's own "status_bar_height" dimension by name.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }


    private void initView() {
        // Runs only after the reply has been saved, so getData reads the fresh copy.
        list = getData();
        chooseCarsTypeAdapter = new VehicelModelsChooseAdapter(list, this, shouldGoLogin, totalHeight);
        listView.setAdapter(chooseCarsTypeAdapter);
    }

    /**
     * Reads the stored JSON back and keeps only entries with useFlag 1, in order; flags 1, 0, 1
     * give two entries.
     */
    private List<VehicleTypeList> getData(){
        String vehicleTypeListJson = SharedPre.getInstance(this).getVehicleTypeListJson();

        List<VehicleTypeList> list = new Gson().fromJson(vehicleTypeListJson, new TypeToken<List<VehicleTypeList>>() {
        }.getType());

        List<VehicleTypeList> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getUseFlag() == 1){
                data.add(list.get(i));
            }
        }
        return data;
    }

    public void onEventMainThread(EventBusModel event) {

        if (event.flag.equals(C.message.getSuccessFlag("QueryTailingVehicleType"))) {
            // A successful reply with a null record or a nonzero code closes the progress dialog
            // and leaves the list empty.
            if (event.getCode() == 0 && !event.getData().isNullRecord) {
                try {
                    // Takes the raw reply JSON and extracts its "data" array.
                    JSONObject jsonObject = new JSONObject(event.json);
                    JSONArray data = (JSONArray) jsonObject.get("data");
                    //存一份到本地
                    SharedPre.getInstance(this).saveVehicleTypeListJson(data.toString().replace("\\", ""));
                    closeProgressDialog();
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                closeProgressDialog();
            }

        } else if (event.flag.equals(C.message.getFailureFlag("QueryTailingVehicleType"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }

    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        doBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key follows the same path as the on-screen back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        }
        return false;
    }

    private void doBack() {
        if (shouldGoLogin) {

            // The stored token is sent with "reg_Logout" before the activity stack is cleared.
            String token =  SharedPre.getInstance(MainApplication.getInstance()).getToken();
            mSProxy.Method("reg_Logout", token);
            // Finishes every open activity first, so the login screen is left as the only one.
            AppManager.finishAllActivity();
            startActivity(new Intent(this, LoginTypeActivity.class));

        } else {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
