/*
 * Lists the user's vehicles and lets them pick the one in use, open its settings, share it, unbind
 * it, or return a car that was shared to them. Loading, switching, unbinding and returning are
 * sent through mSProxy.Method by name, and each reply comes back as an EventBusModel whose flag
 * onEventMainThread matches. With no network, the list is read from a JSON cache in SharedPre, and
 * a switch is applied only on the device. The adapter reports a switch through the handler and
 * opens a popup for a row through its CallBack. mDevices, curPosition and lastPosition carry state
 * between a request and its reply.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.MyGarageAdapter;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆管理界面
 */

@ContentView(R.layout.activity_tailing_my_garage)
public class TailingMyGarageActivity extends BaseActivity {

    @ViewInject(R.id.lv_my_vehicle)
    private ListView mListView;

    private MyGarageAdapter mAdapter;
    /**
     * The one list the adapter reads. It is only cleared and refilled in place, never replaced, so
     * the adapter keeps seeing current data.
     */
    private ArrayList<Device> mDevices;

    /**
     * Set only on the offline switch path in the handler.
     */
    private int mCurrentCarIndex;// 当前使用车辆的索引
    /**
     * Starts from the value saved in SharedPre and is overwritten whenever a car becomes the one
     * in use.
     */
    private String selectImei;

    /**
     * Both popups share this field, so the is-showing check in either show method also dismisses
     * the other popup.
     */
    PopupWindow mPopWindow;
    View view;

    private TextView tvVehManager;//车辆管理
    private TextView tvEmpowerFriend;//分享
    private TextView tvUnbindVeh;//解绑
    private TextView tvCancle;//取消

    private TextView tvReturnVeh;//被授权人-我的车-归还

