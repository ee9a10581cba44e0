/*
 * Home screen for the user's vehicles: it loads the vehicle list from the server, or from cached
 * JSON when offline, shows the current vehicle's status, and sends control commands to it. Server
 * calls go through mSProxy.Method, and each reply arrives in onEventMainThread under a success or
 * failure flag built from the same method name. When Bluetooth has linked and the token handshake
 * has finished (mConnected), commands go out instead as AES-encrypted single bytes through
 * BleManager, and replies come back in setData. One main-thread Handler runs all timed steps: the
 * periodic scan, the delayed connect, the token request, command timeouts and RSSI polling. In
 * startup mode "0", the RSSI readings drive automatic arm and disarm commands.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.c.NativeController;
import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.tailing.cloud.PhysicalExaminationActivity;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.utils.LogToFile;
import com.fennovel.app.views.widget.NoPaddingTextView;
import com.fennovel.app.yunche.activity.MipcaActivityCapture;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.fennovel.aesndk.AesEncryptionUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanreto.frame.common.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnBleManagerListener so that BleManager reports scans, connection changes, received
 * data and RSSI to this fragment. The listener is added in initBle and removed in
 * destroyBluetooth.
 */
public class HomeFragment extends BaseFragment implements OnBleManagerListener {

    /**
     * Toast duration in milliseconds, used when the startup mode is switched to "0" (manual), both
     * offline and on a server reply.
     */
    private static final int CHANGE_RESPONSIVE_MODE_TOAST_TIME = 5000;
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;

    @ViewInject(R.id.ivBluetooth)
    private ImageView ivBluetooth;
    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;
    @ViewInject(R.id.ivLockStatus)
    private ImageView ivLockStatus;
    @ViewInject(R.id.iv_manual)
    ImageView ivManual;
    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint;
    @ViewInject(R.id.iv_responsive)
    ImageView ivResponsive;
    @ViewInject(R.id.ivSpeed)
    private ImageView ivSpeed;
    @ViewInject(R.id.ivZuoTong)
    private ImageView ivZuoTong;
    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;
    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;
    /**
     * Vehicles shown on this screen, with currentIndex pointing at the selected one. Every method
     * that reads an element checks for null or empty first, because getCurDevice does no bounds
     * check of its own.
     */
    private ArrayList<Device> mDevices;
    private HomeAdapter mHomeAdaper;
    private MediaPlayer mediaPlayer;
    @ViewInject(R.id.rl_manual)
    RelativeLayout rlManual;
    @ViewInject(R.id.rl_responsive)
    RelativeLayout rlResponsive;
    private SharedPre sharedPre;
    @ViewInject(R.id.tvBluetooth)
    private TextView tvBluetooth;
    @ViewInject(R.id.tvDeviceStatus)
    private TextView tvDeviceStatus;
    @ViewInject(R.id.tv_electric)
    NoPaddingTextView tvElectric;
    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;
    @ViewInject(R.id.tvLockStatus1)
    private TextView tvLockStatus1;
    @ViewInject(R.id.tvPower)
    private TextView tvPower;
    @ViewInject(R.id.tv_rssi)
    TextView tvRssi;
    @ViewInject(R.id.tvSpeed)
    private TextView tvSpeed;
    @ViewInject(R.id.tv_status)
    private TextView tvStatus;
    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;
    @ViewInject(R.id.viewDeviceStatus)
    private View viewDeviceStatus;
    @ViewInject(R.id.viewMiddle)
    private View viewMiddle;
    @ViewInject(R.id.viewStart)
    private View viewStart;
    /**
     * Startup mode of the current vehicle as a string, "0" or "1"; changeStartupMode parses it as
     * an int. Only "0" turns on the RSSI-driven arm/disarm logic and the lock that is sent when
     * Bluetooth disconnects.
     */
    private String mStartupType = "1";

    /**
     * Has no bounds check, so it throws IndexOutOfBoundsException when mDevices is empty; callers
     * guard with a size check first.
     */
    private Device getCurDevice() {
        return mDevices.get(currentIndex);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        sharedPre = SharedPre.getInstance(getActivity());
        mediaPlayer = new MediaPlayer();
        return view;
    }

    public Toast toast;
    /**
     * Order matters here. The EventBus registration comes before getCarDetailList so the list
     * reply cannot arrive unheard, and initData creates mDevices before setDevices calls clear on
     * it. The progress dialog is closed either by the GetCarDetailList event or straight away on
     * the offline path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);

        initData();
        showProgressDialog("请稍后");
        getCarDetailList();
        initBle();
        setUIStyle();
        // Writes the RSSI thresholds that getRssi reads back from SharedPre.
        setRssi();
    }

    /**
     * Swaps the middle background and the button image while a finger is down on the two buttons,
     * and restores them on release or cancel.
     */
    private void setUIStyle() {
        ivZuoTong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewMiddle.setBackgroundResource(R.drawable.bg_middle_left);
                    ivZuoTong.setBackgroundResource(R.drawable.ic_home_tongzuo_press);
                    Log.e("CSY", "==ivFindCar =bg_middle_left");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("CSY", "==ivFindCar =bg_middle_black");
                    viewMiddle.setBackgroundResource(R.drawable.bg_middle_black);
                    ivZuoTong.setBackgroundResource(R.drawable.ic_home_tongzuo);
                } else {
                    Log.e("CSY", "==事件 =" + event.getAction());
                }

