/*
 * Hosts the app's four bottom tabs as fragments switched by a RadioGroup, and coordinates push
 * tags, notification taps, version updates and network-change posts around them. onCreate either
 * hands a notification tap to SplashActivity when no user is logged in, or does the following:
 * builds the tabs, sets push tags, sends GetAppVersionInfo, GetDesUserInfo and
 * QueryTailingVehicleType through ServiceProcessProxy, and registers a network callback. Replies
 * and app-wide signals arrive as EventBusModel posts in onEventMainThread, which matches each one
 * by its flag and caller strings. An update reply passes through a storage-permission check into
 * UpdateManager, whose callbacks drive the "DownloadDialog" fragment and finally install the APK.
 * Tab state is shared through currentId and mState, and pushed pages live on the back stack under
 * their class names so key events can reach the top page.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.BackStackEntry;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.google.gson.Gson;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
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
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.DeviceHandAddActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.utils.LogToFile;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.UpdateManageDialog;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback, RatePopWindow.RateWindowClickListener, UpdateManager.UpdateCallBack, UpdateManageDialog.OnUpdateEventListener, OnBleManagerListener {
    /**
     * Request code passed to resolveError for a user-resolvable HMS connection failure;
     * onActivityResult matches it to read the outcome of the resolution.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    public static final String TAG = "csy.push";
    /**
     * Bundle key under which onSaveInstanceState stores currentId and initFragments reads it back
     * after recreation.
     */
    private final static String SAVED_CURRENT_ID = "currentId";
    /**
     * Assigned early in onCreate, before the login redirect, so even an instance that redirects
     * and finishes is briefly stored here.
     */
    public static MainActivity instance;

    /**
     * Time of the last back press that showed the exit toast; exitApp measures the next press
     * against it.
     */
    private long mPressBackTime;
    private ImageHelper mImageHelper;
    /**
     * Copied from the boolean "flag" extra of the launching intent, false when that extra is
     * absent.
     */
    public boolean mFlag;
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.main_rb_website)
    private RadioButton mWebsiteButton;
    private HuaweiApiClient mHuaweiApiClient;
    /**
     * Push payload from the "msg_model" extra; notifiClick and onNewIntent route on its type,
     * clickUrl and imei.
     */
    private NotifiPushModel mModel;
    /**
     * Created only in notifyUpdateDialog once an update is announced, so it is null before that;
     * onUpdateSure checks for this.
     */
    private UpdateManager mUpdateManager;
    private FragmentManager mFragmentManager;
    private RatePopWindow mRatePopWindow;
    private boolean mIsShowWebMap;
    /**
     * Root fragment currently shown by pushRootFragment; it is hidden before the next root is
     * shown, and pushing it again is skipped.
     */
    private BaseFragment mLastRootFragemtn;
    /**
     * Every root fragment added so far, so a later push of the same object shows it instead of
     * adding it a second time.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<>();
    /**
     * Kept only so onCreate can tell a fresh start from a recreation when deciding whether to
     * check the default tab.
     */
    private Bundle mSavedInstanceState;
    private SharedPreferences mSharedPreferences;
    private ServiceProcessProxy mSProxy;
    /**
     * Registered in onCreate on Lollipop and later; set to null in onDestroy after unregistering,
     * so the unregister runs at most once per registration.
     */
    private NetworkCallbackImpl mNetworkCallback;

    protected WaitProgressDialog  mProgressDialog = null;
    private UpdateManageDialog mDownloadDialog;
    /**
     * True between onResume and onPause; onUpdateResponse reads it to decide whether to keep the
     * download running.
     */
    private boolean isVisible=false;

    /**
     * Fragment tags in tab order: index i tags fragmentClasses.get(i) and matches the radio button
     * mapped to i in initialMenu, so these lists must keep the same order.
     */
    public static final List<String> PAGE_TAG = Arrays.asList(
            "HomeFragment.class",
            "ServiceFragment.class",
            "YunBaoFragment.class",
            "MineFragment.class");

    private String mImei = "";//调出报警页面的imei号
    /**
     * Compared with AppVersionInfo.getUpdateFlag in onEventMainThread; only these two flag values
     * lead to an update prompt.
     */
    private String FORCED_UPDATE = "1";//强制更新
    private String REMIND_UPDATE = "0";//提醒用户更新
    /**
     * Latest version reply, kept so handleGrantResults can still show the update once the storage
     * permission has been granted.
     */
    private AppVersionInfo appVersionInfo;
    /**
     * Mutable copy of PAGE_TAG, used for fragment lookups and as tags when adding tab fragments.
     */
    List<String> PAGE_TAGS = new ArrayList<>(PAGE_TAG);
    private List<Class<? extends BaseFragment>> fragmentClasses = Arrays.asList(HomeFragment.class, ServiceFragment.class, YunBaoFragment.class, MineFragment.class);
    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove would throw, so it always
     * has exactly four slots, filled by initFragments.
     */
    private List<Fragment> fragments = Arrays.asList(null, null, null, null);
    /**
     * Index of the tab fragment now shown; switchFragment hides it before showing the new tab and
     * then updates it.
     */
    private int currentId = 0;

    @ViewInject(R.id.main_rb_me)
    RadioButton        settingsPage;
    @ViewInject(R.id.main_rb_service)
    RadioButton listPage;
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    /**
     * Id of the checked bottom button, starting at home; the group listener unchecks it before
     * recording the new id.
     */
    private int        mState = R.id.main_rb_home;

    /**
     * Returns the HMS client, which is null until initHuaiWeiPush has built it.
     */
    public HuaweiApiClient getmHuaweiApiClient() {
        return mHuaweiApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // Sets the @ContentView layout and fills the @ViewInject fields; the radio group and
        // buttons used below depend on this.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
        mFlag = getIntent().getBooleanExtra("flag", false);

        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap reaching this activity without a logged-in user is handed to
        // SplashActivity with the same payload, a msg_click marker and the notification id. This
        // instance then finishes before any registration, so none of the setup below runs for it.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            intent.putExtra("msg_click",true);
            intent.putExtra("msg_model", mModel);
            intent.putExtra("nid",getIntent().getIntExtra("nid",0));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
            return ;
        }
        AppManager.addActivity(this);
        MainApplication.getInstance().addActivity(this);
        mImageHelper = new ImageHelper(this);
        // Registers the onEventMainThread and onEvent handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // Writes false under is_show_web_map and reads it straight back, so mIsShowWebMap is false
        // after every onCreate, whatever was stored before.
        mSharedPreferences = getSharedPreferences("web_map_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("is_show_web_map", false);
        edit.commit();
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        // Checks the home button only on a fresh start. initialMenu has not yet set the group
        // listener, so this check switches no fragment by itself. After recreation, the saved
        // currentId decides the tab instead.
        Log.e("yzy", "onCreate:mSavedInstanceState " + mSavedInstanceState);
        if (mSavedInstanceState == null) {
            ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
        }
        initView(savedInstanceState);

        SharedPre.getInstance(this).saveAppstatus(true);
        // Requests runtime permissions only on Android M or later and only on the first run; the
        // first-run flag is cleared right after the request, so a denial is not asked again from
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SharedPre.getInstance(this).getIsFirstRUN()) {
            PermissionsUtil.checkAndRequestPermissions(this);
            SharedPre.getInstance(this).saveIsFirstRun(false);
        }
        // Sets the push tags, then handles the notification that started this activity through
        // notifiClick.
        setPushsAliasAndTagsByPlatform();

        // Sends the installed version; the reply is acted on in onEventMainThread only when its
        // caller is MainActivity.versionUpdate.
        versionUpdate("TAG_SHOW_UPDATE_INFO");
        LogToFile.init(MainApplication.getInstance());
        // The user-info reply is saved to SharedPre in onEventMainThread, and onNewIntent later
        // checks that saved value before opening an ad.
        getUserInfo();

        // An imei passed in "scanImei" opens DeviceHandAddActivity on top right away; an empty or
        // absent extra is ignored.
        final String stringExtra = getIntent().getStringExtra("scanImei");
        if (!TextUtils.isEmpty(stringExtra)) {
            Intent addDevice = new Intent(this, DeviceHandAddActivity.class);
            addDevice.putExtra("imei", stringExtra);
            startActivity(addDevice);
        }
        // The NetworkCallback API needs Lollipop, so earlier versions get no network events from
        // this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetWorkChange();
        }
        // The vehicle type list in the reply is saved as JSON in onEventMainThread.
        mSProxy.Method("QueryTailingVehicleType");

    }

    /**
     * The request is built with no extra criteria, so the callback follows networks matching the
     * builder's defaults and posts their changes on the EventBus.
     */
    private void registerNetWorkChange() {
        mNetworkCallback = new NetworkCallbackImpl();
        NetworkRequest request = new NetworkRequest.Builder()
                .build();
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerNetworkCallback(request, mNetworkCallback);
    }

    private void getUserInfo() {
        mSProxy.Method("GetDesUserInfo");
    }

    /**
     * Shown when the storage permission for the update is denied, and it cannot be cancelled. The
     * user either requests the permission again with code 11, which loops back through
     * handleGrantResults, or exits. Exiting clears the user, marks the app as not running, cancels
     * all notifications and finishes.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    }
                }).setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GlobalData.setUser(null);
                SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, grantResults);
    }

    /**
     * Only request code 11, the storage request for updates, is handled. A grant shows the pending
     * update from appVersionInfo. Anything else, including an empty result array from an
     * interrupted request, reopens the explanation dialog.
     */
    private void handleGrantResults(int requestCode, int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifyUpdateDialog(appVersionInfo);
            } else {
                showPermissionsEffectDialog();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e(TAG, "===onNewIntent==处理通知栏事件");
        // Handles a notification tapped while this activity already exists; only intents carrying
        // both a msg_model and msg_click set to true are routed, and the rest are ignored.
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("nid", 0));
            // Ad pushes open AdWebViewActivity only when FileSaveUtil returns a saved object, the
            // stored user info is not empty, and clickUrl is set; otherwise nothing opens.
            if(mModel.type.equalsIgnoreCase("ad")){
                //广告推送，跳转到广告页面
                if (FileSaveUtil.getObject(this)!=null&&!SharedPre.getInstance(this).getUserInfo().isEmpty()) {
                    if(mModel.clickUrl==null||mModel.clickUrl.isEmpty()){
                        return;
                    }
                    Intent adIntent = new Intent(this, AdWebViewActivity.class);
                    adIntent.putExtra("mUrl",mModel.clickUrl);
                    intent.putExtra("clear",true);
                    startActivity(adIntent);
                }
            }else if (mModel.type.equalsIgnoreCase("cancleVehicleShare")) {
                // Share-cancel pushes open MyVehicleActivity for the pushed imei; every other type
                // falls to the alarm branch and opens AlarmActivity.
                mImei = mModel.imei;

                intent = new Intent(this, MyVehicleActivity.class);
                intent.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                startActivity(intent);
            } else {//车辆报警推送，跳转到报警显示界面
                mImei = mModel.imei;
                intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause for session statistics, and marks the activity as in
        // the foreground for onUpdateResponse.
        MobclickAgent.onResume(this);
        isVisible=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible=false;
        MobclickAgent.onPause(this);
    }

    /**
     * Removes the DownloadDialog and cancels the download when the manager reports isAwait,
     * discarding a prompt still waiting for confirmation; does nothing before an update has been
     * announced.
     */
    private void checkUpdateState() {
        if (mUpdateManager != null) {
            UpdateManageDialog fragment = (UpdateManageDialog) getSupportFragmentManager().findFragmentByTag("DownloadDialog");
            if (fragment != null) {
                if (mUpdateManager.isAwait()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                    mUpdateManager.cancelDownload();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers devices below Lollipop, where nothing was registered, and makes a
        // repeated unregister impossible.
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    /**
     * Sets the bottom button labels in code, then builds the tab fragments before the menu, so the
     * group listener is attached only once the fragments exist.
     */
    private void initView(Bundle savedInstanceState) {
        settingsPage.setText("我的");
        mWebsiteButton.setText("官网");
        mainHome.setText("遥控");
        listPage.setText("服务");

        Log.e("yzy", "onCreate:initView ");
        initFragments(savedInstanceState);
        initialMenu();
    }

    /**
     * Reuses tab fragments that the FragmentManager restored under their PAGE_TAGS tag and creates
     * the missing ones. Each fragment already added is hidden, so switchFragment ends up showing
     * just one.
     */
    private void initFragments(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.set(i, mFragmentManager.findFragmentByTag(PAGE_TAGS.get(i)));
            if (fragments.get(i) == null) {
                try {
                    // Instantiated reflectively, which needs each tab class to have a public
                    // no-argument constructor.
                    fragments.set(i, fragmentClasses.get(i).newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("yzy", "onCreate:initView initFragments" + e);
                }
            }
            if (fragments.get(i).isAdded()) {
                mFragmentManager.beginTransaction().hide(fragments.get(i)).commitAllowingStateLoss();
            }
        }
        // Restores the tab index saved in onSaveInstanceState, falling back to 0 when the key is
        // absent.
        if (savedInstanceState != null) {
            int savedId = savedInstanceState.getInt(SAVED_CURRENT_ID, 0);
            if (savedId >= 0 && savedId <= 4)
                currentId = savedId;
        }

        // Shows the current tab; on a fresh start this adds HomeFragment, index 0, to the
        // container.
        switchFragment(currentId, false);
    }

    /**
     * Single-argument form, used when switching tabs in response to an event.
     */
    private void switchFragment(int i) {
        switchFragment(i, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible tab index so initFragments can reopen the same tab after recreation.
        outState.putInt(SAVED_CURRENT_ID, currentId);
    }

    /**
     * Hides the current tab and shows tab i in one transaction, adding it under its PAGE_TAGS tag
     * the first time. For example, going from tab 0 to an unadded tab 3 hides HomeFragment, adds
     * MineFragment and shows it. commitAllowingStateLoss lets this run even after state is saved.
     * When i equals currentId, the same fragment is hidden and then shown, so it stays visible.
     */
    private void switchFragment(int i, boolean streamline) {

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (fragments.get(i).isAdded()) {
            //获取当前要切换的tab页面位置
            fragmentTransaction.hide(fragments.get(currentId));
            fragmentTransaction.show(fragments.get(i));

        } else {
            fragmentTransaction.hide(fragments.get(currentId));
            fragmentTransaction.add(R.id.app_main_fragment_container, fragments.get(i), PAGE_TAGS.get(i));
            fragmentTransaction.show(fragments.get(i));
        }
        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commitAllowingStateLoss();
        currentId = i;

    }

    /**
     * Sends the versionName of the installed package through mSProxy as GetAppVersionInfo; a
     * missing package is only logged.
     */
    private void versionUpdate(String tag) {
        try {
            String pkName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            String localVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            LogUtil.e("localVersion == ", localVersion);
            mSProxy.Method("GetAppVersionInfo", localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    @OnClick({})
    public void onClick(View v) {

    }

    private void initialMenu() {
        // Posts refreshUrl each time the website button is tapped, even when it is already
        // checked. A tap still checks the button, so when it was not checked, the group listener
        // below runs as well.
        findViewById(R.id.main_rb_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusModel<String> refreshUrl = new EventBusModel<>();
                refreshUrl.flag = "refreshUrl";
                refreshUrl.caller = "refreshUrl";
                EventBus.getDefault().post(refreshUrl);
            }
        });
        // Keeps mState in step with the checked button and maps the four buttons to tab indices 0
        // to 3 in PAGE_TAG order, posting refreshDeviceList after every switch. An id outside the
        // four cases updates mState but switches nothing.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(false);
                mState = checkedId;
                ((RadioButton) mRadioGroup.findViewById(checkedId)).setChecked(true);
                switch (checkedId) {
                    case R.id.main_rb_home:
                        switchFragment(0, false);
                        tabClicked();
                        break;
                    case R.id.main_rb_service:
                        switchFragment(1, false);
                        tabClicked();
                        break;
                    case R.id.main_rb_website:
                        switchFragment(2, false);
                        tabClicked();
                        break;
                    case R.id.main_rb_me:
                        switchFragment(3, false);
                        tabClicked();
                        break;
                }
            }
        });
    }

    /**
     * Posts refreshDeviceList with the same string as flag and caller, the way the other posts in
     * this activity pair the two.
     */
    private void tabClicked() {
        EventBusModel<String> model = new EventBusModel<>();
        model.flag = "refreshDeviceList";
        model.caller = "refreshDeviceList";
        EventBus.getDefault().post(model);
    }

    /**
     * Routes the notification that launched the activity, read from getIntent(), much as
     * onNewIntent does. Ad pushes open AdWebViewActivity when clickUrl is set, share-cancel pushes
     * open MyVehicleActivity, and any other type cancels the notification by nid and opens
     * AlarmActivity. Unlike onNewIntent, the ad branch does not look at the saved user info.
     */
    private void notifiClick() {
        Intent intent;
        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            if (mModel.type.equalsIgnoreCase("ad")) {
                //广告推送，跳转到广告页面
                if (mModel.clickUrl != null && !mModel.clickUrl.isEmpty()) {
                    intent = new Intent(this, AdWebViewActivity.class);
                    intent.putExtra("mUrl", mModel.clickUrl);
                    startActivity(intent);
                }
            } else if (mModel.type.equalsIgnoreCase("cancleVehicleShare")) {
                mImei = mModel.imei;
                intent = new Intent(this, MyVehicleActivity.class);
                intent.putExtra("imei", mImei);
                Log.e("cjk", "notifiClick:cancleVehicleShare");
                startActivity(intent);
            } else {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("nid", 0));
                mImei = mModel.imei;
                Log.e("cjk", "notifiClick:AlarmActivity");
                intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
            }
        }
    }

    /**
     * Makes fragment the single visible root. A null fragment, or the current root, is ignored.
     * Otherwise the whole back stack is popped at once and the previous root hidden. The fragment
     * is then shown if it was added before, or else added under its class name and remembered. The
     * pops run immediately, before this transaction commits, so pushed pages are gone before the
     * new root appears.
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {
        if (fragment == null || mLastRootFragemtn == fragment)
            return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
        if (mLastRootFragemtn != null) {
            ft.hide(mLastRootFragemtn);
        }
        if (mRootFragments.contains(fragment)) {
            ft.show(fragment);
        } else {
            ft.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
            mRootFragments.add(fragment);
        }
        mLastRootFragemtn = fragment;
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds fragment over the container and onto the back stack, with slide animations for enter,
     * exit, pop-enter and pop-exit. Its tag and the back stack entry name are both its class name,
     * which lets onKeyDownIntercept find the top page again. When the top entry already has that
     * class name, the call returns, so a double tap does not stack a duplicate page.
     */
    public synchronized void pushFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter, R.anim.app_main_fragment_slide_left_exit, R.anim.app_main_fragment_slide_right_enter, R.anim.app_main_fragment_slide_right_exit);
        int count = fm.getBackStackEntryCount();
        if (count != 0) {
            BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            if (entry.getName().equals(fragment.getClass().getName()))
                return;
        }

        ft.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();

    }

    /**
     * Pops asynchronously and reports whether there was an entry, so onKeyDown consumes back only
     * when a pushed page was open.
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
     * True only when Functions.getNetworkState reports 0.
     */
    public boolean isNetworkDisable() {
        return Functions.getNetworkState(this) == 0;
    }

    public ImageHelper getImageHeplper() {
        return mImageHelper;
    }

    /**
     * Gives the page on top of the back stack first refusal on a key, looking it up by the entry
     * name, which pushFragment sets to the same class name it uses as the tag. With an empty
     * stack, or no fragment under that tag, the key is not consumed here.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0)
            return false;

        BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(entry.getName());
        return fragment == null ? false : fragment.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (onKeyDownIntercept(keyCode, event))
            return true;

        // Back then pops a pushed page if there is one; otherwise it goes through the double-press
        // exit check.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (popFragment())
                    return true;
                if (exitApp(null))
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exits on a second back press within 1000 ms of the one that showed the toast. For example,
     * presses at 5000 and 5600 ms give 600 < 1000, so the user is cleared, the app marked not
     * running, all notifications cancelled and the process killed. A first press, or one 1000 ms
     * or more later, stores its time, shows the exit tip and returns true so the key is consumed.
     */
    private boolean exitApp(Dialog dialog) {
        long curTime = System.currentTimeMillis();
        boolean val = (curTime - mPressBackTime) < 1000;
        if (val) {
            if (dialog != null)
                dialog.dismiss();
            GlobalData.setUser(null);
            SharedPre.getInstance(this).saveAppstatus(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            return false;
        } else {
            mPressBackTime = curTime;
            ToastUtil.showToast(this, getString(R.string.common_tip_exit_app));
            return true;
        }
    }


    private boolean isVilableRate() {
        long rateTime = SharedPre.getInstance(this).getAppRateTime();
        long curTime = System.currentTimeMillis();
        // The divisor is 30 days in milliseconds, 2,592,000,000, so the integer division stays 0
        // until a full 30 days have passed since the stored rate time: 20 days give 0 and 31 days
        // give 1. A stored 0 counts as eligible, and in either case Functions.isRateApp must also
        // return true.
        boolean val = (rateTime == 0 || ((curTime - rateTime) / (1000L * 60 * 60 * 24 * 30)) > 0) && Functions.isRateApp(getPackageName());
        return val;
    }

    public void showProgressDialog(String msg, boolean cannelAble) {
        // Dismisses any earlier dialog first, so showing through here leaves at most one wait
        // dialog open.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, cannelAble);
    }

    public void closeProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Resumes JPush if it was stopped, then replaces the device tags. With user id 7, loginUser
     * demo and userType 2, the set is 7_demo plus userType_2, or test_userType_2 when API_HOST
     * equals TEST_HOST. Without a user, the set stays empty. The result is reported to gotResult.
     */
    public void setAliasAndTags() {
        Context context = getApplicationContext();
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
        Set<String> set = new HashSet<String>();
        if (GlobalData.getUser() != null) {
            set.add(GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser);
            LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform tag" + GlobalData.getUser().id);
            if (!Constant.API_HOST.equals(Constant.TEST_HOST)) {
                set.add("userType_" + GlobalData.getUser().userType);
            } else {
                set.add("test_userType_" + GlobalData.getUser().userType);
            }
        }
        JPushInterface.setTags(MainApplication.getInstance(), set, this);
    }

    /**
     * Called from onCreate; besides setting tags, it triggers routing of the notification that
     * launched the activity.
     */
    public void setPushsAliasAndTagsByPlatform() {
        LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform");
        setAliasAndTags();
        notifiClick();
    }

    /**
     * Description: 清空极光推送
     */
    public void destroyJPush() {
        Context context = getApplicationContext();
        JPushInterface.clearAllNotifications(context);
        // Each call passes this activity as callback, so the results are logged in gotResult; push
        // stays stopped until setAliasAndTags resumes it.
        JPushInterface.setAlias(context, "", this);
        JPushInterface.setTags(context, null, this);
        JPushInterface.stopPush(context);
    }

    @Override
    public void gotResult(int arg0, String arg1, Set<String> arg2) {
        // Only logs the JPush result code, alias and tags; nothing here acts on a failure.
        LogUtil.e(TAG, "arg0=" + arg1 + "    arg1=" + arg2);
    }

    /**
     * Starts clazz without expecting a result; -1 selects plain startActivity in the overload
     * below.
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        this.startActivity(clazz, bundle, -1);
    }

    /**
     * A requestCode of 0 or more goes through startActivityForResult, so onActivityResult receives
     * it; a null bundle adds no extras.
     */
    public void startActivity(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the HMS resolution request is handled. On RESULT_OK, the intent.extra.RESULT code
        // decides: 0 means resolved, and the client reconnects unless it is already connecting or
        // connected. Codes 13, 8 and any others, like a non-OK result, are only logged.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                int errorCode = data.getIntExtra("intent.extra.RESULT", 0);
                if (errorCode == 0) {
                    Log.i(TAG, "错误成功解决");
                    if (!mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                        mHuaweiApiClient.connect();
                    }
                } else if (errorCode == 13) {
                    //解决错误过程被用户取消
                    Log.i(TAG, "解决错误过程被用户取消");
                } else if (errorCode == 8) {
                    //发生内部错误，重试可以解决
                    Log.i(TAG, "发生内部错误，重试可以解决");
                } else {
                    //未知返回码
                    Log.i(TAG, "未知返回码");
                }
            } else {
                //调用解决方案发生错误
                Log.i(TAG, "调用解决方案发生错误");
            }
        }
    }

    /**
     * EventBus delivers every posted EventBusModel here on the main thread, so each block filters
     * by flag, and often by caller. Blocks for server replies check getCode and isNullRecord
     * before reading getData.
     */
    public void onEventMainThread(EventBusModel model) {

        //升级推送消息 消息flag，type相同 去更新界面
        if (model.type == 3 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
        }
        // A type 4 push from the JPush receiver swaps the website button's top icon for the alarm
        // drawable; nothing in this activity swaps it back.
        if (model.type == 4 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mWebsiteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm, 0, 0);
        }
        /** 获取用户消息配置 广播 */
        if (model.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            PackageModel success = model.getData();
            if (model.getCode() == 0 && !success.isNullRecord) {
                LogUtil.e("lun", "==================用户消息全局配置================");
                // A value of "0" turns sound, and below vibration, off; any other string turns the
                // setting on.
                if (((Configure) success.getData()).sound.equals("0")) {
                    //关闭声音
                    SharedPre.getInstance(MainActivity.this).saveNoise(false);
                } else {
                    //开启声音
                    SharedPre.getInstance(MainActivity.this).saveNoise(true);
                }
                if (((Configure) success.getData()).shock.equals("0")) {
                    //关闭震动
                    SharedPre.getInstance(MainActivity.this).saveVibrate(false);
                } else {
                    //开启震动
                    SharedPre.getInstance(MainActivity.this).saveVibrate(true);
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetConfigure"))) {

        }

        // A push token event carries the token in data; it is reported as push_haiwei with the
        // id_loginUser key, the same form setAliasAndTags uses as a tag.
        if (model.flag.equals("com.fennovel.app.modules.message.push.huaiwei.get.token") && model.caller.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")) {
            String token = (String) model.data;
            Log.i(TAG, "回调获取Token成功==上报Token" + token);
            mSProxy.Method("push_haiwei", GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser, token);
        } else if (model.flag.equals("com.fennovel.app.modules.message.push.get.msg") && model.caller.equals("com.fennovel.app.modules.message.push.get.msg")) {
            String msg = (String) model.data;
            Log.i(TAG, "回调收到友盟推送消息" + msg);
        }

        // The push_haiwei reply is only logged, whether it succeeds or fails.
        if (model.flag.equals(C.message.getSuccessFlag("push_haiwei"))) {
            PackageModel success = model.getData();
            if (success.code == 0 && !success.isNullRecord) {
                Log.i(TAG, "回调获取Token成功==上报Token==getSuccessFlag 成功==" + model.msg + "====" + model.data);
            } else {
                Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + model.msg + "====" + model.data);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("push_haiwei"))) {
            Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + model.msg + "====" + model.data);
        }

        // Saves the user info string; onNewIntent requires it to be non-empty before opening an ad
        // from a notification.
        if (model.flag.equals(C.message.getSuccessFlag("GetDesUserInfo"))) {
            if (model.getCode() == 0 && !model.getData().isNullRecord) {
                PackageModel success = model.getData();
                SharedPre.getInstance(MainActivity.this).saveUserInfo((String) success.getData());
            }
        }
        // Opens DeviceHandAddActivity for an imei scanned elsewhere, as the scanImei extra does in
        // onCreate.
        if (model.flag.equals("out_scan_imei")) {
            final String data = (String) model.data;
            Intent addDevice = new Intent(this, DeviceHandAddActivity.class);
            addDevice.putExtra("imei", data);
            startActivity(addDevice);
        }
        // Acts only on the reply to versionUpdate's own request, and both flag values 1 and 0
        // prompt. The info is saved as JSON under AppVersionInfo. Then, on M or later, the storage
        // permission is checked and, if missing, requested with code 11, so handleGrantResults
        // continues with appVersionInfo. Any other flag shows nothing.
        if (model.flag.equals(C.message.getSuccessFlag("GetAppVersionInfo")) && model.caller.equals("MainActivity.versionUpdate")) {

            if (model.getCode() == 0 && !model.getData().isNullRecord) {
                final AppVersionInfo data = (AppVersionInfo) model.getData().getData();
                appVersionInfo = data;
                if (data.getUpdateFlag().equals(FORCED_UPDATE) || data.getUpdateFlag().equals(REMIND_UPDATE)) {
                    SharedPre.getInstance(MainActivity.this).putString("AppVersionInfo", new Gson().toJson(data));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            notifyUpdateDialog(data);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        }
                    } else {
                        notifyUpdateDialog(data);
                    }
                }
            }


        } else if (model.flag.equals(C.message.getFailureFlag("GetAppVersionInfo"))) {

        } else if (model.flag.equals("switch_to_index") && model.caller.equals("switch_to_index")) {
            // Returns to the home tab after a device is added: other screens are told
            // add_device_success, the me button is unchecked, home is checked and tab 0 is shown.
            EventBusModel<String> model1 = new EventBusModel<>();
            model1.flag = "add_device_success";
            model1.caller = "add_device_success";
            EventBus.getDefault().post(model1);
            ((RadioButton) mRadioGroup.findViewById(R.id.main_rb_me)).setChecked(false);
            ((RadioButton) mRadioGroup.findViewById(R.id.main_rb_home)).setChecked(true);
            switchFragment(0);
        }

        // Keeps the raw data array of the vehicle type reply from model.json, with every backslash
        // removed before saving, so the text a\/b is stored as a/b. A parse error is only logged.
        if (model.flag.equals(C.message.getSuccessFlag("QueryTailingVehicleType")) && model.getCode() == 0 && !model.getData().isNullRecord) {
            try {
                JSONObject obj = new JSONObject(model.json);
                JSONArray data = (JSONArray) obj.get("data");
                SharedPre.getInstance(this).saveVehicleTypeListJson(data.toString().replace("\\", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits 2000 ms on the calling thread's looper, then creates a fresh UpdateManager with this
     * activity as callback and passes it every field of the version info. Its replies arrive in
     * onUpdateResponse and the other UpdateCallBack methods. Both callers run on the main thread,
     * which has the looper the Handler needs.
     */
    private void notifyUpdateDialog(final AppVersionInfo data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUpdateManager = new UpdateManager("TAG_SHOW_UPDATE_INFO");
                mUpdateManager.setUpdateCallBack(MainActivity.this);
                mUpdateManager.execute(data.getAppVersion(), data.getDownloadUrl(), data.getDesc(), data.getUpdateTime(), data.getDownloadAppkey(), data.getUpdateFlag(), data.getFileSize());
            }
        }, 2000);

    }

    /**
     * Any String posted on EventBus returns the menu to the home tab: the listeners are set again
     * and the home button is checked. If another tab was checked, this fires the group listener
     * and shows tab 0.
     */
    public void onEvent(String data) {
        Log.e("yzy", "onEvent: " + data);
        mState = R.id.main_rb_home;
        initialMenu();
        ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
    }

    /**
     * Builds an HMS client for the push API and connects. A connection requests the token and a
     * suspension reconnects. A user-resolvable failure posts resolveError to the main looper with
     * REQUEST_HMS_RESOLVE_ERROR, whose outcome arrives in onActivityResult.
     */
    private void initHuaiWeiPush() {
        mHuaweiApiClient = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnected");
                        getHuaiWeiPushTokenAsyn();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnectionSuspended==" + cause);
                        mHuaweiApiClient.connect();
                    }
                }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnectionFailed" + result.getErrorCode());
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
                            final int errorCode = result.getErrorCode();
                            Handler mHandler = new Handler(getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                    }
                }).build();
        mHuaweiApiClient.connect();
    }


    /**
     * Requests the token only on a connected client; otherwise it starts a connection and returns,
     * and onConnected then calls this again.
     */
    private void getHuaiWeiPushTokenAsyn() {

        if (!mHuaweiApiClient.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
            return;
        }
        Log.i(TAG, "异步接口获取push token");
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(TokenResult tokenResult) {

            }
        });
    }

    @Override
    public void onUpdateResponse(UpdateInfo updateInfo) {
        // The update dialog is shown in both cases; when the activity is not in the foreground,
        // the download is also cancelled.
        if (isVisible) {
            showUpdateDialog(updateInfo);
        } else {
            showUpdateDialog(updateInfo);
            mUpdateManager.cancelDownload();
        }
    }

    /**
     * Removes any existing DownloadDialog before adding the new one under the same tag, so at most
     * one exists. commitNowAllowingStateLoss runs each step at once, even after state is saved, so
     * findFragmentByTag sees the result straight away.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("DownloadDialog");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        mDownloadDialog = UpdateManageDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        fragmentManager.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();
    }

    @Override
    public void onUpdateError(String errorMsg) {
        // An error only closes the dialog; a new attempt starts again through onUpdateSure.
        dismissUpdateDialog();
    }

    private void dismissUpdateDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("DownloadDialog");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onUpdateFileSuccess(File updateFile) {
        // Closes the dialog first, then hands the downloaded file to the package installer.
        dismissUpdateDialog();
        installApk(MainApplication.getInstance(), updateFile);
    }

    @Override
    public void onUpdateProgress(long total, long current) {
        // Percent done is computed in long before narrowing: 5,000,000 of 20,000,000 bytes gives
        // 500,000,000 / 20,000,000 = 25. Multiplying in long avoids int overflow once current
        // passes about 21,474,836 bytes.
        int result = (int) (current * 100 / total);
        if (mDownloadDialog != null)
            mDownloadDialog.updateProgress((int) total, (int) current, result);
    }

    @Override
    public void onUpdateStart(long total) {
        if (mDownloadDialog != null) {
            mDownloadDialog.startUpdate((int) total);
        }
    }

    @Override
    public void onUpdateSure() {
        // Confirmation starts the waiting download when isAwait reports true; with no manager, or
        // one not waiting, the version check is requested again.
        if (mUpdateManager == null) {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
        } else {
            if (mUpdateManager.isAwait()) {
                mUpdateManager.startDownLoad();
            } else {
                versionUpdate("TAG_HIDE_UPDATE_INFO");
            }
        }
    }

    @Override
    public void onUpdateCancel() {
        // Cancels through the manager created for the announced update.
        mUpdateManager.cancelDownload();
    }

    /**
     * From Android N, a file Uri cannot be handed to another app, so the APK is shared through
     * FileProvider under the authority packageName + ".provider", with a temporary read grant.
     * Older versions pass the file Uri directly. Both start a new task with the APK MIME type.
     */
    private void installApk(Context context, File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile); //在AndroidManifest中的android:authorities值
            if (apkFile.exists()) {
                LogUtil.e("vApkFile exists");
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }


    @Override
    public void onSelectedRate(int selectedIndex) {

    }


    @Override
    public void bluetoothOff() {

    }

    @Override
    public void bluetoothOn() {

    }

    @Override
    public void cmdTimeTimeOut(int id) {

    }

    @Override
    public void connectionFailed(boolean isReconnect) {

    }


    @Override
    public void connectionSuccess() {

    }

    @Override
    public void disconnect(boolean isManual) {

    }

    @Override
    public void endScanDevice() {

    }

    @Override
    public void getData(String data) {

    }

    @Override
    public void getRssi(int rssi) {

    }


    @Override
    public void scanTimeOut() {

    }

    @Override
    public void searchBleDevice(BluetoothDevice device) {

    }

    @Override
    public void setData(byte[] data) {

    }

    @Override
    public void startScanDevice() {

    }

    /**
     * Turns connectivity callbacks into EventBusModel posts with the Networkreciver flag: type 200
     * when a network becomes available, and 404 when one is losing or lost. Capability and link
     * changes are only logged. The callbacks come from ConnectivityManager rather than the UI
     * thread, and EventBus hands the posts to onEventMainThread subscribers on the main thread.
     */
    private class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            EventBusModel model = new EventBusModel();
            model.flag = "com.fennovel.app.reciver.Networkreciver";
            model.type = 200;
            model.msg = LanguageUtil.getInstance().getString("protocol_network_none");
            EventBus.getDefault().post(model);
            LogUtil.e(TAG, "onAvailable");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            // onLosing and onLost post the same type 404, so subscribers cannot tell them apart by
            // type.
            EventBusModel model = new EventBusModel();
            model.flag = "com.fennovel.app.reciver.Networkreciver";
            model.type = 404;
            model.msg = LanguageUtil.getInstance().getString("protocol_network_none");
            EventBus.getDefault().post(model);
            LogUtil.e(TAG, "onLosing");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            EventBusModel model = new EventBusModel();
            model.flag = "com.fennovel.app.reciver.Networkreciver";
            model.type = 404;
            model.msg = LanguageUtil.getInstance().getString("protocol_network_none");
            EventBus.getDefault().post(model);
            LogUtil.e(TAG, "onLost");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            LogUtil.e(TAG, "onCapabilitiesChanged");
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            LogUtil.e(TAG, "onLinkPropertiesChanged");
        }
    }
}
