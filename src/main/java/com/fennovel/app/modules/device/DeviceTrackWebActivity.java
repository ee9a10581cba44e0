/*
 * Shows one device's live track in a WebView page, polls the device's location and fills a
 * slide-up bottom panel with its status, speed, location type, ACC state, times and address.
 * Server calls go out through mSProxy.Method, and their replies come back to onEventMainThread,
 * which tells them apart by flag and caller string. Each polling step schedules the next through
 * mHandler after 5 or 10 seconds. Picking another device in DeviceGroupingBomb resets the track
 * state and reloads the page for the new imei. Sharing fetches a ciphertext for the share URL,
 * asks for agreement and a validity period in a popup, then hands the link to the system chooser
 * or to a ShareSDK dialog.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.URLSpanNoUnderline;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.misc.ui.DeviceGroupingBomb;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The xUtils annotations inflate this layout and fill every ViewInject field from it, so those
 * fields stay null until that injection has run. The class implements the map address and panorama
 * callbacks, the bottom panel listener and the ShareSDK result listener itself, so this same
 * object is passed wherever those listeners are set.
 */
@ContentView(R.layout.device_track_web_activity)
public class DeviceTrackWebActivity extends BaseActivity implements View.OnClickListener,
        OnGetAddressCallback, OnPanoramaReadyCallback,
        SlideBottomPanel.OnSilideBottomPanelListener, PlatformActionListener {

    /**
     * Tag that marks the placeholder view mEmptView, so onSilideBottomPanel can recognise it when
     * it is the first child of mTitleView and remove it.
     */
    public static final String TAG_EMPT = "EMPT";
    @ViewInject(R.id.device_track_webview)
    WebView mWebView;
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.device_track_share_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.tv_device_track_share_foot_before_car)
    TextView mBeforeDevice;
    @ViewInject(R.id.tv_device_track_share_foot_before_next)
    TextView mNextDevice;
    @ViewInject(R.id.device_track_share_foot_before_car)
    FrameLayout mBeforeFl;
    @ViewInject(R.id.device_track_share_foot_before_next)
    FrameLayout mNextFl;
    /**
     * Ciphertext returned by GetDeviceinfoDes and appended unchanged to every share URL; it stays
     * empty until that reply arrives.
     */
    private String des = "";

    /**
     * Labels of the validity menu, rebuilt by each showShareWindow; their positions 0 to 3 map to
     * 1, 3, 6 and 12 hours in onActivityResult.
     */
    private ArrayList<String> meunList;

    /**
     * Validity hours sent as validhour in the share URL; the default of 1 matches the first menu
     * entry shown on the spinner.
     */
    private int mValidhour = 1;
    private TextView mSpener;

    @ViewInject(R.id.device_track_share_foot_locate_type)
    TextView mLocateType;
    private CheckBox mCheckBox;
    private MyLatLng mLocatLatlng;
    private TextView mShareConfirm;
    private LinearLayout mCancleShare;
    private MyBitmapDescriptor mCarAngle;
    private static final double DISTANCE = 0.00001;
    /**
     * What codes for mHandler: 100 shows the no-address text, 101 looks up the device index, 103
     * runs the next track poll and 104 retries the last-location request.
     */
    private static final int ADDRESS_NO_RESPOND = 100;
    private static final int GET_DEVICE_INDEX = 101;
    private static final int GET_DEVICE_TRACKS = 103;
    private static final int GET_DEVICE_LOCATION = 104;
    /**
     * What codes for mPanoramaHandler; of the three, only PANORAMA_END changes any state, by
     * clearing isErroPanoramaOpen.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;
    @ViewInject(R.id.device_track_share_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.device_track_share_foot_location_time)
    TextView mLocateTime;
    @ViewInject(R.id.device_track_share_foot_addr)
    TextView mAddr;
    @ViewInject(R.id.device_track_share_foot_device_speed)
    TextView mSpeed;
    @ViewInject(R.id.device_track_share_foot_drive_status)
    TextView mStatus;
    @ViewInject(R.id.device_track_share_foot_acc)
    TextView mAcc;
    @ViewInject(R.id.device_track_share_foot_acc_status)
    TextView mAccStatus;
    @ViewInject(R.id.device_track_share_invisible)
    private LinearLayout mTitleView;
    @ViewInject(R.id.rl_map)
    private RelativeLayout mRlforControlMap;
    @ViewInject(R.id.device_track_share_layout)
    private RelativeLayout mShare;
    @ViewInject(R.id.map_and_panorama)
    private LinearLayout mMapAndPanorama;

    @ViewInject(R.id.textView2)
    TextView tvSpeedDetail;
    @ViewInject(R.id.device_track_location_time_tv)
    TextView tvLocationTime;
    @ViewInject(R.id.tv_detail)
    TextView mTvDetail;
    @ViewInject(R.id.device_track_share_foot_communicate_tv)
    TextView tvShareCommunicate;
    @ViewInject(R.id.device_track_share_foot_address_tv)
    TextView tvShareAddress;

    @ViewInject(R.id.tv_share_foot)
    TextView tvShare;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mLocateNo;
    private MyBitmapDescriptor mCarDescriptor;
    private MyBitmapDescriptor mStart;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyMarker mMarkerAngle;
    private Track mStartTrack;
    private MyPolyline mMyPolylineTrack;
    private int mTrackColor;
    private MyPolyline mSegmentLineTrack;

    /**
     * Starts as an empty object, so getTracks returns early while its time is null; track polling
     * has no start point until a getLastLocation reply replaces this object.
     */
    private DeviceLocation mDeviceDetail = new DeviceLocation();

    private SharedPre mSharedPre;
    /**
     * Index of the current device in mAllDevices, set by the GET_DEVICE_INDEX message and read by
     * controlChangeButton.
     */
    private int mShowDevice = 0;
    private Handler movecarHandler;
    private boolean isPause = true;
    private PopupWindow mPopupWindow;
    private ShareDialog shareDialog;
    /**
     * True until refreshView first shows the panel title for a located device; after that the
     * title is redrawn only if it has been hidden.
     */
    private boolean mIsFirstComming = true;

    /**
     * Cleared in onCreate and set again in onDestroy, so it is false only while the activity is
     * alive.
     */
    private boolean isDestrpy = true;
    private View mEmptView;
    private String shareUrl;
    private final String QQT_PACKAGENAME = "com.fennovel.tailing.qtt";
    /**
     * When true, cancelTrack stores true for the panorama preference regardless of
     * mIsShowPanoramaing; a PANORAMA_END message clears it.
     */
    private boolean isErroPanoramaOpen = false;
    private String mImei = "";
    private String mDeviceName = "";
    private String mActivationFlag = "";
    private String mExpireFlag = "";
    private String mUserID = "";
    /**
     * Replaced in onCreate by the serializable list passed in the intent under "arraylist".
     */
    List<Device> mAllDevices = new ArrayList<Device>();
    private boolean mIsShowPanoramaing = false;

    /**
     * Time window for track polls: mStartTime comes from the last received point or the last
     * location, and initView sets mEndTime one year ahead so the window stays open.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Points gathered across polls; the gpsTime of the last one becomes the start time of the next
     * request, so each poll fetches only newer points.
     */
    List<Track> mTracks = new ArrayList<Track>();
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    List<MyLatLng> mTempPoints = new ArrayList<MyLatLng>();
    /**
     * Set when a device is picked in DeviceGroupingBomb.
     */
    private boolean mIsChangeCar = false;
    /**
     * Mirrors the panel state given to onSilideBottomPanel; refreshView looks up an address only
     * while this is true.
     */
    private boolean mIsShowAddress = false;

    /**
     * Created on the UI thread as a field, so it runs on the main looper and drives the polling
     * loop. Each poll case first removes queued messages of the same code, so several replies that
     * each schedule a poll collapse into one pending request.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ADDRESS_NO_RESPOND:
                    mAddr.setText(getString(R.string.main_device_null_addr));
                    break;

                case GET_DEVICE_INDEX:
                    // The imei comes from intent extras and may be null; in that case the index
                    // stays at its previous value.
                    if (mImei == null)
                    {
                        return;
                    }
                    // Case-insensitive linear search; if no device matches, mShowDevice keeps its
                    // previous value, 0 on first use.
                    for (int i = 0; i < mAllDevices.size(); i++)
                    {
                        if (mImei.equalsIgnoreCase(mAllDevices.get(i).imei))
                        {
                            mShowDevice = i;
                            break;
                        }
                    }
                    break;
                case GET_DEVICE_TRACKS:
                    removeMessages(GET_DEVICE_TRACKS);
                    getTracks();
                    break;
                case GET_DEVICE_LOCATION:
                    removeMessages(GET_DEVICE_LOCATION);
                    getLastLocation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the panorama load callbacks forwarded by onLoadPanoramaBegin, onLoadPanoramaEnd and
     * onLoadPanoramaError.
     */
    Handler mPanoramaHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case PANORAMA_BEGIN:
                    break;

                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    break;
            }
        }
    };

    /**
     * Turns share results into toasts: 2, 3 and 4 are success messages for WeChat, Moments and QQ,
     * and 6 is the failure message; other codes show nothing.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static DeviceTrackWebActivity instance;

    /**
     * Order matters here: the extras must be read before initView and initWebView, because both
     * use mImei, and SharedPre.getInstance must run before cancelTrack reads SharedPre.mSharedPre.
     * Share and detail stay disabled until the first location reply enables them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        isDestrpy = false;

        EventBus.getDefault().register(this);

        mSharedPre = SharedPre.getInstance(this);
        ShareSDK.initSDK(this);

        // getExtras() is dereferenced directly, so the launching intent must carry extras, at
        // least the imei.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
        mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
        mAllDevices = (List<Device>) getIntent().getSerializableExtra("arraylist");
        mUserID = getIntent().getStringExtra("userid");

        initNavigationBar();



        // Sent rather than run directly, so the index search runs after onCreate returns;
        // mAllDevices has already been assigned above by then.
        mHandler.sendEmptyMessage(GET_DEVICE_INDEX);
        initView();


        // First request of the cycle; its reply seeds mDeviceDetail and mStartTrack, which the
        // later track polls rely on.
        getLastLocation();
        mShare.setEnabled(false);
        mTvDetail.setEnabled(false);
        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // its minimum size first; the icon goes in the left slot.
        Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        mTvDetail.setCompoundDrawables(topDrawable, null, null, null);

        initWebView();

    }

    /**
     * Also called after a device switch, so the page is reloaded with the new imei. JavaScript and
     * DOM storage are enabled, and this activity is exposed to page scripts under the name
     * "JimiApp".
     */
    private void initWebView() {
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.addJavascriptInterface(this, "JimiApp");

        String userid = mSharedPre.getUserID();
        String url = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") +
                "api/tracking?ver=2" + "&userId=" + URLEncoder.encode(userid)
                + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id) +
                "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) +
                "&imei=" + URLEncoder.encode(mImei);
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links on the API host stay inside the WebView; any other URL goes to an external
                // app through ACTION_VIEW. Returning true means the WebView never loads such a URL
                // itself, even when no app can handle it and the exception is only logged.
                if (isApiHostUrl(url))
                {
                    view.loadUrl(url);
                } else
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
        });
    }

    private boolean isApiHostUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        Uri base = Uri.parse(Constant.API_HOST);
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Empty start and end times ask for the latest location only. Without a user id no request is
     * sent, so no reply and no polling follow. The reply is recognised in onEventMainThread by the
     * caller "DeviceTrackWebActivity.getLastLocation".
     */
    private void getLastLocation()
    {
        if (mUserID != null && !mUserID.isEmpty())
        {
            mSProxy.Method("GetLocation", mUserID, mImei, "", "");
        }
    }

    /**
     * Track poll sent with the caller "DeviceTrackWebActivity.getTracks". Its start time is the
     * gpsTime of the last gathered point, or one second after the last location time when no
     * points exist yet; onEventMainThread schedules the next call.
     */
    private void getTracks()
    {
        if (mDeviceDetail == null || mDeviceDetail.time == null)
        {
            return;
        }
        if (mTracks.size() > 0)
        {
            mStartTime = mTracks.get(mTracks.size() - 1).gpsTime;
        } else
        {
            // The added second works on milliseconds, so a location time ending in :59 rolls over
            // into the next minute.
            mStartTime = addSecTime(mDeviceDetail.time, 1);
        }
        LogUtil.e("lun", "========mStartTime========: " + mStartTime);
        if (mUserID != null && !mUserID.isEmpty())
        {
            mSProxy.Method("GetLocation", mUserID, mImei, mStartTime, mEndTime);

        }
    }

    /**
     * Parses the time to epoch milliseconds, adds i seconds and formats it back as "yyyy-MM-dd
     * HH:mm:ss"; i * 1000 is computed in int before it is added to the long.
     */
    private String addSecTime(String startTime, int i)
    {
        long second = DateToStringUtils.dateStr2Long(startTime);
        String endTime = DateToStringUtils.longToDateFormat(second + i * 1000, "yyyy-MM-dd HH:mm:ss");
        return endTime;
    }

    /**
     * Fills the localized labels, fixes the open end of the track window and wires the panel
     * listener and the detail toggle.
     */
    private void initView()
    {
        tvShare.setText(mLanguageUtil.getString("device_share_foot_text"));
        mTvDetail.setText(getString(R.string.common_info));
        tvLocationTime.setText(mLanguageUtil.getString("common_location_time_text"));
        tvShareCommunicate.setText(mLanguageUtil.getString("common_communicate_time_text"));
        tvShareAddress.setText(mLanguageUtil.getString("common_address_text"));
        mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        mAcc.setText(mLanguageUtil.getString("main_device_detail_acc"));
        tvSpeedDetail.setText(mLanguageUtil.getString("main_device_detail_speed"));

        // One year after now is used as the end time, so every track poll asks for all points from
        // the start time onward.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        mEndTime = Functions.longToDateFormat2(c.getTimeInMillis());

        mTrackColor = getResources().getColor(R.color.common_mark_my_text);



        mBottomPanel.setOnSilideBottomPanelListener(this);

        mTvDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mBottomPanel.isPanelShowing())
                {
                    mBottomPanel.hidePanel();
                } else
                {
                    mBottomPanel.displayPanel();
                }
            }
        });

    }


    /**
     * The right icon opens DeviceGroupingBomb with request code 1; the device picked there is
     * handled in onActivityResult.
     */
    @Override
    public void initNavigationBar()
    {
        mNavigation.setNavTitle(mLanguageUtil.getString("common_track"));
        mNavigation.setShowBackButton(false);
        mNavigation.setShowRightImage(true);
        mNavigation.getRightIv().setBackgroundResource(R.drawable.trace_swich);
        mNavigation.getRightIv().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(DeviceTrackWebActivity.this, DeviceGroupingBomb.class);
                startActivityForResult(intent, 1);

            }
        });
    }

    /**
     * Used when the picked device is not in mAllDevices, to fetch its activation and expire flags;
     * a successful reply then calls getLastLocation.
     */
    public void getDeviceDetail()
    {
        mSProxy.Method("GetCarDetail", mImei);
    }

    /**
     * Request 1 switches the device. The new imei and flags are set first, then cancelTrack drops
     * the old points and pending polls, so the old device's data cannot mix into the new track.
     * Share and detail stay disabled until a new location arrives. Request 2 is the validity
     * picker and is handled whatever the result code is, as long as data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            OrganizeDetail organizeDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");

            mImei = organizeDetail.imei;
            mDeviceName = organizeDetail.deviceName;
            mIsChangeCar = true;
            boolean flag = false;
            // Does not stop at the first match, so if several devices share the imei, the flags of
            // the last one win; flag records whether any matched.
            for (Device device : mAllDevices)
            {
                if (device.imei.equals(mImei))
                {
                    mActivationFlag = device.activationFlag;
                    mExpireFlag = device.expireFlag;
                    flag = true;
                }
            }
            cancelTrack();
            refreshPartOfBottom();
            mBottomPanel.hidePanel();
            mShare.setEnabled(false);
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
            if (!flag)
            {
                getDeviceDetail();
            }else
            {
                getLastLocation();
            }
            initWebView();
        }

        if (requestCode == 2)
        {
            if (data == null)
            {
                return;
            }
            try
            {
                // A missing extra gives position 0, which is one hour. Any exception, such as a
                // position outside the four menu entries or a popup that was never built, is
                // caught and logged, and the old validity is kept.
                int dialogPosition = data.getIntExtra("dialogPosition", 0);
                mSpener.setText(meunList.get(dialogPosition));
                switch (dialogPosition)
                {
                    case 0:
                        mValidhour = 1;
                        break;
                    case 1:
                        mValidhour = 3;
                        break;
                    case 2:
                        mValidhour = 6;
                        break;
                    case 3:
                        mValidhour = 12;
                        break;
                    default:
                        break;
                }
                // Rebuilds the share URL with the chosen validity, overwriting the one built from
                // the GetDeviceinfoDes reply. The base depends on MAP_TYPE; with any value other
                // than "google" or "baidu" the URL is left unchanged.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google"))
                {
                    shareUrl = Constant.SHARE_TRACK_URL + "/api/share?ver=2" + "&method=" + Constant.MEATHD_NAME + "&deviceinfo="
                            + des + "&validhour=" + mValidhour;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu"))
                {
                    shareUrl = Constant.API_HOST
                            + (Constant.API_HOST.endsWith("/") ? "" : "/") +
                            "api/share?ver=2&method=trackDevice"
                            + "&deviceinfo=" + des
                            + "&validhour=" + mValidhour;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel. Each block checks the
     * flag, and most also check the caller, so replies meant for other screens are ignored. The
     * blocks are independent if statements, so a single event can be tested against all of them.
     */
    public void onEventMainThread(EventBusModel eventBusModel)
    {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation")))
        {
            PackageModel data = eventBusModel.getData();
            // A code of 0 with a non-empty record means data arrived, and the panel and buttons
            // are enabled before the reply type is checked.
            if (eventBusModel.getCode() == 0)
            {
                if (!data.isNullRecord)
                {
                    mBottomPanel.showPanelTitle();
                    if (!mImei.isEmpty())
                    {
                        refreshPartOfBottom();
                    }
                    mShare.setEnabled(true);
                    mTvDetail.setEnabled(true);
                    if (eventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation"))
                    {
                        // Replies for an imei other than the current one are dropped, which
                        // discards late answers for a device that was switched away from.
                        if (!((DeviceLocation) data.getData()).imei.equals(mImei))
                        {
                            return;
                        }
                        mDeviceDetail = (DeviceLocation) data.getData();
                        // Converts the raw coordinates with gpsConversion for display. The raw
                        // values are also kept as mStartTrack, the first point of the track, with
                        // empty direction or speed strings read as 0.
                        MyLatLng myLatLng = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
                        mLocatLatlng = myLatLng.gpsConversion(myLatLng);
                        mStartTrack = new Track();
                        mStartTrack.lat = mDeviceDetail.latitudeAsDouble();
                        mStartTrack.lng = mDeviceDetail.longitudeAsDouble();
                        mStartTrack.direction = Integer.parseInt(mDeviceDetail.direction.equals("") ? "0" : mDeviceDetail.direction);
                        mStartTrack.gpsSpeed = Double.parseDouble(mDeviceDetail.gpsSpeed.equals("") ? "0" : mDeviceDetail.gpsSpeed);
                        mStartTrack.gpsTime = mDeviceDetail.time;
                        refreshView((DeviceLocation) data.getData());
                    } else if (eventBusModel.caller.equals("DeviceTrackWebActivity.getTracks"))
                    {
                        if (!((DeviceLocation) data.getData()).imei.equals(mImei))
                        {
                            return;
                        }
                        refreshView((DeviceLocation) data.getData());
                        if (((DeviceLocation) data.getData()).gpsPoint != null && ((DeviceLocation) data.getData()).gpsPoint.size() > 0)
                        {
                            List<Track> gpsPoint = ((DeviceLocation) data.getData()).gpsPoint;
                            // The seed point is put in front of the first non-empty batch only and
                            // then cleared, so it appears once at the head of mTracks.
                            if (gpsPoint.size() > 0 && mStartTrack != null)
                            {
                                gpsPoint.add(0, mStartTrack);
                                mStartTrack = null;
                            }
                            mTracks.addAll(gpsPoint);
                            // A point or an empty batch both lead to the next poll in 10 seconds;
                            // polling stops only through cancelTrack or through a reply that
                            // schedules nothing.
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                        } else
                        {
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                        }
                    }
                } else
                {
                    // An empty record for the last location means the device has no data: the
                    // panel is disabled, the track is reset and a toast is shown. An empty track
                    // batch only retries in 5 seconds.
                    if (eventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation"))
                    {
                        mShare.setEnabled(false);
                        mTvDetail.setEnabled(false);
                        mBottomPanel.hidePanelTitle();
                        mTvDetail.setEnabled(false);
                        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                        Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
                        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                        mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
                        cancelTrack();
                        showToast(getString(R.string.common_not_result));
                    } else
                    {
                        sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                    }
                }
            } else
            {
                // A non-zero code is handled like an empty record: the last-location path resets
                // and gives up, and the track path retries in 5 seconds.
                if (eventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation"))
                {
                    mShare.setEnabled(false);
                    mTvDetail.setEnabled(false);
                    mBottomPanel.hidePanelTitle();
                    mTvDetail.setEnabled(false);
                    mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                    Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
                    cancelTrack();
                    showToast(getString(R.string.common_not_result));
                } else
                {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                }
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetLocation")))
        {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            // A failed send of the last-location request resets the track and retries that same
            // request in 5 seconds through GET_DEVICE_LOCATION; a failed track request retries the
            // track poll.
            if (eventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation"))
            {
                mBottomPanel.hidePanelTitle();
                mTvDetail.setEnabled(false);
                mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
                cancelTrack();
                sendMessageDelayed(mHandler, GET_DEVICE_LOCATION, 5000);
            } else
            {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
            }

        }
        // Only replies to this activity's getDeviceDetail count. On success the flags are stored
        // before getLastLocation, because refreshView reads them; a non-zero code or an empty
        // record ends the chain without a message.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && eventBusModel.caller.equals("DeviceTrackWebActivity.getDeviceDetail"))
        {
            PackageModel data = eventBusModel.getData();
            if (eventBusModel.getCode() == 0)
            {
                if (!data.isNullRecord)
                {
                    DeviceDetail deviceDetail = (DeviceDetail) data.getData();
                    mActivationFlag = deviceDetail.activationFlag;
                    mExpireFlag = deviceDetail.expireFlag;
                    getLastLocation();
                }
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail")) && eventBusModel.caller.equals("DeviceTrackWebActivity.getDeviceDetail"))
        {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mBottomPanel.hidePanelTitle();
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            mTvDetail.setCompoundDrawables(topDrawable, null, null, null);

        }

        // Not filtered by caller, so any GetDeviceinfoDes reply updates des and the share URL. The
        // validity picker later replaces this URL with one that carries validhour.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes")))
        {
            PackageModel data = eventBusModel.getData();
            if (eventBusModel.getCode() == 0)
            {
                {
                    des = (String) data.getData();
                    shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/") + "track?ciphertext=" + des;
                    LogUtil.e("lun", shareUrl);
                }
            } else
            {
                // Error text is looked up from the code inside the data on an error reply, and
                // from the event's own code on a failed send.
                showToast(RetCode.getCodeMsg(this, data.code));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes")))
        {
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }

    }

    /**
     * Stops the polling and clears every track point, marker and line reference, together with
     * mStartTime, so the next getTracks starts again from the location time. The panorama
     * preference is then saved through SharedPre.mSharedPre, which must already have been created
     * by getInstance.
     */
    private void cancelTrack()
    {
        mShare.setEnabled(false);

        mHandler.removeMessages(GET_DEVICE_TRACKS);
        if (movecarHandler != null)
        {
            movecarHandler.removeMessages(0);
        }

        if (mMarkerStart != null)
        {
            mMarkerStart = null;
        }
        if (mMarkerEnd != null)
        {
            mMarkerEnd = null;
        }
        mMyPolylineTrack = null;
        mSegmentLineTrack = null;
        mPoints.clear();
        mTempPoints.clear();
        mTracks.clear();
        mStartTime = "";
        if (isErroPanoramaOpen)
        {
            SharedPre.mSharedPre.setShowpanorama(true);
        } else
        {
            SharedPre.mSharedPre.setShowpanorama(mIsShowPanoramaing);
        }

    }

    /**
     * Hides "previous" on the first device and "next" on the last. With a single device both are
     * hidden; with an empty list, size minus one is -1, so only "previous" is hidden.
     */
    private void controlChangeButton()
    {
        if (mShowDevice == 0)
        {
            mBeforeDevice.setVisibility(View.INVISIBLE);
        } else
        {
            mBeforeDevice.setVisibility(View.VISIBLE);
        }
        if (mShowDevice == mAllDevices.size() - 1)
        {
            mNextDevice.setVisibility(View.INVISIBLE);
        } else
        {
            mNextDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty address is replaced by the localized no-address text.
     */
    @Override
    public void onGetAddress(String address)
    {
        mAddr.setText(address.isEmpty() ? mLanguageUtil.getString("main_device_null_addr") : address);
    }

    @Override
    public void onPause()
    {
        isPause = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        isPause = false;
        super.onResume();
    }

    /**
     * cancelTrack runs first so that no queued poll fires after the activity is gone, and
     * unregistering from EventBus stops further replies from reaching it.
     */
    @Override
    public void onDestroy()
    {
        isDestrpy = true;
        cancelTrack();
        ShareSDK.stopSDK(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCustomMarkerClick(String markerID)
    {

    }

    /**
     * Every call hides both device-switch buttons and disables their frames. When b is true, the
     * placeholder view is removed if it heads the title view, a track poll is scheduled in 10
     * seconds and the detail button turns grey. When b is false, the detail button shows its
     * normal look and the placeholder is created once, tagged with TAG_EMPT.
     */
    @Override
    public void onSilideBottomPanel(boolean b)
    {
        mIsShowAddress = b;
        Object tag = mTitleView.getChildAt(0).getTag();
        mBeforeDevice.setVisibility(View.GONE);
        mNextDevice.setVisibility(View.GONE);
        mBeforeFl.setEnabled(false);
        mNextFl.setEnabled(false);
        if (b)
        {
            if (tag != null && tag.equals(TAG_EMPT))
            {
                mTitleView.removeView(mEmptView);
            }
            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_press);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
        } else
        {
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_1));
            Drawable topDrawable = getResources().getDrawable(R.drawable.trace_detail_nomal);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            mTvDetail.setCompoundDrawables(topDrawable, null, null, null);
            if (mEmptView == null)
            {
                mEmptView = new View(this);
                mEmptView.setTag(TAG_EMPT);
            }
        }
    }

    /**
     * Uses the imei as the title when no device name was given; an empty name is shown as it is.
     */
    private void refreshPartOfBottom()
    {
        String deviceName = null;
        if (mDeviceName == null)
        {
            deviceName = mImei;
        } else
        {
            deviceName = mDeviceName;
        }
        mDeviceNameTV.setText(deviceName);
    }

    /**
     * speedType "0" shows the numeric speed in km/h, with a negative value shown as "0km/h"; 1, 2
     * and 3 show fixed labels, and any other value leaves the speed text unchanged. The location
     * time is always written.
     */
    private void toRefreshViewSpeedAndTime(String speedTyepe, double speed, String locationTime)
    {
        Log.e("lun", "====== speedType =====: " + speedTyepe);
        switch (speedTyepe)
        {
            case "0":
                if (speed < 0)
                {
                    setTextOrEmpty(mSpeed, "0km/h");
                } else
                {
                    setTextOrEmpty(mSpeed, speed + "km/h");
                }
                break;
            case "1":
                setTextOrEmpty(mSpeed, getString(R.string.common_normal));
                break;
            case "2":
                setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_faster"));
                break;
            case "3":
                setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_no"));
                break;
            default:
                break;
        }
        setTextOrEmpty(mLocateTime, locationTime);
    }

    /**
     * The status label is decided in order: an unactivated device wins over an expired one, which
     * wins over the reported status. After that, a non-zero speedType on a device that is not
     * offline overrides it with "online". For example, activation "1", expire "1", status "1" and
     * speedType "2" first gives static, then online with the running shape.
     */
    private void refreshView(DeviceLocation detail)
    {
        if (detail == null)
        {
            return;
        }
        String gpsNumStr = "0";
        if (detail != null)
        {

            // The ACC rows follow accFlag of the stored mDeviceDetail: "1" hides them, "0" shows
            // them, and any other value leaves them as they are.
            if (mDeviceDetail.accFlag.equals("1"))
            {
                mAcc.setVisibility(View.GONE);
                mAccStatus.setVisibility(View.GONE);
            } else if (mDeviceDetail.accFlag.equals("0"))
            {
                mAcc.setVisibility(View.VISIBLE);
                mAccStatus.setVisibility(View.VISIBLE);
            }

        } else
        {
            mAcc.setVisibility(View.GONE);
            mAccStatus.setVisibility(View.GONE);
        }
        String status = "";
        if (mActivationFlag.equals("0"))
        {
            status = getString(R.string.main_device_status_unactivated);
            mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
        } else
        {
            if (mExpireFlag.equals("0"))
            {
                status = mLanguageUtil.getString("device_expire");
                mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
            } else
            {
                switch (detail.status)
                {
                    case "0":
                        status = getString(R.string.main_device_status_offline);
                        mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                        break;
                    case "1":
                        status = getString(R.string.main_device_status_static);
                        mStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
                        break;
                    case "2":
                        status = getString(R.string.main_device_status_running);
                        mStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                        break;
                }
                if (!detail.speedType.equalsIgnoreCase("0") && !detail.status.equalsIgnoreCase("0"))
                {
                    status = getString(R.string.common_online);
                    mStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                }
            }
        }
        setTextOrEmpty(mStatus, status);
        // The idle-time text from getIdelTiem is appended to the status label that was just set.
        mStatus.setText(mStatus.getText() + detail.getIdelTiem());
        // posType picks the location-type label; only GPS shows the satellite count, falling back
        // to "0" when gpsNum is empty. An empty posType only hides the count and leaves the old
        // type label in place.
        switch (detail.posType)
        {
            case "":
                mLocateNo.setVisibility(View.GONE);
                break;
            case "GPS":
                setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_gps));
                mLocateNo.setVisibility(View.VISIBLE);
                setTextOrEmpty(mLocateNo, !detail.gpsNum.equals("") ? detail.gpsNum : gpsNumStr);
                break;
            case "LBS":
                mLocateNo.setVisibility(View.GONE);
                setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_lbs));
                break;
            case "WIFI":
                mLocateNo.setVisibility(View.GONE);
                setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
                break;
            default:
                break;
        }
        String accText = "";
        if (detail.acc.equalsIgnoreCase("1"))
        {
            accText = mLanguageUtil.getString("main_device_detail_acc_on");
        } else
        {
            accText = mLanguageUtil.getString("main_device_detail_acc_off");
        }
        setTextOrEmpty(mAccStatus, accText);
        setTextOrEmpty(mSpeed, detail.getSpeed());
        setTextOrEmpty(mLocateTime, detail.time);
        setTextOrEmpty(mCommunicateTime, detail.lastTime);

        // A missing latitude or longitude shows the no-address text. Otherwise an address is
        // looked up only while the panel is open, and the result comes back through onGetAddress.
        if (detail.lat == null || detail.lat.isEmpty() || detail.lng.isEmpty())
        {
            mAddr.setText(mLanguageUtil.getString("main_device_no_addr"));
            mAddr.setVisibility(View.VISIBLE);
        } else
        {
            if (mIsShowAddress)
            {
                new Map();
                Map.getAddress(DeviceTrackWebActivity.this, detail.getMyLatLng().gpsConversion(detail.getMyLatLng()), this);
                mHandler.sendEmptyMessageDelayed(10000, 100);
            }

            // Posting the runnable queues the title update after the current work on the panel's
            // thread. It runs on the first located reply, or whenever the title has been hidden by
            // a reset.
            if (mIsFirstComming || !mBottomPanel.isPanelTitleShowing())
            {
                controlChangeButton();
                mBottomPanel.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBottomPanel.showPanelTitle();
                        if (!mImei.isEmpty())
                        {
                            refreshPartOfBottom();
                        }
                        mShare.setEnabled(true);
                        mTvDetail.setEnabled(true);
                    }
                });
                mIsFirstComming = false;
            }
        }
    }

    /**
     * A null value is shown as an empty string rather than passed on to setText.
     */
    public void setTextOrEmpty(TextView textView, String content)
    {
        if (content == null)
        {
            content = "";
        }
        textView.setText(content);
    }



    /**
     * Handles the click ids listed in OnClick and also serves as the listener for the popup's
     * confirm and cancel views. The share and confirm branches dereference objects built by
     * showShareWindow, so the popup must have been shown before the confirm or cancel ids can be
     * handled.
     */
    @Override
    @OnClick({R.id.device_track_share_layout, R.id.share_confirm, R.id.ll_share,
            R.id.device_track_share_foot_arrow_down})
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.device_track_share_layout:
                // The ciphertext request and the popup start together; the share URL is filled in
                // when the reply reaches onEventMainThread.
                mSProxy.Method("GetDeviceinfoDes", mImei);

                showShareWindow();
                break;
            case R.id.share_confirm:
                // Sharing goes ahead only when the agreement box is checked. The "google" map
                // type, or a package name equal to the constant, uses the system send chooser,
                // while "baidu" opens the ShareSDK dialog.
                if (mCheckBox.isChecked())
                {
                    mPopupWindow.dismiss();
                    if (Constant.MAP_TYPE.equalsIgnoreCase("google") || QQT_PACKAGENAME.equals(getPackageName()))
                    {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
                        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
                    } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu"))
                    {
                        openShareWindow();
                    }
                } else
                {
                    showToast(mLanguageUtil.getString("agree_agreement"));
                }
                break;
            case R.id.ll_share:
                mPopupWindow.dismiss();
                break;
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing())
                {
                    mBottomPanel.hidePanel();
                } else
                {
                    mBottomPanel.displayPanel();
                }
                break;
        }

    }

    /**
     * Builds a fresh popup on every call and replaces mCheckBox, mShareConfirm, mSpener and
     * meunList, so those fields always refer to the last popup shown. Any exception during the
     * build is caught and logged, and no popup is shown.
     */
    private void showShareWindow()
    {
        try
        {
            View contentView = LayoutInflater.from(DeviceTrackWebActivity.this).inflate(R.layout.popupwindow_confirm, null);
            initWidgets(contentView);
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            mCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox);
            mCheckBox.setText(mLanguageUtil.getString("device_share_protocol_text_left"));

            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            TextView idXieyi = (TextView) contentView.findViewById(R.id.id_xieyi);
            idXieyi.setText(mLanguageUtil.getString("agreement_and_private_policy"));

            mShareConfirm = (TextView) contentView.findViewById(R.id.share_confirm);
            mShareConfirm.setText(mLanguageUtil.getString("comfirm_share"));
            mCancleShare = (LinearLayout) contentView.findViewById(R.id.ll_share);

            mSpener = (TextView) contentView.findViewById(R.id.sp_time);
            mSpener.setText(mLanguageUtil.getString("one_hour"));

            meunList = new ArrayList<String>();
            meunList.add(mLanguageUtil.getString("one_hour"));
            meunList.add(mLanguageUtil.getString("three_hour"));
            meunList.add(mLanguageUtil.getString("six_hour"));
            meunList.add(mLanguageUtil.getString("twelve_hour"));

            // The arrow and the label both open the bottom menu with request code 2; the chosen
            // position comes back to onActivityResult.
            contentView.findViewById(R.id.spinner_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent22 = new Intent(DeviceTrackWebActivity.this, ActivityDialogInBottom.class);
                    intent22.putStringArrayListExtra("menulist", meunList);
                    startActivityForResult(intent22, 2);
                }
            });
            mSpener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent22 = new Intent(DeviceTrackWebActivity.this, ActivityDialogInBottom.class);
                        intent22.putStringArrayListExtra("menulist", meunList);
                        startActivityForResult(intent22, 2);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });



            // Checking the box switches the confirm button to its active background and white
            // text. Only the look changes, since the confirm click itself checks isChecked.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    Drawable drawable;
                    if (isChecked)
                    {
                        drawable = getResources().getDrawable(R.drawable.device_share_agree_shape_clickble);
                        mShareConfirm.setTextColor(getResources().getColor(R.color.common_white));
                    } else
                    {
                        drawable = getResources().getDrawable(R.drawable.device_share_agree_shape_unclicke);
                        mShareConfirm.setTextColor(getResources().getColor(R.color.common_item_gray_text));
                    }
                    mShareConfirm.setBackground(drawable);
                }
            });

            String stringId = mLanguageUtil.getString("agreement_and_private_policy");
            // The URL span and the color span cover the whole agreement text, and
            // LinkMovementMethod is what makes the span clickable inside the TextView.
            SpannableString textSpan = new SpannableString(stringId);
            URLSpanNoUnderline urlSpan = new URLSpanNoUnderline(
                    "http://app.tracking-service.example/api/share?ver=2&method=traceAgreement"
);
            textSpan.setSpan(urlSpan, 0, stringId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF3E99FF);
            textSpan.setSpan(colorSpan, 0, stringId.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            idXieyi.setText(textSpan);
            idXieyi.setMovementMethod(LinkMovementMethod.getInstance());

            mCancleShare.setOnClickListener(this);

            mShareConfirm.setOnClickListener(this);

            // Outside touches close the popup; the transparent background drawable is set
            // alongside this, because a PopupWindow relies on its background for that dismissal on
            // older Android versions.
            mPopupWindow.setOutsideTouchable(true);

            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00888888));

            mPopupWindow.showAtLocation(mShare, Gravity.BOTTOM, 0, 0);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initWidgets(View contentView)
    {
        TextView tvshareTime = (TextView) contentView.findViewById(R.id.tv_share_time);
        tvshareTime.setText(mLanguageUtil.getString("common_share_time_text"));
    }

    /**
     * The dialog items are matched by their localized ItemText. "copy" puts the position text and
     * share URL on the clipboard. The other items pick a ShareSDK platform and share the URL as a
     * web page, with this activity receiving the result callbacks.
     */
    private void openShareWindow()
    {
        shareDialog = new ShareDialog(DeviceTrackWebActivity.this);
        shareDialog.setQRcodeGone(true);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                shareDialog.dismiss();
            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(mLanguageUtil.getString("my_position"));
                shareParams.setText(mLanguageUtil.getString("point_me_my_position"));
                shareParams.setUrl(shareUrl);
                shareParams.setTitleUrl(shareUrl);

                shareParams.setImagePath(Functions.getIconPath(DeviceTrackWebActivity.this, "shareIcon.png"));
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                Platform platform = null;
                if (data.get("ItemText").equals(mLanguageUtil.getString("copy")))
                {
                    final String shareTexte = mLanguageUtil.getString("my_position") + shareUrl;
                    ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", shareTexte);
                    cm.setPrimaryClip(mClipData);
                    DeviceTrackWebActivity.this.showToast(mLanguageUtil.getString("copy_succ"));

                } else
                {
                    if (data.get("ItemText").equals(mLanguageUtil.getString("wechat")))
                    {
                        platform = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (data.get("ItemText").equals(mLanguageUtil.getString("friend")))
                    {
                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (data.get("ItemText").equals("QQ"))
                    {
                        platform = ShareSDK.getPlatform(QQ.NAME);
                    } else if (data.get("ItemText").equals(mLanguageUtil.getString("qzone")))
                    {
                        platform = ShareSDK.getPlatform(QZone.NAME);
                    } else if (data.get("ItemText").equals(mLanguageUtil.getString("weibo")))
                    {
                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // For Weibo the share text itself carries the URL, appended to the
                        // position title.
                        shareParams.setText(mLanguageUtil.getString("my_position") + shareUrl);
                    }
                    platform.setPlatformActionListener(DeviceTrackWebActivity.this);
                    platform.share(shareParams);
                }
                shareDialog.dismiss();

            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap)
    {
        if (platform.getName().equals(SinaWeibo.NAME))
        {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME))
        {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME))
        {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(cn.sharesdk.tencent.qq.QQ.NAME))
        {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Logs the error and posts code 6 so the failure toast is shown from handler on the main
     * looper; the message text is attached as obj but handler does not read it.
     */
    @Override
    public void onError(Platform platform, int action, final Throwable t)
    {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = t.getMessage();
        handler.sendMessage(msg);
    }

    /**
     * The three panorama callbacks only forward their state to mPanoramaHandler as PANORAMA_BEGIN,
     * PANORAMA_END or PANORAMA_ERRO.
     */
    @Override
    public void onLoadPanoramaBegin()
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String message)
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String message)
    {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    @Override
    public void onMessage(String topic, int code) {

    }

    @Override
    public void onDescriptionLoadEnd(String description) {

    }
}
