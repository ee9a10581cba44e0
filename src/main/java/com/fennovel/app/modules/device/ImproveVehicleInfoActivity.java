/*
 * Activity where the user completes the details of the vehicle identified by the "imei" extra. On
 * create it requests the saved details through mSProxy, and the reply arrives as an EventBusModel
 * in onEventMainThread, which fills the fields. Text rows open VehicleSettingInfoModifyActivity,
 * and its result comes back in onActivityResult matched by request code. Date rows use a popup
 * wheel picker, and the photo row picks or captures a cropped image through TakePhoto. A picked
 * photo first fetches a Qiniu token, then uploads, and the remote URL replaces mHeadImagePath; the
 * confirm button sends all fields in one UpdateVehicleInfo call, and leaving always goes through
 * JumpToHome.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善车辆资料
 */
@ContentView(R.layout.activity_improve_vehicle_info)
public class ImproveVehicleInfoActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * These request codes double as the expected result codes: onActivityResult applies a returned
     * value only when requestCode and resultCode both equal the same constant, and each is also
     * passed to the edit screen as its "code" extra.
     */
    public static final int CODE_VEHNAME = 1009;
    public static final int CODE_NAME = 1002;
    public static final int CODE_PHONE = 1003;
    public static final int CODE_SAFENUMBER = 1007;
    public static final int CODE_SALETIME = 1005;
    public static final int CODE_SAFETIME = 1008;
    @ViewInject(R.id.tvSaleTime)
    TextView tvSaleTime;
    @ViewInject(R.id.tvVehColor)
    TextView tvVehColor;
    @ViewInject(R.id.tvSafeTime)
    TextView tvSafeTime;
    @ViewInject(R.id.tvSafeNumber)
    TextView tvSafeNumber;
    @ViewInject(R.id.tvCarCard)
    TextView tvCarCard;
    @ViewInject(R.id.tvPhone)
    TextView tvPhone;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.tvVehName)
    TextView tvVehName;
    @ViewInject(R.id.tvType)
    TextView tvType;
    /**
     * Records which date row opened the picker, "SaleTime" or "SafeTime"; the picker's confirm
     * button reads it to choose which TextView receives the date.
     */
    private String flagSelectTime = "";
    /**
     * Formatted date built by onChangeListner as the wheels move; it is reset to empty each time
     * the popup opens, so confirming without scrolling falls back to today's date.
     */
    private String mSelDate;
    @ViewInject(R.id.btSure)
    Button btSure;
    public static final int CODE_IDENTITYCARD = 1004;
    public static final int CODE_CARCARD = 1006;
    @ViewInject(R.id.civ_veh_img)
    CircleImageView civVehImg;
    public static final int CODE_SELECT_BRAND = 3002;
    public static final int CODE_VEHCOLOR = 3003;
    private String mBrandId;
    private String mBrandName;
    private String mImei;
    private String mUptoken;
    private String mUpUrl;
    /**
     * Holds the local compressed path after takeSuccess, then the full remote URL once the upload
     * completes; whatever it holds when the confirm button is pressed is sent as the image
     * argument of UpdateVehicleInfo, which is the empty string if no photo was chosen.
     */
    private String mHeadImagePath = "";
    /**
     * Defaults to true when the extra is absent, which sends JumpToHome down the branch that only
     * posts events and finishes this screen.
     */
    private boolean hasOtherVeh;
    /**
     * Created lazily by getTakePhoto rather than in onCreate.
     */
    TakePhoto takePhoto;
    /**
     * Set only when a TakePhoto call is waiting on a permission request, so
     * onRequestPermissionsResult can hand it back to PermissionManager to resume or drop.
     */
    InvokeParam invokeParam;
    private List<String> mVehicleTypes;
    private List<String> mVehicleTypeIds;
    /**
     * Image URL loaded from the server, kept so the displayed photo can be restored when an image
     * update replies with a non-zero code.
     */
    private String mVehicleImageUrl;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("完善车辆资料");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button leaves the same way as the back key, so both exits share
                // JumpToHome's navigation.
                JumpToHome();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the load request is sent, so the GetVehicleInfoByImei reply can reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        // mImei must be read before getSettingInfo, because the request sends it as its only
        // argument.
        mImei = getIntent().getStringExtra("imei");
        hasOtherVeh = getIntent().getBooleanExtra("hasOtherVeh", true);
        getSettingInfo();

    }

    private void getSettingInfo() {
        // Asynchronous: the reply arrives later as an EventBusModel whose flag is the success or
        // failure flag that C.message derives from this method name.
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }

    private void initView() {

    }

    @Override
    @OnClick({R.id.btSure, R.id.flVehImg, R.id.flPhone, R.id.flVehName, R.id.flName, R.id.flVehColor, R.id.flSaleTime, R.id.flSafeNumber, R.id.flSafeTime})
    public void onClick(View v) {
        // Text rows open VehicleSettingInfoModifyActivity with the matching code, the imei and the
        // current text as "content". Date rows set flagSelectTime and then show the picker, and
        // the image row shows the photo source popup.
        switch (v.getId()) {
            case R.id.flVehColor: {
                Intent intent = new Intent(this, VehicleSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_VEHCOLOR);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvVehColor.getText().toString());
                startActivityForResult(intent, CODE_VEHCOLOR);
                break;
            }
            case R.id.flVehImg: {
                showPopwindowSelectPic();
                break;
            }
            //车辆名字
            case R.id.flVehName: {
                Intent intent = new Intent(this, VehicleSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_VEHNAME);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvVehName.getText().toString());
                startActivityForResult(intent, CODE_VEHNAME);
                break;
            }
            case R.id.flName: {
                Intent intent = new Intent(this, VehicleSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_NAME);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvName.getText().toString());
                startActivityForResult(intent, CODE_NAME);
                break;
            }

            case R.id.flPhone: {
                Intent intent = new Intent(this, VehicleSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_PHONE);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvPhone.getText().toString());
                startActivityForResult(intent, CODE_PHONE);
                break;
            }
            //购车时间
            case R.id.flSaleTime: {
                flagSelectTime = "SaleTime";
                showPopwindow();
                break;
            }
            case R.id.flSafeNumber: {
                Intent intent = new Intent(this, VehicleSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_SAFENUMBER);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvSafeNumber.getText().toString());
                startActivityForResult(intent, CODE_SAFENUMBER);
                break;

            }
            case R.id.flSafeTime: {
                flagSelectTime = "SafeTime";
                showPopwindow();
                break;
            }
            case R.id.btSure: {
                String vehName = "" + tvVehName.getText().toString();
                String name = "" + tvName.getText().toString();
                String phone = "" + tvPhone.getText().toString();
                String Color = "" + tvVehColor.getText().toString();
                String saleTime = "" + tvSaleTime.getText().toString();
                String safeNumber = "" + tvSafeNumber.getText().toString();
                String safeTime = "" + tvSafeTime.getText().toString();
                // Only owner name and phone are required; every other field may be sent as an
                // empty string. The arguments are positional: imei, image path or URL, vehicle
                // name, color, sale time, policy number, policy date, owner name, phone.
                if (name.equals("")) {
                    showToast("请输入车主姓名");
                } else if (phone.equals("")) {
                    showToast("请输入车主电话");
                } else {
                    mSProxy.Method("UpdateVehicleInfo", mImei, mHeadImagePath, vehName, Color, saleTime, safeNumber, safeTime, name, phone);
                }
                break;
            }
        }
    }

    //返回主页
    private void JumpToHome() {
        //查看是否有其车辆
        if (hasOtherVeh) {
            //更新设备列表
            EventBusModel refreshMessage = new EventBusModel();
            refreshMessage.flag = "add_device_success";
            refreshMessage.caller = "add_device_success";
            EventBus.getDefault().post(refreshMessage);
            //GO 我的车辆
            EventBusModel gomycarActivity = new EventBusModel();
            gomycarActivity.flag = "go_mycar_activity";
            gomycarActivity.caller = "go_mycar_activity";
            EventBus.getDefault().post(gomycarActivity);

            finish();
        } else {
            // The stack is cleared before MainActivity is started, so the new home screen is
            // launched onto an emptied stack.
            AppManager.finishAllActivity();
            startActivity(new Intent(this, MainActivity.class));
            //跳转首页
            EventBusModel model2 = new EventBusModel();
            model2.flag = "switch_to_index";
            model2.caller = "switch_to_index";
            EventBus.getDefault().post(model2);
            finish();
        }
    }

    //popwindow 选择图片
    private void showPopwindowSelectPic() {
        // The first child of the content frame is the inflated layout root, used only as the
        // anchor view for showAtLocation.
        View activiyRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View mView = View.inflate(this, R.layout.item_select_image, null);
        TextView tvPhoto = (TextView) mView.findViewById(R.id.tvPhoto);

        TextView tvTake = (TextView) mView.findViewById(R.id.tvTake);

        TextView tvCancel = (TextView) mView.findViewById(R.id.tvCancel);

        final PopupWindow mPopupWindow = new PopupWindow(mView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setOutsideTouchable(true); // 点击外部可消失
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick writes to a new file named by the current milliseconds under a
                // yunchezhixing folder on external storage, and the folder is created if missing.
                // The crop is square, with a side equal to the smaller screen dimension; a
                // 1080x1920 display gives a 1080x1080 output.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                // setWithOwnCrop(false) tells the library not to use its own cropping screen, and
                // the 1:1 aspect keeps the crop square to match the output size.
                CropOptions options = new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, options);
                mPopupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same file and crop setup as the gallery option, but the image comes from the
                // camera; the result arrives through takeSuccess, takeFail or takeCancel.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions options = new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, options);
                mPopupWindow.dismiss();
            }
        });
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // The popup is MATCH_PARENT in both directions, so it covers the screen with a translucent
        // backdrop while its content sits at the bottom.
        mPopupWindow.showAtLocation(activiyRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public TakePhoto getTakePhoto() {
        // TakePhotoInvocationHandler wraps the implementation, so calls that need a permission
        // pass through invoke() first and can be deferred until the user answers.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // The compression config is rebuilt and applied on every call, with a maximum size of
        // 3072000. This means takeSuccess receives a compressed path, which it reads via
        // getCompressPath.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(3072000).create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant result into a permission type; handlePermissionsResult then uses the
        // invokeParam saved by invoke() to continue or abandon the pending photo call.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, so its own camera, gallery and crop results end in
        // takeSuccess, takeFail or takeCancel before the field codes below are checked.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        String name = "";
        // name stays "" when no intent comes back, and getStringExtra gives null when the extra is
        // absent. In either case, a matched field is shown empty.
        if (data != null) name = data.getStringExtra("name");
        if (requestCode == CODE_NAME && resultCode == CODE_NAME) {
            tvName.setText(name);
        } else if (requestCode == CODE_PHONE && resultCode == CODE_PHONE) {
            tvPhone.setText(name);
        } else if (requestCode == CODE_CARCARD && resultCode == CODE_CARCARD) {
            tvCarCard.setText(name);
        } else if (requestCode == CODE_SAFENUMBER && resultCode == CODE_SAFENUMBER) {
            tvSafeNumber.setText(name);
        } else if (requestCode == CODE_SAFETIME && resultCode == CODE_SAFETIME) {
            // 保险日期由时间选择弹窗设置
        } else if (requestCode == CODE_VEHNAME && resultCode == CODE_VEHNAME) {
            tvVehName.setText(name);
        } else if (requestCode == CODE_VEHCOLOR && resultCode == CODE_VEHCOLOR) {
            tvVehColor.setText(name);
        } else if (requestCode == CODE_SELECT_BRAND && resultCode == CODE_SELECT_BRAND) {
            // Stores the chosen brand, sends a single-field brandId update with a progress dialog,
            // and broadcasts modify_brand_name carrying the brand name in the caller field.
            mBrandId = data.getStringExtra("brandId");
            mBrandName = data.getStringExtra("brandName");
            showProgressDialog("请稍后");
            mSProxy.Method("UpdateVehicleByParam", mImei, "brandId", mBrandId);
            //修改刷新车辆品牌
            EventBusModel gomycarActivity = new EventBusModel();
            gomycarActivity.flag = "modify_brand_name";
            gomycarActivity.caller = mBrandName;
            EventBus.getDefault().post(gomycarActivity);

        }
    }

    /**
     * 显示popupwindow
     */
    private void showPopwindow() {
        // Cleared so a previous pick does not carry over; until the wheels move, confirming uses
        // today's date.
        mSelDate = "";
        View activiyRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View mView = View.inflate(ImproveVehicleInfoActivity.this, R.layout.popwindow_time_select, null);
        final PopupWindow mPopupWindow = new PopupWindow(mView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setOutsideTouchable(true); // 点击外部可消失
        //设置背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        mPopupWindow.showAtLocation(activiyRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View viewtimePicker = mView.findViewById(R.id.viewtimePicker);
        TextView tvCansel = (TextView) mView.findViewById(R.id.tvCansel);
        TextView tvSure = (TextView) mView.findViewById(R.id.tvSure);
        // setCallBack(this) routes wheel changes to onChangeListner, which keeps mSelDate up to
        // date while the popup is open.
        TimePickerView timePicker = (TimePickerView) mView.findViewById(R.id.timePickerView);
        tvCansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Calendar nowTime = Calendar.getInstance();
                Calendar mCurrentDate = Calendar.getInstance();
                int year = mCurrentDate.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, hence the +1. This fallback date is not
                // zero-padded, so March 5 gives 3月5日, unlike the picker's format.
                int month = mCurrentDate.get(Calendar.MONTH) + 1;
                int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                String date = year + "年" + month + "月" + day + "日";
                if ("SaleTime".equals(flagSelectTime)) {
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = date;
                    }
                    tvSaleTime.setText(mSelDate);
                } else if ("SafeTime".equals(flagSelectTime)) {
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = date;
                    }
                    tvSafeTime.setText(mSelDate);
                }
            }
        });
        timePicker.setCallBack(this);
        Calendar.getInstance().clear();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

    }

    @Override
    public void onChangeListner(int y, int m, int d) {
        // Pads a single-digit month or day with a leading zero: m=3, d=15 gives the year followed
        // by 03月15日.
        mSelDate = y + "" + "年" + (("" + m).length() == 1 ? ("0") : ("")) + m + "月" + (("" + d).length() == 1 ? ("0") : ("")) + d + "日";
    }

    public void onEventMainThread(EventBusModel message) {
        // Replies are matched by the flag that C.message builds from each method name. Each group
        // below is a separate if, so every message is tested against all of them.
        if (message.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel data = message.getData();
            if (message.getCode() == 0) {
                // Only the first vehicle in the returned list is shown; an empty list shows nothing.
                List listData = (List) data.getData();
                if (listData != null && !listData.isEmpty()) {
                    setView((VehicleName) listData.get(0));
                }
            } else {
                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();

            showToast(message.getData().msg);
        }
        //获取七牛Token返回
        if (message.flag.equals(C.message.getSuccessFlag("GetQinNiuToken")) && message.caller.equals("ImproveVehicleInfoActivity.takeSuccess")) {
            PackageModel data = message.getData();
            if (message.getCode() == 0) {
                mUptoken = ((QiNiuToken) data.getData()).getToken();
                mUpUrl = ((QiNiuToken) data.getData()).getBucketnameUrl();
                // The type value 1 becomes part of the object key, between the UUID and the
                // extension.
                doUploadImage(mHeadImagePath, 1);
            } else {
                closeProgressDialog();

                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("GetQinNiuToken")) && message.caller.equals("ImproveVehicleInfoActivity.takeSuccess")) {
            closeProgressDialog();

            // On a transport failure there is no server message, so RetCode turns the numeric code
            // into display text.
            showToast(RetCode.getCodeMsg(this, message.getCode()));
        }

        //车辆 返回
        if (message.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam")) && message.caller.equalsIgnoreCase("ImproveVehicleInfoActivity.updateVehicleImg")) {
            closeProgressDialog();
            //jSON
            String json = message.json;
            try {
                JSONObject jsonObject = new JSONObject(json);
                showToast(jsonObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (message.getCode() != 0) {
                setVehPhoto(mVehicleImageUrl);
            } else {
                EventBusModel eventBusModel = new EventBusModel();
                eventBusModel.flag = "modify_vehicle_img";
                eventBusModel.caller = "modify_vehicle_img";
                eventBusModel.data = mHeadImagePath;
                EventBus.getDefault().post(eventBusModel);
            }


        } else if (message.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam")) && message.caller.equalsIgnoreCase("ImproveVehicleInfoActivity.updateVehicleImg")) {
            closeProgressDialog();

            showToast("更换失败");
        } else if (message.flag.equals(C.message.getSuccessFlag("UpdateVehicleInfo"))) {
            // JumpToHome runs only for code 0, but the server's msg toast is shown for any code,
            // after the navigation starts.
            if (message.getCode() == 0) {
                //回到主界面
                JumpToHome();
            }

            //jSON
            String json = message.json;
            try {
                JSONObject jsonObject = new JSONObject(json);
                showToast(jsonObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void setView(VehicleName vehicle) {
        //设置车辆图片
        mVehicleImageUrl = vehicle.getVehicleImageUrl();
        //车辆名字
        tvVehName.setText(vehicle.getVehicleName());
        //车主姓名
        tvName.setText(vehicle.getDriverName());
        //车主电话
        tvPhone.setText(vehicle.getDriverPhone());
        //保险单号
        tvSafeNumber.setText(vehicle.getInsuranceNum());
        //保险日期
        tvSafeTime.setText(vehicle.getInsuranceDate());
        //车辆颜色
        tvVehColor.setText(vehicle.getVehicleColor());
        setVehPhoto(mVehicleImageUrl);
        String vehicleName = vehicle.getVehicleName();
        // Rewrites the name so that a null vehicle name is shown as empty text.
        if (TextUtils.isEmpty(vehicleName)) {
            tvVehName.setText("");
        } else {
            tvVehName.setText(vehicleName);
        }

    }

    //本地照片结果
    @Override
    public void takeSuccess(TResult result) {
        // Keeps the compressed local path, then asks for an upload token. The progress dialog
        // stays up until the upload completes or the token request fails.
        mHeadImagePath = result.getImage().getCompressPath();
        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");

    }

    //七牛图片上传
    public void doUploadImage(final  String imagePath,final  int type) {
        showToast("上传中");
        new Thread() {
            @Override
            public void run() {

                // The extension is everything from the last dot, so "/a/b.jpg" gives ".jpg" and a
                // key of the form UUID_1.jpg.
                int doIndex = imagePath.lastIndexOf(".");
                String extensionName = imagePath.substring(doIndex, imagePath.length());
                String key = UUID.randomUUID().toString() + "_" + type + "" + extensionName;
                UploadManager uploadManager = new UploadManager();
                // The upload starts from a background thread. When it completes, the public URL is
                // mUpUrl followed by the key, and this is stored in mHeadImagePath so the later
                // UpdateVehicleInfo call sends the remote URL.
                uploadManager.put(imagePath, key, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        String fulUrl = mUpUrl + key;

                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        mHeadImagePath = fulUrl;
                        Log.i("qiniu", "图片上传成功路径：" + mHeadImagePath);
                        closeProgressDialog();
                        setVehPhoto(mHeadImagePath);
                    }
                }, null);
            }
        }.start();
    }

    /**
     * 设置车辆图片
     */
    private void setVehPhoto(String path) {
        // Loads as a bitmap into the round image view, showing the default vehicle icon while the
        // image loads.
        Glide.with(this).load(path).asBitmap()
                .placeholder(R.drawable.icon_my_vehicle_img)
                .into(civVehImg);
    }

    //修改车辆图片
    private void updateVehicleImg(String path) {
        showToast("更换中");
        // Sends a single-field update of vehicleImageUrl; its reply is handled by the
        // UpdateVehicleByParam branch in onEventMainThread.
        mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleImageUrl", path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showToast(msg);
    }

    @Override
    public void takeCancel() {

    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // checkPermission decides whether the photo call may proceed; WAIT means a permission
        // request is outstanding, so the call is saved for onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then JumpToHome still posts its events or
        // restarts MainActivity.
        super.onBackPressed();
        JumpToHome();
    }
}
