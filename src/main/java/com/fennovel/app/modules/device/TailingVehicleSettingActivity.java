/*
 * Shows and edits the settings of one vehicle, identified by the IMEI passed in the launching
 * intent. Each resume asks mSProxy for the vehicle record, and the reply reaches onEventMainThread
 * as an EventBusModel, which fills the rows. Text fields are edited on TailingVehicleInfoMotify,
 * which receives a numeric field code. The vehicle type is chosen from a popup built from a server
 * list cached in SharedPre, and the two dates are chosen in a time-picker popup and saved at once.
 * Every save goes through UpdateVehicleByParam, and a successful type change also posts two
 * EventBus events.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleTypeList;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.PopInfoTypeAdapter;
import com.fennovel.app.views.ItemGroupView;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the time picker opened by showPopwindow can report each date
 * change through onChangeListner.
 */
@ContentView(R.layout.activity_tailing_vehicle_setting)
public class TailingVehicleSettingActivity extends BaseActivity implements OnDateSetListener {
    /**
     * Rows injected by xUtils from the layout; each shows one vehicle field as right-hand text and
     * is wired to onClick.
     */
    @ViewInject(R.id.item_veh_name)
    ItemGroupView itemVehName;
    @ViewInject(R.id.item_veh_type)
    ItemGroupView itemVehType;
    @ViewInject(R.id.item_veh_color)
    ItemGroupView itemVehColor;
    @ViewInject(R.id.item_veh_buy_time)
    ItemGroupView itemVehBuyTime;
    @ViewInject(R.id.item_veh_driver_name)
    ItemGroupView itemVehDriverName;
    @ViewInject(R.id.item_veh_driver_phone)
    ItemGroupView itemVehDriverPhone;
    @ViewInject(R.id.item_safe_num)
    ItemGroupView itemSafeNum;
    @ViewInject(R.id.item_safe_time)
    ItemGroupView itemSafeTime;
    @ViewInject(R.id.item_veh_driver_id)
    ItemGroupView itemVehDrvierID;

    /**
     * Taken from the "imei" intent extra, so it is null when the extra is absent; it is sent with
     * every query and update.
     */
    private String mImei;
    /**
     * These cached values are assigned only in setInfo, so they stay null until the first record
     * arrives; the text ones are passed as the "content" extra to the edit screen.
     */
    private String mVehicleName;
    private String mVehicleColor;
    private String mVehicleType;
    private String mBuyDate;
    private String mDriverName;
    private String mDriverPhone;
    private String mDriverID;
    private String mInsuranceNum;
    private String mInsuranceDate;

    /**
     * Parsed from the cached JSON in showVehicleTypePop; the popup's item listener searches it to
     * map a shown name back to its type value.
     */
    private List<VehicleTypeList> vehicleTypeList;