                // Returning false leaves the event unconsumed, so the view's normal click still
                // fires and reaches onClick.
                return false;
            }


        });
        ivFindCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewMiddle.setBackgroundResource(R.drawable.bg_middle_right);
                    ivFindCar.setBackgroundResource(R.drawable.ic_home_xunche_press);
                    Log.e("CSY", "==ivFindCar =bg_middle_left");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("CSY", "==ivFindCar =bg_middle_black");
                    viewMiddle.setBackgroundResource(R.drawable.bg_middle_black);
                    ivFindCar.setBackgroundResource(R.drawable.ic_home_xunche);
                } else {
                    Log.e("CSY", "==事件 =" + event.getAction());
                }

                return false;
            }


        });
    }


    /**
     * Starts the splash screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because it is not an Activity, and then kills this process so the app comes back up fresh.
     */
    public void restartApp() {
        Intent intent = new Intent(MainApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The BleConfig singleton receives the service, read and write UUIDs before this fragment
     * registers as listener. The first scan is then scheduled 20 s out, and the MSG_SEND_SCAN
     * handler re-posts itself every 10 s from then on.
     */
    private void initBle() {

        BleConfig
                .getInstance()
                .setEnableLog(true)//是否打印log，调试模式
                .setServiceUuid(UUID.fromString("0000FEE5-0000-1000-8000-00805f9b34fb"))//绑定服务UUID
                .setReadUuid(UUID.fromString("0000FEB6-0000-1000-8000-00805f9b34fb"))//绑定读特征UUID
                .setWriteUuid(UUID.fromString("0000FEB5-0000-1000-8000-00805f9b34fb"))//绑定写特征UUID
                .setServiceUuids(new UUID[]{UUID.fromString("0000FEE5-0000-1000-8000-00805F9B34FB")});//绑定服务列表UUID


        BleManager.getInstance(getActivity()).addOnBleManagerListener(this);

        Message msgScan = handler.obtainMessage();
        msgScan.what = MSG_SEND_SCAN;
        handler.sendMessageDelayed(msgScan, 20000);


    }

    private void initData() {
        mDevices = new ArrayList<>();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).barColor(R.color.common_main_start).statusBarDarkFont(false).fitsSystemWindows(true).init();
    }

    /**
     * Index into mDevices of the vehicle shown; set by setDevices and setCurrentCar.
     */
    private int currentIndex = 0;

    private int tempIndex = 0;
    private boolean isFirstInit = true;

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable. This stops the
     * scan loop, RSSI polling, timeouts and the status refresh, which would otherwise keep firing
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyBluetooth();
        handler.removeCallbacksAndMessages(null);


    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("BL==== hoem fragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("BL==== hoem fragment onResume");
    }


    // 获取车辆列表
    private void getCarDetailList() {
        if (!NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            // 无网络时使用缓存的车辆列表
            closeProgressDialog();
            // This local String hides the field of the same name; the field is assigned through
            // this.mDevices below.
            String mDevices = SharedPre.getInstance(getActivity()).getString("mDevices", "");
            if (!mDevices.equals("")) {
                ArrayList<Device> homeDevice = new Gson().fromJson(mDevices, new TypeToken<ArrayList<Device>>() {
                }.getType());
                // If the cached JSON parses to null, the field becomes null, and the null checks
                // in the click and event handlers then skip all vehicle actions.
                this.mDevices = homeDevice;
                if (homeDevice != null) {
                    // The list passed in is a clone because setDevices calls mDevices.clear()
                    // before addAll. Passing the same list object would empty it before it could
                    // be copied back.
                    setDevices((ArrayList<Device>) homeDevice.clone());
                }
            }

        } else {
            mSProxy.Method("GetCarDetailList");
        }


    }

    // 界面上可以切换的用户
    public final static String USER_CAN_CHANGE_ACCOUNT = "1";
    // 界面上可以添加设备的用户
    public final static String USER_CAN_ADD_DEVICE = "3";

    private String devStatus;
    /**
     * 车辆正在使用的索引
     */
    public static int currentCarUsingIndex = 0;


    /**
     * The annotation binds these numeric view ids to onClick, while the switch below matches R.id
     * constants. A view is handled only when its id is both listed here and matched by a case.
     */
    @OnClick({2131297387, 2131296976, 2131296978, 2131298003, 2131297001, 2131297993, 2131296971, 2131296988,
            2131296955, 2131296373, 2131297994, 2131296987, 2131297699, 2131298007, 2131297087, 2131297093, 2131297408,
            2131297405, 2131296365})
    public void onClick(View v) {

        // Most vehicle actions follow one pattern. When mConnected is true, a BLE progress dialog
        // is shown, a 10 s MSG_SEND_TIME_OUT is posted and one encrypted command byte is sent;
        // setData handles the reply. Otherwise the matching server instruction goes out for the
        // current IMEI, and its reply comes as an event.
        switch (v.getId()) {

            // 添加设备
            case R.id.btvAdDevice:
                startActivity(new Intent(getActivity(), MipcaActivityCapture.class));

                break;

            // 车辆位置定位
            case R.id.llLocationTaiLing:
            case R.id.ivCarLocation:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", getCurDevice());
                bundle.putSerializable("arraylist", mDevices);
                Intent intent = new Intent(getActivity(), DeviceSingleActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                break;

            // 修改车辆设置
            case R.id.tvSetting:
            case R.id.llSettingTaiLing:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                if (mDevices != null && mDevices.size() != 0) {
                    Intent it = new Intent(getActivity(), VehicleSettingActivity.class);
                    it.putExtra("imei", getCurDevice().imei);
                    it.putExtra("icon", getCurDevice().icon);
                    // as goSettingActivity: the screen needs these to unbind and to show the pairing code
                    it.putExtra("devicename", getCurDevice().getVehicleName());
                    it.putExtra("shareStatus", getCurDevice().shareStatus);
                    it.putExtra("ble_pairing_code", getCurDevice().bluetoothCode);
                    it.putExtra("isFromHone", true);
                    getActivity().startActivity(it);
                }

                break;

            // 未读消息
            case R.id.ivMessage2:
            case R.id.viewMessage1:
                setHasNews(true);
                Intent intent2 = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(intent2);
                break;

            //坐通
            case R.id.ivZuoTong:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                // mConnected is set only after the token handshake (see getTokenSuccess), so a
                // link that is up but not yet authorised still takes the server path.
                if (mConnected) {
                    showProgressDialogForBle("请稍后", true);
                    handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
                    // parseInt("05", 16) gives 5, the same command byte that setData matches with
                    // out[0] == 0x05 when the reply comes back.
                    BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("05", 16)));
                } else {
                    if ("离线".equals(tvDeviceStatus.getTag())) {
                        showToast("设备不在线");
                        return;
                    }
                    showProgressDialog("请稍后");
                    mSProxy.Method("send_Custom_Instruct_New_Mute", getCurDevice().imei, "UART1TC,c20500c7#");
                }
                break;

            // 寻车
            case R.id.ivFindCar:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
                    showProgressDialogForBle("请稍后", true);
                    // Command byte 8; the reply is handled by the 0x08 branch of setData.
                    BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("08", 16)));
                } else {
                    if ("离线".equals(tvDeviceStatus.getTag())) {
                        showToast("设备不在线");
                        return;
                    }
                    showProgressDialog("请稍后");
                    mSProxy.Method("send_Custom_Instruct_New_FindCar", getCurDevice().imei, "UART1TC,c20800ca#");
                }
                break;

            // 启动或者设防
            case R.id.viewStart:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    showProgressDialogForBle("请稍后", true);
                    handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
                    // The viewStart tag is written by the status setters: "ic_home_start" after
                    // disarm, "ic_home_chefang" after arm or start. So the tag decides between
                    // start (0x06) and disarm (0x02).
                    if (viewStart.getTag().equals("ic_home_start")) {
                        // Marks the pending BLE command as the start command; it is cleared by the
                        // 0x02 reply branch or by the timeout.
                        mCurrentIsBleXiHuo = true;
                        BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("06", 16)));
                    } else {
                        BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("02", 16)));
                    }
                } else {
                    if ("离线".equals(tvDeviceStatus.getTag())) {
                        showToast("设备不在线");
                        return;
                    }
                    showProgressDialog("请稍后");
                    if (viewStart.getTag().equals("ic_home_start")) {
                        mSProxy.Method("send_Custom_Instruct_New_StarACC", getCurDevice().imei, "UART1TC,c20600c4#");
                    } else {
                        mSProxy.Method("send_Custom_Instruct_New_StarACC", getCurDevice().imei, "UART1TC,c20200c0#");
                    }
                }
                break;

            // 车辆锁门或者上锁
            case R.id.viewLockOrUnlock:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }

                if ("离线".equals(tvDeviceStatus.getTag())) {
                    showToast("设备不在线");
                    return;
                }
                showProgressDialog("请稍后");


                if (mConnected) {
                    handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
                    showProgressDialogForBle("请稍后", true);
                    // Byte 0x01 is the same arm command that sendSheFang sends automatically; the
                    // 0x01 branch of setData handles the reply.
                    BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("01", 16)));
                } else {
                    mSProxy.Method("send_Custom_Instruct_New_UnLock", getCurDevice().imei, "UART1TC,c20100c3#");
                }

                break;

            // 云体检
            case R.id.viewYunTiJian:

                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                Intent it = new Intent(getActivity(), PhysicalExaminationActivity.class);
                it.putExtra("imei", getCurDevice().imei);
                getActivity().startActivity(it);
                break;

            // 手动启动
            case R.id.rl_manual:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                // Offline, the manual mode "0" is applied and stored locally only. reConntectedNet
                // later pushes the stored "startupType" to the server when the network-up event
                // arrives.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mStartupType = "0";
                    sharedPre.putString("startupType", "0");
                    changeStartupMode(mStartupType);
                    showToast(getString(R.string.responsive_mode_success), CHANGE_RESPONSIVE_MODE_TOAST_TIME);
                    return;
                }


                showProgressDialog("请稍后");
                // The reply is handled in the update_VehicleStartupWay block of onEventMainThread,
                // which sets mStartupType and toggles the two mode buttons.
                mSProxy.Method("update_VehicleStartupWay", getCurDevice().imei, "0");

                break;
            // 响应启动
            case R.id.rl_responsive:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mStartupType = "1";
                    sharedPre.putString("startupType", "1");
                    changeStartupMode(mStartupType);

                    return;
                }

                showProgressDialog("请稍后");
                mSProxy.Method("update_VehicleStartupWay", getCurDevice().imei, "1");

                break;

        }
    }

    @ViewInject(R.id.et_rssi_low)
    EditText etRssiLow;
    @ViewInject(R.id.et_rssi_high)
    EditText etRssiHigh;

    /**
     * The thresholds are rewritten on every start; getRssi puts a minus sign in front, so these
     * become -65 and -70 dBm.
     */
    private void setRssi() {
        sharedPre.putString("rssiLow", "65");
        sharedPre.putString("rssiHigh", "70");

    }

    /**
     * 刷新设备状态消息
     */
    public static final int REFRESH_DEVICE_STATUS = -1;
    /**
     * 刷新设备状态被等待时间
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 5000;
    /**
     * Set true when a 4-byte token reply is decrypted in setData; reset by
     * updateMenuStation(false).
     */
    private boolean isGetTokeSuccess;

    /**
     * Called on the main thread for each posted EventBusModel. Each block checks the flag on its
     * own, and the flags are distinct strings, so within one if/else chain at most one branch
     * matches an event.
     */
    public void onEventMainThread(EventBusModel busModel) {

        if (busModel.type == 3) {
            if (busModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && busModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                // setHasNews(false) makes the unread red dot visible.
                setHasNews(false);
            }
        }

        //网络状态断开，直接更新状态为离线
        if (mDevices == null || mDevices.size() == 0) {
            // 车辆列表为空时不更新状态
        } else if (busModel.type == 404 && busModel.flag.equals("com.fennovel.app.reciver.Networkreciver")) {
            setDevicesStatus();
        } else if (busModel.type == 200 && busModel.flag.equals("com.fennovel.app.reciver.Networkreciver")) {
            // When the network comes back, the locally stored startup mode is re-sent first, then
            // the status text is refreshed.
            reConntectedNet();
            setDevicesStatus();
        }


        if (busModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel packageModel = (PackageModel<List<Device>>) busModel.getData();
            if (busModel.getCode() == 0) {
                // A successful but empty list goes to setDevices(null), which hides the vehicle
                // panel and shows the add-device layout.
                if (((List<Device>) packageModel.getData()).size() > 0) {
                    setDevices((List<Device>) packageModel.getData());
                } else {
                    setDevices(null);
                }
            } else {
                showCustomToast(busModel.getData().msg);
            }
        } else if (busModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), busModel.getCode()));
        }

        //启动或熄火
        if (busModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = busModel.getData();
            LogUtil.e("成功响应:当前设备:" + busModel.getData().msg);
            if (busModel.getCode() == 0) {
                // Vehicle status "4" gets its own toast; any other status plays sound type "1" and
                // shows the server message. In both cases getCarStaus also rewrites the status
                // icons and curStatus as a side effect.
                if ("4".equals(packageModel.getData().getVehicleStatus())) {
                    showToast("熄火成功，30秒后自动设防");
                } else {
                    controlVoice("1");
                    showCustomToast(busModel.getData().msg);
                }
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));


            } else {
                showCustomToast(busModel.getData().msg);
            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), busModel.getCode()));
        }
        //锁门
        if (busModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = busModel.getData();
            if (busModel.getCode() == 0) {
                showCustomToast(busModel.getData().msg);
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                controlVoice("2");
            } else {
                showCustomToast(busModel.getData().msg);
            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), busModel.getCode()));
        }

        //上锁
        if (busModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = busModel.getData();
            LogUtil.e("成功响应:当前设备:" + busModel.getData().msg);
            if (busModel.getCode() == 0) {
                controlVoice("3");
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(busModel.getData().msg);
            } else {
                showCustomToast(busModel.getData().msg);
            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), busModel.getCode()));
        }
        //寻车
        if (busModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = busModel.getData();
            LogUtil.e("成功响应:当前设备:" + busModel.getData().msg);
            if (busModel.getCode() == 0) {

                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(busModel.getData().msg);
                controlVoice("6");

            } else {
                showCustomToast(busModel.getData().msg);

            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), busModel.getCode()));
        }


        //坐通
        if (busModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = busModel.getData();
            if (busModel.getCode() == 0) {
                controlVoice("5");
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(busModel.getData().msg);
            } else {
                showCustomToast(busModel.getData().msg);
            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), busModel.getCode()));
        }


        //查询车辆电瓶和电量
        if (busModel.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {
            PackageModel<VehicleBatteryAndKilome> packageModel = busModel.getData();
            LogUtil.e("startupType", mStartupType);
            LogUtil.e("成功响应:当前设备:" + busModel.getData().msg);
            // Code 4006 is treated like success, so its data is drawn too.
            if (busModel.getCode() == 0 || busModel.getCode() == 4006) {

                setBattery(packageModel.getData().getElectricity());
                setSpeed(packageModel.getData().getSpeed());
                if (packageModel.getData().btWaitTime != null && !"".equals(packageModel.getData().btWaitTime)){
                    // btWaitTime is in seconds and becomes milliseconds; for example "3" gives
                    // 3000. A non-numeric value would throw NumberFormatException here.
                    TIME_DELAY_UPDATA_BL_STATUS_TIME = Integer.parseInt(packageModel.getData().btWaitTime) * 1000 ;
                }
                // changeStatus posts refreshDeviceStatusRunnable again. Together with the retries
                // in the two failure paths below, this keeps polling the current vehicle about
                // every 5 s.
                changeStatus(packageModel.getData());

            } else {
                showCustomToast(busModel.getData().msg);
                // On an error code, the status request is retried after
                // REFRESH_DEVICE_STATUS_DELAY_TIME.
                handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);

            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
        }

        //保存指令日志
        if (busModel.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {

            PackageModel<InstructResponse> packageModel = busModel.getData();
            if (busModel.getCode() == 0) {
                // The saved-log reply carries the vehicle status, so the lock text and icons are
                // refreshed from it.
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("SaveInsLog"))) {
            // 保存日志失败时不做处理
        }
        // 添加成功，
        else if (busModel.flag.equals("add_device_success") && busModel.caller.equals("add_device_success")) {
            // 刷新车辆列表
            getCarDetailList();
        } else if (busModel.flag.equals("mode_change_success") && busModel.caller.equals("mode_change_success")) {
            if (busModel.data != null) {
                // Changes only the current device's startupType and does not call
                // changeStartupMode, so the mode buttons keep their old state until the next mode
                // update.
                getCurDevice().startupType = (String) busModel.data;
                setStatusByMcType();
            }
        } else if (busModel.flag.equals("refreshDeviceList") && busModel.caller.equals("refreshDeviceList")) {

            LogUtil.e("点击了tab，刷新数据");
        } else if (busModel.flag.equals("flag_location_request") && busModel.caller.equals("flag_location_request")) {
            goLocationActivity();

        } else if (busModel.flag.equals("flag_setting_request") && busModel.caller.equals("flag_setting_request")) {
            // data must be an Integer; any other type throws ClassCastException at this cast.
            goSettingActivity((Integer) busModel.data);

        } else if (busModel.flag.equals("flag_currentCar_set_request") && busModel.caller.equals("flag_currentCar_set_request")) {
            // 选择当前车辆
            setCurrentCar(Integer.parseInt("" + busModel.data));

        } else if (busModel.flag.equals("flag_cloud_check") && busModel.caller.equals("flag_cloud_check")) {
            // 云体检（工作单）

            goCloudCheck();
        } else if (busModel.flag.equals("flag_segment_travel") && busModel.caller.equals("flag_segment_travel")) {
            // 历史足迹

            goHistoricalTrack();
        }
        //更新响应启动和手动启动
        if (busModel.flag.equals(C.message.getSuccessFlag("update_VehicleStartupWay")) && !busModel.caller.equals("HomeFragment.reConntectedNet")) {
            closeProgressDialog(); //关闭进度条

            if (busModel.getCode() == 0) {
                UpdateVehicleStartupWay data = (UpdateVehicleStartupWay) busModel.getData().getData();
                String startupType = data.getStartupType();
                String imei = data.getImei();
                // The vehicle's mode is stored only if the reply's IMEI is still the current
                // vehicle, but the buttons are toggled from the reply either way.
                if (getCurDevice().imei.equals(imei)) {
                    getCurDevice().startupType = startupType;
                    mStartupType = startupType;

                }
                if (startupType.equals("0")) {
                    showToast(getString(R.string.responsive_mode_success), CHANGE_RESPONSIVE_MODE_TOAST_TIME);
                }
                changeStartupMode(startupType);
            } else {

                try {
                    // On an error code, the message is read from the raw JSON's "msg" field; if
                    // that field is missing, the exception is printed and no toast is shown.
                    showToast(new JSONObject(busModel.json).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } else if (busModel.flag.equals(C.message.getFailureFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            showToast(R.string.alivc_err_no_network);

        }

        if (busModel.flag.equals("go_mycar_activity") && busModel.caller.equals("go_mycar_activity")) {
            startActivity(MyVehicleActivity.class);

        }


    }



    //云体检
    private void goCloudCheck() {
        if (mDevices == null || mDevices.size() == 0) {
            return;
        }
        Intent it = new Intent(getActivity(), PhysicalExaminationActivity.class);
        it.putExtra("imei", getCurDevice().imei);
        getActivity().startActivity(it);
    }

    //历史足迹
    private void goHistoricalTrack() {
        if (mDevices == null || mDevices.size() == 0) {
            return;
        }
        String imei = getCurDevice().imei;
        String vehicleName = getCurDevice().vehicleName;
        // 跳转到界面
        Intent intent2 = new Intent(getActivity(), DeviceHistoricalTrackActvitiy.class);
        intent2.putExtra("imei", imei);
        intent2.putExtra("devicename", vehicleName);
        startActivity(intent2);

    }

    private boolean isOpenAlertVoice = false;

    /**
     * Plays a raw sound for the given type code only when isOpenAlertVoice is true; codes other
     * than 1, 2, 3, 5 and 6 play nothing. Each call gets a new player from MediaPlayer.create.
     */
    private void controlVoice(String type) {

        if (isOpenAlertVoice) {
            switch (type) {
                case "1":// 启动
                    MediaPlayer.create(getContext(), R.raw.qidong).start();
                    break;
                case "2"://设防
                    MediaPlayer.create(getContext(), R.raw.shefang).start();
                    break;
                case "3"://撤防
                    MediaPlayer.create(getContext(), R.raw.chefang).start();
                    break;

                case "5"://坐垫打开
                    MediaPlayer.create(getContext(), R.raw.zuotong).start();
                    break;

                case "6"://寻车
                    MediaPlayer.create(getContext(), R.raw.xunche).start();
                    break;
            }
        }

    }

    /**
     * Sends the startup mode kept in SharedPre (default "1") to the server for the current
     * vehicle. This is how a mode chosen offline in onClick reaches the server.
     */
    private void reConntectedNet() {
        String startup_type = "";
        startup_type = sharedPre.getString("startupType", "1");
        mSProxy.Method("update_VehicleStartupWay", getCurDevice().imei, startup_type);

    }


    /**
     * null means the user has no vehicles, so the add-device layout is shown. Otherwise the list
     * is copied into mDevices, the vehicle in use is selected, the list is cached for offline
     * start, and a status refresh is scheduled.
     */
    private void setDevices(List<Device> devices) {

        if (devices == null) {
            llRootDevice.setVisibility(View.GONE);
            llRootAddDevice.setVisibility(View.VISIBLE);
        } else {


            tvLockStatus1.setVisibility(View.VISIBLE);
            llRootDevice.setVisibility(View.VISIBLE);
            llRootAddDevice.setVisibility(View.GONE);
            mDevices.clear();
            mDevices.addAll(devices);

            // The vehicle whose usageState is 1 becomes current; see getSelectedCarIndex.
            currentIndex = getSelectedCarIndex(mDevices);


            // The same "mDevices" key that getCarDetailList reads when there is no network.
            SharedPre.getInstance(getActivity()).putString("mDevices", GsonUtil.GsonString(mDevices));


            sharedPre.putString("vehicleName", getCurDevice().vehicleName);


            // Keeps currentIndex at or below the last position before setCurrentCar uses it.
            if (currentIndex > mDevices.size() - 1) {
                currentIndex = mDevices.size() - 1;
            }
            if (mDevices.size() > 0) {
                setCurrentCar(currentIndex);
            }
            // The first status poll starts 5 s after the list is drawn; its reply keeps the poll
            // going (see changeStatus).
            handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
            LogUtil.e("com 当前使用车辆;" + getCurDevice().imei);

        }
    }


    //车辆设置
    private void goSettingActivity(int position) {

        if (mDevices == null || mDevices.size() == 0) {
            return;
        }
        if (position < 0 || position >= mDevices.size()) {
            showToast("网络繁忙，请稍后再试");
            return;
        }


        Device device = mDevices.get(position);
        Intent it = new Intent(getActivity(), VehicleSettingActivity.class);
        it.putExtra("imei", device.imei);
        it.putExtra("icon", device.vehicleImageUrl);
        it.putExtra("devicename", device.getVehicleName());
        it.putExtra("shareStatus", device.shareStatus);
        it.putExtra("ble_pairing_code", device.bluetoothCode);
        it.putExtra("isFromHone", true);
        getActivity().startActivity(it);
    }

    //走到定位界面
    private void goLocationActivity() {

        if (mDevices == null || mDevices.size() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", getCurDevice());
        bundle.putSerializable("arraylist", mDevices);
        Intent intent = new Intent(getActivity(), DeviceSingleActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * A null or non-numeric speed is caught and drawn as 0. Values are put into 5 km/h buckets
     * with the upper bound included: 23 falls into 20 < v ≤ 25 and shows speed_twenty_five.
     * Negative values get speed_five, and values above 110 leave the previous image while the text
     * still updates.
     */
    private void setSpeed(String speed) {
        int speedValue = 0;
        try {
            speedValue = Integer.valueOf(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (speedValue == 0) {
            ivSpeed.setImageResource(R.drawable.speed_zero);
        } else if (speedValue <= 5) {
            ivSpeed.setImageResource(R.drawable.speed_five);
        } else if (speedValue > 5 && speedValue <= 10) {
            ivSpeed.setImageResource(R.drawable.speed_ten);
        } else if (speedValue > 10 && speedValue <= 15) {
            ivSpeed.setImageResource(R.drawable.speed_fifteen);
        } else if (speedValue > 15 && speedValue <= 20) {
            ivSpeed.setImageResource(R.drawable.speed_twenty);
        } else if (speedValue > 20 && speedValue <= 25) {
            ivSpeed.setImageResource(R.drawable.speed_twenty_five);
        } else if (speedValue > 25 && speedValue <= 30) {
            ivSpeed.setImageResource(R.drawable.speed_thirty);
        } else if (speedValue > 30 && speedValue <= 35) {
            ivSpeed.setImageResource(R.drawable.speed_thirty_five);
        } else if (speedValue > 35 && speedValue <= 40) {
            ivSpeed.setImageResource(R.drawable.speed_fourty);
        } else if (speedValue > 40 && speedValue <= 45) {
            ivSpeed.setImageResource(R.drawable.speed_fourty_five);
        } else if (speedValue > 45 && speedValue <= 50) {
            ivSpeed.setImageResource(R.drawable.speed_fifty);
        } else if (speedValue > 50 && speedValue <= 55) {
            ivSpeed.setImageResource(R.drawable.speed_fifty_five);
        } else if (speedValue > 55 && speedValue <= 60) {
            ivSpeed.setImageResource(R.drawable.speed_sixty);
        } else if (speedValue > 60 && speedValue <= 65) {
            ivSpeed.setImageResource(R.drawable.speed_sixty_five);
        } else if (speedValue > 65 && speedValue <= 70) {
            ivSpeed.setImageResource(R.drawable.speed_seventy);
        } else if (speedValue > 70 && speedValue <= 75) {
            ivSpeed.setImageResource(R.drawable.speed_seventy_five);
        } else if (speedValue > 75 && speedValue <= 80) {
            ivSpeed.setImageResource(R.drawable.speed_eighty);
        } else if (speedValue > 80 && speedValue <= 85) {
            ivSpeed.setImageResource(R.drawable.speed_eighty_five);
        } else if (speedValue > 85 && speedValue <= 90) {
            ivSpeed.setImageResource(R.drawable.speed_ninty);
        } else if (speedValue > 90 && speedValue <= 95) {
            ivSpeed.setImageResource(R.drawable.speed_ninty_five);
        } else if (speedValue > 95 && speedValue <= 100) {
            ivSpeed.setImageResource(R.drawable.speed_hundred);
        } else if (speedValue > 100 && speedValue <= 105) {
            ivSpeed.setImageResource(R.drawable.speed_hundred_five);
        } else if (speedValue > 105 && speedValue <= 110) {
            ivSpeed.setImageResource(R.drawable.speed_hundred_ten);
        }
        tvSpeed.setText(speedValue + "km/h");
    }

    private void setBattery(String battery) {


        tvElectric.getTextView().setText(battery);


    }

    /**
     * The ACC value is kept in mAcc and in SharedPre. While it is "ON", getRssi does nothing and a
     * Bluetooth disconnect sends no lock.
     */
    private void changeStatus(VehicleBatteryAndKilome model) {


        String acc = model.acc;
        mAcc = acc;
        sharedPre.putString("acc", acc);


        tvLockStatus1.setVisibility(View.VISIBLE);
        if ("TL310".equals(getCurDevice().mcType)) {
            showBleImage(true);

        } else {
            showBleImage(false);

        }


        // Re-arms the polling loop; refreshDeviceStatusRunnable removes any other pending copies
        // of itself when it runs, so repeated posts collapse into one request.
        handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);

        // A reply for a vehicle that is no longer current, for example after switching cars, only
        // updates the Bluetooth label and not the status.
        if (model.imei.equals(getCurDevice().imei)) {
            getCurDevice().status = model.status;
            setDevicesStatus();

            // This overrides the mcType-based label above with the real handshake state.
            if (mConnected){
                showBleImage(true);
            }else{
                showBleImage(false);
            }

            tvLockStatus1.setText(getCarStaus(model.vehicleDeviceStatus));
        }


    }

    /**
     * Mode 0 shows the responsive button (rlResponsive), which switches to "1"; mode 1 shows the
     * manual button, which switches to "0". Other numbers leave both views as they are, and a
     * non-numeric string throws NumberFormatException.
     */
    public void changeStartupMode(String startupMode) {

        switch (Integer.valueOf(startupMode)) {
            case 0:
                rlManual.setVisibility(View.GONE);

                rlResponsive.setVisibility(View.VISIBLE);

                break;
            case 1:
                rlManual.setVisibility(View.VISIBLE);

                rlResponsive.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Scans every device, and the last one with usageState 1 wins; with none, index 0 is returned.
     * For example, states [0, 1, 1] give 2.
     */
    private int getSelectedCarIndex(List<Device> devices) {
        int index = 0;

        for (int i = 0; i < devices.size(); i++) {
            if (1 == devices.get(i).usageState) {
                index = i;
            }
        }
        return index;

    }


    /**
     * Requests status for the current vehicle only while currentIndex is valid. The
     * removeCallbacks call first cancels any other queued copies of this runnable.
     */
    private Runnable refreshDeviceStatusRunnable = new Runnable() {
        @Override
        public void run() {

            handler.removeCallbacks(refreshDeviceStatusRunnable);
            if (currentIndex >= 0 && currentIndex < mDevices.size()) {
                getDeviceStatus(getCurDevice().imei);
            }
        }
    };

    /**
     * Flag for the pending BLE start command; cleared by the 0x02 reply branch of setData or by
     * MSG_SEND_TIME_OUT.
     */
    private boolean mCurrentIsBleXiHuo;//当前蓝牙指令是否为熄火


    /**
     * Last ACC value from a status reply; "ON" pauses the RSSI automation and the disconnect lock.
     */
    private String mAcc = "";
    /**
     * Colon-separated upper-case MAC built by getMac; used for the delayed connect and compared
     * against scan results.
     */
    private String mDeviceAddress = ""; //蓝牙Mac
    /**
     * Written only by doChangeBleConnectionStatus, so it becomes true after the token handshake,
     * not when the link first comes up.
     */
    private boolean mConnected = false; //是否已经连接
    /**
     * Written by updateMenuStation as soon as the link goes up or down; doConnectBleByMac uses it
     * to skip reconnecting to the same MAC.
     */
    private boolean mCurrentDeviceRealConneonnected = false; //当前设备是否已连接
    private String mCurrentDeviceRealConneonnectedMac = ""; //当前设备的蓝牙的Mac
    private boolean mSendMacTimeOutShouldReconnect = false; //mac地址验证超时，是否需要重连

    /**
     * 切换当前车辆
     *
     * @param index 车辆索引
     */
    private void setCurrentCar(int index) {

        if (mDevices.size() == 0) {
            return;
        }

        currentIndex = index;
        getDeviceStatus(mDevices.get(index).imei);

        // mStartupType is assigned inside the call, so the RSSI logic uses the new vehicle's mode
        // straight away.
        changeStartupMode(mStartupType = mDevices.get(index).startupType);

        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(index).imei);

        // Both branches show the not-connected label; doChangeBleConnectionStatus switches it once
        // the handshake completes.
        if ("TL310".equals(getCurDevice().mcType)) {
            showBleImage(false);

        } else {
            showBleImage(false);

        }

        setStatusByMcType();

        //切换车辆，自动连接
        doConnectBleByMac(mDevices.get(index).mac);

        setDevicesStatus();
    }


    /**
     * Status "MOVE" or "2" counts as moving and "STATIC" or "1" as standing; anything else,
     * including null, is offline. With no phone network, the network text overrides the device
     * status.
     */
    private void setDevicesStatus() {


        String status = "";

        //设置默认状态
        viewDeviceStatus.setBackgroundResource(R.drawable.background_home_device_status_offline);


        if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            viewDeviceStatus.setVisibility(View.VISIBLE);

            //根据设备状态设置状态
            if ("MOVE".equals(getCurDevice().status) || "2".equals(getCurDevice().status)) {
                viewDeviceStatus.setBackgroundResource(R.drawable.background_home_device_status);

                status = "车辆运动中";

            } else if ("STATIC".equals(getCurDevice().status) || "1".equals(getCurDevice().status)) {
                viewDeviceStatus.setBackgroundResource(R.drawable.background_home_device_status);
                status = "车辆静止中";
            } else {
                status = "设备离线";

            }

        } else {

            viewDeviceStatus.setBackgroundResource(R.drawable.background_home_device_status_offline);

            status = "手机无网络";

        }

        tvDeviceStatus.setText(status);

        // The tag mirrors the text so that onClick can compare it as a string.
        tvDeviceStatus.setTag(status);


    }


    /**
     * Reconnects to the given vehicle. The current link is dropped, the scan restarted, and the
     * connect is posted 3 s later as MSG_CONNECT_FIRST_TIME_DELAY, with any earlier pending
     * connect removed so that quick car switches connect only to the last one.
     */
    private void doConnectBleByMac(String mac) {

        // A null MAC becomes "" so that equals and getMac cannot throw.
        mac = (mac == null ? "" : mac);

        //地址验证超时，直接进行重连
        if (mSendMacTimeOutShouldReconnect){
            LogUtil.e("BL==地址验证超时，重连==" +mac);
        }else{
            // Skips the whole reconnect when the link is already up to this same MAC, unless the
            // reconnect flag is set.
            if (mCurrentDeviceRealConneonnected && mac.equals(mCurrentDeviceRealConneonnectedMac)) {
                LogUtil.e("BL==蓝牙连接 doConnectBleByMac= 已连接 return==" +mac);
                return;
            }
        }




        mCurrentDeviceRealConneonnectedMac = mac;


        // Marks the link down first; this posts the disconnected message, which clears mConnected
        // before the new connection attempt.
        updateMenuStation(false);
        BleManager.getInstance(getActivity()).disconnect();


        // With the adapter off, nothing is scheduled; bluetoothOn calls this method again once
        // Bluetooth is turned on.
        if (BleManager.getInstance(getActivity()).isEnabled()) {

            startScan();
            mDeviceAddress = getMac(mac);
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);

            Message msg = handler.obtainMessage();
            msg.what = MSG_CONNECT_FIRST_TIME_DELAY;
            handler.sendMessageDelayed(msg, 3000);

            LogUtil.e("BL==doConnectBleByMac===" +mac);
        } else {
            LogToFile.e("蓝牙", "BL=====蓝牙关闭或者不可用");
            LogUtil.e("BL==not doConnectBleByMac===" +mac);
        }

    }

    /**
     * Inserts a colon after every second character except the last, then upper-cases, so
     * "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6". That matches the form of
     * BluetoothDevice.getAddress. An odd length such as "abc" gives "AB:C"; null or "" gives "".
     */
    private String getMac(String orgMac) {

        String address = "";

        if (orgMac == null || orgMac.equals("")) {
            return "";
        }
        for (int i = 0; i < orgMac.length(); i++) {
            address += orgMac.substring(i, i + 1);
            if (i % 2 == 1 && i != orgMac.length() - 1) {
                address += ":";
            }
        }

        return address.toUpperCase();

    }


    private void setStatusByMcType() {

        if (mDevices == null || mDevices.size() == 0 || currentIndex > mDevices.size() - 1) {
            return;
        }

        if ("ET500".equals(getCurDevice().mcType) || "ET210".equals(getCurDevice().mcType)) {

        } else if ("TL310".equals(getCurDevice().mcType)) {

        }

    }

    /**
     * The reply is handled by the Get_VehicleBattery_And_Kilometre block of onEventMainThread,
     * which also schedules the next poll.
     */
    public void getDeviceStatus(String imei) {
        mSProxy.Method("Get_VehicleBattery_And_Kilometre", imei);
    }

    /**
     * Disables clicks and shows the view at half opacity, or re-enables it at full opacity.
     */
    private void setClickAble(View view, boolean isClick) {
        view.setClickable(isClick);
        if (isClick) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * 根据车辆状态返回对应的状态描述
     */
    private String getCarStaus(String status) {

        String instructStatus = "";

        if ("1".equals(status)) {
            instructStatus = setQiDongStatus(instructStatus);

            ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);

        } else if ("2".equals(status)) {
            instructStatus = setSheFangSuccess();

        } else if ("3".equals(status)) {
            instructStatus = setCheFangStatus();
        } else if ("4".equals(status)) {
            instructStatus = setQiDongStatus("4");

            ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);
            // Overwrites the text returned by setQiDongStatus, so status "4" shows the started
            // text.
            instructStatus = "已启动";

        }


        tvLockStatus1.setText(" " + instructStatus);
        return " " + instructStatus;
    }

    /**
     * curStatus becomes "3", which getRssi treats as disarmed and may arm when the phone moves
     * away. The "ic_home_start" tag makes the next viewStart tap send start (0x06).
     */
    private String setCheFangStatus() {
        curStatus = "3";
        String instructStatus;
        tvLockStatus1.setText(" " + "已撤防");
        tvLockStatus.setText("设防");
        ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);
        ivLockStatus.setTag("ic_home_shangsuo");
        instructStatus = "已撤防";
        Drawable topDrawable = getActivity().getResources().getDrawable(
                R.drawable.icon_chefang_small);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tvLockStatus1.setCompoundDrawables(topDrawable, null, null, null);


        viewStart.setBackgroundResource(R.drawable.ic_home_start);
        viewStart.setTag("ic_home_start");
        ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);
        tvLockStatus1.setText("已撤防");
        return instructStatus;
    }

    /**
     * curStatus becomes "2", which getRssi treats as armed and may disarm when the phone comes
     * near. The "ic_home_chefang" tag makes the next viewStart tap send disarm (0x02).
     */
    private String setSheFangSuccess() {
        curStatus = "2";
        viewStart.setBackgroundResource(R.drawable.ic_home_chefang);
        viewStart.setTag("ic_home_chefang");
        tvLockStatus.setText("设防");
        ivLockStatus.setTag("ic_home_shangsuo");
        ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo_press);
        String instructStatus = " 已设防";
        Drawable topDrawable = getActivity().getResources().getDrawable(
                R.drawable.icon_shefang_small);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tvLockStatus1.setCompoundDrawables(topDrawable, null, null, null);
        tvLockStatus1.setText(" 已设防");
        tvLockStatus1.setText(" 已设防");
        return instructStatus;
    }

    /**
     * curStatus becomes "1", which blocks the automatic disarm in sendCheFang. The status argument
     * is not read.
     */
    private String setQiDongStatus(String status) {
        curStatus = "1";

        String instructStatus;
        Drawable topDrawable = getActivity().getResources().getDrawable(
                R.drawable.icon_start_small);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tvLockStatus1.setCompoundDrawables(topDrawable, null, null, null);
        instructStatus = "已启动";
        tvLockStatus1.setText(" " + instructStatus);


        viewStart.setBackgroundResource(R.drawable.ic_home_chefang);
        viewStart.setTag("ic_home_chefang");
        tvLockStatus.setText("设防");
        ivLockStatus.setTag("ic_home_shangsuo");
        ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);
        tvLockStatus1.setText(" " + instructStatus);
        return instructStatus;
    }

    /**
     * Unlike setSheFangSuccess, it leaves curStatus as it is and sets the viewStart tag to
     * "ic_home_start".
     */
    private String setSheFangStatus() {
        String instructStatus;
        tvLockStatus1.setText(" " + "已设防");
        tvLockStatus.setText("设防");
        ivLockStatus.setBackgroundResource(R.drawable.ic_home_shangsuo);
        ivLockStatus.setTag("ic_home_shangsuo");
        instructStatus = "已设防";
        Drawable topDrawable = getActivity().getResources().getDrawable(
                R.drawable.icon_shefang_small);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tvLockStatus1.setCompoundDrawables(topDrawable, null, null, null);


        viewStart.setBackgroundResource(R.drawable.ic_home_start);
        viewStart.setTag("ic_home_start");
        tvLockStatus1.setText(" " + "已设防");
        return instructStatus;
    }


    private Long mLastResponseCheFangTime = 0L;
    private Long mFirstSheFangTime = mLastResponseCheFangTime;
    /**
     * isResponseCheFang and isResponseSheFang record which automatic command getRssi sent last.
     * The two counters debounce the opposite command that follows it.
     */
    private boolean isResponseCheFang = false;
    private int mOverRssiHighCount = 0;
    private boolean isResponseSheFang = false;
    private int mLowRssiLowCount = 0;

    /**
     * Sends the automatic disarm only in mode "0", when the vehicle is not started and ACC is not
     * "ON". The byte goes out through MSG_SEND_CHE_FANG after 1 ms, with any queued copy removed
     * first, so bursts of readings give one command.
     */
    private void sendCheFang() {
        LogUtil.e("sendCheFang");

        if (mStartupType.equals("0") &&
                !"1".equals(curStatus) && !mAcc.equals("ON")) {
            handler.removeMessages(MSG_SEND_CHE_FANG);
            Message msg = new Message();
            msg.what = MSG_SEND_CHE_FANG;
            handler.sendMessageDelayed(msg, 1);
            isResponseCheFang = true;
            isResponseSheFang = false;
            mOverRssiHighCount = 0;
        }
    }


    /**
     * Sends the arm byte 0x01 straight away in mode "0". From now on, getRssi needs three near
     * readings in a row before it disarms again.
     */
    private void sendSheFang() {
        LogUtil.e("sendSheFang");
        if (mStartupType.equals("0")) {
            BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("01", 16)));
            isResponseCheFang = false;
            isResponseSheFang = true;
            mLowRssiLowCount = 0;
        }
    }

    @Override
    public void searchBleDevice(BluetoothDevice ble) {
        // Only logs a match; the connection itself is started by the delayed
        // MSG_CONNECT_FIRST_TIME_DELAY message, not by the scan result.
        if (("" + mDeviceAddress).equals(ble.getAddress())) {
            LogUtil.e(" BL=== 扫描到设备:===searchBleDevice === " +mDeviceAddress);
        }
    }

    @Override
    public void startScanDevice() {

    }

    @Override
    public void endScanDevice() {

    }

    @Override
    public void cmdTimeTimeOut(int cmd) {

    }

    /**
     * The link is up but not yet usable for commands. After 4 s (MSG_SEND_DELAY_SEND_MAC_TIME) the
     * handler asks for the token, and mConnected turns true only once the token reply arrives.
     */
    @Override
    public void connectionSuccess() {

        LogToFile.e("蓝牙", "蓝牙连接成功 connectionSuccess");

        LogUtil.e("BL====蓝牙连接成功");


        updateMenuStation(true);
        setStatusByMcType();

        handler.removeMessages(MSG_SEND_DELAY_SEND_MAC);

        Message msg = new Message();
        msg.what = MSG_SEND_DELAY_SEND_MAC;
        handler.sendMessageDelayed(msg, MSG_SEND_DELAY_SEND_MAC_TIME);
    }

    /**
     * String replies from the device are matched in dealResoponse.
     */
    @Override
    public void getData(String hexString) {
        LogToFile.e("蓝牙", "蓝牙收到数据 getData " + hexString);
        dealResoponse(hexString);
    }

    @Override
    public void connectionFailed(boolean isFirst) {

        LogUtil.e("BL====蓝牙连接失败");
        updateMenuStation(false);
    }

    /**
     * In mode "0", with ACC not "ON", losing the link sends the same server instruction as the
     * lock button's offline path, for the current vehicle.
     */
    @Override
    public void disconnect(boolean isFirst) {

        LogToFile.e("蓝牙", "蓝牙断开 disconnect");


        if (mStartupType.equals("0") &&  !mAcc.equals("ON")) {

            String lockCmdValue = "UART1TC,c20100c3#";

            mSProxy.Method("send_Custom_Instruct_New_UnLock", getCurDevice().imei, lockCmdValue);
        }
        LogUtil.e("BL蓝牙====蓝牙断开");
        updateMenuStation(false);
    }

    /**
     * The reply is decrypted in setData; a 4-byte result is taken as the token and completes the
     * handshake.
     */
    private void doSendMac() {

        LogUtil.e("BL====蓝牙  开始获取Token:");
        BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.fetchTokenCommand());

    }

    /**
     * Every command except CMD_SEND_MAC starts the 10 s timeout and the BLE dialog. The hex text
     * is turned into bytes, encoded by NativeController.encode8String, and then sent.
     */
    private void doSendCmd(String cmd) {

        if (!CMD_SEND_MAC.equals(cmd)){
            handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
            showProgressDialogForBle("请稍后",false);
        }



        if (!CMD_SEND_MAC.equals(cmd)) {
            LogToFile.e("蓝牙", "蓝牙  发送指令，原始数据:"+ cmd);
        }else{
            LogToFile.e("蓝牙", "蓝牙 发送地址验证，原始数据:"+ cmd);
        }


        byte[] b = TypeConvert.hexStringToBytes(cmd);


        String sendSuccess = NativeController.encode8String(b);

         LogUtil.e("BL===发送指令，加密后数据:"+ sendSuccess);
         BleManager.getInstance(getActivity()).sendHexStringCmd(sendSuccess);

    }

    @Override
    public void bluetoothOn() {

        LogToFile.e("蓝牙", "蓝牙已打开 bluetoothOn");
        LogUtil.e("BL蓝牙===蓝牙已打开");

        // Reconnects to the current vehicle only when nothing is connected and the list has at
        // least one entry.
        if (!mConnected && mDevices.size() > 0) {
            doConnectBleByMac(getCurDevice().mac);
        }


    }

    @Override
    public void bluetoothOff() {

        LogToFile.e("蓝牙", "蓝牙已关闭 bluetoothOff");

        updateMenuStation(false);
        LogUtil.e("BL蓝牙===蓝牙已关闭");

    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public void initNavigationBar() {

    }

    private static final int TIME_MSG_SEND_CHE_FANG = 5000;

    private static final int MSG_GET_RSSI_TIME = 500;

    // 显示toast
    public void showCustomToast(String toast) {
        Toast toast2 = Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT);
        toast2.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);
        toast2.setText(toast);
        toast2.show();
    }

    /**
     * true hides the unread dot and false shows it.
     */
    public void setHasNews(boolean isRead) {
        if (isRead) {
            ivRedPoint.setVisibility(View.GONE);
        } else {
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decrypts a reply. Four bytes mean the token; otherwise out[0] echoes the command byte and
     * out[1] == 0x01 means success. Any exception, including a null or one-byte reply, is caught
     * and only logged, so the 10 s timeout is left to close the dialog.
     */
    @Override
    public void setData(byte[] hexString1) {

        try {

            String data = "";
            LogUtil.e("BL====data===收到回复\n");
            // The result of decrypt is used only in the final log line.
            data = decrypt(hexString1);


            byte[] out = AesEncryptionUtil.decryptCommand(hexString1);

            if (out != null && out.length == 4) {

                LogToFile.e("蓝牙","蓝牙  获取token成功\n");

                LogUtil.e("BL====蓝牙  获取token成功:\n");
                //获取Token成功后，返回数据
                isGetTokeSuccess = true;
                getTokenSuccess();
                return;
            }


            String tempCmd = TypeConvert.bytesToHexString(out);
            // A 2-byte reply gives 4 hex characters, and only the first byte is kept as the
            // instruction id for SaveInsLog; for example "0101" becomes "01".
            if (tempCmd != null && tempCmd.length() == 4) {
                tempCmd = tempCmd.substring(0,2);
            }


            //============================设防================================

            if (out[0] == 0x01) {

                if (out[1] == 0x01) {
                    //设防成功

                    doSavaLog(tempCmd,"成功");

                    LogUtil.e("BL====BL====data===设防成功\n");
                    // The setter updates the UI and sets curStatus to "2", which the RSSI logic
                    // reads next.
                    setSheFangSuccess();
                    //播放设防语言
                    controlVoice("2");

                } else {
                    doSavaLog(tempCmd,"失败");
                    //设防失败
                    LogUtil.e("BL====data===设防失败\n");
                }

                closeProgressDialogForBle();
                //============================解防================================
            } else if (out[0] == 0x02) {

                if (out[1] == 0x01) {

                    doSavaLog(tempCmd,"成功");
                    //解防成功
                    LogUtil.e("BL====data===解防成功\n");
                    setCheFangStatus();
                    controlVoice("2");

                    // Clears the start flag on the 0x02 reply.
                    if (mCurrentIsBleXiHuo){
                        mCurrentIsBleXiHuo = false;
                    }

                } else {
                    doSavaLog(tempCmd,"失败");
                    //解防失败
                    LogUtil.e("BL====data===解防失败\n");
                }

                closeProgressDialogForBle();//关闭进度条


                //================================================
            } else if (out[0] == 0x05) {

                //坐垫
                if (out[1] == 0x01) {

                    //播放坐通声音
                    controlVoice("5");

                    doSavaLog(tempCmd,"成功");
                    LogUtil.e("BL====data===坐垫打开成功\n");
                } else {
                    doSavaLog(tempCmd,"失败");
                    LogUtil.e("BL====data===坐垫打开失败\n");
                }

                closeProgressDialogForBle();//关闭进度条


                //================================================
            } else if (out[0] == 0x07) {

                if (out[1] == 0x01) {

                    doSavaLog(tempCmd,"成功");
                    LogUtil.e("BL====data===远程断电成功\n");
                    showToast("熄火成功，30秒后自动设防");

                } else {
                    doSavaLog(tempCmd,"失败");
                    LogUtil.e("BL====data===远程断电失败\n");
                }

                closeProgressDialogForBle();//关闭进度条

                //================================================
            } else if (out[0] == 0x06) {

                if (out[1] == 0x01) {


                    doSavaLog(tempCmd,"成功");

                    LogUtil.e("BL====data===远程上电成功\n");

                    setQiDongStatus("4");

                    controlVoice("1");

                } else {
                    doSavaLog(tempCmd,"失败");
                    LogUtil.e("BL====data===远程上电失败\n");
                }
                closeProgressDialogForBle();//关闭进度条

                //================================================
            } else if (out[0] == 0x08) {

                if (out[1] == 0x01) {
                    //播放寻车语言
                    controlVoice("6");


                    doSavaLog(tempCmd,"成功");

                    LogUtil.e("BL====data===寻车成功\n");
                } else {

                    LogUtil.e("BL====data===寻车失败\n");
                    doSavaLog(tempCmd,"失败");
                }


                closeProgressDialogForBle();//关闭进度条

            }else if (out[0] == 0x0B) {
                if (out[1] == 0x01) {

                    LogUtil.e("BL====data===车辆处于设防状态\n");
                } else {

                    LogUtil.e("BL====data===车辆处于解防状态\n");
                }

                closeProgressDialogForBle();//关闭进度条

            } else if (out[0] != 0x0C) {
                handler.removeMessages(MSG_SEND_TIME_OUT);
                closeProgressDialogForBle();//关闭进度条
                showCustomToast("操作失败");
                LogUtil.e("BL====data===指令有误\n");
            }

            LogUtil.e("BL====data===回复内容" + TypeConvert.bytesToHexString(out) + "==完整数据==" + data + "\n");
        } catch (Exception e) {
            LogUtil.e("BL====data===" + e.getMessage() + "\n");
        }

    }

    /**
     * Removing MSG_SEND_TIME_OUT keeps the timeout toast from appearing for a command that was
     * answered. The result is logged on the server for the current vehicle, and its reply
     * refreshes the lock text.
     */
    void doSavaLog(String instructionMsgId, String result) {

        handler.removeMessages(MSG_SEND_TIME_OUT);
        mSProxy.Method("SaveInsLog", getCurDevice().imei, instructionMsgId, result);
    }

    /**
     * Posting the connected state through the handler, even with no delay, means
     * updateMenuStation(false) can still remove it if the link drops before it runs.
     */
    private void getTokenSuccess() {
        Message msg = handler.obtainMessage();
        msg.obj = true;
        msg.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED;
        handler.sendMessageDelayed(msg, 0);
    }


    /**
     * Each pair of exact reply strings means success or failure of one command. Both close the
     * dialog, stop the timeout and log against the matching CMD_SEND_* constant. The first string
     * only cancels the 5 s MSG_SEND_MAC_TYIME_OUT.
     */
    private void dealResoponse(String hexString) {

        if ("23240200010D0A".equals(hexString)) {
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
        } else if ("23240201010D0A".equals(hexString)) {
            closeProgressDialogForBle();//关闭进度条
            handler.removeMessages(MSG_SEND_TIME_OUT);
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_LOCK,"成功");
        } else if ("23240201000D0A".equals(hexString)) {
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_LOCK,"失败");
        } else if ("23240202010D0A".equals(hexString)) {
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_UNLOCK,"成功");
        } else if ("23240202000D0A".equals(hexString)) {
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_UNLOCK,"失败");
        } else if ("23240203010D0A".equals(hexString)) { //远程熄火成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_REMOT_FIRE,"成功");
        } else if ("23240203000D0A".equals(hexString)) { //远程熄火失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_REMOT_FIRE,"失败");
        } else if ("23240205010D0A".equals(hexString)) {  //寻车成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_FIND_CAR,"成功");
        } else if ("23240205000D0A".equals(hexString)) {  //寻车失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();//关闭进度条
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_FIND_CAR,"失败");
        }
    }

    // AES 密钥（占位值）
    private byte[] key = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * A Handler built without arguments uses the Looper of the thread that builds it, here the one
     * that constructs the fragment, so every case below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_CHE_FANG:
                    handler.removeMessages(MSG_SEND_CHE_FANG);
                    // Sends disarm byte 0x02 that sendCheFang queued.
                    BleManager.getInstance(getActivity()).sendHexStringCmd(AesEncryptionUtil.encryptCommand(Integer.parseInt("02", 16)));

                    break;
                case REFRESH_DEVICE_STATUS:// 刷新设备状态
                    getDeviceStatus(getCurDevice().imei);
                    break;
                // Fires 10 s after a BLE command unless a reply handler removed it first.
                case MSG_SEND_TIME_OUT:
                    mCurrentIsBleXiHuo = false;
                    closeProgressDialogForBle();//关闭进度条
                    showCustomToast("指令发送超时");

                    break;
                case MSG_CONNECT_FIRST_TIME_DELAY:
                    LogToFile.e("蓝牙", "BL=====蓝牙连接中...mDeviceAddress:"+ mDeviceAddress);
                    // The address comes from getMac in doConnectBleByMac, set 3 s earlier.
                    BleManager.getInstance(getActivity()).connect(mDeviceAddress);

                    break;
                case MSG_SEND_SCAN:


                    // Scans only while the handshake is incomplete, and re-posts itself every 10 s
                    // whatever the result.
                    if (!mConnected) {
                        BleManager.getInstance(getActivity()).searchDevice();
                        LogUtil.e(" BL=== 开始扫描:===searchDevice===");
                    } else {
                        LogUtil.e("BL=== mConnected 不扫描:===searchDevice===");
                    }

                    handler.removeMessages(MSG_SEND_SCAN);
                    Message msgScan = handler.obtainMessage();
                    msgScan.what = MSG_SEND_SCAN;
                    handler.sendMessageDelayed(msgScan, 10000);
                    break;

                case MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED:

                     // obj is true only from getTokenSuccess; mConnected is set from it and the
                     // mode buttons are redrawn.
                     boolean flag = (boolean) msg.obj;
                     doChangeBleConnectionStatus(flag);

                     changeStartupMode(mStartupType);

                     // Starts RSSI polling every 500 ms after a successful handshake; earlier
                     // pending polls are removed so only one loop runs.
                     if (flag){
                         handler.removeMessages(MSG_GET_RSSI);
                         Message msgStatus = handler.obtainMessage();
                         msgStatus.what = MSG_GET_RSSI;
                         handler.sendMessageDelayed(msgStatus, MSG_GET_RSSI_TIME);
                     }


                    break;

                case MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED:

                    boolean flag1 = (boolean) msg.obj;
                    doChangeBleConnectionStatus(flag1);
                    changeStartupMode(mStartupType);

                    break;


                case MSG_SEND_DELAY_SEND_MAC:

                    // Requests the token and arms a 5 s MSG_SEND_MAC_TYIME_OUT, which
                    // dealResoponse cancels when it sees the matching reply.
                    mSendMacTimeOutShouldReconnect = false;
                    doSendMac();

                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    Message msgSendMacTimeOut = new Message();
                    msgSendMacTimeOut.what = MSG_SEND_MAC_TYIME_OUT;
                    handler.sendMessageDelayed(msgSendMacTimeOut, 5000);

                    break;

                case MSG_GET_RSSI:
                    // Reschedules itself every 500 ms for as long as the handler lives; the RSSI
                    // is only read in mode "0" while mConnected.
                    if (mStartupType.equals("0")) {
                        if (mConnected) {
                            LogUtil.e("获取蓝牙强度中...");
                            BleManager.getInstance(getContext()).getRssi();
                        }
                    }
                    handler.removeMessages(MSG_GET_RSSI);
                    Message msgGetRssi = handler.obtainMessage();
                    msgGetRssi.what = MSG_GET_RSSI;
                    handler.sendMessageDelayed(msgGetRssi, MSG_GET_RSSI_TIME);

                    break;




            }
        }
    };


    /**
     * Set to "1" (started), "2" (armed) or "3" (disarmed) by the status setters and read by
     * getRssi and sendCheFang; it starts as "2".
     */
    private String curStatus = "2";

    /**
     * AES/ECB without padding, using the key field. Input whose length is not a multiple of 16, or
     * any other failure, returns null instead of throwing; a result comes back as upper-case hex.
     */
    public String decrypt(byte[] data) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            byte[] original = cipher.doFinal(data);


            return parseByte2HexStr(original);

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Masking with 0xFF drops sign extension: byte -1 gives "FF", and 0x0A gives "a", which is
     * padded to "0A".
     */
    public String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString((int) buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * With the thresholds set in setRssi: at -60 (≥ -65) the phone counts as near, and an armed
     * vehicle is disarmed, at once or on the third near reading in a row after an automatic arm.
     * At -75 (< -70) it counts as far, and a disarmed vehicle is armed under the same rule.
     * Readings from -70 to -65 reset both counters.
     */
    @Override
    public void getRssi(int rssiValue) {

        LogUtil.e("HomeFragment", "蓝牙强度" + rssiValue + "mAcc" + mAcc + "curStatus" + curStatus);

        if (mStartupType.equals("0") && mConnected) {

            // While ACC is "ON", no automatic command is sent.
            if (mAcc.equals("ON")) {
                return;
            }

            String low = "-" + sharedPre.getString("rssiLow", "65");
            String high = "-" + sharedPre.getString("rssiHigh", "70");
            if (rssiValue >= Integer.valueOf(low)) {
                if (isResponseCheFang) {
                    mOverRssiHighCount = 0;
                }

                if ("2".equals(curStatus)) {
                    if (isResponseSheFang) {
                        mLowRssiLowCount++;
                        // The count must pass 2, so the third near reading in a row (about 1.5 s
                        // at the 500 ms poll) triggers the disarm.
                        if (mLowRssiLowCount > 2) {
                            sendCheFang();
                        }
                    } else {
                        sendCheFang();
                    }
                }

            } else if (rssiValue < Integer.valueOf(high)) {
                if (isResponseSheFang) {
                    mLowRssiLowCount = 0;
                }
                if ("3".equals(curStatus)) {
                    if (isResponseCheFang) {
                        mOverRssiHighCount++;
                        if (mOverRssiHighCount > 2) {
                            sendSheFang();
                        }
                    } else {
                        sendSheFang();
                    }
                }
            } else {
                if (isResponseCheFang) {
                    mOverRssiHighCount = 0;
                }
                if (isResponseSheFang) {
                    mLowRssiLowCount = 0;
                }
            }
        }
    }

    /**
     * Undoes the listener registration made in initBle.
     */
    private void destroyBluetooth() {
        BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
    }

    private void startScan() {

        LogUtil.e(" BL=== 开始扫描:===startScan ===searchDevice ");
        BleManager.getInstance(getActivity()).searchDevice(false);
        BleManager.getInstance(getActivity()).searchDevice(true);
    }

    /**
     * Records the raw link state. A drop also clears the token flag and cancels any pending
     * connected message and MAC timeout, then posts a disconnected message that sets mConnected to
     * false. A link-up changes nothing else, because mConnected waits for the token.
     */
    private void updateMenuStation(boolean connected) {

        mCurrentDeviceRealConneonnected = connected;
        if (!connected){
            isGetTokeSuccess = false;
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
            handler.removeMessages(MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED);
            Message msg = handler.obtainMessage();
            msg.obj = connected;
            msg.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED;
            handler.sendMessageDelayed(msg, 0);
        }


    }

    /**
     * The only writer of mConnected; it also redraws the Bluetooth label.
     */
    private void doChangeBleConnectionStatus(boolean flag) {
        mConnected = flag;

        if (mConnected){
            showBleImage(true);
        }else{
            showBleImage(false);
        }

        setStatusByMcType();


    }

    /**
     * Both states keep the icon and label visible; only the label text changes.
     */
    private void showBleImage(boolean flag) {


        if (flag) {

            tvBluetooth.setText("已连接");
            tvBluetooth.setVisibility(View.VISIBLE);
            ivBluetooth.setVisibility(View.VISIBLE);


        } else {

            tvBluetooth.setText("未连接");
            tvBluetooth.setVisibility(View.VISIBLE);
            ivBluetooth.setVisibility(View.VISIBLE);

        }


    }

    /**
     * MSG_SEND_TIME_OUT_DELAY is the 10 s limit for every BLE command. The message ids share one
     * handler switch, so they must stay distinct.
     */
    private static final int MSG_SEND_TIME_OUT = 1001;
    private static final int MSG_SEND_TIME_OUT_DELAY =10000;
    private static final int MSG_SEND_SCAN = 1004;
    private static final int MSG_CONNECT_FIRST_TIME_DELAY = 1010;
    private static final int MSG_GET_RSSI = 1110;



    private static final int MSG_SEND_DELAY_SEND_MAC = 1007;
    /**
     * Delay between a successful link and the token request.
     */
    private static final int MSG_SEND_DELAY_SEND_MAC_TIME = 4000;

    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED = 1005;
    private static int TIME_DELAY_UPDATA_BL_STATUS_TIME = 5000;

    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED = 1006;

    private static final int TIME_MSG_SEND_MAC_TYIME_OUT = 5000;


    private static final int MSG_SEND_MAC_TYIME_OUT = 2001;

    private static final int MSG_SEND_CHE_FANG = 3001;


    private static String CMD_SEND_MAC = "";

    /**
     * Instruction ids passed to doSavaLog by dealResoponse when logging string-based replies.
     */
    private static String CMD_SEND_LOCK = "2324010100000D0A";

    private static String CMD_SEND_UNLOCK = "2324010200000D0A";

    private static String CMD_SEND_REMOT_FIRE = "2324010300000D0A";

    private static String CMD_SEND_FIND_CAR = "2324010500000D0A";


    private static final String TAG = "BL====>>>";

}