    /**
     * curPosition and lastPosition are recorded by the handler before UpdateUsageState is sent and
     * read when its success event arrives.
     */
    private int curPosition;
    private int lastPosition;//上一次使用车辆的位置
    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, which keeps events from
        // reaching a destroyed screen.
        EventBus.getDefault().register(this);
        selectImei = SharedPre.getInstance(this).getImei("SELECT_CAR_IMEI", "");
        // initView must run first, because initData can reach setDevices, and that needs mDevices
        // and mAdapter to exist.
        initView();
        initData();
    }

    private void initView() {
        mDevices = new ArrayList<>();
        // The adapter gets the handler for switch messages (what 66) and the CallBack for the two
        // row popups.
        mAdapter = new MyGarageAdapter(mDevices, this, handler, new MyGarageAdapter.CallBack() {
            @Override
            public void onMyVehManager(int position) {
                showInBtmMyVehManager(position);
            }
            @Override
            public void onShareVehManager(int position) {
                showInBtmEmpowerVehManager(position);
            }
        });
    }

    /**
     * 数据显示由两部分构成 1、获取用户所有车辆数据 2、设置默认车辆
     */
    private void initData() {
        // Closed by the GetCarDetailList reply, or at once by the offline branch.
        showProgressDialog("请稍后");
        getCarDetailList();
    }

    private void getCarDetailList() {
        // Online, the result arrives later as a GetCarDetailList success or failure event.
        if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            mSProxy.Method("GetCarDetailList");
        } else {
            closeProgressDialog();
            // This key is written by the offline switch path in the handler, so an offline switch
            // survives a reload.
            String mCarList = SharedPre.getInstance(this).getString("mDevices", "");
            if (!mCarList.equals("")) {
                // The cache is parsed into a separate list. Passing it to setDevices is what
                // refills the adapter's list.
                ArrayList<Device> cached = new Gson().fromJson(mCarList, new TypeToken<ArrayList<Device>>() {
                }.getType());
                if (cached != null) {
                    // A separate list is needed because setDevices clears mDevices before addAll.
                    // Passing the same list would clear the source too and leave zero devices.
                    setDevices(cached);
                }
            }
        }
    }

    /**
     * Copies the given devices into mDevices and marks the one in use. Null or empty input empties
     * the list and refreshes the adapter.
     */
    private void setDevices(List<Device> devices) {
        if (devices == null || devices.size() == 0) {
            mDevices.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            mDevices.clear();
            mDevices.addAll(devices);
            // setCurrentCarUsing rewrites usageState across the whole list, so the first in-use
            // entry wins. For states 1, 0, 1, index 0 is selected and index 2 is reset to 0 before
            // the loop reaches it.
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).usageState == 1) {
                    selectImei = mDevices.get(i).imei;
                    setCurrentCarUsing(selectImei);
                }
            }
        }
    }

    /**
     * Back closes the screen, and the right button opens vehicle model selection to add a car.
     */
    @OnClick({R.id.views_nav_menu_btn, R.id.viewRight})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn://返回
                finish();
                break;
            case R.id.viewRight:
                startActivity(new Intent(this, TailingVehicleModelsChooseActivity.class));
                break;
        }
    }

    /**
     * Called by EventBus on the main thread. The if chains below are independent, so one event is
     * checked against each group in turn.
     */
    public void onEventMainThread(EventBusModel em) {
        // Load replies whose caller is the refreshHomeFrgData tag are not handled here.
        if (em.flag.equals(C.message.getSuccessFlag("GetCarDetailList")) && !em.caller.equals("TailingMyGarageActivity.refreshHomeFrgData")) {
            closeProgressDialog();
            PackageModel pm = em.getData();
            if (em.getCode() == 0) {
                try {
                    // The payload is cast unchecked. Any exception while reading it clears the
                    // list rather than leaving stale rows.
                    if (pm.getData() != null && ((List<Device>) pm.getData()).size() > 0) {
                        setDevices(((List<Device>) pm.getData()));
                    } else {
                        setDevices(null);
                    }
                } catch (Exception e) {
                    setDevices(null);
                }
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetCarDetailList")) && !em.caller.equals("TailingMyGarageActivity.refreshHomeFrgData")) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, em.getCode()));
        } else if (em.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))) {
            if (em.getCode() == 0) {
                // Issues a fresh GetCarDetailList before the local switch is applied.
                refreshHomeFrgData();

                // The old position is written after the new one, so the two indices must differ
                // for the chosen car to end at 1.
                mDevices.get(curPosition).usageState = 1 ;
                mDevices.get(lastPosition).usageState = 0 ;

                mAdapter.notifyDataSetChanged();
                showToast(getString(R.string.common_setting_success));
                // Saves the chosen car's imei and its full JSON under separate keys.
                SharedPre.getInstance(getApplicationContext()).putString("imei", mDevices.get(curPosition).imei);
                SharedPre.getInstance(getApplicationContext()).putString("current_device", GsonUtil.GsonString(mDevices.get(curPosition)));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            // Shows the text RetCode gives for the failure code. The list is left unchanged.
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, em.getCode()));
        }

        // Reply to returning a shared car, sent from the return popup.
        if (em.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            if (em.getCode() == 0) {
                String msg = em.msg;
                // Falls back to a fixed message when the server sends an empty msg.
                showToast(TextUtils.isEmpty(msg) ? "归还成功" : msg);
                // Posts add_device_success, then shows a refresh progress dialog. No branch of
                // this method closes that dialog.
                EventBusModel eb = new EventBusModel();
                eb.flag = "add_device_success";
                eb.caller = "add_device_success";
                EventBus.getDefault().post(eb);
                showProgressDialog("刷新中");
            } else {
                showToast(em.getData().msg);
            }
        } else if(em.flag.equals(C.message.getFailureFlag("RemoveShareCart"))){
            closeProgressDialog();
            showToast(em.getData().msg);
        }

        // Reply to unbinding, sent from unBindDev.
        if (em.flag.equals(C.message.getSuccessFlag("RemoveCart"))) {
            closeProgressDialog();
            if (em.getCode() == 0) {
                EventBusModel eb = new EventBusModel();
                eb.flag = "add_device_success";
                eb.caller = "add_device_success";
                EventBus.getDefault().post(eb);
                showProgressDialog("刷新中");
                try{
                    // The toast text is read from the raw JSON. A JSONException only prints the
                    // trace, so no toast appears, while the event and progress dialog above are
                    // already done.
                    String json = em.json;
                    JSONObject object = new JSONObject(json);
                    String msg = object.getString("msg");
                    showToast(msg);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                showToast(em.getData().msg);
            }
        } else if(em.flag.equals(C.message.getFailureFlag("RemoveCart"))){
            closeProgressDialog();
            showToast(em.getData().msg);
        }
        // Reloads the list with the same online and offline handling as the first load.
        if (em.flag.equals("modify_vehicle_img")) {
            getCarDetailList();
        }
    }

    /**
     * Same request as getCarDetailList, but it skips the offline cache path.
     */
    private void refreshHomeFrgData(){
        mSProxy.Method("GetCarDetailList");
    }
    /**
     * Marks every device whose imei matches, ignoring case, as in use and all others as not. It
     * then saves the imei and binds the adapter.
     */
    public void setCurrentCarUsing(String imei) {

        LogUtil.e("CCSS===setCurrentCarUsing： " + imei);

        for (int i = 0; i < mDevices.size(); i++) {
            if (imei.equalsIgnoreCase(mDevices.get(i).imei)) {
                mDevices.get(i).usageState = 1;
            } else {
                mDevices.get(i).usageState = 0;

            }
        }
        SharedPre.getInstance(this).saveImei(imei);
        selectImei = imei;
        mListView.setDivider(null);
        // The only place the adapter is attached to the ListView, so the list appears once a car
        // in use has been set.
        mListView.setAdapter(mAdapter);
    }
    /**
     * Created on the activity's main thread, so handleMessage runs there. msg.arg1 is the chosen
     * row and msg.arg2 the previous one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 66:// 设置当前使用车辆
                    // Offline, the switch is applied and cached locally without contacting the
                    // server.
                    if (!NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {

                        if (mDevices != null) {
                            mCurrentCarIndex = msg.arg1;
                            // Stored in the static field of HomeFragment so that fragment can read
                            // the new index.
                            HomeFragment.currentCarUsingIndex = mCurrentCarIndex;

                            setCurrentCarUsing(mDevices.get(mCurrentCarIndex).imei);

                            // Caches the updated list for getCarDetailList's offline branch.
                            SharedPre.getInstance(TailingMyGarageActivity.this).putString("mDevices", GsonUtil.GsonString(mDevices));

                            EventBusModel eb = new EventBusModel();
                            eb.flag = "flag_currentCar_set_request";
                            eb.caller = "flag_currentCar_set_request";
                            // The index is sent as a String, for example 2 becomes "2".
                            eb.data = mCurrentCarIndex + "";
                            EventBus.getDefault().post(eb);
                        }
                    } else {
                        showToast("启用中");
                        // Online, the change is applied only after the UpdateUsageState success
                        // event arrives.
                        curPosition = msg.arg1 ;
                        lastPosition = msg.arg2 ;

                        mSProxy.Method("UpdateUsageState", mDevices.get(msg.arg1).imei);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Toggles the owner's popup for the row at position: if the shared popup is showing it is
     * dismissed, otherwise a new one is built and shown at the bottom.
     */
    private void showInBtmMyVehManager(int position) {
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            Context mContext = this;
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_my_garage_manager, null);
            mPopWindow = new PopupWindow(mContext);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            tvVehManager = (TextView) view.findViewById(R.id.tv_veh_manager);
            tvEmpowerFriend = (TextView) view.findViewById(R.id.tv_empower_friend);
            tvUnbindVeh = (TextView) view.findViewById(R.id.tv_unbind);
            tvCancle = (TextView) view.findViewById(R.id.tv_cancel_manager);
            // Tapping the dimmed area outside the menu also closes the popup.
            view.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                }
            });
            tvVehManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//设置
                    mPopWindow.dismiss();
                    EventBusModel eb = new EventBusModel();
                    eb.flag = "flag_setting_request";
                    eb.caller = "flag_setting_request";
                    // position is sent as the event data for the settings request.
                    eb.data = position;
                    EventBus.getDefault().post(eb);
                }
            });
            tvEmpowerFriend.setOnClickListener(new View.OnClickListener() {//分享
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    Intent intent = new Intent(TailingMyGarageActivity.this, ShareVehicleActivity.class);
                    intent.putExtra("imei", mDevices.get(position).imei);
                    // Opens sharing for this car's imei with shareFriend set to true.
                    intent.putExtra("shareFriend", true);
                    startActivity(intent);
                }
            });
            tvUnbindVeh.setOnClickListener(new View.OnClickListener() {//解绑
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    String imei = mDevices.get(position).imei;
                    unBindDev(imei);
                }
            });
            tvCancle.setOnClickListener(new View.OnClickListener() {//取消
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                }
            });
            View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            // A translucent dark background lets the popup dim the screen, and a background is set
            // alongside focus and outside touch.
            ColorDrawable dw = new ColorDrawable(0x30000000);
            mPopWindow.setBackgroundDrawable(dw);
            mPopWindow.setFocusable(true);// 可触
            mPopWindow.setOutsideTouchable(true);// 这样才能点击PopupWindow以外推出PopupWindow
            mPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Popup for a car shared to the user, offering only return and cancel.
     */
    private void showInBtmEmpowerVehManager(int position) {
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            Context mContext = this;
            view = LayoutInflater.from(mContext).inflate(R.layout.pop_my_garage_empower_veh_manager, null);
            mPopWindow = new PopupWindow(mContext);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            tvReturnVeh = (TextView) view.findViewById(R.id.tv_return_veh);
            tvCancle = (TextView) view.findViewById(R.id.tv_cancel_manager);
            view.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                }
            });
            tvReturnVeh.setOnClickListener(new View.OnClickListener() {//归还
                @Override
                public void onClick(View v) {
                    // The device is read when Return is tapped, so the confirm dialog keeps that
                    // row even if the list changes before OK.
                    final Device device = mDevices.get(position);
                    final AlertDialog alertDialog = new AlertDialog(TailingMyGarageActivity.this);
                    alertDialog.createDialog();
                    alertDialog.setMsg("确定归还？");
                    alertDialog.setWarnIconVisibity(true);
                    alertDialog.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopWindow.dismiss();
                            alertDialog.dismiss();
                            showProgressDialog("请稍后");
                            // Sends both imei and vehicle name. The result comes back as a
                            // RemoveShareCart event.
                            mSProxy.Method("RemoveShareCart", device.imei, device.vehicleName);
                        }
                    });
                    alertDialog.show();
                }
            });
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消
                    mPopWindow.dismiss();
                }
            });
        }
        View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        mPopWindow.setBackgroundDrawable(dw);
        mPopWindow.setFocusable(true);// 可触
        mPopWindow.setOutsideTouchable(true);// 这样才能点击PopupWindow以外推出PopupWindow
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Asks for confirmation, then sends RemoveCart for the imei. The result is handled in
     * onEventMainThread.
     */
    private void unBindDev(final String imei) {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setMsg(getString(R.string.unbind_device_tip));
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showProgressDialog("请稍后");
                mSProxy.Method("RemoveCart", imei);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still on screen, so its window does not outlive the activity.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
}
