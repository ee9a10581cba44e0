/*
 * Keeps the app's user, login, ad and device settings in a single private SharedPreferences file
 * behind a lazily created singleton. getInstance must run before any other method, because it
 * alone opens the file into the static `share` field that every accessor reads and writes. Each
 * setter/getter pair goes through a fixed string key, and some keys are built by appending a
 * caller-supplied id or position. Most writes use commit, which is synchronous, while a few use
 * apply, which writes in the background. The login password is stored only as a SHA-256 hex
 * digest, and a plain value found by getUserPswd is rehashed on that read.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SharedPre {
    /**
     * Key for the boolean that saveAutoLogin writes and getAutoLogin reads, with false when it is
     * unset.
     */
    public static final String AUTOLOGIN = "autologin";
    public static final String WEB_MAP_SHARED = "web_map_shared";
    /**
     * Holds a long, so it must be read with getLong as getAppRateTime does, since another typed
     * getter would throw ClassCastException.
     */
    public static final String APP_RATE_TIME = "app_rate";
    public static final String DEVICE_NOTICE = "notice";
    public static final String DEVICE_ALARM = "alarm";
    public static final String DEVICE_NOISE = "noise";
    public static final String DEVICE_VIBRATE = "vibrate";
    public static final String DEVICE_SHAKE = "shake";
    public static final String LANGUAGE = "language";
    public static final String JUST_INSTALL = "justinstall";

    public static final String APP_STATUS = "appstatus";
    /**
     * Read only by getUserAccount, and it is a different key from USER_ACCOUNT, which saveAccount
     * and getAccount use.
     */
    public static final String SP_USER_ACCOUNT = "user_account";
    public static final String startupType = "startupType";

    public static final String SHOWPANORAMAING = "IsShowPanoramaing";
    public static final String SINGLESHOWPANORAMAING = "singleshowpanoramaing";

    public static final String ACCOUNT_LIST = "accountList";

    public static final String HOME_DIALOG_AD_SHOWTIME = "home_dialog_ad_showtime";
    public static final String HOME_DIALOG_AD_URL = "home_dialog_ad_url";
    public static final String LIST_AD_SHOWTIME = "list_ad_showtime";
    public static final String LIST_AD_URL = "list_ad_url";
    public static final String USER_INFO_JSON = "USER_INFO_JSON";
    /**
     * Private, so the value is reached only through saveLoginUser and getLoginUser.
     */
    private static final String LOGIN_USER = "loginUser";

    /**
     * Name of the preferences file that getInstance opens in MODE_PRIVATE, so all keys below live
     * in this one file.
     */
    public static final String PET_SHERED_FILE = "police_shared_file";

    public static final String AD_USER_INFO = "ad_user_info";

    public static final String USER_TEL = "user_tel";

    public static final String API_HOST = "api_host";

    public static final String AD_USER_ORG_ID = "ad_user_org_id";

    //快速登录后保存的手机号
    public static final String QUICK_LOGIN_PHONE = "quick_login_phone";

    /**
     * Static and null until getInstance runs, so calling any instance method before getInstance
     * throws NullPointerException.
     */
    private static SharedPreferences share;
    public static SharedPre mSharedPre;

    public static final String IS_SHOW_WEB_MAP = "is_show_web_map";

    private SharedPre() {
    }

    /**
     * The two null checks are separate, so the Context is used only on the first call that finds
     * `share` null, and later Contexts are ignored.
     */
    public static SharedPre getInstance(Context context) {
        if (share == null)
            share = context.getSharedPreferences(PET_SHERED_FILE, Context.MODE_PRIVATE);
        if (mSharedPre == null)
            mSharedPre = new SharedPre();
        return mSharedPre;
    }

    public static final String GET_VERIFY_CODE = "code";

    /**
     * 存入boolean
     */
    public void putBoolean(String key, boolean value) {
        // commit blocks until the value is on disk and returns a success flag, which is dropped
        // here.
        share.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取boolean
     */
    public boolean getBoolean(String key, boolean defVal) {
        // Returns defVal when the key is absent, and throws ClassCastException if the key holds a
        // non-boolean.
        return share.getBoolean(key, defVal);
    }

    public void putString(String key, String value) {
        share.edit().putString(key, value).commit();
    }

    public String getString(String key, String def) {
        return share.getString(key, def);
    }

    /**
     * 获取保存在本地的imei
     *
     * @param key
     * @param value
     * @return
     */
    public String getImei(String key, String value) {
        // Reads whatever key the caller passes, so pass SELECT_CAR_IMEI to get back what saveImei
        // stored, with `value` as the fallback.
        return share.getString(key, value);
    }

    /**
     * 保存Imei
     */
    public static final String SELECT_CAR_IMEI = "SELECT_CAR_IMEI";

    public void saveImei(String imei) {
        share.edit().putString(SELECT_CAR_IMEI, imei).commit();
    }


    public static final String USER_ACCOUNT = "account";

    public void saveAccount(String account) {
        share.edit().putString(USER_ACCOUNT, account).commit();
    }

    /**
     * 获取用户昵称
     */
    public static final String USER_USERNAME = "username";

    public String getUserName() {
        return share.getString(USER_USERNAME, "");
    }

    public void saveUserHeadImage(String image) {
        // The literal key here must match the one in getUserHeadImage, since no constant ties the
        // two together.
        share.edit().putString("USER_HEAD_IMAGE", image).commit();
    }

    public String getUserHeadImage() {
        return share.getString("USER_HEAD_IMAGE", "");
    }


    /**
     * 保存用户Token
     */
    public static final String USER_TOKEN = "usertoken";

    public void saveToken(String token) {
        share.edit().putString(USER_TOKEN, token).commit();
    }

    /**
     * 获取TOken
     */
    public String getToken() {
        return share.getString(USER_TOKEN, "");
    }

    /**
     * 保存用户昵称
     */
    public void saveUserName(String username) {
        share.edit().putString(USER_USERNAME, username).commit();
    }

    /**
     * 获取账户
     *
     * @return
     */
    public String getAccount() {
        return share.getString(USER_ACCOUNT, "");
    }

    /**
     * 保存验证码
     */

    public void saveVerifyCode(String code) {
        share.edit().putString(GET_VERIFY_CODE, code).commit();
    }

    public String getVerifyCode() {
        return share.getString(GET_VERIFY_CODE, "");
    }

    /**
     * 保存登陆密码: only its hash (pswdHash) is kept, enough to check a password typed again.
     */

    public static final String USER_PSWD = "password";

    public void saveUserPswd(String pswd) {
        // TextUtils.isEmpty covers both null and "", so either one clears the stored value to "",
        // and getUserPswd then returns "" to mean no password.
        share.edit().putString(USER_PSWD, TextUtils.isEmpty(pswd) ? "" : pswdHash(pswd)).commit();
    }

    /** Hex SHA-256 of the password, the form getUserPswd returns. */
    public static String pswdHash(String pswd) {
        try {
            StringBuilder sb = new StringBuilder();
            // SHA-256 yields 32 bytes, and each one becomes two lowercase hex digits, giving 64
            // characters. For example, byte -1 masks to 255 and formats as "ff".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pswd.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected, and it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }


    /**
     * 保存用户的公司
     */

    public static final String USER_COMPANY = "user_company";

    public void saveUserCompany(String company) {
        share.edit().putString(USER_COMPANY, company).commit();
    }

    /**
     * 获取用户所属的公司
     */
    public String getUserCompany() {
        return share.getString(USER_COMPANY, "");
    }

    /**
     * 保存用户类型
     */
    public static final String USER_TYPE = "user_type";

    public void saveUserType(String type) {
        share.edit().putString(USER_TYPE, type).commit();
    }

    /**
     * 获取用户类型
     */
    public String getUserType() {
        return share.getString(USER_TYPE, "");
    }


    public static final String USER_PARENTFLAG = "user_parentFlag";

    /**
     * 获取用户父账号的ID
     */
    public String getUserParentFlag() {
        return share.getString(USER_PARENTFLAG, "");
    }

    /**
     * 保存用父账号的id到本地
     */
    public void saveUserParentFlag(String parentFlag) {
        share.edit().putString(USER_PARENTFLAG, parentFlag).commit();
    }

    /**
     * 获取登陆密码 (its hash)
     */
    public String getUserPswd() {
        // Returns "" when nothing is saved, and otherwise the 64-character digest written by
        // saveUserPswd.
        String pswd = share.getString(USER_PSWD, "");
        // A password saved as typed, before only hashes were kept, is hashed when first read.
        if (!pswd.isEmpty() && !pswd.matches("[0-9a-f]{64}")) {
            // Writes the hash back, so later reads match the regex and return the stored digest
            // directly. A plain value that is itself 64 lowercase hex digits is taken to be a hash
            // already.
            saveUserPswd(pswd);
            return pswdHash(pswd);
        }
        return pswd;
    }

    public static final String USER_ID = "userid";

    public String getUserID() {
        return share.getString(USER_ID, "");
    }

    /**
     * 保存用户的id
     */

    public void saveUserID(String userid) {
        share.edit().putString(USER_ID, userid).commit();
    }

    /**
     * 获取账号信息
     *
     * @return
     */
    public String getUserAccount() {
        // Reads SP_USER_ACCOUNT, a different entry from getAccount's USER_ACCOUNT.
        return share.getString(SP_USER_ACCOUNT, "");
    }

    /*
     *	保存是否打开自动登陆
     */
    public void saveAutoLogin(boolean autologin) {
        share.edit().putBoolean(AUTOLOGIN, autologin).commit();
    }

    /*
     *	获取是否自动登陆
     */
    public boolean getAutoLogin() {
        return share.getBoolean(AUTOLOGIN, false);
    }

    /**
     * 保存账号是否通过审核
     */
    public void saveAppstatus(boolean autologin) {
        share.edit().putBoolean(APP_STATUS, autologin).commit();
    }

    /**
     * 获取账号是否通过审核
     */
    public boolean getAppstatus() {
        return share.getBoolean(APP_STATUS, false);
    }


    //是否是第一次运行
    public boolean getIsFirstRUN() {
        // Returns true until saveIsFirstRun stores false.
        return share.getBoolean("isFirstRun", true);
    }

    public void saveIsFirstRun(boolean display) {
        // apply returns at once and writes in the background, and a getIsFirstRUN call made right
        // after already sees the new value in memory.
        share.edit().putBoolean("isFirstRun", display).apply();
    }

    /**
     * 是否开启卫星
     */

    public void setShowpanorama(boolean showpanorama) {
        share.edit().putBoolean(SHOWPANORAMAING, showpanorama).commit();
    }

    public boolean getShowpanorama() {
        // Defaults to true, so the panorama is on until it is explicitly set to false.
        return share.getBoolean(SHOWPANORAMAING, true);
    }

    /**
     * 是否开启卫星
     */

    public void setSingleShowpanorama(boolean showpanorama) {
        share.edit().putBoolean(SINGLESHOWPANORAMAING, showpanorama).commit();
    }

    public boolean getSingleShowpanorama() {
        return share.getBoolean(SINGLESHOWPANORAMAING, true);
    }


    public void setLanguage(String language) {
        share.edit().putString(LANGUAGE, language).commit();
    }

    public String getLanguage() {
        // Returns "zh" until setLanguage stores something else.
        return share.getString(LANGUAGE, "zh");
    }

    //是否刚安装
    public void saveJustInstall(boolean just) {
        share.edit().putBoolean(JUST_INSTALL, just).commit();

    }

    public boolean getJustInstall() {
        return share.getBoolean(JUST_INSTALL, true);
    }


    //通知
    public void saveNotice(Boolean notice) {
        // The boxed Boolean is unboxed for putBoolean, so a null argument throws
        // NullPointerException. The same holds for saveAlarm, saveNoise, saveVibrate and
        // saveShake.
        share.edit().putBoolean(DEVICE_NOTICE, notice).commit();

    }

    public boolean getNotice() {
        // Defaults to true, as do the alarm, noise, vibrate and shake getters below.
        return share.getBoolean(DEVICE_NOTICE, true);
    }

    //闹钟
    public void saveAlarm(Boolean alarm) {
        share.edit().putBoolean(DEVICE_ALARM, alarm).commit();
    }

    public boolean getAlarm() {
        return share.getBoolean(DEVICE_ALARM, true);
    }

    //噪音
    public void saveNoise(Boolean noise) {
        share.edit().putBoolean(DEVICE_NOISE, noise).commit();

    }

    public boolean getNoise() {
        return share.getBoolean(DEVICE_NOISE, true);
    }

    //震动
    public void saveVibrate(Boolean vibrate) {
        share.edit().putBoolean(DEVICE_VIBRATE, vibrate).commit();
    }

    public boolean getVibrate() {
        return share.getBoolean(DEVICE_VIBRATE, true);
    }

    //摇头
    public void saveShake(Boolean vibrate) {
        // Writes DEVICE_SHAKE even though the parameter is named vibrate.
        share.edit().putBoolean(DEVICE_SHAKE, vibrate).commit();
    }

    public boolean getShake() {
        return share.getBoolean(DEVICE_SHAKE, true);
    }

    /**
     * 保存APP评分的时间
     */
    public void saveAppRateTime(long time) {
        share.edit().putLong(APP_RATE_TIME, time).commit();
    }

    /**
     * 获取APP评分的时间
     */
    public long getAppRateTime() {
        // Returns 0 when no rating time was saved.
        return share.getLong(APP_RATE_TIME, 0);

    }

    /**
     * 获取本地保存的账号
     *
     * @return
     */
    public String getLocalAccounts() {
        // Returns the raw JSON text written by saveLocalAccounts, or "" if none, and callers must
        // parse it themselves.
        return share.getString(ACCOUNT_LIST, "");
    }

    /**
     * 保存本地账号集合
     */
    public void saveLocalAccounts(Map<String, String> accounts) {
        // Gson serializes the map as a JSON object of string pairs, and a null map becomes the
        // text "null".
        String json = new Gson().toJson(accounts);
        share.edit().putString(ACCOUNT_LIST, json).apply();
    }


    public void saveAdJson(String FrameLayId, String json) {

        // The key is the id plus the suffix, so FrameLayId "home" stores under "homeAdJson", and
        // getAdJson must receive the same id.
        share.edit().putString(FrameLayId + "AdJson", json).commit();
    }

    public String getAdJson(String FrameLayId) {
        return share.getString(FrameLayId + "AdJson", "");
    }

    //保存登陆成功的车辆列表json
    public void saveLoginVehicelJson(String json) {
        // Uses apply, so this write is asynchronous, unlike most setters here.
        share.edit().putString("loginvehiclejson", json).apply();
    }

    public String getLoginVehicleJson() {
        return share.getString("loginvehiclejson", "");
    }

    public void saveVehicleTypeListJson(String json) {
        share.edit().putString("vehicletypelist", json).apply();
    }

    public String getVehicleTypeListJson() {
        return share.getString("vehicletypelist", "");
    }


    /**
     * 上次弹窗广告时间
     *
     * @return
     */
    public String getHomeDialogAdShowtime() {
        return share.getString(HOME_DIALOG_AD_SHOWTIME, "");
    }

    public void saveHomeDialogAdShowtime(String adShowtime) {
        share.edit().putString(HOME_DIALOG_AD_SHOWTIME, adShowtime).commit();
    }

    public String getHomeDialogAdUrl() {
        return share.getString(HOME_DIALOG_AD_URL, "");
    }

    public void saveHomeDialogAdUrl(String adUrl) {
        share.edit().putString(HOME_DIALOG_AD_URL, adUrl).commit();
    }

    public String getListAdShowtime() {
        return share.getString(LIST_AD_SHOWTIME, "");
    }

    public void saveListAdShowtime(String adShowtime) {
        share.edit().putString(LIST_AD_SHOWTIME, adShowtime).commit();
    }

    public String getListAdUrl() {
        return share.getString(LIST_AD_URL, "");
    }

    public void saveListAdUrl(String adUrl) {
        share.edit().putString(LIST_AD_URL, adUrl).commit();
    }

    /**
     * adIndex   adVersion
     *
     * @param position
     * @param index
     */
    public void saveCurrentAdIndex(int position, int index) {
        // One entry per position, so position 2 is stored under "adIndex2".
        share.edit().putInt("adIndex" + position, index).commit();
    }

    public int getLastAdIndex(int position) {
        // Returns -1 when no index was saved for that position.
        return share.getInt("adIndex" + position, -1);
    }


    public void saveCurrentAdVersion(int position, long adVersion) {
        // Stored with putLong under "adVersion" + position, so reading it with getInt would throw
        // ClassCastException.
        share.edit().putLong("adVersion" + position, adVersion).commit();
    }

    public long getAdVersion(int position) {
        // Returns -1 when no version was saved for that position.
        return share.getLong("adVersion" + position, -1);
    }

    public void saveUserInfo(String json) {
        // Uses AD_USER_INFO, a separate entry from USER_INFO_JSON, which saveUserInfoJson writes.
        share.edit().putString(AD_USER_INFO, json).commit();
    }

    public String getUserInfo() {
        return share.getString(AD_USER_INFO, "");
    }


    public void saveUserTel(String tel) {
        share.edit().putString(USER_TEL, tel).commit();
    }

    public String getUserTel() {
        return share.getString(USER_TEL, "");
    }

    //测试环境
    public void saveTestApiHost(boolean test) {
        // API_HOST holds a boolean flag here, and it defaults to false in isTestApiHost.
        share.edit().putBoolean(API_HOST, test).commit();
    }

    public boolean isTestApiHost() {
        return share.getBoolean(API_HOST, false);
    }

    //用户当前的机构id
    public void saveUserOrgId(String orgId) {
        share.edit().putString(AD_USER_ORG_ID, orgId).commit();
    }

    public String getUserOrgId() {
        return share.getString(AD_USER_ORG_ID, "");
    }

    public void saveUserInfoJson(String json) {
        // A null argument is turned into "", so the entry always holds a string, and
        // getUserInfoJson returns "" for both null and empty input.
        json = TextUtils.isEmpty(json) ? "" : json;
        share.edit().putString(USER_INFO_JSON, json).commit();
    }

    public String getUserInfoJson() {
        return share.getString(USER_INFO_JSON, "");
    }

    public void saveLoginUser(String user) {
        share.edit().putString(LOGIN_USER, user).commit();
    }

    public String getLoginUser() {
        return share.getString(LOGIN_USER, "");
    }

    public void saveQuickLoginPhone(String phone) {
        share.edit().putString(QUICK_LOGIN_PHONE, phone).commit();
    }

    public String getQuickLoginPhone() {
        return share.getString(QUICK_LOGIN_PHONE, "");
    }

    //是否是第一次进入设备单个页面
    public boolean getIsFirstEnterDeviceSingleActivity() {
        // Returns true until saveIsFirstEnterDeviceSingleActivity stores false.
        return share.getBoolean("isFirstEnterDeviceSingle", true);
    }

    public void saveIsFirstEnterDeviceSingleActivity(boolean isFirstEnter) {
        // apply makes this write asynchronous, although the new value is visible to the getter
        // right away.
        share.edit().putBoolean("isFirstEnterDeviceSingle", isFirstEnter).apply();
    }

}
