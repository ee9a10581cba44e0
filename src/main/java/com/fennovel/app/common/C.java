/*
 * Holds the app's shared constants: storage sub-paths, Intent extra and event keys, broadcast
 * action names, HTTP cache directives, timing values, request codes, and the labels and icons of
 * several menus. Most members are compile-time literals. A few are filled in when the class first
 * initializes, in declaration order, by calling the language helper and the application instance,
 * so their values depend on the state of those objects at that moment. The circle-menu arrays
 * mItemTexts and mItemImgs stay null until getUserControlItems runs, and are replaced on each
 * call.
 */
package com.fennovel.app.common;

import com.fennovel.app.R;

import java.io.File;

/**
 * 功能：左侧菜单项相关常量
 *
 */
public final class C {


    /**
     * A relative sub-path that starts and ends with the separator, so callers prepend a base
     * folder and append a file name; on a '/' system it reads "/tuqiang/image/". ADS_PATH and
     * FILE_PATH follow the same pattern.
     */
    public static final String CACHE_PATH = File.separator + "tuqiang" + File.separator + "image"
            + File.separator;

    /**
     * Typed Object although it holds a String, so it can only be compared or passed where an
     * Object is accepted, not used as a String without a cast.
     */
    public final static Object NETWORK_CHANGE = "network_change";


    public final static String ADS_PATH = File.separator + "tuqiang" + File.separator + "ads"
            + File.separator;

    public static String DownloadPath;

    /**
     * Declared before MenuName on purpose: static fields initialize top to bottom, and MenuName
     * reads this field while it is being built, so moving this line below it would make that read
     * see null.
     */
    private static LanguageUtil mLanguageUtil = LanguageUtil.getInstance();

