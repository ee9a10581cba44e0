/*
 * Shows one vehicle's details, looked up by IMEI, and lets the user edit the vehicle name, driver
 * name or driver phone on a separate screen, or replace the vehicle photo. onResume asks mSProxy
 * for GetVehicleInfoByImei, and the reply comes back as an EventBusModel to onEventMainThread,
 * which fills the screen through setInfo. A photo change runs as a chain: the popup starts a
 * TakePhoto gallery or camera crop, takeSuccess requests a Qiniu token, the token reply starts
 * doUploadImage, and the upload completion calls updateVehicleImg. The event handler then confirms
 * or reverts the photo. The activity is registered on the default EventBus from onCreate until
 * onDestroy, so replies reach it only while it exists.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.VehicleNameMotify;
import com.fennovel.app.utils.TLTextUtils;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.VehicleName;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 车辆名称修改Activity
 */
@ContentView(R.layout.vehicle_name_activity)
public class VehicleInfoActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private static final int MODIFY_VEH_NAME_REQ = 1001;
    /**
     * Sent as the "code" extra to VehicleNameMotify so that screen knows which field it is
     * editing.
     */
    public static final int REQ_VEHICLENAME = 1001;
    public static final int REQ_DRIVERNAME = 1002;
    public static final int REQ_DRIVERPHONE = 1003;

    /**
     * Cached from the last setInfo call and passed as the "content" extra, so the edit screen
     * opens with the current value.
     */
    private String mVehName;
    /**
     * Server image URL from the last load, used to restore the photo when an image update returns
     * a nonzero code.
     */
    private String mVehicleImageUrl;
    private String mDriverName;

    @ViewInject(R.id.tvCarName)
    TextView tvCarName;
    @ViewInject(R.id.tvVehicleTypeName)
    TextView tvVehicleTypeName;
    @ViewInject(R.id.tvCarCard)
    TextView tvCarCard;
    @ViewInject(R.id.tvCarColor)
    TextView tvCarColor;
    @ViewInject(R.id.tvDriverName)
    TextView tvDriverName;
    @ViewInject(R.id.tvDriverPhone)
    TextView tvDriverPhone;
    @ViewInject(R.id.civ_veh_img)
    CircleImageView civVehImg;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tvPhoneNum)
    TextView tvPhoneNum;


    private String mDriverPhone;
    /**
     * Taken from the launching intent's "imei" extra and used as the key for every server call and
     * edit-screen launch.
     */
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be registered before any reply arrives; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
    }

    private VehicleName vehicleName;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆信息");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick({R.id.flVehImg, R.id.viewCarName, R.id.flDriverName, R.id.flDriverPhone})
    @Override
    public void onClick(View view) {
        // One intent is built for every click but used only by the three text-field cases, while
        // the photo area opens a popup instead. Edited values show up here because onResume
        // reloads the vehicle info on return.
        Intent intent = new Intent(this, VehicleNameMotify.class);
        switch (view.getId()) {
            case R.id.flVehImg:
                //选择图片弹窗
                showPopwindowSelectPic();
                break;
            case R.id.viewCarName:
                intent.putExtra("code", REQ_VEHICLENAME);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", mVehName);
                startActivity(intent);
                break;
            case R.id.flDriverName:
                intent.putExtra("code", REQ_DRIVERNAME);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", mDriverName);
                startActivity(intent);
                break;
            case R.id.flDriverPhone:
                intent.putExtra("code", REQ_DRIVERPHONE);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", mDriverPhone);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 选择图片
     */
    private void showPopwindowSelectPic() {
        // The first child of the content view is the anchor that the popup is shown against.
        View content = ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        View pop_select_pic = View.inflate(this, R.layout.item_select_image, null);
        initPopwindow(pop_select_pic, content);
    }

    /**
     * Created lazily by getTakePhoto; invokeParam holds the pending call when the permission check
     * answers WAIT.
     */
    TakePhoto takePhoto;
    InvokeParam invokeParam;

    /**
     * The TakePhotoImpl is wrapped by TakePhotoInvocationHandler so that its calls pass through
     * invoke() for a permission check. The compression limit of 3 * 1024 * 1000 = 3,072,000 is
     * reapplied on every call, not only on creation.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        //设置压缩规则
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(3 * 1024 * 1000)
                .create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    /**
     * Builds a full-screen popup with gallery, camera and cancel buttons; popWindow is final so
     * each listener can dismiss it.
     */
    private void initPopwindow(View view, View parent) {
        final TextView tvPhoto = (TextView) view.findViewById(R.id.tvPhoto);
        final TextView tvTake = (TextView) view.findViewById(R.id.tvTake);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        final PopupWindow popWindow;
        popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick targets a new file in a "tailing" directory on external storage, named
                // by the current time in milliseconds, and the directory is created if missing.
                File file = new File(Environment.getExternalStorageDirectory(), "/tailing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                // The crop size is the shorter screen side (1080 x 1920 gives 1080) with a 1:1
                // aspect; setWithOwnCrop(false) uses an external crop app rather than the
                // library's own cropper.
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(size).setOutputX(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                // The result comes back through onActivityResult into takeSuccess, takeFail or
                // takeCancel.
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory(), "/tailing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);

                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(size).setOutputX(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                // Same target file and crop settings as the gallery path, but the image comes from
                // the camera.
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);

                popWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A single handler receives every EventBusModel post, and its three blocks are separate ifs,
     * so each event is tested against all of them. The token and image-update blocks also match on
     * caller, so replies meant for other screens are ignored. The info block does not match on
     * caller.
     */
    public void onEventMainThread(EventBusModel entity) {
        if (entity.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel dataModel = (PackageModel) entity.getData();
            // A code of 0 means success; only the first record is shown, and an empty or null list
            // leaves the screen unchanged.
            if (entity.getCode() == 0) {
                if (((List<VehicleName>) dataModel.getData()) != null && ((List<VehicleName>) dataModel.getData()).size() > 0) {
                    setInfo(((List<VehicleName>) dataModel.getData()).get(0));
                }
            } else {
                showToast(((PackageModel) entity.getData()).msg);
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, entity.getCode()));
        }

        if (entity.flag.equals(C.message.getSuccessFlag("GetQinNiuToken")) && entity.caller.equals("VehicleInfoActivity.takeSuccess")) {
            PackageModel packageModel = (PackageModel) entity.getData();
            if (entity.getCode() == 0) {
                // Token and base URL are kept in fields because the upload reads them later from
                // its background thread.
                mUptoken = ((QiNiuToken) packageModel.getData()).getToken();
                mUpUrl = ((QiNiuToken) packageModel.getData()).getBucketnameUrl();
                // mHeadImagePath still holds the local compressed file path set in takeSuccess;
                // fileType 1 ends up in the uploaded file name.
                doUploadImage(mHeadImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(((PackageModel) entity.getData()).msg);
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("GetQinNiuToken"))
                && entity.caller.equals("VehicleInfoActivity.takeSuccess")
        ) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, entity.getCode()));
        }

        if (entity.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam"))
                && entity.caller.equalsIgnoreCase("VehicleInfoActivity.updateVehicleImg")
        ) {
            closeProgressDialog();
            // A nonzero code means the server kept the old image, so the previously loaded URL is
            // shown again, undoing the preview set after upload. On success, other subscribers are
            // told the new URL through modify_vehicle_img.
            if (entity.getCode() != 0) {
                setVehPhoto(mVehicleImageUrl);
            } else {
                //通知 车辆管理 更新数据
                EventBusModel model = new EventBusModel();
                model.flag = "modify_vehicle_img";
                model.caller = "modify_vehicle_img";
                model.data = mHeadImagePath;
                EventBus.getDefault().post(model);
            }

            // The toast text is read from the raw reply JSON's "msg" field; a parse error is only
            // logged.
            String json = entity.json;
            try {
                JSONObject object = new JSONObject(json);
                showToast(object.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam"))
                && entity.caller.equalsIgnoreCase("VehicleInfoActivity.updateVehicleImg")
        ) {
            // On a transport failure only the dialog closes, and the uploaded preview stays on
            // screen.
            closeProgressDialog();

        }

    }


    /**
     * Stores the record and its editable values for later edit-screen launches, then shows the
     * texts and the photo.
     */
    private void setInfo(VehicleName v) {
        mVehicleImageUrl = v.getVehicleImageUrl();
        vehicleName = v;
        mVehName = v.getVehicleName();
        mDriverName = v.getDriverName();
        mDriverPhone = v.getDriverPhone();
        TLTextUtils.setTextOrEmtpy(tvDriverName, mDriverName);
        TLTextUtils.setTextOrEmtpy(tvDriverPhone, mDriverPhone);
        TLTextUtils.setTextOrEmtpy(tvCarName, mVehName);
        setVehPhoto(mVehicleImageUrl);
    }

    //加载图片
    private void setVehPhoto(String mVehicleImageUrl) {
        // Loaded as a bitmap into the circular view, with the default vehicle icon shown until the
        // image arrives.
        Glide.with(this).load(mVehicleImageUrl)
                .asBitmap().placeholder(R.drawable.icon_my_vehicle_img).into(civVehImg);
    }


    /**
     * 把服务器图片地址 修改到服务器
     */
    private void updateVehicleImg(String path) {
        // Asks the server to set the vehicleImageUrl field for this IMEI; the reply is matched in
        // onEventMainThread by caller "VehicleInfoActivity.updateVehicleImg".
        showProgressDialog("更换中");
        mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleImageUrl", path);
    }

    /**
     * Uploads on a new thread under a random name made of a UUID, "_", fileType and the original
     * extension taken from the last dot. For example, "/x/a.jpg" with fileType 1 becomes
     * "<uuid>_1.jpg".
     */
    public void doUploadImage(String filePath, int fileType) {
        showProgressDialog("上传中");
        new Thread() {
            @Override
            public void run() {

                final String _filePath = filePath;
                //获取文件的后缀名
                int num = _filePath.lastIndexOf(".");
                //获取文件格式
                String extName = _filePath.substring(num, _filePath.length());
                //以随机UUID重新命名上传上去的文件名称
                String imageName = UUID.randomUUID().toString()
                        + "_" + fileType
                        + extName;

                // The Qiniu key is the generated name, and the token comes from the GetQinNiuToken
                // reply; no extra upload options are passed.
                new UploadManager().put(filePath, imageName, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The public URL is the bucket base URL followed by the returned key. A
                        // failed upload stops here, before any URL is built or saved.
                        if (key == null || info == null || !info.isOK()) {
                            closeProgressDialog();
                            return;
                        }
                        String upUrl = mUpUrl + key;

                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        // mHeadImagePath changes here from the local file path to the uploaded
                        // URL, and the update-success branch posts this URL.
                        mHeadImagePath = upUrl;
                        Log.i("qiniu", "图片上传成功路径：" + mHeadImagePath);
                        closeProgressDialog();
                        // The server update and the immediate preview start together; the preview
                        // is reverted if the server answers with a nonzero code.
                        updateVehicleImg(mHeadImagePath);
                        setVehPhoto(mHeadImagePath);
                    }
                }, null);
            }

        }.start();
    }

    private String mUptoken; //存储上传时返回的  token
    private String mUpUrl; //存储返回的全路径
    private String mHeadImagePath; //上传图片返回的完整路径

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so values changed in the edit screen appear when the user comes
        // back.
        showProgressDialog("加载中");
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //修改设备名称
        Intent data = new Intent();
        data.putExtra("name", mVehName);
        setResult(RESULT_OK, data);
    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the TakePhoto method being invoked; on WAIT the call is
        // kept in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        // This is the compressed file because getTakePhoto enables compression; the upload
        // continues in onEventMainThread once the token reply arrives with caller
        // "VehicleInfoActivity.takeSuccess".
        mHeadImagePath = result.getImage().getCompressPath();
        //上传图片
        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // No dialog has been opened at this stage, so logging is the only step.
        LogUtil.e(msg);
    }

    @Override
    public void takeCancel() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to TakePhoto first so it can finish its gallery, camera or crop step and
        // report through takeSuccess.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