    //弹窗视图
    private View view;
    //弹窗
    private PopupWindow mPopWindow;
    /**
     * Holds "SaleTime" or "SafeTime", set just before showPopwindow, and tells the confirm button
     * which row and which update key to use.
     */
    private String flagSelectTime;
    //这里选着的时间
    private String mSelDate;
    /**
     * Set when a type is picked and read again by dealUpdateVehType after the update succeeds, so
     * the reply is matched against this value.
     */
    private String updateVehicleTypeFlag;


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy; without that pair,
        // EventBus would keep delivering events to a destroyed activity and hold a reference to
        // it.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog("加载中");
        // Reloading on every resume makes values saved on TailingVehicleInfoMotify appear when the
        // user returns here.
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel e) {
        if (e.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel pag = e.getData();
            if(e.getCode()==0){
                // Unchecked cast: the payload is taken as a list of VehicleName, and only its
                // first entry is shown.
                List<VehicleName> mList = (List<VehicleName>) pag.getData();
                if(mList!= null && mList.size()>0){
                    List<VehicleName> vehicleNames = (List<VehicleName>) pag.getData();
                    setInfo(vehicleNames.get(0));
                }
            }else {
                // A nonzero code shows the server's own message instead of filling the rows.
                showToast(e.getData().msg);
            }
        } else if (e.flag.equals(C.message.getFailureFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, e.getCode()));
        }

        if (e.flag.equals(C.message.getSuccessFlag("QueryTailingVehicleType"))) {
            // An empty record or a nonzero code closes the progress dialog and shows no popup.
            if(e.getCode()==0 && !e.getData().isNullRecord){
                try {
                    // The raw JSON is parsed again to pull out the "data" array, which is cached
                    // with backslashes removed; showVehicleTypePop reads from that cache, not from
                    // the event. If parsing fails, the error is printed and the popup opens with
                    // whatever list was cached earlier.
                    JSONObject infos = new JSONObject(e.json);
                    JSONArray inf = (JSONArray) infos.get("data");
                    SharedPre.getInstance(this).saveVehicleTypeListJson(inf.toString().replace("\\",""));
                } catch (Exception em) {
                    em.printStackTrace();
                }
                closeProgressDialog();
                showVehicleTypePop();
            } else {
                closeProgressDialog();
            }
        } else if (e.flag.equals(C.message.getFailureFlag("QueryTailingVehicleType"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, e.getCode()));
        }


        // Only replies whose caller string names this activity are handled, so update replies
        // tagged with another caller do not close this screen's dialog or show its toasts.
        if (e.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam")) && e.caller.contains("TailingVehicleSettingActivity")) {
            closeProgressDialog();
            if (e.getCode() == 0) {
                // Only a caller that also contains "updateVehType" refreshes the type row and
                // posts events; date saves show just the toast.
                if(e.caller.contains("updateVehType")){
                    dealUpdateVehType();
                }
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } else if (e.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam")) && e.caller.contains("TailingVehicleSettingActivity")) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, e.getCode()));
        }
    }

    /**
     * Reads the cached type list again and shows the name whose value matches
     * updateVehicleTypeFlag, ignoring case; if several match, the last one wins. It then posts
     * "add_device_success" and "update_vehicle_type", and the second event carries the new type
     * value in data.
     */
    private void dealUpdateVehType() {
        String vehicleTypeListJson1 = SharedPre.getInstance(this).getVehicleTypeListJson();
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<VehicleTypeList>>() {
        }.getType();
        List<VehicleTypeList> vehicleTypeList1 = gson.fromJson(vehicleTypeListJson1, type);
        for(int j = 0 ; j<vehicleTypeList1.size();j++){
            VehicleTypeList vehicleTypeList2 = vehicleTypeList1.get(j);
            if(vehicleTypeList2.getVehicleTypeValue().equalsIgnoreCase(updateVehicleTypeFlag)){
                setItemGroupRightText(itemVehType,vehicleTypeList2.getVehicleTypeName());
            }
        }
        //车辆数据刷新标志
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "add_device_success";
        eventBusModel.caller = "add_device_success";
        EventBus.getDefault().post(eventBusModel);
        //车辆类型更新标志
        EventBusModel eventBusModel2 = new EventBusModel();
        eventBusModel2.flag = "update_vehicle_type";
        eventBusModel2.caller = "update_vehicle_type";
        Log.e("Tag",updateVehicleTypeFlag);
        eventBusModel2.data = updateVehicleTypeFlag;
        EventBus.getDefault().post(eventBusModel2);
    }

    /**
     * Copies the record into the member fields and then writes each row. The type row shows the
     * readable name, while mVehicleType keeps the stored value.
     */
    private void setInfo(VehicleName vehicleName) {
        mVehicleName = vehicleName.getVehicleName();
        mVehicleColor = vehicleName.getVehicleColor();
        mVehicleType = vehicleName.getVehicleType();
        String vehicleTypeName = vehicleName.getVehicleTypeName();
        mBuyDate = vehicleName.getBuyDate();
        mDriverName = vehicleName.getDriverName();
        mDriverPhone = vehicleName.getDriverPhone();
        mDriverID = vehicleName.getDriverIdCard();
        mInsuranceNum = vehicleName.getInsuranceNum();
        mInsuranceDate = vehicleName.getInsuranceDate();
        vehicleName.getImei();

        setItemGroupRightText(itemVehName,mVehicleName);
        setItemGroupRightText(itemVehType,vehicleTypeName);
        setItemGroupRightText(itemVehColor,mVehicleColor);
        setItemGroupRightText(itemVehBuyTime,mBuyDate);
        setItemGroupRightText(itemVehDriverName,mDriverName);
        setItemGroupRightText(itemVehDriverPhone,mDriverPhone);
        setItemGroupRightText(itemSafeNum,mInsuranceNum);
        setItemGroupRightText(itemSafeTime,mInsuranceDate);
        setItemGroupRightText(itemVehDrvierID,mDriverID);
    }

    /**
     * Null or empty text is skipped, so the row keeps its current text and colour; only real
     * values switch to the tailing item colour.
     */
    private void setItemGroupRightText(ItemGroupView itemGroupView,String text){
        if(!TextUtils.isEmpty(text)){
            itemGroupView.setRightTextColor(getResources().getColor(R.color.common_tailing_item_txt));
            itemGroupView.setRightText(text);
        }
    }

    @OnClick({R.id.item_veh_name, R.id.item_veh_type, R.id.item_veh_color,
            R.id.item_veh_buy_time, R.id.item_veh_driver_name,R.id.item_veh_driver_id,
            R.id.item_veh_driver_phone, R.id.item_safe_num, R.id.item_safe_time})
    public void onClick(View v) {
        // One intent is built per click, but only the text-field cases start it. The code extra
        // names the field: 1001 vehicle name, 1002 driver name, 1003 driver phone, 1004 driver ID,
        // 1005 colour and 1006 insurance number.
        Intent intent = new Intent(this, TailingVehicleInfoMotify.class);
        switch (v.getId()) {
            case R.id.item_veh_name:
                intent.putExtra("code", 1001);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mVehicleName);
                startActivity(intent);
                break;
            case R.id.item_veh_type:
                //车辆类型
                showProgressDialog("获取车型列表中");
                // The type row does not open the editor; the QueryTailingVehicleType reply opens
                // the selection popup.
                mSProxy.Method("QueryTailingVehicleType");
                break;
            case R.id.item_veh_color:
                intent.putExtra("code", 1005);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mVehicleColor);
                startActivity(intent);
                break;
            case R.id.item_veh_buy_time:
                // Both date rows share one picker, and the flag set before it opens decides which
                // row and which server key the result goes to.
                flagSelectTime="SaleTime";
                showPopwindow();
                break;
            case R.id.item_veh_driver_name:
                intent.putExtra("code", 1002);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mDriverName);
                startActivity(intent);
                break;
            case R.id.item_veh_driver_id:
                intent.putExtra("code", 1004);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mDriverID);
                startActivity(intent);
                break;
            case R.id.item_veh_driver_phone:
                intent.putExtra("code", 1003);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mDriverPhone);
                startActivity(intent);
                break;
            case R.id.item_safe_num:
                intent.putExtra("code", 1006);
                intent.putExtra("imei",mImei);
                intent.putExtra("content", mInsuranceNum);
                startActivity(intent);
                break;
            case R.id.item_safe_time:
                flagSelectTime = "SafeTime";
                showPopwindow();
                break;
        }
    }


    /**
     * 显示车辆类型弹窗
     */
    private void showVehicleTypePop() {
        // Builds the type list from the cached JSON. If the popup is already showing, the call
        // only dismisses it and returns, so a second request acts as a toggle.
        String vehicleTypeListJson = SharedPre.getInstance(this).getVehicleTypeListJson();
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<VehicleTypeList>>() {
        }.getType();
        vehicleTypeList = gson.fromJson(vehicleTypeListJson, type);
        if(vehicleTypeList!=null && vehicleTypeList.size()>0){
            //关闭已经弹出的弹窗
            if (mPopWindow != null && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
                return;
            }
            view = LayoutInflater.from(this).inflate(R.layout.pop_veh_info_type, null);
            mPopWindow = new PopupWindow(this);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View viewBg = view.findViewById(R.id.view_bg);
            viewBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null && mPopWindow.isShowing())
                        mPopWindow.dismiss();
                }
            });
            // Only types with useFlag 1 are listed, so list positions do not line up with
            // vehicleTypeList. For example, with A (flag 1), B (flag 0) and C (flag 1), the list
            // is [A, C], and tapping position 1 must find C by name, not B at index 1.
            List<String> selectlist = new ArrayList<String>();
            for(int i=0;i<vehicleTypeList.size();i++){
                VehicleTypeList vehicleTypeList1 = vehicleTypeList.get(i);
                String vehicleTypeName = vehicleTypeList1.getVehicleTypeName();
                if(vehicleTypeList1.getUseFlag()==1){
                    selectlist.add(vehicleTypeName);
                }
            }
            ListView mListView = (ListView) view.findViewById(R.id.lv_veh_info_type);
            PopInfoTypeAdapter adapt = new PopInfoTypeAdapter(getBaseContext(), selectlist);
            mListView.setAdapter(adapt);
            mListView.setDividerHeight(Functions.dip2px(getBaseContext(), 1.0F));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is matched by name, ignoring case. If nothing matches,
                    // updateVehicleTypeFlag keeps its previous value and that value is sent.
                    for(int j = 0 ; j<vehicleTypeList.size();j++){
                        VehicleTypeList vehicleTypeList2 = vehicleTypeList.get(j);
                        if(vehicleTypeList2.getVehicleTypeName().equalsIgnoreCase(selectlist.get(position))){
                            updateVehicleTypeFlag = vehicleTypeList2.getVehicleTypeValue();
                        }
                    }
                    updateVehType(updateVehicleTypeFlag);
                    mPopWindow.dismiss();
                }
            });
            // The anchor is the activity's root layout, the first child of the content frame; it
            // only supplies the window for showAtLocation.
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View parentView = contentView.getChildAt(0);  //获取最外层的ViewGroup layout
            // Setting a background drawable together with focusable and outside-touchable lets a
            // tap outside the popup, or the back key, dismiss it.
            ColorDrawable dw = new ColorDrawable(0x36000000);
            mPopWindow.setBackgroundDrawable(dw);
            mPopWindow.setFocusable(true);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            showToast("无车辆类型");
        }
    }

    /**
     * The reply goes to onEventMainThread, where the caller check routes a success to
     * dealUpdateVehType.
     */
    private void updateVehType(String vehicleTypeValue){
        showProgressDialog("修改车辆类型中");
        mSProxy.Method("UpdateVehicleByParam",mImei,"vehicleType",vehicleTypeValue);
    }

    private void showPopwindow() {
        // Cleared so a date picked in an earlier popup is not saved again.
        mSelDate = "";
        // 使用Inflater来将xml获得view
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View parentView = contentView.getChildAt(0);  //获取最外层的ViewGroup layout
        View popWindowlayout = View.inflate(this, R.layout.popwindow_time_select, null);
        // A new full-screen popup with its own dimmed background is created on each call, and the
        // listeners below close over this instance.
        final PopupWindow popWindow = new PopupWindow(popWindowlayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        View viewtimePicker = popWindowlayout.findViewById(R.id.viewtimePicker);

        TextView tvCansel = (TextView) popWindowlayout.findViewById(R.id.tvCansel);
        TextView tvSure = (TextView) popWindowlayout.findViewById(R.id.tvSure);

        TimePickerView timePickerView1 = (TimePickerView) popWindowlayout.findViewById(R.id.timePickerView);
        tvCansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭时间选择器
                popWindow.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Builds today's date without zero padding; Calendar.MONTH counts from 0, hence
                // the +1. Month 3 and day 5 give "3月5日" here but "03月05日" from onChangeListner.
                Calendar calendar = Calendar.getInstance();
                calendar = Calendar.getInstance();
                String storeDay = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DATE) + "日";
                if ("SaleTime".equals(flagSelectTime)) {
                    //获取当前的时间
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = storeDay;
                    }
                    // The row is updated before the server replies, and a failed save shows a
                    // toast without reverting the row.
                    setItemGroupRightText(itemVehBuyTime,mSelDate);
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam",mImei,"buyDate",mSelDate);
                } else if ("SafeTime".equals(flagSelectTime)) {
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = storeDay;
                    }
                    setItemGroupRightText(itemSafeTime,mSelDate);
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam",mImei,"insuranceDate",mSelDate);
                }
            }
        });
        // The picker reports each change to onChangeListner, which overwrites mSelDate before the
        // confirm button reads it.
        timePickerView1.setCallBack(this);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
    }

    @Override
    public void onChangeListner(int year, int month, int day) {
        mSelDate = year + "年";
        if ((month + "").length() == 1) {
            mSelDate += "0" + month + "月";
        } else {
            mSelDate += month + "月";
        }
        if ((day + "").length() == 1) {
            mSelDate += "0" + day + "日";
        } else {
            mSelDate += day + "日";
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {

    }


}
