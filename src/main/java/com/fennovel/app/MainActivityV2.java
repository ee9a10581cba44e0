/*
 * Hosts the app's main tabbed screen. It swaps four root fragments under a radio group, layers
 * detail fragments on a back stack, and routes the back key through them before a double-press
 * exit. On creation it sends push-notification clicks to the splash screen when no user is logged
 * in. Otherwise it requests user configuration and user info through ServiceProcessProxy, fetches
 * the ad list for AdDownloadService, sets JPush tags and starts an update check once storage
 * permission is granted. Proxy results return as EventBus events to onEventMainThread, which
 * writes them into SharedPre, and UpdateManager callbacks drive a single DownloadDialog fragment
 * that ends by launching the APK installer.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.HomeFragmentWeb;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.service.AdDownloadService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.DownloadDialog;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.yunche.fragment.ServiceFragment;
import com.fennovel.app.yunche.fragment.YunBaoFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述: 主界面
 */
@ContentView(R.layout.main_activity)
public class MainActivityV2 extends FragmentActivity implements View.OnClickListener, TagAliasCallback, RatePopWindow.RateWindowClickListener,
        UpdateManager.UpdateCallBack, DownloadDialog.OnUpdateEventListener, OnBleManagerListener {

    /**
     * Request code passed to resolveError in initHuaiWeiPush and matched in onActivityResult to
     * learn whether the connection error was resolved.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    public static final String TAG = "csy.push";
    /**
     * Static handle to the most recently created instance, assigned in onCreate only after the
     * logged-out redirect check has passed.
     */
    public static MainActivityV2 instance = null;
    /**
     * Copied from the launching intent's "flag" extra, false when the extra is absent.
     */
    public boolean mFlag;
    private NotifiPushModel mModel;//推送内容的model
    /**
     * mProxy sends GetConfigure and push_haiwei, and mSProxy sends GetDesUserInfo. Both come from
     * ServiceProcessProxy.getInstance in separate try blocks, so an exception there leaves that
     * field null.
     */
    private ServiceProcessProxy mProxy, mSProxy;
    public ShareHelper mShareHelper;
    /**
     * Kept so onCreate can tell a fresh start (null) from a recreation, where FragmentActivity
     * restores the fragments and the home tab is not pushed again.
     */
    private Bundle mSavedInstanceState;
    private SharedPreferences mSharedPreferences;
    private ImageHelper mImageHelper;
    /**
     * Time of the last back press that showed the exit toast; exitApp measures the next press
     * against it.
     */
    private long mPressBackTime;
    /**
     * Built only while null in exitApp, so the rating prompt can appear at most once per activity
     * instance.
     */
    private RatePopWindow mRatePopWindow;
    private UpdateManager mUpdateManager;
    /**
     * Latest dialog built by showUpdateDialog; the progress and start callbacks write into it.
     */
    private DownloadDialog mDownloadDialog;
    /**
     * Map mode the current mHomeFragment was built for; onResume rebuilds the home fragment when
     * the stored flag no longer matches.
     */
    private boolean mIsShowWebMap;
    /**
     * Assigned only by initHuaiWeiPush; the connection callbacks and onActivityResult use it.
     */
    private HuaweiApiClient mHuaweiApiClient;

    public HuaweiApiClient getmHuaweiApiClient() {
        return mHuaweiApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // mFilePath must be set before getADinfo and deleteGoneFile run, because both use it as
        // the local ad folder.
        mFilePath =  getExternalCacheDir()+ File.separator + C.ADS_PATH  ;
        // xUtils injection sets the content view from @ContentView and fills the @ViewInject
        // fields, so initView can use the radio buttons further down.
        ViewUtils.inject(this);
        super.onCreate(mSavedInstanceState);
        mShareHelper=new ShareHelper(this);
        mShareHelper.init();
        instance = MainActivityV2.this;
        mFlag = this.getIntent().getBooleanExtra("flag", false);

        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");

        // A notification click arrives here with a NotifiPushModel. When nobody is logged in, the
        // model and notification id go to SplashActivity and this instance finishes before
        // registering anything, so none of the later setup runs for it.
        if (mModel != null) {
            //如果是到了推送点击程序
            if (!GlobalData.isLogin()) {
                //如果没登录就跳转到闪屏页自动登录
                Intent i = new Intent();
                i.setClass(this, SplashActivity.class);
                i.putExtra("msg_click", true);
                i.putExtra("msg_model", mModel);
                i.putExtra("nid", getIntent().getIntExtra("nid", 0));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                return;
            }
        }


        // The GetConfigure answer arrives later as an EventBus event, and onEventMainThread turns
        // it into the sound and vibrate settings.
        try {
            mProxy = ServiceProcessProxy.getInstance();
            mProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());//获取用户配置消息
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppManager.addActivity(this);
        MainApplication.getInstance().addActivity(this);
        mImageHelper = new ImageHelper(this);
        // Registered here and unregistered in onDestroy. EventBusModel and String events then
        // reach onEventMainThread and onEvent.
        EventBus.getDefault().register(this);
        //取消选中
        mSharedPreferences = getSharedPreferences("web_map_shared",0);
        // The web-map flag is forced to false at every start and then read back, so mIsShowWebMap
        // always starts false and initView builds a HomeFragment. Only a later change to the
        // stored flag, seen in onResume, switches to HomeFragmentWeb.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("is_show_web_map",false);
        edit.commit();
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        Log.e("yzy", "onCreate:mSavedInstanceState " + mSavedInstanceState);
        initView();

        // On a fresh start the home fragment is shown and its tab checked. If checking the button
        // fires the group listener installed by initView, the repeated pushRootFragment call
        // returns early because that fragment is already the last root.
        if (mSavedInstanceState == null) {
            pushRootFragment(mHomeFragment);
            RadioButton rb = (RadioButton) mRadioGroup.findViewById(mState);
            rb.setChecked(true);
        }
        SharedPre.getInstance(this).saveAppstatus(true);
        //版本大于6.0，并且没有自动登录，去激活权限
        if (Build.VERSION.SDK_INT >= 23 && !SharedPre.getInstance(this).getAutoLogin()) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
        // Besides setting tags, this runs notifiClick, which acts on a clicked push in the
        // launching intent now that a user is known to be logged in.
        setPushsAliasAndTagsByPlatform();

        // The update check waits for storage permission. With permission granted, or below API 23,
        // versionUpdate starts at once. Otherwise the explanation dialog asks first, and
        // handleGrantResults starts the check after a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            //版本大于6.0，并已激活读写手机存储权限，不需要检查权限
                if (ActivityCompat.checkSelfPermission(MainActivityV2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    versionUpdate("TAG_SHOW_UPDATE_INFO");
                } else {
                    showPermissionsEffectDialog();
                }
        } else {
            versionUpdate("TAG_SHOW_UPDATE_INFO");
        }
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Both requests run on every creation that gets past the login redirect; the user info
        // comes back through onEventMainThread.
        getADinfo();
        getUserInfo();
    }





    /**
     * Asks the service proxy for GetDesUserInfo; onEventMainThread saves the success event's
     * string into SharedPre.
     */
    private void getUserInfo() {

        mSProxy.Method("GetDesUserInfo");

    }

    /**
     * Fetches the ad list for the current account, with appType and osType both fixed at 1,
     * through a dynamic-URL call. On code 0 it compares the new list's version with the copy saved
     * by FileSaveUtil and deletes files of dropped ads when the versions differ. It then saves the
     * new list and starts AdDownloadService with the list and mFilePath. Any other code leaves the
     * saved list and files untouched.
     */
    public void getADinfo() {
        Map<String, String> map = new HashMap<>();
        String url = Constant.ADVERTISEMENT_PATH + "list?account=" + SharedPre.getInstance(this).getAccount() + "&appType=" + "1" + "&osType=" + "1";
        map.put("url", url);
        LogUtil.e("广告地址："+url);
        ConnectServiceImpl.DynamicUrl(map, new TObserver<String>(map) {

            @Override
            public void tNext(String val) {
                super.tNext(val);
                LogUtil.e(val);
                PackageModel<ADListBean> model = new Gson().fromJson(val, new TypeToken<PackageModel<ADListBean>>() {
                }.getType());
                if (model.code == 0) {
                    //删除旧广告图无用的图片，防止堆积

                    ADListBean model2 = model.getData();

                    // With no saved list, as on a first run, nothing is deleted. An unchanged
                    // version also skips the file scan.
                    ADListBean oldAdListBean = FileSaveUtil.getObject(MainActivityV2.this);
                    if (oldAdListBean != null) {
                        if (model2.getVersion() != oldAdListBean.getVersion()){
                            deleteGoneFile(model2,oldAdListBean);
                        }
                    }
                    //广告图存在本地
                    FileSaveUtil.saveObject(MainActivityV2.this, model2);
                    // The service receives the whole list on each call; what it downloads or skips
                    // is decided there.
                    Intent intent = new Intent(MainActivityV2.this, AdDownloadService.class);
                    intent.putExtra("ADListBean", model2);
                    intent.putExtra("parentPath", mFilePath);
                    startService(intent);
                }


            }

            // reload and onError only defer to TObserver, so a failed request changes nothing in
            // this activity.
            @Override
            public void reload(Map<String, String> map) {
                super.reload(map);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Runs on a new plain thread so file deletion stays off the main thread. An old ad counts as
     * dropped when its URL does not occur in the comma-joined URLs of the new list. The local file
     * name is the last slash-separated segment of its picture path (type 2) or video URL (type 3),
     * and that file under mFilePath is deleted if present.
     */
    private void deleteGoneFile(final ADListBean pADListBean, final ADListBean pOldADListBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Matching is by substring. With new URLs joined as "a/1,a/2,", an old URL "a/1"
                // counts as kept, as does any old URL that is contained in the joined text.
                StringBuffer sb = new StringBuffer("");
                for (ADbean bean : pADListBean.getAdList()) {
                    sb.append(bean.getUrl()+",");
                }
                for (ADbean bean:pOldADListBean.getAdList()){
                    if(!sb.toString().contains(bean.getUrl())){
                        String[] split = new String[0];
                        if(bean.getAdType()== 2){
                            split = bean.getPics().split("/");
                        }else if(bean.getAdType()== 3){
                            split = bean.getVideoUrl().split("/");
                        }else{
                            return;
                        }
                        // Example: a picture path "img/ad/banner.png" splits into three parts, and
                        // "banner.png" is the file name looked up for deletion.
                        String s = split[split.length - 1];
                        LogUtil.w(">>>>>>> 删除新广告里不存在的文件："+s);
                        File file = new File(mFilePath);
                        // If the folder is created here, the existence check below simply finds no
                        // file.
                        if (!file.exists()){
                            // 若不存在，新建保存目录
                            file.mkdirs();
                        }
                        File filePic = new File(mFilePath,s);
                        if(filePic.exists()){
                            filePic.delete();
                        }
                    }
                }
            }
        }).start();
    }

    //展示获取存储权限是何用的提示框
    public void showPermissionsEffectDialog(){
        // Explains why storage access is needed. OK requests WRITE_EXTERNAL_STORAGE with request
        // code 11, which handleGrantResults answers. Exit clears the global user, marks the app
        // status false, removes all notifications and finishes. The dialog cannot be dismissed any
        // other way, so the user must pick one of the two buttons.
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
        customizeDialog.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
                    }
                }).setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GlobalData.setUser(null);
                SharedPre.getInstance(MainActivityV2.this).saveAppstatus(false);
                NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
                nm.cancelAll(); //清除所有的通知
                finish();
            }
        });
        //不可取消
        customizeDialog.setCancelable(false);
        customizeDialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, grantResults);
    }

    /**
     * Only request code 11 is handled. A grant starts the update check. A denial, or an empty
     * result array as delivered when the request is interrupted, shows the dialog again, so the
     * prompt repeats until the user grants access or exits.
     */
    private void handleGrantResults(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 11:
                //处理当前页面权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    versionUpdate("TAG_SHOW_UPDATE_INFO");
                } else {
                    showPermissionsEffectDialog();
                }
                break;
        }
    }


    /**
     * Handles a notification click delivered to the running activity. The new intent's model
     * replaces mModel and is acted on only when msg_click is set. An ad push opens
     * AdWebViewActivity only when a saved ad list exists, stored user info is non-empty and
     * clickUrl is non-empty. Every other type opens AlarmActivity for the pushed IMEI, which is
     * also kept in mImei.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e(TAG,"===onNewIntent==处理通知栏事件");
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            //如果是到了推送点击程序
            NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
            nm.cancel(getIntent().getIntExtra("nid", 0)); //清除消息
            if (mModel.type.equalsIgnoreCase("ad")) {
                // 如果是广告,但是已经登录了，就不用再次跳转到广告页
                if (FileSaveUtil.getObject(this) != null && !SharedPre.getInstance(this).getUserInfo().isEmpty() ) {
                    if(mModel.clickUrl == null || mModel.clickUrl.isEmpty())return;
                    Intent intent1  = new Intent(this, AdWebViewActivity.class);
                    intent1.putExtra("mUrl", mModel.clickUrl);
                    intent.putExtra("clear",true);
                    startActivity(intent1);
                }


            } else {
                mImei = mModel.imei;
                Intent intent1 = new Intent(this, AlarmActivity.class);
                intent1.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                startActivity(intent1);
            }
        }

    }



    /**
     * isVisible tells onUpdateResponse that the screen is in the foreground. When the stored
     * web-map flag differs from the mode the home fragment was built for, a home fragment of the
     * other kind is created. It is only assigned here and appears the next time the home tab is
     * pushed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        /*
        * 更新显示地图模式在在首页
        * true-显示网页地图
        * false-显示高德地图
        * */
        isVisible = true;
        boolean isShow = mSharedPreferences.getBoolean("is_show_web_map", false);
        if (mIsShowWebMap != isShow){
            Log.e("yzy", "onResume:initHomeFragment ");
            initHomeFragment(isShow);
            mIsShowWebMap = isShow;
        }
    }

    /**
     * Clears isVisible and drops a waiting download dialog before the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        checkUpdateState();
        MobclickAgent.onPause(this);
    }

    /**
     * When the download dialog is present and the update manager reports isAwait, the dialog is
     * removed and the download cancelled. commitNowAllowingStateLoss applies the removal at once
     * and does not throw if state has already been saved.
     */
    private void checkUpdateState() {
        if (mUpdateManager != null) {
            DownloadDialog dialog = (DownloadDialog) getSupportFragmentManager().findFragmentByTag("DownloadDialog");
            if (dialog != null && mUpdateManager.isAwait()) {
                getSupportFragmentManager().beginTransaction().remove(dialog).commitNowAllowingStateLoss();
                mUpdateManager.cancelDownload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handler has an empty body and binds no view ids, so clicks routed here have no effect.
     */
    @Override
    @OnClick({})
    public void onClick(View view) {


    }


    /**
     * Sets the four tab labels, builds the home fragment for the current map mode and installs the
     * tab listener. It must run before onCreate pushes mHomeFragment, which is null until
     * initHomeFragment assigns it.
     */
    private void initView() {
        settingsPage.setText("我的");
        mWebsiteButton.setText("铃行宝");
        mainHome.setText("首页");
        listPage.setText("服务");
        initHomeFragment(mIsShowWebMap);
        Log.e("yzy", "onCreate:initView ");
        initialMenu();
    }

    /**
     * Replaces mHomeFragment with a fresh instance on each call: HomeFragmentWeb when isShow is
     * true, HomeFragment otherwise.
     */
    private void initHomeFragment(boolean isShow) {
        if (isShow){
            mHomeFragment = new HomeFragmentWeb();
        }else {
            mHomeFragment = new HomeFragment();
        }
    }

    /**
     * 版本更新
     */
    private void versionUpdate(String flag) {
        try {

            // Both lookups read this app's own PackageInfo. UpdateManager.execute receives the
            // package name and the versionCode converted to a string.
            String packages = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;

            // 当前应用的版本号
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionCode + "";

            // A new UpdateManager replaces the previous one on every call, so onUpdateSure,
            // onUpdateCancel and checkUpdateState always act on the latest check.
            mUpdateManager = new UpdateManager(flag);
            mUpdateManager.setUpdateCallBack(MainActivityV2.this);
            mUpdateManager.execute(packages, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //菜单相关
    private int mState = R.id.main_rb_home;
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;

    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_service)
    RadioButton listPage;
    @ViewInject(R.id.main_rb_website)
    private RadioButton mWebsiteButton;
    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;

    public String mFilePath;
    /**
     * Built by initHomeFragment. The other three roots are created once with the activity and
     * reused on every tab switch.
     */
    BaseFragment mHomeFragment;
    public ServiceFragment mServiceFragment = new ServiceFragment();
    YunBaoFragment mYunBaoFragment = new YunBaoFragment();
    MineFragment mMineFragment = new MineFragment();
    /**
     * Installs the tab listener, which unchecks the previously stored button, records and checks
     * the new one, shows the matching root fragment and posts a refreshDeviceList event. onEvent
     * calls this again, and setting a listener replaces the old one, so only one listener stays
     * active.
     */
    private void initialMenu() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // mState still holds the previous tab's id here, so the old button is unchecked
                // before mState moves to the new id.
                RadioButton rb = (RadioButton) mRadioGroup.findViewById(mState);
                rb.setChecked(false);
                mState = checkedId;
                rb = (RadioButton) mRadioGroup.findViewById(mState);
                rb.setChecked(true);
                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        tabClicked();
                        break;
                    case R.id.main_rb_service:
                        pushRootFragment(mServiceFragment);
                        tabClicked();
                        break;
                    case R.id.main_rb_website:
                        pushRootFragment(mYunBaoFragment);
                        tabClicked();
                        break;
                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        tabClicked();
                        break;
                }
            }
        });
    }

    /**
     * Posts an EventBusModel whose flag and caller are both "refreshDeviceList" after every tab
     * change; subscribers decide what to refresh.
     */
    private void tabClicked() {
        EventBusModel<String> eventBusModel = new EventBusModel<>();
        eventBusModel.flag = "refreshDeviceList";
        eventBusModel.caller = "refreshDeviceList";
        EventBus.getDefault().post(eventBusModel);
    }

    //通知栏点击事件
    private void notifiClick() {

        // Acts on a push model from the launching intent only when msg_click is set; a logged-out
        // click never reaches this point because onCreate already redirected it. The notification
        // is cancelled first. An ad push opens AdWebViewActivity when clickUrl is non-empty and
        // then returns, and any other push opens AlarmActivity for its IMEI.
        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            //如果是到了推送点击程序
            NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
            nm.cancel(getIntent().getIntExtra("nid", 0)); //清除消息
            if (mModel.type.equalsIgnoreCase("ad")) {
                //广告推送，跳转到广告页面
                if (mModel.clickUrl != null && !mModel.clickUrl.isEmpty()) {
                    Intent intent = new Intent(this, AdWebViewActivity.class);
                    intent.putExtra("mUrl", mModel.clickUrl);
                    startActivity(intent);
                }
                return;
            }
            mImei = mModel.imei;
            Log.e("yzy", "notifiClick: " + mImei);
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("imei", mImei);
            startActivity(intent);
        }
    }

    /**
     * IMEI of the last alarm push that was opened, set by notifiClick and onNewIntent.
     */
    private String mImei = "";



    //Parent
    private List<BaseFragment> mRootFragments = new ArrayList<>();
    /**
     * Roots already added to the container stay in mRootFragments, so they are shown again rather
     * than added twice. mLastRootFragemtn is the root currently visible.
     */
    private BaseFragment mLastRootFragemtn;

    /**
     * Switches the visible root and ignores null or the current root. Stacked detail fragments are
     * popped first, then the previous root is hidden. The new root is shown if it was added
     * before; otherwise it is added with its class name as tag and recorded.
     * commitAllowingStateLoss keeps the switch from being refused after state has been saved.
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mLastRootFragemtn == fragment) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Popping synchronously before this transaction commits means the switch always starts
        // from an empty back stack.
        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
        if (mLastRootFragemtn != null) {
            ft.hide(mLastRootFragemtn);
        }
        if (mRootFragments.contains(fragment)) {
            ft.show(fragment);
        } else {
            ft.add(R.id.app_main_fragment_container, fragment,
                    fragment.getClass().getName());
            mRootFragments.add(fragment);
        }
        mLastRootFragemtn = fragment;
        ft.commitAllowingStateLoss();
    }

    //Fragment
    public synchronized void pushFragment(BaseFragment fragment) {
        // Adds a detail fragment over the current root with slide animations and puts it on the
        // back stack under its class name. The same name is its tag, which onKeyDownIntercept uses
        // to find the top fragment. A fragment whose class matches the top back-stack entry is
        // ignored, so pushing the same screen twice in a row adds only one copy.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter,
                R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter,
                R.anim.app_main_fragment_slide_right_exit);

        int count = fm.getBackStackEntryCount();
        if (count != 0) {
            if (fm.getBackStackEntryAt(count - 1).getName().equals(fragment.getClass().getName())) {
                return;
            }
        }
        ft.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Pops asynchronously and returns true when anything is stacked. A false result means only
     * roots are showing, and the back key falls through to exitApp.
     */
    public synchronized boolean popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * A network state of 0 from Functions.getNetworkState counts as no connection.
     */
    public boolean isNetworkDisable() {
        return Functions.getNetworkState(this) == 0;
    }

    public ImageHelper getImageLoader() {

        return mImageHelper;

    }

    /**
     * Gives the top back-stack fragment the first chance at a key, finding it by the tag that
     * equals its entry name. With nothing stacked, or no fragment under that tag, it returns false
     * and onKeyDown continues.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return false;
        }
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
        if (fragment == null) {
            return false;
        }
        return fragment.onKeyDown(keyCode, event);
    }

    /**
     * Back handling runs in a fixed order: top fragment, open share panel, popping one detail
     * fragment, then the double-press exit. Each step that consumes the key returns true so the
     * later steps are skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mShareHelper!=null&&mShareHelper.isShow()){
                mShareHelper.dismiss();
                return true;
            }
            if (popFragment()) {
                return true;
            }
            if (exitApp(null)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 1000 ms of the stored press time exits: it clears the global user,
     * marks the app status false, cancels all notifications and kills the process. Example: a
     * press at 5000 ms stores 5000 and shows the toast. A press at 5600 ms is 600 ms later and
     * exits, while one at 6200 ms only stores a new time.
     */
    private boolean exitApp(Dialog dialog) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mPressBackTime < 1000) {
            if (dialog != null) {
                dialog.dismiss();
            }
            GlobalData.setUser(null);
            SharedPre.getInstance(this).saveAppstatus(false);
            NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
            nm.cancelAll(); //清除所有的通知
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            return false;
        } else {
            // When a rating prompt is due and none has been built yet, the prompt replaces the
            // toast and the press time is not stored. The next press therefore shows the toast
            // instead of exiting.
            if (isVilableRate() && mRatePopWindow == null) {
                mRatePopWindow = new RatePopWindow(this);
                mRatePopWindow.setRateWindowClickListener(this);
                mRatePopWindow.showWindow();
            } else {
                mPressBackTime = currentTime;
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("common_tip_exit_app"));
            }
            return true;
        }
    }

    /**
     * The prompt is due when no rating time is stored (0) or at least one full 30-day period,
     * 2,592,000,000 ms, has passed since it; Functions.isRateApp then decides. Example: 29 days
     * elapsed divides to 0 and returns false, while 31 days divides to 1.
     */
    private boolean isVilableRate() {

        long rateTime = SharedPre.getInstance(this).getAppRateTime();
        long cTime = System.currentTimeMillis();
        if (rateTime == 0 || (cTime - rateTime) / (1000L * 60L * 60L * 24L * 30L) > 0) {
            return Functions.isRateApp(getPackageName());
        }
        return false;

    }

    /**------------------------------------wait Progress--------------------------------------*/
    protected WaitProgressDialog mProgressDialog = null;

    /**
     * Closes any current dialog before showing a new one, so only the newest progress dialog is
     * tracked.
     */
    public void showProgressDialog(String mess, boolean isCancel) {
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(MainActivityV2.this, mess, isCancel);
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /*--------------------------------------------JPush-------------------------------------------*/





    public void setAliasAndTags() {
        // Resumes JPush if it was stopped, for example by destroyJPush, then sets this device's
        // tags. With a logged-in user whose id is "42" and userType is 1, the set is {"42",
        // "userType_1"}, or "test_userType_1" when API_HOST equals TEST_HOST. With no user, an
        // empty set is sent. The outcome is reported to gotResult.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        Set<String> tagSet = new HashSet<>();
        if (GlobalData.getUser() != null) {
            tagSet.add(GlobalData.getUser().id);
            LogUtil.e(TAG,"===oter platform==setAliasAndTagsByPlatform tag"+GlobalData.getUser().id);
            if (!Constant.API_HOST.equals(Constant.TEST_HOST)) {
                tagSet.add("userType_" + GlobalData.getUser().userType);
            } else {
                tagSet.add("test_userType_" + GlobalData.getUser().userType);
            }

        }
        JPushInterface.setTags(MainApplication.getInstance(), tagSet, this);
    }


    /**
     * Sets the push tags and then handles any clicked push carried by the launching intent.
     */
    public void setPushsAliasAndTagsByPlatform() {
        LogUtil.e(TAG,"===oter platform==setAliasAndTagsByPlatform");
        setAliasAndTags();
        notifiClick();
    }

    /**
     * Clears notifications, sends an empty alias and null tags, and then stops receiving pushes. A
     * later setAliasAndTags call resumes push.
     */
    public void destroyJPush() {

        JPushInterface.clearAllNotifications(getApplicationContext());
        JPushInterface.setAlias(getApplicationContext(), "", this);
        JPushInterface.setTags(getApplicationContext(), null, this);
        JPushInterface.stopPush(getApplicationContext());//停止push的接受
    }
    /**
     * JPush result callback for the tag and alias calls in this class. It only logs, so a failed
     * registration is not retried here.
     */
    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        LogUtil.e(TAG,"arg0=" + alias + "    arg1=" + tags);
    }

    /**
     * Shorthand with request code -1, which the overload below treats as not expecting a result.
     */
    public void startActivity(Class<?> aClass, Bundle bundle) {
        startActivity(aClass, bundle, -1);
    }

    /**
     * A negative request code uses startActivity, and zero or more uses startActivityForResult. A
     * null bundle adds no extras.
     */
    public void startActivity(Class<?> aClass, Bundle bundle, int requestCode) {

        Intent intent = new Intent(this, aClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }

    }



    /**
     * Rating choices from RatePopWindow are not acted on here.
     */
    @Override
    public void onSelectedRate(int rate) {
    }

    /**
     * True between onResume and onPause; onUpdateResponse reads it.
     */
    private boolean isVisible;

    /**
     * Only the HMS resolution request is handled. With RESULT_OK and result code 0, the client
     * reconnects unless it is already connecting or connected. Other codes and a non-OK result are
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR){

            if (resultCode == RESULT_OK){

                int errorCode = data.getIntExtra("intent.extra.RESULT", 0);
                if (errorCode == 0){
                    Log.i(TAG,"错误成功解决");
                    //错误解决成功，未连接时重新连接
                    if (!mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                        mHuaweiApiClient.connect();
                    }
                }else if (errorCode == 13){
                    Log.i(TAG,"解决错误过程被用户取消");
                }else if (errorCode == 8){
                    Log.i(TAG,"发生内部错误，重试可以解决");
                }else {
                    Log.i(TAG,"未知返回码");
                }
            }else {
                Log.i(TAG,"调用解决方案发生错误");
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel, and several
     * independent checks run in turn. A type 4 event from the JPush receiver sets the third tab's
     * top icon to the alarm drawable. A successful GetConfigure stores the sound and vibration
     * settings. A Huawei token event reports the token for the current user through push_haiwei,
     * whose result is only logged. A successful GetDesUserInfo saves the returned string as the
     * stored user info.
     */
    public void onEventMainThread(EventBusModel<?> model) {

        if (model.type == 3 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            if (model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {

            }

        } else if (model.type == 4 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            if (model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                mWebsiteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm, 0, 0);
            }
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            PackageModel<Configure> pm = (PackageModel<Configure>) model.getData();
            if (model.getCode() == 0 && !pm.isNullRecord) {
                LogUtil.e("lun", "==================用户消息全局配置================");
                Configure configure = (Configure) pm.getData();
                // The string "0" means off and any other value means on. Example: sound "0" with
                // shock "1" saves noise off and vibrate on.
                if(configure.sound.equals("0")){
                    SharedPre.getInstance(this).saveNoise(false);
                }else{
                    SharedPre.getInstance(this).saveNoise(true);
                }

                if(configure.shock.equals("0")){
                    SharedPre.getInstance(this).saveVibrate(false);
                }else{
                    SharedPre.getInstance(this).saveVibrate(true);
                }

            }
        }
        else if (model.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
        }else if (model.flag.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")&&model.caller.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")) {
            String huaweiToken = (String) model.data;
            Log.i(TAG,"回调获取Token成功==上报Token"+huaweiToken);
            // GlobalData.getUser() must be non-null here, because its id is sent along with the
            // token.
            mProxy.Method("push_haiwei",GlobalData.getUser().id,huaweiToken);
        }else if (model.flag.equals("com.fennovel.app.modules.message.push.get.msg")&&model.caller.equals("com.fennovel.app.modules.message.push.get.msg")) {
            String msg = (String)model.data;
            Log.i(TAG,"回调收到友盟推送消息"+msg);
        }
        if (model.flag.equals(C.message.getSuccessFlag("push_haiwei"))){
            PackageModel<Object> pm = (PackageModel<Object>) model.getData();
            if(pm.code==0&&!pm.isNullRecord){
                Log.i(TAG,"回调获取Token成功==上报Token==getSuccessFlag 成功=="+model.msg+"===="+model.data);
            }else {
                Log.i(TAG,"回调获取Token成功==上报Token==getFailureFlag "+model.msg+"===="+model.data);
            }
        }else if (model.flag.equals(C.message.getFailureFlag("push_haiwei"))){
            Log.i(TAG,"回调获取Token成功==上报Token==getFailureFlag "+model.msg+"===="+model.data);
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetDesUserInfo"))){
            // The stored user info saved here is what onNewIntent checks before it opens an ad
            // page.
            if(model.getCode()==0&&!model.getData().isNullRecord) {
                PackageModel<Object> pm = (PackageModel<Object>) model.getData();
                SharedPre.getInstance(MainActivityV2.this).saveUserInfo((String)pm.getData());
            }
        }
    }


    /**
     * Any String posted on EventBus resets navigation to the home tab. mState is set to home, the
     * listener is reinstalled, and the home button is checked so the listener shows mHomeFragment.
     * If home is already checked, the button reports no change and the listener does not run.
     */
    public void onEvent(String str) {
            Log.e("yzy", "onEvent: " + str);
        mState = R.id.main_rb_home;
        initialMenu();
        RadioButton radioButton = mRadioGroup.findViewById(mState);
        radioButton.setChecked(true);
    }

    /**
     * Builds an HMS client with the push API and connects. A connection leads to
     * getHuaiWeiPushTokenAsyn, and a suspension reconnects at once. A user-resolvable failure
     * posts resolveError to the main looper, and its outcome returns in onActivityResult under
     * REQUEST_HMS_RESOLVE_ERROR. Other failures are only logged.
     */
    private void initHuaiWeiPush() {
        mHuaweiApiClient = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnected");
                        getHuaiWeiPushTokenAsyn();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnectionSuspended==" + cause);
                        //重连
                        mHuaweiApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnectionFailed" + result.getErrorCode());
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
                            final int errorCode = result.getErrorCode();

                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    HuaweiApiAvailability.getInstance().resolveError(MainActivityV2.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                    }
                })
                .build();
        mHuaweiApiClient.connect();
    }

    /**
     * Requests a push token only on a connected client. Otherwise it starts a connection and
     * returns, and onConnected calls this method again. The callback for the token result has an
     * empty body.
     */
    private void getHuaiWeiPushTokenAsyn() {
        if (!mHuaweiApiClient.isConnected()){
            Log.i(TAG,"获取token失败，原因：HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
            return;
        }
        Log.i(TAG,"异步接口获取push token");
        //异步接口获取push token
        HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

    //------------------------------------------------------------版本更新----------------------------------------
    @Override
    public void onUpdateResponse(UpdateInfo info) {
        // The dialog is shown in both cases. When the screen is not in the foreground, the
        // download is also cancelled, and onUpdateSure runs a new check whenever the manager
        // reports it is not waiting.
        if (isVisible) {
            showUpdateDialog(info);
        } else {
            showUpdateDialog(info);
            mUpdateManager.cancelDownload();
        }
    }

    /**
     * Removes any fragment tagged "DownloadDialog" before adding a new one, so at most one update
     * dialog exists. The same tag lets checkUpdateState and dismissUpdateDialog find it. Immediate
     * commits that allow state loss keep this from failing when the callback arrives after state
     * is saved.
     */
    private void showUpdateDialog(UpdateInfo response) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("DownloadDialog");
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        mDownloadDialog = DownloadDialog.newInstance(response);
        mDownloadDialog.setOnUpdateEventListener(this);
        fm.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();

    }

    /**
     * An update error only closes the dialog; no retry happens here.
     */
    @Override
    public void onUpdateError(String error) {
        dismissUpdateDialog();
    }

    private void dismissUpdateDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("DownloadDialog");
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * The dialog closes first, and then the downloaded file goes to installApk with the
     * application context.
     */
    @Override
    public void onUpdateFileSuccess(File file) {
        dismissUpdateDialog();
        installApk(MainApplication.getInstance(), file);
    }

    /**
     * The percentage is computed in long arithmetic before narrowing. Example: max 2,000,000 and
     * count 500,000 give 100*500000/2000000 = 25. The raw sizes are cast to int for the dialog.
     */
    @Override
    public void onUpdateProgress(long max, long count) {
        long l = 100 * count / max;
        int i = (int) l;
        if (mDownloadDialog != null) {
            mDownloadDialog.updateProgress((int) max, (int) count, i);
        }
    }

    @Override
    public void onUpdateStart(long max) {
        if (mDownloadDialog != null) {
            mDownloadDialog.startUpdate((int) max);
        }
    }

    /**
     * The user confirmed the update. If a manager exists and is waiting, its download starts. With
     * no manager, or one that is no longer waiting, a new check runs with TAG_HIDE_UPDATE_INFO.
     */
    @Override
    public void onUpdateSure() {
        if (mUpdateManager == null) {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
            return;
        }

        if (mUpdateManager.isAwait()) {
            mUpdateManager.startDownLoad();
        } else {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
        }
    }

    /**
     * Cancels through the latest manager. versionUpdate creates it before any update callback can
     * show a dialog.
     */
    @Override
    public void onUpdateCancel() {
        mUpdateManager.cancelDownload();
    }

    /**
     * Opens the system package installer on the file with the APK MIME type.
     * FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application context rather
     * than an activity. A null context or file does nothing.
     */
    private void installApk(Context context, File file){

        if (context == null || file == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * This callback and every OnBleManagerListener callback after it have empty bodies, so BLE
     * events delivered to this activity change nothing.
     */
    @Override
    public void setData(byte[] data) {

    }

    @Override
    public void getData(String data) {

    }

    @Override
    public void connectionSuccess() {

    }

    @Override
    public void connectionFailed(boolean isFailedmax) {

    }

    @Override
    public void startScanDevice() {

    }

    @Override
    public void searchBleDevice(BluetoothDevice device) {

    }

    @Override
    public void endScanDevice() {

    }

    @Override
    public void disconnect(boolean b) {

    }

    @Override
    public void getRssi(int rssi) {

    }

    @Override
    public void bluetoothOn() {

    }

    @Override
    public void bluetoothOff() {

    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public void cmdTimeTimeOut(int cmd) {

    }
}