    /**
     * Resolved once, at class initialization, so these labels keep the language that was active
     * then; unlike getSharePlatform, they are not rebuilt later.
     */
    public static String[] MenuName = new String[]{mLanguageUtil.getString("common_commond"), mLanguageUtil.getString("common_navagation"),
            mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_alarm"), mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_redio"), mLanguageUtil.getString("common_controller"), mLanguageUtil.getString("common_share"), mLanguageUtil.getString("common_vehicle_condition")};

    /**
     * Parallel to mItemImgs: the label at index i belongs with the icon at index i. Both are null
     * until getUserControlItems has been called.
     */
    public static String[] mItemTexts;
    public static int[] mItemImgs;

    /**
     * Rebuilds both circle-menu arrays together, so they always have matching lengths: five
     * entries with the fence item, four without. Turning the fence off removes the fence label and
     * the item_2 icon at the same position, so index 1 becomes the trace entry with the item_3
     * icon.
     */
    public static void getUserControlItems(boolean isOpenFence) {
        if (isOpenFence) {
            mItemTexts = new String[]{LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_fence"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")};
            // Each drawable sits at the same index as its label above; reordering one array
            // without the other would mismatch label and icon.
            mItemImgs = new int[]{R.drawable.device_circlemenu_bg_item_5_bg, R.drawable.device_circlemenu_bg_item_2_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg, R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg};
        } else {
            mItemTexts = new String[]{LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")};
            mItemImgs = new int[]{R.drawable.device_circlemenu_bg_item_5_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg, R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg};
        }
    }

    /**
     * The value is fixed once, when the class initializes. The application's assignment of
     * DownloadPath loads this class before the value is stored, so the base is worked out here as
     * the application works it out: its external files folder, else its files folder.
     */
    public final static String MEDIA_PATH = mediaBase() + File.separator + "tuqiang" + File.separator + "media" + File.separator;

    /**
     * Uses the app's external files folder when there is one. Android returns null from
     * getExternalFilesDir when shared storage is unavailable, and in that case the internal files
     * folder is used instead. Returns null when no application instance exists yet.
     */
    private static String mediaBase() {
        com.fennovel.app.MainApplication app = com.fennovel.app.MainApplication.getInstance();
        if (app == null) {
            return null;
        }
        File dir = app.getExternalFilesDir(null);
        return (dir != null ? dir : app.getFilesDir()).getAbsolutePath();
    }

    public final static String FILE_PATH = File.separator + "tuqiang" + File.separator + "voice" + File.separator;

    public final static String OUT_SCAN_IMEI = "out_scan_imei";


    /**
     * Resolved drawable ids for the left menu; the array holds ten ids, while MenuName holds nine
     * labels.
     */
    public static final int[] MenuIcon = new int[]{R.drawable.common_commond, R.drawable.common_navigation, R.drawable.common_fence,
            R.drawable.common_alarm, R.drawable.common_info, R.drawable.common_redio, R.drawable.common_controller
            , R.drawable.common_share, R.drawable.common_vehicle_condition, R.drawable.common_remote_control};


    /**
     * Builds a new array on each call, so the labels come from the language helper at call time.
     * Only the third entry is a fixed literal rather than a translated string.
     */
    public static String[] getSharePlatform() {
        return new String[]{LanguageUtil.getInstance().getString("wechat"), LanguageUtil.getInstance().getString("friend"), "QQ", LanguageUtil.getInstance().getString("qzone"),
                LanguageUtil.getInstance().getString("weibo"), LanguageUtil.getInstance().getString("copy")};
    }

    /**
     * Share icons in the same order as the labels from getSharePlatform, so the same index picks a
     * label and its icon.
     */
    public static int[] image = {R.drawable.share_wechat, R.drawable.share_friend,
            R.drawable.share_qq, R.drawable.share_qzone, R.drawable.share_weibo, R.drawable.share_copy};
    /**
     * Mutable and not final, so any code can switch it at runtime; it starts false.
     */
    public static boolean checkMemoryLeak = false;

    /**
     * Status codes are the strings "1" to "4", not ints, so comparisons must use string equality.
     */
    public final static class vehicleDef {
        public final static String STATUS_START = "1";
        public final static String STATUS_SHEFANG = "2";
        public final static String STATUS_CHEFANG = "3";
        public final static String STATUS_XIHUO = "4";
        public final static String defaulIcon = "mtc";
    }

    /*******
     * 与Activity之间传递的参数key
     *******/
    public final static class ExtraName {
        public final static String CURRENT_DEVICE = "current_device";
        public final static String SET_DEFENCE = "setDefence";
        public final static String CANCLE_DEFENCE = "cancelDefence";
        public final static String FIND_CAR = "findCar";
        public final static String RE_POWER = "recoveryOilAndElect";
        public final static String INTER_POWER = "interruptOilAndElect";
        public final static String API_GET_POWER_VALUE = "powerValue";
        public final static String API_CALLER = "api_caller";
        public final static String API_DATA = "api_data";
        public final static String API_FLAG = "api_flag";
        public final static String API_FAILURE_STATUSCODE = "api_failure_statusCode";
        public final static String API_FAILURE_RSP = "api_failure_rsp";

    }

    public final static class flag {
        public final static String FLAG_CLOUD_CHECK = "flag_cloud_check";
        public final static String FLAG_UPDATE_HEAD_IMAGE = "flag_update_head_image";
        public final static String FLAG_SEGMENT_TRAVERL = "flag_segment_travel";
    }

    /**
     * Three mode values, 0, 1 and 2, plain ints rather than an enum, so any int can be passed
     * where one is expected.
     */
    public static class StartupType {
        public static final int RESPONSIVE_MODEL = 0;
        public static final int MANUAL_MODEL = 1;
        public static final int AUTO_MODEL = 2;
    }

    /*
     *数据字典的目录
     */
    public final static class dir {
        /**
         * The two literals join at compile time into the single path "/jimi/tuqing".
         */
        public final static String HOME = "/jimi" + "/tuqing";
        public final static String LANGUNAGE = "/language";
    }

    public static class Event {

        public static final String UPDATE_VEHICLE_TYPE = "update_vehicle_type";
        public static final String SHARE_SUCCESS = "share_success";
        public static final String UNSHARE_SUCCESS = "unshare_success";
    }

    public final static class invariant {
        /**
         * Written as seconds times 1000: 10 * 1000L = 10000. TRACK_DELAYED is 5000, MOVE_DELAYED
         * is 30000 and GET_ADDRESS_DELAYED is 10000 on the same scale.
         */
        public final static long TRACE_TIME = 10 * 1000L;
        public final static int DEVICE_CONDITION = 2;
        public final static int TRACK_DELAYED = 5 * 1000;
        public final static int PLAY_TRACK_DELAYED = 80;
        public final static int PLAY_TRACK_POINT_DELAYED = 500;
        public final static int MOVE_DELAYED = 30 * 1000;
        public final static int GET_ADDRESS_DELAYED = 10000;

        /**
         * Unlike the delays above, this is a small bare number rather than a product with 1000, so
         * its unit differs from theirs or it is a count.
         */
        public final static int REFRESH_DELAYED = 15;

        public static final int APP_TYPE = 0;

        public final static int PAGESIZE = 10;

        /**
         * A page size large enough to fetch everything in one request, set against the normal
         * PAGESIZE of 10.
         */
        public final static int PAGESIZEALL = 100000;

        public static final int PHONE_RESOLUTION_720 = 720;

        public static final int REQUEST_CODE_1 = 1;

        public static final int REQUEST_CODE_2 = 2;
    }


    public final static class message {

        public final static String NETWORK_RECIVER = "com.fennovel.app.reciver.Networkreciver";

        public final static String CURRENT_VEHICLE_CHANG = "current_veh_chang";

        public final static String ASSISTPROCESS_BINDCODE = "assistprocess_bindcode";
        /**
         * Two values, 0 and 1, that pick the kind of work for the assist process.
         */
        public final static int ASSISTPROCESS_NET = 0x00;
        public final static int ASSISTPROCESS_BACKUP = 0x01;

        public final static String ENVENT_BUS_FLAG_WEI_CHART_PAY = "envent_bus_flag_wei_chart_pay";

        /***
         * 极光推送Receiver包名
         */
        public final static String JUPSH_FLAG = "com.fennovel.app.modules.message.jpush.JPushReceiver";
        /**
         * 华为推送获取Token通知Receiver包名
         */
        public final static String PUSH_FLAG_HUAWEI_GET_TOLEN = "com.fennovel.app.modules.message.push.huaiwei.get.token";

        public final static String PUSH_FLAG_UMENG_GET_MSG = "com.fennovel.app.modules.message.push.get.msg";

        /***
         * 推送Receiver包名
         */
        public final static String PUSH_FLAG = "com.fennovel.app.modules.message.push.PushReceiver";
        public final static String API_SUCCESS = "com.fennovel.app.service.AssistProcessService.API_SUCCESS";
        public final static String API_FAILURE = "com.fennovel.app.service.AssistProcessService.API_FAILURE";
        /**
         * Standard HTTP Cache-Control directives: only-if-cached answers from the cache without
         * going to the network, and max-stale=86400 accepts cached responses up to 86400 seconds
         * past expiry, the same value as CACHE_STALE_SEC.
         */
        public final static String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=86400";
        /**
         * max-age=0 treats any cached copy as already stale, so the response must come from the
         * server.
         */
        public final static String CACHE_CONTROL_NETWORK = "max-age=0";
        /**
         * 60 * 60 * 24 = 86400 seconds, one day, matching the max-stale value in
         * CACHE_CONTROL_CACHE.
         */
        public static final long CACHE_STALE_SEC = 60 * 60 * 24;
        public static final int SETVICELIST_MAXNUM = 100;
        public final static String MODIFY_VEHICLE_IMG = "modify_vehicle_img";

        public final static String UPDATE_BLE_PAIRING_CODE = "update_ble_pairing_code";
        public final static String PHONE_LOGIN_SUCCESS = "phone_login_success";
        public final static String WEIXIN_LOGIN = "weixin_login";
        public final static String WEIXIN_LOGIN_CODE = "weixin_login_code";

        /***
         * 服务通信 KEY
         */
        public final static String CONNECTSERVICE_PACKGENAME = "com.fennovel.app.protocol.ConnectServiceImpl";
        public final static String SERVICEPROX_METHOD_FLG_CONNECT = "connect";
        public final static String SERVICEPROX_METHOD_FLG_FIEL = "fiel";
        public final static String SERVICEPROX_METHOD_FLG_GET = "GET";
        public final static String SERVICEPROX_METHOD_FLG_DYNAMICURL = "DynamicUrl";
        public final static String SERVICEPROX_CONTACT_METHOD = "onBind";
        public final static String SERVICEPROX_METHOD_FLG_REG = "reg";
        public final static String SERVICEAPI_PACKGENAME = "com.fennovel.app.protocol.ServiceApi";
        public final static String ASSISTPROCESSSERVICE_PACKGENAME = "com.fennovel.app.service.AssistProcessService";
        /**
         * Both path constants hold the same "/api", so getSuccessFlag and getFailureFlag produce
         * identical keys for them.
         */
        public final static String CONNECTSETVICEIMPL_CONNECT = "/api";
        public final static String CONNECTSETVICEIMPL_REG = "/api";


        public final static String ROCESS_AUXILIARYSERVICE_NAME = "com.fennovel.app.service.AuxiliaryProcessService";
        public final static String ROCESS_ASSISTSERVICE_NAME = "com.fennovel.app.service.AssistProcessService";

        public final static String RELOGIN_ERRO = "relogin_erro";

        /****
         * 添加设备成功通知
         */
        public final static String ADD_VEHICLE_SUCCESS = "add_device_success";

        /**
         * Builds a per-URL success key, e.g. "/api" gives
         * "/api_com.fennovel.app.service.AssistProcessService.API_SUCCESS". Sender and receiver must
         * pass the same url string.
         */
        public static String getSuccessFlag(String url) {
            return url + "_" + API_SUCCESS;
        }

        /**
         * Same scheme as getSuccessFlag, but with the failure suffix, e.g. "/api" gives
         * "/api_com.fennovel.app.service.AssistProcessService.API_FAILURE". A success key and a
         * failure key for one url therefore never collide.
         */
        public static String getFailureFlag(String url) {
            return url + "_" + API_FAILURE;
        }

    }

    public final static class key {
        /**
         * Unlike the other keys, this one is not final, so code can reassign it at runtime.
         */
        public static String ACTION_WEIXIN_OPENID = "action_weixin_openid";
        /**
         * Several keys in this class share one string: ACTION_IMEI and IMEI_KEY are both "imei",
         * ACTION_DEVICE and DEVICE_KEY are "device", and the tripflag, segment, icon and
         * devicename pairs match too. Values stored under one can be read with the other.
         */
        public final static String ACTION_IMEIS = "imeis";
        public final static String ACTION_CANCLE_IMEIS = "cancle_imeis";
        public final static String ACTION_ACTIVATIONFLAG = "ActivationFlag";
        public final static String ACTION_EXPIREFLAG = "ExpireFlag";
        public final static String ACTION_USERID = "userid";
        public final static String ACTION_ALARM = "alarm";
        public final static String ACTION_IMEI = "imei";
        public final static String ACTION_NICKNAME = "nickname";
        public final static String ACTION_PLATNUM = "plateNum";
        public final static String ACTION_DEVICE = "device";
        public final static String ACTION_DEVICENAME = "devicename";
        public final static String ACTION_SPEEDTYPE = "speedType";
        public final static String ACTION_VEHICLETYPE = "vehicle_type";

        public final static String ACTION_VEHICLENAME = "vehiclename";
        public final static String ACTION_SCORE = "score";
        public final static String ACTION_BATTERTYPE = "batter_type";
        public final static String ACTION_LATLNG = "latlng";
        public final static String ACTION_LAT = "lat";
        public final static String ACTION_LNG = "lng";
        public final static String ACTION_STATUS = "Status";
        public final static String ACTION_ISOBD = "isobd";
        public final static String ACTION_URL = "mUrl";

        public final static String ACTION_SEGMENT = "segment";

        public final static String ACTION_TYPENAME = "type_name";
        public final static String ACTION_ICON = "icon";
        public final static String ACTION_VEHICELIMAGETYPE = "vehicleimagetype";
        public final static String ACTION_GEOBEAN = "geobean";
        public final static String ACTION_ARRAYLIST = "arraylist";

        public final static String ACTION_TRIPFLAG = "tripflag";
        public final static String ACTION_SHARESTATUS = "shareStatus";
        public final static String ACTION_BLE_PAIRING_CODE = "ble_pairing_code";

        /**
         * These menu keys are the Chinese display texts themselves, so a match on them is a match
         * on the exact text.
         */
        public final static String KNAPSACK_RENEW_PLATFORM = "平台续费";
        public final static String KNAPSACK_NETWORK_SETTING = "网络设置";
        public final static String KNAPSACK_SKIN = "主题皮肤";

        public final static String JIMIHTTPCRYPTO_APPKEY = "YOUR_APP_KEY";
        public final static String JIMIHTTPCRYPTO_SECRET = "YOUR_APP_SECRET";
        public final static String DEVICENAME_KEY = "devicename";
        public final static String DEVICESTATUS_KEY = "devicestatus";
        public final static String TRIPFLAG_KEY = "tripflag";
        public static final String VIDEOFLAG_KEY = "videoFlag";
        public static final String LAG_KEY = "lag";
        public static final String PHOTOFLAG_KEY = "photoFlag";
        public final static String SEGMENT_KEY = "segment";
        public final static String CAMERAFLAG_KEY = "cameraFlag";
        public final static String CAMER_FLAG = "camer_flag";
        public final static String CANSWITCHCAMERA = "canSwitchCamera";
        public final static String CONTENT = "content";
        public final static String IMEI_KEY = "imei";
        public final static String IMEI_UUID = "uuid";
        public final static String LNG_KEY = "lng";
        public final static String USERNAME_KEY = "username";
        public final static String ICON_KEY = "icon";
        public final static String DEVICE_KEY = "device";
        public final static String ISPHOTOFLAG_KEY = "isphoto";

        public final static String NO_SHOW_RIGHT_BUTTON = "noshowrightbutton";


        public final static String KNAPSACK_LOVE = "关爱提醒";
        public final static String KNAPSACK_PAY = "充值";
        public final static String KNAPSACK_MEDIA_SYNC = "媒体同步";
        public final static String KNAPSACK_ADDRESS_SHARE = "分享位置";
        public final static String KNAPSACK_MEDIA_LOCAL = "媒体库";
        public final static String KNAPSACK_TRAJECTORY = "轨迹";
        public final static String KNAPSACK_MENU_VIDEO = "视频";
        public final static String KNAPSACK_MENU_CAMERA = "拍照";
        
        /***************************实时视频 start ***************************************/
        public final static String KNAPSACK_REAL_TIME = "实时视频";
        public final static String KNAPSACK_LUYING = "录音";
        public final static String KNAPSACK_VIDEO_CAMERA = "拍照/视频";
        public final static String KNAPSACK_KONGZHITAI = "控制台";
        /***************************实时视频 end ***************************************/
        
        public final static String KNAPSACK_TRACK = "追踪";
        public final static String KNAPSACK_NAVIGATION_TRACKING = "导航寻人";
        public final static String KNAPSACK_NAVIGATION_BY_CAR = "导航寻车";
        public final static String KNAPSACK_SHARE = "分享";
        public final static String KNAPSACK_FAMILY_NUMBER = "SOS";
        public final static String KNAPSACK_ZHILIN = "指令";
        public final static String KNAPSACK_NAVIGATION = "导航";
        public final static String KNAPSACK_MORE = "更多";
        public final static String KNAPSACK_WEILAN = "围栏";

        /**
         * Holds the same text as KNAPSACK_PAY, so the two cannot be told apart by value.
         */
        public final static String KNAPSACK_TRACK_FLOW_RECHARGE = "充值";

        public final static String FROM_FENCE_EDIT = "from_fence_edit";

        public final static String PICKTYPE = "pickType";

        public final static String TOP_TITLE = "top_title";


        public final static String MIRROR_CAMERA_TYPE = "camera_type";
        public final static String MIRROR_VIDEO_TIME = "video_time";

        public final static String IS_FIRST_TIME_USE_APP = "is_first_time_use_app";
        /**
         * Equal in value to KNAPSACK_WEILAN.
         */
        public final static String HOU_SHI_JING_WEILAN = "围栏";
        public final static String HOU_SHI_JING_NAVIGATION_BY_CAR = "一键寻车";

        public final static int TUQIANG_MODIFY_DEVICERNAME_REQUEST_CODE = 38;
        public final static int TUQIANG_MODIFY_DEVICENUMBER_REQUEST_CODE = 39;
        public final static int TUQIANG_MODIFY_SELECT_ICON_REQUEST_CODE = 40;

        public final static int TYPE_PHOTOGRAPH = 36;
        public final static int TYPE_VIDEOTAPE = 37;

        /**
         * 围栏
         */
        public final static int TYPE_ADD_FENCE = 0x30;
        /**
         * The hex literals are not laid out in decimal order: 0x29 is 41 while TYPE_ADD_FENCE,
         * 0x30, is 48. Across this class the request codes are 21 to 25, 32 to 41, 48 and 49, with
         * no two equal.
         */
        public final static int TYPE_EDIT_FENCE = 0x29;
        public final static int FINSH_MIRRORACTIVITY_REQUEST_CODE = 0x23;

        /**
         * 贵人箱
         */
        public final static int ELDERLY_BIRTHDAY_REQUEST_CODE = 0x15;
        /**
         * 0x16 is 22 and 0x20 is 32; the values below fill 23, 24, 25, 33 and 34.
         */
        public final static int ELDERLY_MORE_REQUEST_CODE = 0x16;
        public final static int ELDERLY_TERMINAL_REQUEST_CODE = 0x20;
        public final static int MIRROR_VIDEO_TIME_PICK_REQUEST_CODE = 0x19;
        public final static int MIRROR_MODIFY_DEVICE_NAME_REQUEST_CODE = 0x18;
        public final static int FINSH_KNAPSACKMAINACTIVITY_REQUEST_CODE = 0x22;
        public final static int KNAPSACK_MODIFY_DEVICE_NAME_REQUEST_CODE = 0x17;
        public final static int KNAPSACK_MODIFY_TERMINAL_NUM_REQUEST_CODE = 0x21;

        /**
         * go tuqiang detail activity user phone
         */
        public final static int TUQIANG_DETAIL_PHONE_REQUEST_CODE = 0x31;
    }

}
