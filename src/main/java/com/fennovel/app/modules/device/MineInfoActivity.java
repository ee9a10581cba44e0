/*
 * Shows the signed-in user's profile and lets them edit fields, change the avatar or log out. Each
 * onResume sends a GetSystemUserInfo request through mSProxy; the reply comes back as an
 * EventBusModel in onEventMainThread, whose flag is matched against success and failure flags
 * built from the request name. An avatar change runs in order: popup, runtime permission, album or
 * camera, crop, onActivityResult, a GetQinNiuToken request, doUploadImage to Qiniu, then
 * EditSystemUserInfo, whose success triggers a fresh getInfo. headImagePath, mUptoken and mUpUrl
 * carry state between these steps, and mMinfInfo holds the last loaded profile.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.ProfilePictureHelper;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.yunche.activity.ResetPassWordActivity;
import com.fennovel.app.yunche.activity.RestPhoneNumberActivity;
import com.fennovel.app.yunche.activity.SexSelectActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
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
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.UUID;

import org.json.JSONObject;

@ContentView(R.layout.device_mine_info)
public class MineInfoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    @ViewInject(R.id.tvName) //姓名
    TextView tvTrueName;
    @ViewInject(R.id.tvSex)  //性别
    TextView tvSex;
    @ViewInject(R.id.etNickName)  //昵称
    TextView etNickName;
    @ViewInject(R.id.tvPhoneNumber) //手机号
    TextView tvPhoneNumber;
    @ViewInject(R.id.tvBirthDay) //生日
    TextView tvBirthDay;
    @ViewInject(R.id.ivHeadImage)
    ImageView ivHeadImage;
    @ViewInject(R.id.mine_exit_bt)
    Button tvExit;
    @ViewInject(R.id.mine_account_tv) //用户名
    TextView tvAccountName;
    @ViewInject(R.id.mine_account_tv)
    TextView mAccount;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.mine_email_text)
    TextView tvEmail;
    @ViewInject(R.id.mine_command_text)
    TextView tvName;
    @ViewInject(R.id.mine_tel_text)
    TextView tvPhone;

    /**
     * Null until the first successful GetSystemUserInfo reply reaches setInfo. The edit handlers
     * in onClick refuse to open while it is null.
     */
    private MineInfo mMinfInfo;
    /**
     * Holds the local file path of the picked or cropped image until the upload finishes. The
     * upload callback then overwrites it with the remote URL.
     */
    private String headImagePath;
    private AlertDialog mDialog;
    private ProfilePictureHelper pictureHelper;


    @ViewInject(R.id.viewSex)
    View viewSex;
    @ViewInject(R.id.viewChangePassWord)
    View viewChangePassWord;
    @ViewInject(R.id.viewBirthday)
    View viewBirthday;
    /**
     * Becomes true once a non-empty server avatar has been shown. Later refreshes from onResume
     * then leave the displayed avatar unchanged.
     */
    private boolean refreshOnResum = false;

    /**
     * Used both as the request code for the sex picker and as the result code onActivityResult
     * expects back from it.
     */
    public static final int CODE_RESULT = 200;
    public static int CODE_CHEARK_NUM = 100;

    /**
     * Collects the RxPermissions subscriptions so onDestroy can dispose of them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive the replies to the requests this screen
        // sends.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * The progress dialog opened here is closed by the GetSystemUserInfo success or failure branch
     * in onEventMainThread.
     */
    private void getInfo() {
        showProgressDialog("请稍后");
        mSProxy.Method("GetSystemUserInfo");
    }

    /**
     * 每次进入页面获取人员信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile on every return to the screen, so edits saved by the child
        // activities show up here.
        getInfo();
    }

    private void initView() {
        // The helper must exist before any album, camera or crop step, since the permission
        // callbacks and onActivityResult all call into it.
        pictureHelper = new ProfilePictureHelper(this);
        String headImage = SharedPre.getInstance(this).getUserHeadImage();
        setIvHeadImage(headImage);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(getString(R.string.person_message));
    }

    /**
     * One handler serves every row. The clicked view's id picks the branch, and the ids with no
     * case do nothing.
     */
    @OnClick({R.id.viewHeadImage, R.id.viewTrueName, R.id.viewNickName, R.id.viewPhoneNumber,
            R.id.viewSex, R.id.viewChangePassWord, R.id.viewBirthday, R.id.btn_logout})
    public void onClick(View view) {
        Intent intent;
        Bundle mBundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_logout:
                // The logout request is only sent after the user confirms in this dialog.
                // Cancelling leaves the session as it is.
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否退出当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // This starts the reg_Logout request. The local logout happens later, in
                        // onEventMainThread, once the reply arrives.
                        notifyServer();
                    }
                });
                alertDialog.show();
                break;
            case R.id.viewHeadImage:
                showPopwindowSelectPic();
                break;
            case R.id.viewChangePassWord:
                Intent intentPass = new Intent(this, ResetPassWordActivity.class);
                startActivity(intentPass);
                break;
            case R.id.viewTrueName:
                // Every branch that passes mMinfInfo to a child screen checks it first and shows a
                // toast while the profile has not loaded. The phone and password rows do not need
                // it.
                if (null == mMinfInfo) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, MineInfoModifyActivity.class);
                intent.putExtra("mModify", 4);
                intent.putExtra("mineInfo", mMinfInfo);
                startActivity(intent);
                break;

            //昵称
            case R.id.viewNickName:
                if (null == mMinfInfo) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, MineInfoModifyActivity.class);
                intent.putExtra("mModify", 0);
                intent.putExtra("mineInfo", mMinfInfo);
                startActivity(intent);
                break;
            case R.id.viewPhoneNumber: //手机号
                // The result for CODE_CHEARK_NUM has no handler in onActivityResult, so the phone
                // number on screen is only updated by the next getInfo in onResume.
                startActivityForResult(new Intent(this, RestPhoneNumberActivity.class), CODE_CHEARK_NUM);
                break;

            //性别
            case R.id.viewSex:
                if (null == mMinfInfo) {  //防止空指针异常
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, SexSelectActivity.class);
                intent.putExtra("mSex", mMinfInfo.getSex());
                intent.putExtra("mineInfo", mMinfInfo);
                startActivityForResult(intent, CODE_RESULT);
                break;
            //生日
            case R.id.viewBirthday:
                if (null == mMinfInfo) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, BirthdaySelectActivity.class);
                intent.putExtra("data", mMinfInfo.getBirthDay());
                intent.putExtra("mineInfo", mMinfInfo);
                startActivityForResult(intent, 202);
                break;

        }
    }

    /**
     * 选择头像弹窗
     */
    private void showPopwindowSelectPic() {
        // Anchors the popup to the first child of the content frame, which is the activity's root
        // layout.
        View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View inflate = View.inflate(this, R.layout.item_select_image, null);
        TextView tvPhoto = inflate.findViewById(R.id.tvPhoto);
        TextView tvTake = inflate.findViewById(R.id.tvTake);
        TextView tvCancel = inflate.findViewById(R.id.tvCancel);
        // Full-screen in both directions so view_bg covers the screen. A tap outside the three
        // options hits view_bg and dismisses the popup.
        PopupWindow popWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        View view_bg = inflate.findViewById(R.id.view_bg);
        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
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
                requestCameraAndStoragePermission();
                popWindow.dismiss();
            }
        });

        // A translucent black backdrop (alpha 0x30) that dims the screen behind the options.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    TakePhoto takePhoto;

    /**
     * Creates the TakePhoto instance lazily, wrapped by TakePhotoInvocationHandler so its calls
     * pass through invoke() for permission checks. It is only used from onActivityResult here.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // Runs on every call, not only at creation, so compression is always on with a maximum
        // size of 3072000.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(3072000).create(),true);
        return takePhoto;
    }


    /**
     * 相册权限
     */
    private void requestStoragePermission() {
        // requestEachCombined sends one combined Permission, which is granted only if both storage
        // permissions are granted.
        Disposable subscribe = new RxPermissions(this).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                // Only the granted case opens the album. A denial does nothing visible.
                if (permission.granted) {
                    pictureHelper.openAlbum();
                } else if (permission.shouldShowRequestPermissionRationale) {

                } else {

                }
            }
        });
        // Adding the subscription lets onDestroy dispose of it if the activity dies before the
        // user answers.
        compositeDisposable.add(subscribe);
    }


    /**
     * 拍照
     */
    private void requestCameraAndStoragePermission() {

        Disposable subscribe = new RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    pictureHelper.openCameraTakePicture();
                } else if (permission.shouldShowRequestPermissionRationale) {

                } else {

                }
            }
        });
        compositeDisposable.add(subscribe);
    }

    /**
     * Runs for both the success and the failure reply to reg_Logout, so the user is signed out
     * locally even when the server call fails.
     */
    private void logout() {
        closeProgressDialog();
        AppManager.logout(this);
        finish();
    }

    /**
     * 退出登录，通知服务器
     */
    public void notifyServer() {
        showProgressDialog("");
        // Sends the stored token so the server can end that session.
        mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken());
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops further events from reaching the destroyed activity and its views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        compositeDisposable.clear();
    }

    /**
     * Invoked by EventBus on the main thread, so the UI can be updated directly. The three
     * if-chains are independent, and each flag matches at most one branch.
     */
    public void onEventMainThread(EventBusModel model) {
        // The success and failure flags for the same request are different strings produced by
        // C.message.
        if (model.flag.equals(C.message.getSuccessFlag("reg_Logout")) || model.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            //退出
            logout();
        } else if (model.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            PackageModel<MineInfo> packageModel = model.getData();
            // A reply can have a success flag and still carry a non-zero code. That case shows the
            // server's msg instead of updating the screen.
            if (model.getCode() == 0) {
                setInfo(packageModel.getData());
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        //获取七牛token
        if (model.flag.equals(C.message.getSuccessFlag("GetQinNiuToken"))) {
            PackageModel<QiNiuToken> packageModel = model.getData();
            if (model.getCode() == 0) {
                // Both values must be set before doUploadImage runs, because the upload thread
                // reads mUptoken and builds the final URL from mUpUrl.
                mUptoken = packageModel.getData().getToken();
                mUpUrl = packageModel.getData().getBucketnameUrl();
                doUploadImage(headImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetQinNiuToken"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        //更新信息
        if (model.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            // A successful edit reloads the profile so the screen shows what the server now
            // stores.
            if (model.getCode() == 0) {
                getInfo();
            }
        }
    }

    /**
     * 设置信息
     */
    private void setInfo(MineInfo data) {
        //处理时间格式
        if (null != data.getBirthDay()) {
            // Keeps only the part before the first space. For example, a value "A B" becomes "A",
            // which drops a time part that follows the date.
            if (data.getBirthDay().indexOf(" ") != -1) {
                data.setBirthDay(data.getBirthDay().substring(0, data.getBirthDay().indexOf(" ")));
            }
        }
        // Stored before any view is filled, so the edit rows can open as soon as this runs.
        this.mMinfInfo = data;
        tvSex.setText(getSex(data.getSex()));   //性别
        etNickName.setText(data.getUserName()); //昵称

        // Name and birthday are only set when non-empty, so an empty value keeps whatever the view
        // already shows.
        if (null != data.getRealUserName() && !TextUtils.isEmpty(data.getRealUserName())) {  //姓名
            tvTrueName.setText(data.getRealUserName());
        }

        //手机号
        String userTel = data.getUserTel();
        // The phone number is shown through CalcUtils.phoneRepStars rather than as the raw value.
        String resTel = CalcUtils.phoneRepStars(userTel);
        tvPhoneNumber.setText(resTel);


        if (!TextUtils.isEmpty(data.getBirthDay())) {  //生日
            tvBirthDay.setText(data.getBirthDay());
        }
        //头像只在第一次获取到信息时设置
        if (!"".equals(data.getHeadImage()) && data.getHeadImage() != null && !refreshOnResum) {
            // 第一次进入
            refreshOnResum = true;
            // Sets the flag before loading so that only the first non-empty server avatar replaces
            // the one from SharedPre shown by initView.
            setIvHeadImage(data.getHeadImage());
        }
    }

    /**
     * Loads the image as a bitmap with a center crop. The overridden setResource wraps it in a
     * circular RoundedBitmapDrawable before showing it.
     */
    public void setIvHeadImage(String HeadImage) {
        Glide.with(MainApplication.getInstance())
                .load(HeadImage)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(ivHeadImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivHeadImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Maps the sex codes "0", "1" and "2" to their labels. Any other value, including null, is
     * returned unchanged.
     */
    private String getSex(String data) {
        String msg = null;
        if ("0".equals(data)) {
            msg = "未知";
        } else if ("1".equals(data)) {
            msg = "男";
        } else if ("2".equals(data)) {
            msg = "女";
        } else {
            msg = data;
        }
        return msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through TakePhoto first, which calls takeSuccess or takeFail for
        // results it handles. This call also creates TakePhoto on first use.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be CODE_RESULT. The returned sexValue
        // uses the same codes as getSex.
        if (requestCode == CODE_RESULT && resultCode == CODE_RESULT) {
            String sex = data.getStringExtra("sexValue");
            if ("0".equals(sex)) {
                sex = "未知";
            } else if ("1".equals(sex)) {
                sex = "男";
            } else if ("2".equals(sex)) {
                sex = "女";
            }
            tvSex.setText(sex);
        } else if (requestCode == 202 && resultCode == 202) {
            // The birthday picker returns its text under "data" with result code 202, and it is
            // shown as returned.
            String sex = data.getStringExtra("data");
            tvBirthDay.setText(sex);
        }


        // These request codes chain through pictureHelper. The album result's Uri goes to
        // cropPhoto; the camera result crops the helper's saved source Uri; the crop result starts
        // the upload.
        switch (requestCode) {
            //相册选择
            case 4001:
                // Returns before cropPhoto when the album gives no data, for example after a
                // cancel.
                if (data == null) {
                    return;
                }
                pictureHelper.cropPhoto(data.getData());

                break;
            //照相机裁剪
            case 4002:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera result carries no Uri, so the photo is taken from the source Uri the
                // helper kept when it opened the camera.
                Uri sourceUri = pictureHelper.getSourceUri();
                pictureHelper.cropPhoto(sourceUri);
                break;
            //裁剪之后
            case 4003:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The chosen Uri is turned into a file path by uriToFileApiQ. An empty path stops
                // the flow with a toast, and no request is sent.
                Uri cropUri = null;
                // If the crop result has no Uri, the helper's own crop output Uri is used instead.
                if (data == null || data.getData() == null) {
                    cropUri = pictureHelper.getCropUri();
                } else {
                    cropUri = data.getData();
                }
                String filePath = pictureHelper.uriToFileApiQ(this, cropUri);
                if (TextUtils.isEmpty(filePath)) {
                    showToast("无法加载该图片");
                    return;
                }
                // Stored so the GetQinNiuToken success branch can pass it to doUploadImage.
                this.headImagePath = filePath;


                showProgressDialog("请稍后");
                // The upload cannot start until this token request is answered. The progress
                // dialog stays open until the upload callback or an error branch closes it.
                mSProxy.Method("GetQinNiuToken");
                Log.e("com takeSuccess ", filePath);
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Takes the compressed path from TakePhoto's result and then follows the same
        // token-then-upload path as crop code 4003.
        this.headImagePath = result.getImage().getCompressPath();

        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");
        Log.e("com takeSuccess ", headImagePath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil.e("takeFail" + msg);
    }

    @Override
    public void takeCancel() {

    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // TakePhoto calls this before each operation. A WAIT result means a system permission
        // request is pending.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            // Kept so onRequestPermissionsResult can resume the pending TakePhoto call once the
            // user answers.
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission answer is also passed to TakePhoto's PermissionManager, which continues
        // or cancels the saved invokeParam.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Holds the TakePhoto call that is waiting for a permission answer, if any.
     */
    private InvokeParam invokeParam;

    /* 七牛相关变量 */
    private String mUptoken;
    /**
     * The base URL of the bucket. The uploaded file's key is appended to it to form the public
     * avatar URL.
     */
    private String mUpUrl;


    /**
     * 上传图片
     */
    public void doUploadImage(final String currentImageUrl, final int type) {


        // Runs the upload off the calling thread. Qiniu's completion handler then finishes the
        // chain.
        Thread upload = new Thread() {
            @Override
            public void run() {

                // The path must contain a dot. lastIndexOf gives -1 without one, and substring(-1,
                // ...) would throw inside the thread.
                int pos = currentImageUrl.lastIndexOf(".");
                // Builds a unique object key from a random UUID, the type and the file extension.
                // For example, "/x/crop.jpg" with type 1 becomes "<uuid>_1.jpg".
                String key = UUID.randomUUID().toString() + "_" + type + currentImageUrl.substring(pos, currentImageUrl.length());

                // A new UploadManager is created for each upload. The trailing null argument
                // leaves Qiniu's default upload options in place.
                UploadManager uploadManager = new UploadManager();

                // Uploads the local file under the generated key using the token fetched earlier.
                uploadManager.put(currentImageUrl, key, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // On a missing or failed response, the dialog is closed and nothing is
                        // saved, so the old avatar stays.
                        if (info == null || !info.isOK()) {
                            closeProgressDialog();
                            return;
                        }
                        String fullUrl = mUpUrl + key;
                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);

                        // From here on headImagePath holds the remote URL, not the local file.
                        headImagePath = fullUrl;

                        Log.i("qiniu", "图片上传成功路径：" + headImagePath);
                        // Saving to SharedPre makes initView show the new avatar the next time
                        // this screen is created.
                        SharedPre.getInstance(MineInfoActivity.this).saveUserHeadImage(headImagePath);
                        //上传完成之后调用修改用户信息接口
                        if (null != mMinfInfo) {
                            // The server is only updated when a profile has been loaded. Without
                            // one, only SharedPre receives the new URL.
                            mMinfInfo.setHeadImage(headImagePath);
                            // Sends the whole current profile with the new image URL. The success
                            // reply triggers getInfo in onEventMainThread.
                            mSProxy.Method("EditSystemUserInfo",
                                    mMinfInfo.getUserName(), mMinfInfo.getHeadImage(),
                                    mMinfInfo.getSex(), mMinfInfo.getBirthDay(), mMinfInfo.getRealUserName());
                            // Closed before the server replies to EditSystemUserInfo.
                            closeProgressDialog();

                            // Repeats the circular loading done in setIvHeadImage, so the new
                            // avatar appears without waiting for the profile reload.
                            Glide.with(MainApplication.getInstance())
                                    .load(headImagePath)
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new BitmapImageViewTarget(ivHeadImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            ivHeadImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });


                            // 更新我的界面头像
                            EventBusModel model = new EventBusModel();
                            // Both flag and caller carry the same marker, which other screens can
                            // match to refresh their avatar.
                            model.flag = "flag_update_head_image";
                            model.caller = "flag_update_head_image";

                            // Posted on the default bus, so any registered subscriber for
                            // EventBusModel receives it, including this activity, where no branch
                            // matches the marker.
                            EventBus.getDefault().post(model);

                        }


                    }
                }, null);


            }
        };
        // Returns at once. The result only reaches the user through the progress dialog, the
        // avatar view and the posted event.
        upload.start();
    }


}
