// Stand-in for the tracker platform's API (test classpath, not app code): every method name the app
// sends through ServiceProcessProxy.Method ("method", "accessToken", "arg0".."argN"), answered as
// {code, msg, data, isNullRecord} computed from the Store and the request. One dispatcher, small handlers.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import server.Store.Alarm;
import server.Store.Fence;
import server.Store.Loss;
import server.Store.MediaFile;
import server.Store.Point;
import server.Store.Record;
import server.Store.Trip;
import server.Store.User;
import server.Store.Vehicle;

import static server.Util.obj;
import static server.Util.time;
import static server.Util.toInt;

final class Api {

    /** A reply with a non-zero code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** Names answered without a session. */
    private static final Set<String> PUBLIC = new LinkedHashSet<>(Arrays.asList(
            "reg_sendRegisterValidCode", "register_ToSendValidCode", "reg_sendEmailValidCode", "reg_checkVerifyCode",
            "reg_registerEmailValid", "register_ToCheck_ValidCode", "register_ToSetPw", "forget_ToSendValidCode",
            "ForgetToCheckValidCode", "forget_ToSetPw", "reg_login", "GetPhoneLoginPwd", "PhoneLogin",
            "GetWechatLoginValidCode", "InsertOrBindUser", "reg_Logout", "GetAppVersionInfo", "QueryVersionList",
            "QueryTailingVehicleType", "getNewFunction"));

    private final TrackerServer server;
    private final Random random = new Random();
    private Store st;
    /** The signed-in user of the call being answered (null on the public and trusted paths). */
    private User u;
    private List<String> a;
    /** Extra top-level fields of the reply being built. */
    private Map<String, Object> extra;

    Api(TrackerServer server) {
        this.server = server;
    }

    /**
     * Answers one call. trusted: the app's own DynamicUrl GETs, which carry no accessToken; they are
     * answered without a session.
     */
    Map<String, Object> call(String name, List<String> args, String token, boolean trusted) {
        st = server.store();
        synchronized (st) {
            a = args;
            extra = new LinkedHashMap<>();
            String uid = token == null ? null : st.tokens.get(token);
            u = uid == null ? null : st.users.get(uid);
            try {
                if (u == null && !trusted && !PUBLIC.contains(name)) {
                    throw new Fail(405, "登录已失效，请重新登录");
                }
                Object[] r = dispatch(name);
                return envelope(0, (String) r[0], r[1]);
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null);
            }
        }
    }

    private Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        m.put("isNullRecord", data == null || data instanceof Collection && ((Collection<?>) data).isEmpty());
        m.putAll(extra);
        return m;
    }

    private static Object[] ok(Object data) {
        return new Object[]{"操作成功", data};
    }

    private static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    private String arg(int i) {
        return i < a.size() && a.get(i) != null ? a.get(i).trim() : "";
    }

    // ------------------------------------------------------------------ dispatch

    private Object[] dispatch(String name) {
        switch (name) {
            // ---- accounts
            case "reg_sendRegisterValidCode":
            case "register_ToSendValidCode":
                return sendRegisterCode(name.equals("register_ToSendValidCode"));
            case "reg_sendEmailValidCode":
                return sendCode(arg(0), "resetpwd".equals(arg(1)));
            case "GetPhoneLoginPwd":
            case "forget_ToSendValidCode":
                return sendCode(arg(0), Boolean.TRUE);
            case "GetWechatLoginValidCode":
                return sendCode(arg(0), null);
            case "reg_checkVerifyCode":
                checkCode(arg(1), arg(2), false);
                return ok("验证成功", null);
            case "reg_registerEmailValid":
            case "register_ToCheck_ValidCode":
            case "ForgetToCheckValidCode":
                checkCode(arg(0), arg(2), false);
                return ok("验证成功", null);
            case "register_ToSetPw":
                return register();
            case "forget_ToSetPw":
                return resetPassword();
            case "reg_login":
                return passwordLogin();
            case "PhoneLogin":
                return smsLogin();
            case "InsertOrBindUser":
                return wechatBind();
            case "reg_Logout":
                st.tokens.remove(arg(0));
                return ok("退出成功", null);
            case "GetSystemUserInfo":
                return ok(obj("userName", u.userName, "realUserName", u.realUserName, "headImage", u.headImage,
                        "sex", u.sex, "birthDay", u.birthDay, "userTel", u.phone));
            case "EditSystemUserInfo":
                return editUser();
            case "UpdatePwByOldPw":
                return changePassword();
            case "SendEditPhoneValidationCode":
                return sendPhoneChangeCode();
            case "UpdatePhoneByValidationCode":
                return changePhone();
            case "getPhoneCode":
                if (!arg(0).equals(u.phone)) {
                    throw new Fail(1011, "手机号与当前账号不一致");
                }
                return sendCode(arg(0), Boolean.TRUE);
            case "logoutAndPermanent":
                return deleteAccount();
            case "GetDesUserInfo":
                return ok(Util.desEncrypt(Util.DES_KEY, "{\"userId\":\"" + u.id + "\",\"loginUser\":\"" + u.phone + "\"}"));
            case "push_haiwei":
                u.pushToken = arg(1);
                return ok(null);
            case "GetAppOnlineUserNum":
                return ok(String.valueOf(new LinkedHashSet<>(st.tokens.values()).size()));
            case "GetConfigure":
                return ok(configure());
            case "SetConfigure":
                return setConfigure();
            case "GetAppSet":
                return appSet();
            case "SetAppSet":
                u.appSet.put(arg(0), "1".equals(arg(1)) ? "1" : "0");
                return ok("设置成功", null);
            case "SetAppSetAll":
                for (Map<String, String> t : st.alarmTypes) {
                    u.appSet.put(t.get("alarmType"), "1".equals(arg(0)) ? "1" : "0");
                }
                return ok("设置成功", null);
            case "GetMyServiceProvider":
                return ok(st.serviceProvider.deepCopy());
            case "QuerySaleAfterInfo":
                return ok(st.afterSale.deepCopy());
            case "QueryFeedBackType":
                return ok(st.feedbackTypes.deepCopy());
            case "AddSuggestion":
                return feedback("suggestion", "type", "content", "phone", "contacts");
            case "AddUserFeedback":
                return feedback("feedback", "typeId", "content", "phone", "images");
            case "GetAppVersionInfo":
                return versionInfo();
            case "QueryVersionList":
                return versionList();
            case "GetQinNiuToken":
                return qiniuToken();
            case "getNewFunction": {
                // the page the app shows for a new version: the newest version's notes as HTML
                Store.Version v = latest();
                return ok(v == null ? null : Util.html(v.title, "<p>" + Util.esc(v.desc) + "</p>"));
            }

            // ---- vehicles
            case "GetCarDetailList":
                return ok(devices(mine()));
            case "GetCarDetail":
                return ok(deviceDetail(veh(arg(0))));
            case "GetDeviceInfo":
                return ok(deviceInfo(veh(arg(0))));
            case "GetMyCarList":
                return myCars();
            case "CheckImei":
                return checkImei();
            case "TailingBindDevice":
                return bind();
            case "UpdateUsageState":
                u.currentImei = veh(arg(0)).imei;
                return ok("设置成功", null);
            case "RemoveCart":
                unbind(own(arg(0)));
                return ok("解绑成功", null);
            case "RemoveShareCart":
                return returnShared();
            case "SendUnbindValidCode":
                return sendCode(u.phone, Boolean.TRUE);
            case "UnbindDevice":
                checkCode(u.phone, arg(1), true);
                unbind(own(arg(0)));
                return ok("解绑成功", null);
            case "GetVehicleInfoByImei":
                return ok(vehicleInfo(veh(arg(0))));
            case "UpdateVehicleInfo":
                return updateVehicleInfo();
            case "UpdateVehicleByParam":
                return updateVehicleParam();
            case "GetBasicSettingInfo":
                return basicSetting(veh(arg(0)));
            case "GetSimInfoPage": {
                Vehicle v = veh(arg(0));
                return ok(obj("url", server.baseUrl() + "static/sim/index.html?imei=" + v.imei + "&iccid=" + v.iccid));
            }
            case "GetSensorInstructionInfo":
                return sensorLevels(veh(arg(0)));
            case "UpdateSensorFroVehicle":
                return setSensor();
            case "ListBatteryType":
            case "QueryTailingBatteryType":
            case "Query_Battery_Type":
            case "Query_Voltage_By_Type":
            case "QueryCapacitanceByTypeAndVoltage":
                return batteries(name);
            case "UpdateBatteryType":
            case "UpdateTailingBatteryType":
                return setBattery();
            case "QueryTailingVehicleType":
                return ok(st.vehicleTypes.deepCopy());
            case "getVehicle_StartupWay": {
                Vehicle v = veh(arg(0));
                return ok(obj("imei", v.imei, "startupType", v.startupType, "bluetoothStatus", v.bluetoothStatus));
            }
            case "update_VehicleStartupWay":
                return startupWay();
            case "SendCustomInstructDeviceBle":
                return deviceBle();
            case "GetDeviceBluetoothCode":
                return ok(veh(arg(0)).bluetoothCode);
            case "UpdateBluetoothCode":
                return pairingCode();
            case "Get_VehicleBattery_And_Kilometre":
                return batteryAndSpeed();
            case "send_Custom_Instruct_New_StarACC":
            case "send_Custom_Instruct_New_UnLock":
            case "send_Custom_Instruct_New_Mute":
            case "send_Custom_Instruct_New_FindCar":
                return remoteCommand();
            case "SaveInsLog":
                return saveInsLog();
            case "QueryFastInstruction":
                return ok(fastInstruction(veh(arg(0))));
            case "FastSendIns":
                return fastSend();
            case "send_Custom_Instruct":
                return customInstruct();
            case "send_Seach_Device_State":
                return deviceState();
            case "CancelInstruction":
                return cancelInstruction();
            case "QueryInstructionLog":
                return instructionLog();
            case "GetDeviceFileList":
                return deviceFiles();
            case "get_V50_Status":
                return ok(new LinkedHashMap<>(veh(arg(0)).v50Status));
            case "get_Dev_Instruction_Type": {
                JsonObject t = st.v50Types.deepCopy();
                t.addProperty("mcType", veh(arg(0)).mcType);
                return ok(t);
            }
            case "get_Instruction_And_Params":
                return v50Series();
            case "GetImeRecoredTimeConfig":
                veh(arg(0));
                return ok(st.recordConfig.deepCopy());
            case "GetDownloadWaypoint":
                return records();
            case "DeleteRecord":
                return deleteRecords();
            case "ClearRecord": {
                Vehicle v = veh(arg(0));
                st.records.removeIf(r -> r.imei.equals(v.imei));
                return ok("清空成功", null);
            }
            case "delete_Device_FIle_By_FileId":
                return deleteMedia();
            case "GetCarConditionNewestInfo":
                return condition(veh(arg(0)));
            case "GetFailureList":
                return failures();

            // ---- positions and trips
            case "GetLocation":
                return location();
            case "TrackByTime":
                return ok(tracks(veh(arg(0)), Util.parseTime(arg(1), 0), Util.parseTime(arg(2), Long.MAX_VALUE)));
            case "GetTravelInfoByTime":
                return travelInfo();
            case "GetSegmentPageList":
                return segments();
            case "QueryTrackSummary":
                return trackSummary();
            case "GetMileage":
                return ok(obj("totalDistiance", String.format("%.1f", veh(arg(0)).mileage)));
            case "GetDeviceinfoDes":
                return shareLink();

            // ---- fences
            case "QueryFenceList":
                return fences();
            case "AddFence":
            case "GeoSave":
                return saveFence(name.equals("GeoSave"));
            case "EditFence":
                return editFence();
            case "DeleteGeozone": {
                Fence f = fence(arg(0));
                st.fences.remove(f);
                return ok("删除成功", null);
            }
            case "SaveGeoAlarmSet":
                return fenceDevices();

            // ---- alarms
            case "GetAlarmInfo":
                return alarms();
            case "DeleteAlarms":
                return deleteAlarms();
            case "GetAlarmType": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> t : st.alarmTypes) {
                    out.add(obj("alarmType", t.get("alarmType"), "value", t.get("value"),
                            "alarmConfig", u.alarmFilter.getOrDefault(t.get("alarmType"), "1")));
                }
                return ok(out);
            }
            case "SetAlarmType":
                pairs(u.alarmFilter);
                return ok("设置成功", null);
            case "GetVehicleType": {
                List<Object> out = new ArrayList<>();
                for (Vehicle v : mine()) {
                    out.add(obj("id", v.imei, "imei", v.imei, "vehicleName", name(v),
                            "setFlag", u.vehicleFilter.getOrDefault(v.imei, "1")));
                }
                return ok(out);
            }
            case "SetVehicleType":
                pairs(u.vehicleFilter);
                return ok("设置成功", null);

            // ---- shares
            case "ShareVehicle":
                return share();
            case "GetShareCarList":
                return shares();
            case "CancelShareVehicle":
                return cancelShare();

            // ---- organisation views (one organisation per account)
            case "GetOrganize":
                return arg(0).equals(u.orgId) ? organizes(null) : ok(new ArrayList<>());
            case "GetOrgAndDevice":
                return organizes(arg(1));
            case "GetDeviceByOrgId":
                return ok(arg(0).equals(u.orgId) ? orgDevices(mine(), null) : new ArrayList<>());
            case "GetOrganizeForDevList":
                return devList();
            case "GetDeviceByOrgIdForDevList":
                return ok(arg(2).equals(u.orgId) ? devices(byListStatus(arg(0))) : new ArrayList<>());

            // ---- lost-vehicle reports
            case "AddCartLoss":
                return reportLoss();
            case "LossUndo":
                return undoLoss();
            case "QueryLossList": {
                List<Object> out = new ArrayList<>();
                for (int i = st.losses.size() - 1; i >= 0; i--) {
                    if (st.losses.get(i).userId.equals(u.id)) {
                        out.add(loss(st.losses.get(i)));
                    }
                }
                return ok(out);
            }
            default:
                throw new Fail(1000, "未知的接口：" + name);
        }
    }

    // ------------------------------------------------------------------ accounts

    private String newCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        st.smsCodes.put(to, code);
        System.out.println("[tracker-server] SMS to " + to + ": verification code " + code);
        return code;
    }

    /** mustExist: TRUE the account must exist, FALSE it must not, null either. */
    private Object[] sendCode(String to, Boolean mustExist) {
        if (to.isEmpty()) {
            throw new Fail(1001, "请输入手机号");
        }
        boolean exists = st.userByPhone(to) != null;
        if (Boolean.TRUE.equals(mustExist) && !exists) {
            throw new Fail(1008, "该手机号未注册");
        }
        if (Boolean.FALSE.equals(mustExist) && exists) {
            throw new Fail(1004, "该手机号已注册");
        }
        newCode(to);
        return ok("验证码已发送", null);
    }

    /** reg_sendRegisterValidCode (phone, "TAILING" | captcha, uuid, key); register_ToSendValidCode resets. */
    private Object[] sendRegisterCode(boolean reset) {
        if (a.size() >= 3) {
            String want = st.captchas.remove(arg(2));
            if (want == null || !want.equalsIgnoreCase(arg(1))) {
                throw new Fail(1010, "图形验证码错误");
            }
        }
        return sendCode(arg(0), reset);
    }

    private void checkCode(String to, String code, boolean consume) {
        String want = st.smsCodes.get(to);
        if (want == null || !want.equals(code)) {
            throw new Fail(1003, "验证码错误或已失效");
        }
        if (consume) {
            st.smsCodes.remove(to);
        }
    }

    /** The MD5 the app sends as des(md5(password)). */
    private static String desMd5(String cipher) {
        String md5 = Util.desDecrypt(Util.DES_KEY, cipher);
        if (md5 == null) {
            throw new Fail(1001, "参数错误");
        }
        return md5;
    }

    private Object[] register() {
        String phone = arg(0);
        if (st.userByPhone(phone) != null) {
            throw new Fail(1004, "该手机号已注册");
        }
        if (!arg(1).equals(arg(2))) {
            throw new Fail(1012, "两次密码输入不一致");
        }
        checkCode(phone, arg(3), true);
        String md5 = desMd5(arg(1));
        newUser(phone).password = md5;
        return ok("注册成功", null);
    }

    /** A new personal account signed in by the phone. */
    private User newUser(String phone) {
        User n = new User();
        n.id = st.newId();
        n.phone = phone;
        n.userName = phone;
        n.orgId = st.newId();
        n.companyName = "个人用户";
        st.users.put(n.id, n);
        return n;
    }

    private Object[] resetPassword() {
        User x = st.userByPhone(arg(0));
        if (x == null) {
            throw new Fail(1008, "该手机号未注册");
        }
        if (!arg(1).equals(arg(2))) {
            throw new Fail(1012, "两次密码输入不一致");
        }
        checkCode(arg(0), arg(3), true);
        x.password = desMd5(arg(1));
        return ok("密码修改成功", null);
    }

    private Object[] session(User x) {
        String token = st.login(x.id);
        return ok("登录成功", obj("accessToken", token, "userInfo", userInfo(x)));
    }

    private Map<String, Object> userInfo(User x) {
        return obj("id", x.id, "loginUser", x.phone, "userName", x.userName, "name", x.realUserName.isEmpty() ? x.userName : x.realUserName,
                "userType", x.userType, "parentFlag", x.parentFlag, "companyName", x.companyName, "orgId", x.orgId,
                "userTel", x.phone, "email", x.email, "headImage", x.headImage, "loginToken", "");
    }

    private Object[] passwordLogin() {
        String phone = Util.desDecrypt(Util.DES_KEY, arg(0));
        User x = phone == null ? null : st.userByPhone(phone);
        if (x == null) {
            throw new Fail(1008, "账号不存在");
        }
        if (x.password == null || !x.password.equalsIgnoreCase(desMd5(arg(1)))) {
            throw new Fail(1002, "密码错误");
        }
        return session(x);
    }

    private Object[] smsLogin() {
        User x = st.userByPhone(arg(0));
        if (x == null) {
            throw new Fail(1008, "该手机号未注册");
        }
        checkCode(arg(0), arg(1), true);
        return session(x);
    }

    private Object[] wechatBind() {
        checkCode(arg(0), arg(1), true);
        User x = st.userByPhone(arg(0));
        if (x != null && x.openid != null && !x.openid.isEmpty() && !x.openid.equals(arg(2))) {
            throw new Fail(1019, "该手机号已绑定其他微信");
        }
        if (x == null) {
            x = newUser(arg(0));
        }
        x.openid = arg(2);
        // data: the token (BindPhoneActivity reads it as a String); the signed-in user beside it
        extra.put("userInfo", userInfo(x));
        return ok("绑定成功", st.login(x.id));
    }

    private Object[] editUser() {
        if (a.size() == 4) {
            // (user id, name, phone, email): the email; the sign-in phone changes only with a code
            u.email = arg(3);
        } else {
            // (nickname, head image, sex, birthday, real name)
            if (arg(0).length() > 10) {
                throw new Fail(1001, "昵称不能超过10个字符");
            }
            u.userName = arg(0);
            u.headImage = arg(1);
            u.sex = arg(2);
            u.birthDay = arg(3);
            u.realUserName = arg(4);
        }
        return ok("修改成功", null);
    }

    private Object[] changePassword() {
        if (u.password == null || !u.password.equalsIgnoreCase(Util.md5(arg(0)))) {
            throw new Fail(1002, "原密码错误");
        }
        if (!arg(1).equals(arg(2))) {
            throw new Fail(1012, "两次密码输入不一致");
        }
        if (arg(1).length() < 6 || arg(1).length() > 16) {
            throw new Fail(1001, "请输入6~16位字母、符号或数字的密码");
        }
        u.password = Util.md5(arg(1));
        return ok("密码修改成功", null);
    }

    private Object[] sendPhoneChangeCode() {
        if (st.userByPhone(arg(0)) != null) {
            throw new Fail(1004, "该手机号已注册");
        }
        st.pendingPhones.put(u.id, arg(0));
        return sendCode(arg(0), null);
    }

    private Object[] changePhone() {
        String phone = st.pendingPhones.get(u.id);
        if (phone == null) {
            throw new Fail(1003, "请先获取验证码");
        }
        checkCode(phone, arg(0), true);
        st.pendingPhones.remove(u.id);
        u.phone = phone;
        return ok("手机号修改成功", null);
    }

    private Object[] deleteAccount() {
        if (!arg(0).equals(u.phone)) {
            throw new Fail(1011, "手机号与当前账号不一致");
        }
        checkCode(arg(0), arg(1), true);
        for (Vehicle v : st.vehicles.values()) {
            v.shares.remove(u.id);
            if (u.id.equals(v.owner)) {
                unbind(v);
            }
        }
        st.fences.removeIf(f -> f.userId.equals(u.id));
        st.tokens.values().removeIf(id -> id.equals(u.id));
        st.users.remove(u.id);
        return ok("账号已注销", null);
    }

    private Map<String, String> configure() {
        Map<String, String> c = new LinkedHashMap<>(st.defaultConfigure);
        c.putAll(u.configure);
        c.put("userId", u.id);
        c.put("id", u.id);
        return c;
    }

    private Object[] setConfigure() {
        String[] keys = {"userId", "message", "dayall", "startTime", "endTime", "sound", "shock", "language",
                "timeZones", "isltAuto", "promptTone"};
        for (int i = 1; i < keys.length && i < a.size(); i++) {
            u.configure.put(keys[i], arg(i));
        }
        return ok("设置成功", null);
    }

    private Object[] appSet() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> t : st.alarmTypes) {
            String on = u.appSet.getOrDefault(t.get("alarmType"), "1");
            out.add(obj("alarmType", t.get("alarmType"), "alarmConfig", on, "flag", on));
        }
        return ok(out);
    }

    private Object[] feedback(String kind, String... names) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("kind", kind);
        f.put("userId", u.id);
        f.put("time", time(System.currentTimeMillis()));
        for (int i = 0; i < names.length; i++) {
            f.put(names[i], arg(i));
        }
        if (arg(1).isEmpty()) {
            throw new Fail(1001, "请填写反馈内容");
        }
        st.feedback.add(f);
        return ok("提交成功，感谢您的反馈", null);
    }

    private static int compareVersions(String x, String y) {
        String[] p = x.split("\\."), q = y.split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int d = toInt(i < p.length ? p[i] : "0", 0) - toInt(i < q.length ? q[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Store.Version latest() {
        Store.Version best = null;
        for (Store.Version v : st.versions) {
            if (best == null || compareVersions(v.versionName, best.versionName) > 0) {
                best = v;
            }
        }
        return best;
    }

    /** GetAppVersionInfo(versionName or versionCode): the newest version, with updateFlag "2" when up to date. */
    private Object[] versionInfo() {
        Store.Version v = latest();
        if (v == null) {
            return ok(null);
        }
        String mine = arg(0);
        boolean older = mine.matches("\\d+") ? toInt(mine, 0) < toInt(v.versionCode, 0) : compareVersions(mine, v.versionName) < 0;
        return ok(obj("appVersion", v.versionName, "updateFlag", older ? v.updateFlag : "2", "desc", v.desc,
                "downloadUrl", server.baseUrl() + "download/fennovel-" + v.versionName + ".apk", "appName", "Fennovel",
                "updateTime", v.updateTime, "downloadAppkey", "fennovel-" + v.versionName + ".apk", "fileSize", v.fileSize));
    }

    private Object[] versionList() {
        List<Store.Version> all = new ArrayList<>(st.versions);
        all.sort((x, y) -> compareVersions(y.versionName, x.versionName));
        List<Object> out = new ArrayList<>();
        for (Store.Version v : page(all, arg(0), arg(1))) {
            out.add(obj("versionIntroduceId", v.versionIntroduceId, "versionName", v.versionName, "title", v.title));
        }
        return ok(out);
    }

    /** An upload token in Qiniu's form (access key : sign : URL-safe Base64 of the put policy). */
    private Object[] qiniuToken() {
        String policy = "{\"scope\":\"fennovel\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String enc = java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The middle part is a hex SHA-1 over the user id, the encoded policy and a random number,
        // unlike a real Qiniu token, whose middle part is the URL-safe Base64 HMAC-SHA1 of the
        // encoded policy under the account's secret key, so Qiniu itself would not accept this
        // token.
        String token = "standin-ak:" + Util.hex(Util.digest("SHA-1", (u.id + enc + random.nextLong()).getBytes()), false) + ":" + enc;
        st.uploadTokens.add(token);
        return ok(obj("token", token, "bucketnameUrl", server.baseUrl() + "img/"));
    }

    // ------------------------------------------------------------------ vehicles

    private Vehicle veh(String imei) {
        Vehicle v = st.vehicles.get(imei);
        if (v == null) {
            throw new Fail(1005, "设备不存在");
        }
        if (u != null && !u.id.equals(v.owner) && !v.shares.contains(u.id)) {
            throw new Fail(1007, "无权操作该设备");
        }
        return v;
    }

    private Vehicle own(String imei) {
        Vehicle v = veh(imei);
        if (!u.id.equals(v.owner)) {
            throw new Fail(1007, "被分享车辆无法操作");
        }
        return v;
    }

    /** The user's vehicles: owned first, then those shared to them. */
    private List<Vehicle> mine() {
        List<Vehicle> out = new ArrayList<>();
        for (Vehicle v : st.vehicles.values()) {
            if (u.id.equals(v.owner)) {
                out.add(v);
            }
        }
        for (Vehicle v : st.vehicles.values()) {
            if (v.shares.contains(u.id) && !u.id.equals(v.owner)) {
                out.add(v);
            }
        }
        return out;
    }

    /** The user's current vehicle: the one set, or else the first of theirs. */
    private String current() {
        List<Vehicle> list = mine();
        for (Vehicle v : list) {
            if (v.imei.equals(u.currentImei)) {
                return v.imei;
            }
        }
        return list.isEmpty() ? null : list.get(0).imei;
    }

    private static String name(Vehicle v) {
        return v.vehicleName.isEmpty() ? (v.deviceName.isEmpty() ? v.imei : v.deviceName) : v.vehicleName;
    }

    private boolean online(Vehicle v) {
        return !"0".equals(v.status);
    }

    private int speed(Vehicle v) {
        Point p = st.lastPoint(v.imei);
        return "2".equals(v.status) && p != null ? p.speed : 0;
    }

    /** Millis since the vehicle last moved (0 while moving). */
    private long idle(Vehicle v) {
        if ("2".equals(v.status)) {
            return 0;
        }
        List<Point> ps = st.pointsOf(v.imei);
        long since = ps.isEmpty() ? System.currentTimeMillis() : ps.get(ps.size() - 1).time;
        for (int i = ps.size() - 1; i >= 0 && ps.get(i).speed == 0; i--) {
            since = ps.get(i).time;
        }
        return Math.max(0, System.currentTimeMillis() - since);
    }

    private String hbTime(Vehicle v) {
        Point p = st.lastPoint(v.imei);
        long t = online(v) ? System.currentTimeMillis() - 60000 : (p == null ? System.currentTimeMillis() - 86400000L : p.time);
        return time(t);
    }

    private List<Object> devices(List<Vehicle> list) {
        String cur = current();
        List<Object> out = new ArrayList<>();
        for (Vehicle v : list) {
            Point p = st.lastPoint(v.imei);
            User owner = v.owner == null ? null : st.users.get(v.owner);
            boolean shared = !u.id.equals(v.owner);
            String flag = v.camera ? "1" : "0";
            out.add(obj("id", Math.abs(v.imei.hashCode() % 1000000), "imei", v.imei, "deviceName", v.deviceName,
                    "vehicleName", name(v), "plateNum", v.plateNum, "vehicleNumber", v.plateNum, "icon", v.icon,
                    "orgName", owner == null ? "" : owner.companyName, "sim", v.sim, "iccid", v.iccid,
                    "lat", p == null ? "" : String.valueOf(p.lat), "lng", p == null ? "" : String.valueOf(p.lng),
                    "time", p == null ? "" : time(p.time), "direction", p == null ? "0" : String.valueOf(p.direction),
                    "hbTime", hbTime(v), "status", v.status, "account", owner == null ? "" : owner.phone,
                    "mcType", v.mcType, "shareStatus", shared ? 1 : 0, "usageState", v.imei.equals(cur) ? 1 : 0,
                    "isUsing", v.imei.equals(cur), "vehicleDeviceStatus", v.vehicleDeviceStatus,
                    "vehicleImageUrl", v.vehicleImageUrl, "vehicleImageType", "", "vehicleType", v.vehicleType,
                    "activationFlag", v.activationFlag, "expireFlag", v.expireFlag, "bluetoothCode", v.bluetoothCode,
                    "startupType", v.startupType, "mac", v.mac.replace(":", ""), "locDesc", "", "isBind", v.owner == null ? "0" : "1",
                    "speedType", "0", "posType", v.posType, "recordFlag", flag, "consoleFlag", "1", "longTimeRecordFlag", "0",
                    "isSetTime", "0", "tripFlag", "1", "driverName", v.driverName, "shutDownStatus", "ENABLE",
                    "isOBDflag", "0", "photoFlag", v.camera, "rmonFlag", v.camera, "rvcFlag", v.camera,
                    "cameraFlag", v.camera, "videoFlag", v.camera, "dayNumber", 0, "activeNum", "1",
                    "carOwnerAndPlateNumber", v.driverName + " " + v.plateNum,
                    "carOwnerNameCarPlateNumber", v.driverName + " " + v.plateNum));
        }
        return out;
    }

    private Map<String, Object> deviceDetail(Vehicle v) {
        Point p = st.lastPoint(v.imei);
        String flag = v.camera ? "1" : "0";
        return obj("imei", v.imei, "deviceName", v.deviceName, "vehicleName", name(v), "status", v.status,
                "acc", v.acc, "accFlag", "ON".equals(v.acc) ? "1" : "0", "gpsNum", online(v) ? "12" : "0",
                "hbTime", hbTime(v), "gpsTime", p == null ? "" : time(p.time), "recordFlag", flag, "consoleFlag", "1",
                "carOwnerNameCarPlateNumber", v.driverName + " " + v.plateNum, "photoFlag", v.camera,
                "rmonFlag", v.camera, "rvcFlag", v.camera, "cameraFlag", v.camera, "videoFlag", v.camera,
                "idelTiem", String.valueOf(idle(v)), "speed", String.valueOf(speed(v)), "isSetTime", "0",
                "tripFlag", "1", "speedType", "0", "posType", v.posType, "activationFlag", v.activationFlag,
                "expireFlag", v.expireFlag, "electQuantity", v.electricity, "electricity", v.electricity,
                "surplusTime", "", "powerStatus", "1", "mcType", v.mcType, "isOBDflag", "0");
    }

    private Map<String, Object> deviceInfo(Vehicle v) {
        Point p = st.lastPoint(v.imei);
        // GetDeviceInfo names the state as the platform does (STATIC, OFF, MOVE) and ACC as "1"/"0"
        return obj("imei", v.imei, "deviceName", v.deviceName, "vehicleName", name(v), "simStatus", "1",
                "accStatus", "ON".equals(v.acc) ? "1" : "0", "address", "", "locDesc", "", "icon", v.icon, "allIcon", v.icon,
                "status", "0".equals(v.status) ? "OFF" : "2".equals(v.status) ? "MOVE" : "STATIC",
                "speed", String.valueOf(speed(v)), "expiration", v.expiration, "plateNum", v.plateNum, "sim", v.sim,
                "driverName", v.driverName, "vehicleNumber", v.plateNum, "driverPhone", v.driverPhone,
                "accFlag", "ON".equals(v.acc) ? "1" : "0", "surplusTime", "", "electQuantity", v.electricity,
                "lng", p == null ? 0 : p.lng, "lat", p == null ? 0 : p.lat, "totalKm", Math.round(v.mileage * 10) / 10.0,
                "locationTime", p == null ? "" : time(p.time), "speedType", "0", "activationFlag", v.activationFlag,
                "expireFlag", v.expireFlag, "mcType", v.mcType, "iccid", v.iccid, "powerStatus", "1",
                "vehicleTypeName", vehicleTypeName(v.vehicleType), "gpsTime", p == null ? "" : time(p.time),
                "hbTime", hbTime(v), "vehicleColor", v.vehicleColor);
    }

    private String vehicleTypeName(String value) {
        for (JsonElement e : st.vehicleTypes) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("vehicleTypeValue") && o.get("vehicleTypeValue").getAsString().equals(value)) {
                return o.get("vehicleTypeName").getAsString();
            }
        }
        return "";
    }

    private Object[] myCars() {
        List<Object> out = new ArrayList<>();
        for (Vehicle v : mine()) {
            if (u.id.equals(v.owner)) {
                out.add(obj("imei", v.imei, "vehicleName", name(v), "deviceType", v.mcType,
                        "shareQuantity", v.shares.size(), "status", toInt(v.status, 0)));
            }
        }
        return ok(out);
    }

    private Object[] checkImei() {
        String imei = arg(0);
        Vehicle v = st.vehicles.get(imei);
        if (v == null) {
            throw new Fail(1005, "设备不存在，请检查IMEI号");
        }
        if (v.owner != null) {
            throw new Fail(12001, u.id.equals(v.owner) ? "您已绑定该设备" : "该设备已被其他账号绑定");
        }
        return ok("设备可以绑定", imei);
    }

    /** TailingBindDevice(imei, batteryType, typeName, owner name, owner phone[, vehicle type]). */
    private Object[] bind() {
        Vehicle v = st.vehicles.get(arg(0));
        if (v == null) {
            throw new Fail(1005, "设备不存在，请检查IMEI号");
        }
        if (v.owner != null) {
            throw new Fail(12001, "该设备已被绑定");
        }
        if (arg(3).isEmpty() || arg(4).isEmpty()) {
            throw new Fail(1001, "请填写车主姓名和手机号");
        }
        v.owner = u.id;
        v.shares.clear();
        v.batteryType = arg(1);
        v.driverName = arg(3);
        v.driverPhone = arg(4);
        if (!arg(5).isEmpty()) {
            v.vehicleType = arg(5);
        }
        if (v.vehicleName.isEmpty()) {
            v.vehicleName = "我的车辆" + v.imei.substring(Math.max(0, v.imei.length() - 4));
        }
        if (current() == null || current().equals(v.imei)) {
            u.currentImei = v.imei;
        }
        return ok("绑定成功", null);
    }

    /** The owner lets the vehicle go: it is free to bind again, its shares and fences' links go. */
    private void unbind(Vehicle v) {
        v.owner = null;
        v.shares.clear();
        for (Fence f : st.fences) {
            f.imeis.remove(v.imei);
        }
        for (User x : st.users.values()) {
            if (v.imei.equals(x.currentImei)) {
                x.currentImei = null;
            }
        }
    }

    private Object[] returnShared() {
        Vehicle v = veh(arg(0));
        if (!v.shares.remove(u.id)) {
            throw new Fail(1007, "该车辆不是分享给您的车辆");
        }
        if (v.imei.equals(u.currentImei)) {
            u.currentImei = null;
        }
        return ok("归还成功", null);
    }

    private List<Object> vehicleInfo(Vehicle v) {
        List<Object> out = new ArrayList<>();
        out.add(obj("imei", v.imei, "vehicleName", name(v), "plateNum", v.plateNum, "vehicleColor", v.vehicleColor,
                "vehicleType", v.vehicleType, "vehicleTypeName", vehicleTypeName(v.vehicleType),
                "vehicleImageUrl", v.vehicleImageUrl, "buyDate", v.buyDate, "driverName", v.driverName,
                "driverPhone", v.driverPhone, "driverIdCard", v.driverIdCard, "insuranceNum", v.insuranceNum,
                "insuranceDate", v.insuranceDate));
        return out;
    }

    /** (imei, image, name, colour, sale date, insurance no., insurance date, owner, phone) or the older (imei, name, plate, owner, phone, colour). */
    private Object[] updateVehicleInfo() {
        Vehicle v = own(arg(0));
        if (a.size() >= 9) {
            if (!arg(1).isEmpty()) {
                v.vehicleImageUrl = arg(1);
            }
            v.vehicleName = arg(2);
            v.vehicleColor = arg(3);
            v.buyDate = arg(4);
            v.insuranceNum = arg(5);
            v.insuranceDate = arg(6);
            v.driverName = arg(7);
            v.driverPhone = arg(8);
        } else {
            v.vehicleName = arg(1);
            v.plateNum = arg(2);
            v.driverName = arg(3);
            v.driverPhone = arg(4);
            v.vehicleColor = arg(5);
        }
        return ok("保存成功", null);
    }

    private static final Set<String> PARAMS = new LinkedHashSet<>(Arrays.asList("vehicleName", "driverName",
            "driverPhone", "driverIdCard", "vehicleColor", "insuranceNum", "insuranceDate", "buyDate", "vehicleType",
            "vehicleImageUrl", "brandId"));

    private Object[] updateVehicleParam() {
        Vehicle v = own(arg(0));
        String field = arg(1), value = arg(2);
        if (!PARAMS.contains(field)) {
            throw new Fail(1001, "不支持修改的字段：" + field);
        }
        if ("vehicleName".equals(field) && value.isEmpty()) {
            throw new Fail(1001, "车辆名称不能为空");
        }
        try {
            Vehicle.class.getField(field).set(v, value);
        } catch (ReflectiveOperationException e) {
            throw new Fail(1001, "参数错误");
        }
        return ok("修改成功", null);
    }

    private String sensorName(String value) {
        for (Map<String, String> l : st.sensorLevels) {
            if (l.get("sensorValue").equals(value)) {
                return l.get("sensorName");
            }
        }
        return "";
    }

    private Object[] basicSetting(Vehicle v) {
        return ok(obj("remainderFlow", v.remainderFlow, "typeName", v.batteryType, "vehicleSensorFlag", sensorName(v.sensorValue)));
    }

    private Object[] sensorLevels(Vehicle v) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> l : st.sensorLevels) {
            boolean cur = l.get("sensorValue").equals(v.sensorValue);
            out.add(obj("sensorName", l.get("sensorName"), "sensorValue", l.get("sensorValue"), "vehicleSensorFlag", cur ? "1" : ""));
        }
        return ok(out);
    }

    private Object[] setSensor() {
        Vehicle v = own(arg(0));
        if (sensorName(arg(1)).isEmpty()) {
            throw new Fail(1001, "无效的灵敏度");
        }
        v.sensorValue = arg(1);
        return ok("设置成功", null);
    }

    private static String batteryType(Store.Battery b) {
        return b.voltage + b.capacitance + "AH";
    }

    private Object[] batteries(String name) {
        Vehicle v = arg(0).isEmpty() ? null : veh(arg(0));
        List<Object> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Store.Battery b : st.batteries) {
            String type = batteryType(b);
            switch (name) {
                case "ListBatteryType":
                    if (seen.add(type)) {
                        out.add(obj("batteryType", type, "typeName", b.chemName));
                    }
                    break;
                case "QueryTailingBatteryType":
                    if (seen.add(type)) {
                        boolean use = v != null && type.equals(v.batteryType);
                        out.add(obj("batteryType", type, "typeName", type + b.chemName, "typeValue", type,
                                "useStatus", use ? 1 : 0, "sel", use));
                    }
                    break;
                case "Query_Battery_Type":
                    if (seen.add(b.chem)) {
                        out.add(obj("batteryType", b.chem, "typeName", b.chemName, "capacitance", 0, "kilometre", 0,
                                "selected", v != null && chemOf(v.batteryType).equals(b.chem)));
                    }
                    break;
                case "Query_Voltage_By_Type":
                    if (b.chem.equals(arg(1)) && seen.add(b.voltage)) {
                        out.add(obj("batteryType", b.chem, "typeName", b.voltage, "capacitance", 0, "kilometre", 0,
                                "selected", v != null && v.batteryType.startsWith(b.voltage)));
                    }
                    break;
                default:
                    if (b.chem.equals(arg(1)) && b.voltage.equals(arg(2))) {
                        out.add(obj("batteryType", b.chem, "typeName", b.voltage, "capacitance", b.capacitance,
                                "kilometre", b.kilometre, "selected", v != null && type.equals(v.batteryType)));
                    }
            }
        }
        return ok(out);
    }

    private String chemOf(String type) {
        for (Store.Battery b : st.batteries) {
            if (batteryType(b).equals(type)) {
                return b.chem;
            }
        }
        return "";
    }

    private Object[] setBattery() {
        Vehicle v = own(arg(0));
        boolean known = false;
        for (Store.Battery b : st.batteries) {
            known |= batteryType(b).equals(arg(1));
        }
        if (!known) {
            throw new Fail(1001, "无效的电池类型");
        }
        v.batteryType = arg(1);
        return ok("电池类型设置成功", null);
    }

    private Object[] startupWay() {
        Vehicle v = own(arg(0));
        if (!"0".equals(arg(1)) && !"1".equals(arg(1))) {
            throw new Fail(1001, "参数错误");
        }
        v.startupType = arg(1);
        return ok("设置成功", obj("imei", v.imei, "startupType", v.startupType, "bluetoothStatus", v.bluetoothStatus));
    }

    private Object[] deviceBle() {
        Vehicle v = own(arg(0));
        if (!online(v)) {
            throw new Fail(4006, "设备不在线");
        }
        v.bluetoothStatus = arg(1).toUpperCase().contains("ON") ? "1" : "0";
        v.lastCommand = arg(1);
        return ok("指令发送成功", null);
    }

    private Object[] pairingCode() {
        Vehicle v = own(arg(0));
        if (!arg(1).matches("[0-9A-Za-z]{6}")) {
            throw new Fail(1001, "配对码须为6位字母或数字");
        }
        v.bluetoothCode = arg(1);
        return ok("配对码修改成功", null);
    }

    private Object[] batteryAndSpeed() {
        Vehicle v = veh(arg(0));
        Map<String, Object> d = obj("imei", v.imei, "acc", v.acc, "status", v.status,
                "vehicleDeviceStatus", v.vehicleDeviceStatus, "btWaitTime", "3", "electricity", v.electricity,
                "speed", String.valueOf(speed(v)));
        if (!online(v)) {
            throw new FailWith(4006, "设备不在线", d);
        }
        return ok(d);
    }

    /** A failure that still carries data (Get_VehicleBattery_And_Kilometre answers 4006 with the last values). */
    private final class FailWith extends Fail {
        FailWith(int code, String msg, Object data) {
            super(code, msg);
            extra.put("data", data);
            extra.put("isNullRecord", false);
        }
    }

    /** Applies a vehicle command code (01 arm, 02 disarm, 05 seat, 06 power on, 07 power off, 08 find). */
    private void apply(Vehicle v, String cmd) {
        switch (cmd) {
            case "01":
                v.vehicleDeviceStatus = "2";
                v.acc = "OFF";
                break;
            case "02":
            case "07":
                v.vehicleDeviceStatus = "3";
                v.acc = "OFF";
                break;
            case "06":
                v.vehicleDeviceStatus = "1";
                v.acc = "ON";
                break;
            case "05":
                v.seatOpened++;
                break;
            case "08":
                v.findCarCount++;
                break;
            default:
                throw new Fail(1001, "无效的指令");
        }
        v.lastCommand = cmd;
    }

    private void log(Vehicle v, String codeName, boolean offline) {
        Store.Instruction i = new Store.Instruction();
        i.id = st.newId();
        i.imei = v.imei;
        i.codeName = codeName;
        i.time = System.currentTimeMillis();
        i.isOffLine = offline ? "1" : "0";
        i.isExecute = offline ? "3" : "1";
        st.instructions.add(i);
    }

    /** send_Custom_Instruct_New_*(imei, "UART1TC,c2XX..#"). */
    private Object[] remoteCommand() {
        Vehicle v = veh(arg(0));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)c2([0-9a-f]{2})").matcher(arg(1));
        if (!m.find()) {
            throw new Fail(1001, "无效的指令");
        }
        if (!online(v)) {
            throw new Fail(4006, "设备不在线");
        }
        apply(v, m.group(1));
        log(v, arg(1), false);
        return ok("指令发送成功", obj("vehicleStatus", v.vehicleDeviceStatus));
    }

    /** SaveInsLog(imei, command ("01".. or the BLE frame "232401XX.."), "成功"|"失败"): a command done over Bluetooth. */
    private Object[] saveInsLog() {
        Vehicle v = veh(arg(0));
        String cmd = arg(1).length() > 2 && arg(1).startsWith("2324") ? arg(1).substring(6, 8) : arg(1);
        if ("成功".equals(arg(2))) {
            try {
                apply(v, cmd);
            } catch (Fail ignored) {
                // a reply frame that is no command (token, status) changes nothing
            }
        }
        log(v, "BLE " + arg(1) + " " + arg(2), false);
        return ok("保存成功", obj("vehicleStatus", v.vehicleDeviceStatus));
    }

    private Map<String, Object> fastInstruction(Vehicle v) {
        return obj("fortifyStatus", "2".equals(v.vehicleDeviceStatus) ? "1" : "0", "oilEleStatus", v.oilEleStatus,
                "powerValue", v.voltage, "mcUseScrope", "1", "setFortifyShow", shown(v, "setDefence"),
                "cancelFortifyShow", shown(v, "cancelDefence"), "oilEleShow", shown(v, "interruptOilAndElect"),
                "findCarShow", shown(v, "findCar"), "setFortifyPassword", pw(v, "setDefence"),
                "cancelFortifyPassword", pw(v, "cancelDefence"), "intrOilElePassword", pw(v, "interruptOilAndElect"),
                "recOilElePassword", pw(v, "recoveryOilAndElect"), "findCarPassword", pw(v, "findCar"));
    }

    private static String shown(Vehicle v, String key) {
        return v.hiddenCommands.contains(key) ? "0" : "1";
    }

    private static String pw(Vehicle v, String key) {
        return v.commandPasswords.contains(key) ? "1" : "0";
    }

    /** FastSendIns(imei, key, label): 255 when the device took it, 10009 when it is kept for when it comes online. */
    private Object[] fastSend() {
        Vehicle v = veh(arg(0));
        String key = arg(1);
        if (!Arrays.asList("setDefence", "cancelDefence", "interruptOilAndElect", "recoveryOilAndElect", "findCar",
                "powerValue").contains(key)) {
            throw new Fail(1001, "无效的指令");
        }
        if (v.hiddenCommands.contains(key) || key.equals("recoveryOilAndElect") && v.hiddenCommands.contains("interruptOilAndElect")) {
            throw new Fail(1001, "设备不支持该指令");
        }
        log(v, arg(2).isEmpty() ? key : arg(2), !online(v));
        if (!online(v)) {
            throw new Fail(10009, "指令已缓存，设备上线后执行");
        }
        String reply;
        switch (key) {
            case "setDefence":
                apply(v, "01");
                reply = "设防成功";
                break;
            case "cancelDefence":
                apply(v, "02");
                reply = "撤防成功";
                break;
            case "interruptOilAndElect":
                v.oilEleStatus = "1";
                reply = "断油电成功";
                break;
            case "recoveryOilAndElect":
                v.oilEleStatus = "0";
                reply = "恢复油电成功";
                break;
            case "findCar":
                apply(v, "08");
                reply = "寻车指令已执行";
                break;
            default:
                reply = "当前电压：" + v.voltage + "V";
        }
        throw new FailWith(255, "指令发送成功", reply);
    }

    /**
     * send_Custom_Instruct(imei, instruction): a voice record ("...,<seconds>#" from the record
     * config) makes a new record; V50 "OBDCMD,CAR[,n]#", "LOCK#", "UNLOCK#", "FIND#".
     */
    private Object[] customInstruct() {
        Vehicle v = veh(arg(0));
        String ins = arg(1).endsWith("#") ? arg(1).substring(0, arg(1).length() - 1) : arg(1);
        if (ins.isEmpty()) {
            throw new Fail(1001, "指令不能为空");
        }
        log(v, ins, !online(v));
        if (!online(v)) {
            throw new Fail(10009, "指令已缓存，设备上线后执行");
        }
        String reply = "OK";
        String up = ins.toUpperCase();
        int seconds = recordSeconds(ins);
        if (up.startsWith("OBDCMD,CAR")) {
            String[] parts = ins.split(",");
            if (parts.length > 2) {
                v.v50Status.put("series", parts[2]);
            }
            reply = "CAR:" + v.v50Status.getOrDefault("series", "0");
        } else if (up.equals("LOCK") || up.equals("UNLOCK")) {
            v.v50Status.put("statusBurglar", up.equals("LOCK") ? "1" : "0");
            reply = up + " OK";
        } else if (up.equals("FIND")) {
            v.findCarCount++;
        } else if (up.startsWith("PICTURE") || up.startsWith("VIDEO")) {
            if (!v.camera) {
                throw new Fail(1001, "该设备不支持拍照");
            }
            boolean video = up.startsWith("VIDEO");
            MediaFile f = new MediaFile();
            f.id = st.newId();
            f.imei = v.imei;
            f.fileType = video ? "VIDEO" : "PIC";
            f.fname = v.imei + "_" + f.id + (video ? ".mp4" : ".png");
            f.key = "media/" + f.fname;
            f.shrinkKey = "media/" + v.imei + "_" + f.id + "_s.png";
            f.time = System.currentTimeMillis();
            st.media.add(f);
            reply = video ? "录像指令已执行" : "拍照指令已执行";
        } else if (seconds > 0) {
            Record r = new Record();
            r.id = st.newId();
            r.imei = v.imei;
            r.duration = seconds;
            r.key = "record/" + v.imei + "_" + r.id + ".wav";
            r.fname = v.imei + "_" + r.id + ".wav";
            r.time = System.currentTimeMillis();
            st.records.add(r);
            reply = "录音指令已执行";
        }
        v.lastCommand = ins;
        throw new FailWith(255, "指令发送成功", reply);
    }

    /** The seconds of a record instruction listed in the record config, else 0. */
    private int recordSeconds(String ins) {
        String[] values = st.recordConfig.get("recordTimesValue").getAsString().split(";");
        for (String val : values) {
            String x = val.endsWith("#") ? val.substring(0, val.length() - 1) : val;
            if (x.equalsIgnoreCase(ins)) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(x);
                return m.find() ? Integer.parseInt(m.group(1)) : 10;
            }
        }
        return 0;
    }

    private Object[] deviceState() {
        Vehicle v = veh(arg(0));
        if (!v.camera) {
            throw new Fail(1001, "该设备不支持视频");
        }
        if (!online(v)) {
            throw new Fail(4006, "设备不在线");
        }
        log(v, arg(1), false);
        v.lastCommand = arg(1);
        throw new FailWith(255, "指令发送成功", "DVR ON");
    }

    private Object[] cancelInstruction() {
        for (Store.Instruction i : st.instructions) {
            if (i.id.equals(arg(0))) {
                veh(i.imei);
                if (!"3".equals(i.isExecute)) {
                    throw new Fail(1001, "指令已执行，无法取消");
                }
                i.isExecute = "4";
                return ok("取消成功", null);
            }
        }
        throw new Fail(1001, "指令不存在");
    }

    /** QueryInstructionLog(imei, isExecute, isOffLine, keyword, page, size): the user's command log, newest first. */
    private Object[] instructionLog() {
        List<Store.Instruction> all = new ArrayList<>();
        for (Store.Instruction i : st.instructions) {
            Vehicle v = st.vehicles.get(i.imei);
            if (canSee(i.imei) && (arg(0).isEmpty() || i.imei.equals(arg(0)))
                    && (arg(1).isEmpty() || arg(1).equals(i.isExecute)) && (arg(2).isEmpty() || arg(2).equals(i.isOffLine))
                    && (arg(3).isEmpty() || i.codeName.contains(arg(3)) || i.imei.contains(arg(3)) || name(v).contains(arg(3)))) {
                all.add(0, i);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Store.Instruction i : page(all, arg(4), arg(5))) {
            out.add(obj("id", i.id, "codeName", i.codeName, "receiveDevice", name(st.vehicles.get(i.imei)),
                    "sendTime", time(i.time), "isOffLine", i.isOffLine, "isExecute", i.isExecute, "status", i.status));
        }
        return ok(out);
    }

    /** GetDeviceFileList(imei, page, size): a page of the device's photos and videos (newest first), by day. */
    private Object[] deviceFiles() {
        Vehicle v = veh(arg(0));
        List<MediaFile> all = new ArrayList<>();
        for (MediaFile f : st.media) {
            if (f.imei.equals(v.imei)) {
                all.add(f);
            }
        }
        all.sort((x, y) -> Long.compare(y.time, x.time));
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (MediaFile f : page(all, arg(1), arg(2))) {
            days.computeIfAbsent(time(f.time).substring(0, 10), k -> new ArrayList<>()).add(obj("id", f.id,
                    "deviceId", f.imei, "key", f.key, "shrinkKey", f.shrinkKey, "creationDate", time(f.time), "avinfo", "",
                    "fname", f.fname, "platformId", "", "fileType", f.fileType, "recordDate", time(f.time),
                    "recordType", f.recordType));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : days.entrySet()) {
            out.add(obj("fileDate", e.getKey(), "deviceFile", e.getValue(), "isAllSelected", false));
        }
        return ok(out);
    }

    private Object[] v50Series() {
        veh(arg(0));
        JsonObject t = st.v50Types;
        String vals = t.has("series") ? t.get("series").getAsString() : "";
        List<Object> params = new ArrayList<>();
        params.add(obj("paramVals", vals));
        List<Object> ins = new ArrayList<>();
        ins.add(obj("paramList", params));
        return ok(obj("instructionAndParams", ins));
    }

    private Object[] records() {
        Vehicle v = veh(arg(1));
        List<Record> all = new ArrayList<>();
        for (Record r : st.records) {
            if (r.imei.equals(v.imei)) {
                all.add(0, r);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Record r : page(all, arg(2), arg(3))) {
            out.add(obj("id", r.id, "key", r.key, "fname", r.fname, "downloadRUL", server.baseUrl() + "img/" + r.key,
                    "username", u.phone, "device", v.imei, "stype", 0, "timestamps", r.time,
                    "duration", r.duration, "status", r.status, "notes", r.notes));
        }
        return ok(out);
    }

    private Object[] deleteRecords() {
        Set<String> ids = csv(arg(0));
        int before = st.records.size();
        st.records.removeIf(r -> ids.contains(r.key) && canSee(r.imei));
        if (before == st.records.size()) {
            throw new Fail(1001, "请选择要删除的录音");
        }
        return ok("删除成功", null);
    }

    private boolean canSee(String imei) {
        Vehicle v = st.vehicles.get(imei);
        return v != null && (u.id.equals(v.owner) || v.shares.contains(u.id));
    }

    private Object[] deleteMedia() {
        for (MediaFile f : st.media) {
            if (f.key.equals(arg(1)) && f.imei.equals(arg(0))) {
                veh(f.imei);
                st.media.remove(f);
                return ok("删除成功", null);
            }
        }
        throw new Fail(1001, "文件不存在");
    }

    private Object[] condition(Vehicle v) {
        Map<String, Object> c = new LinkedHashMap<>(v.condition);
        Point p = st.lastPoint(v.imei);
        c.put("gpsTime", p == null ? "" : time(p.time));
        c.put("speed", String.valueOf(speed(v)));
        c.put("totalMileage", String.format("%.1f", v.mileage));
        c.put("batteryVoltage", v.voltage);
        List<Object> list = new ArrayList<>();
        list.add(c);
        return ok(obj("imei", v.imei, "failureNum", v.failures.size(), "carConditions", list));
    }

    private Object[] failures() {
        Vehicle v = veh(arg(0));
        List<Store.Failure> all = new ArrayList<>(v.failures);
        all.sort((x, y) -> Long.compare(y.time, x.time));
        List<Object> out = new ArrayList<>();
        for (Store.Failure f : page(all, arg(1), arg(2))) {
            out.add(obj("failureCode", f.failureCode, "failureName", f.failureName, "createTime", time(f.time)));
        }
        return ok(obj("failureList", out));
    }

    // ------------------------------------------------------------------ positions and trips

    private List<Object> tracks(Vehicle v, long from, long to) {
        List<Object> out = new ArrayList<>();
        for (Point p : st.pointsOf(v.imei)) {
            if (p.time >= from && p.time <= to) {
                out.add(obj("lat", p.lat, "lng", p.lng, "direction", p.direction, "gpsSpeed", (double) p.speed,
                        "gpsTime", time(p.time), "speedType", "0"));
            }
        }
        return out;
    }

    /** GetLocation(userId, imei, start, end): the last fix; with a window, the fixes in it as gpsPoint. */
    private Object[] location() {
        Vehicle v = veh(arg(1));
        Point p = st.lastPoint(v.imei);
        if (p == null) {
            return ok(null);
        }
        // the window's start is the newest fix the screen already has: only later fixes are new
        boolean window = !arg(2).isEmpty();
        List<Object> pts = window ? tracks(v, Util.parseTime(arg(2), 0) + 1, Util.parseTime(arg(3), Long.MAX_VALUE)) : new ArrayList<>();
        List<Point> all = st.pointsOf(v.imei);
        Point prev = all.size() > 1 ? all.get(all.size() - 2) : p;
        return ok(obj("imei", v.imei, "icon", v.icon, "lat", String.valueOf(p.lat), "lng", String.valueOf(p.lng),
                "time", time(p.time), "gpsPoint", pts, "plateNum", v.plateNum, "locDesc", "", "addres", "",
                "posType", v.posType, "accFlag", "ON".equals(v.acc) ? "1" : "0", "acc", v.acc,
                "direction", String.valueOf(p.direction), "gpsSpeed", String.valueOf(speed(v)), "status", v.status,
                "lastTime", time(p.time), "gpsNum", online(v) ? "12" : "0", "speedType", "0",
                "idelTiem", String.valueOf(idle(v)),
                "displacement", String.valueOf(Math.round(Util.distance(prev.lat, prev.lng, p.lat, p.lng)))));
    }

    private Object[] travelInfo() {
        Vehicle v = veh(arg(0));
        long from = Util.parseTime(arg(1), 0), to = Util.parseTime(arg(2), Long.MAX_VALUE);
        double dist = 0, max = 0;
        Point last = null;
        long first = 0, end = 0;
        for (Point p : st.pointsOf(v.imei)) {
            if (p.time < from || p.time > to) {
                continue;
            }
            if (last != null) {
                dist += Util.distance(last.lat, last.lng, p.lat, p.lng);
            } else {
                first = p.time;
            }
            end = p.time;
            max = Math.max(max, p.speed);
            last = p;
        }
        double hours = (end - first) / 3600000.0;
        return ok(obj("totalMileage", String.format("%.2f", dist / 1000), "totalAvgSpeed",
                hours > 0 ? Math.round(dist / 1000 / hours * 10) / 10.0 : 0.0, "maxSpeed", max,
                "totalFuelConsumption", 0.0, "totalRapidAcceleration", 0, "totalRapidDeceleration", 0,
                "totalIdleTime", 0, "totalHeatingTime", 0, "rapidAccelList", new ArrayList<>(), "rapidDecelList",
                new ArrayList<>()));
    }

    /** A trip computed from its points: {start, end, distance m, seconds, avg km/h, first, last point}. */
    private Object[] trip(Trip t) {
        double dist = 0;
        Point first = null, last = null;
        for (Point p : st.pointsOf(t.imei)) {
            if (p.time >= t.start && p.time <= t.end) {
                if (last != null) {
                    dist += Util.distance(last.lat, last.lng, p.lat, p.lng);
                } else {
                    first = p;
                }
                last = p;
            }
        }
        long secs = Math.max(1, (t.end - t.start) / 1000);
        return new Object[]{(int) Math.round(dist), secs, String.format("%.1f", dist / secs * 3.6), first, last};
    }

    private Object[] segments() {
        Vehicle v = veh(arg(0));
        List<Trip> all = new ArrayList<>();
        for (Trip t : st.trips) {
            if (t.imei.equals(v.imei)) {
                all.add(t);
            }
        }
        all.sort((x, y) -> Long.compare(y.start, x.start));
        List<Object> out = new ArrayList<>();
        for (Trip t : page(all, arg(1), arg(2))) {
            Object[] c = trip(t);
            Point f = (Point) c[3], l = (Point) c[4];
            out.add(obj("imei", v.imei, "startTime", time(t.start), "endTime", time(t.end), "runTimeSecond", c[1],
                    "distance", c[0], "avgSpeed", c[2], "startLat", f == null ? 0 : f.lat, "startLng", f == null ? 0 : f.lng,
                    "endLat", l == null ? 0 : l.lat, "endLng", l == null ? 0 : l.lng));
        }
        return ok(out);
    }

    /** QueryTrackSummary(imei, "yyyy-MM"): the month's trips by day. */
    private Object[] trackSummary() {
        Vehicle v = veh(arg(0));
        TreeMap<String, int[]> days = new TreeMap<>();
        for (Trip t : st.trips) {
            String day = time(t.start).substring(0, 10);
            if (t.imei.equals(v.imei) && day.startsWith(arg(1))) {
                Object[] c = trip(t);
                int[] d = days.computeIfAbsent(day, k -> new int[3]);
                d[0] += (Integer) c[0];
                d[1] += (int) (long) (Long) c[1];
                d[2]++;
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            int[] d = e.getValue();
            out.add(obj("date", e.getKey(), "avgSpeed", String.format("%.1f", d[1] > 0 ? d[0] * 3.6 / d[1] : 0.0),
                    "cost", d[1], "mileage", d[0], "times", d[2], "dayNum", toInt(e.getKey().substring(8), 1)));
        }
        return ok(obj("detail", out));
    }

    /** GetDeviceinfoDes(imei[, valid hours]): the cipher of a share link (served under share/track). */
    private Object[] shareLink() {
        Vehicle v = veh(arg(0));
        int hours = Math.max(1, toInt(arg(1), 24));
        String cipher = Util.desEncrypt(Util.DES_KEY, v.imei + "|" + System.nanoTime());
        Store.ShareLink l = new Store.ShareLink();
        l.imei = v.imei;
        l.expires = System.currentTimeMillis() + hours * 3600000L;
        st.shareLinks.put(cipher, l);
        return ok(cipher);
    }

    // ------------------------------------------------------------------ fences

    private Fence fence(String id) {
        for (Fence f : st.fences) {
            if (f.id.equals(id) && f.userId.equals(u.id)) {
                return f;
            }
        }
        throw new Fail(1001, "围栏不存在");
    }

    private Map<String, Object> fenceJson(Fence f) {
        return obj("geonId", f.id, "fenceId", f.id, "geoname", f.name, "fenName", f.name, "scale", f.scale,
                "radius", f.radius, "address", f.address, "geom", f.geom, "alertType", f.alertType,
                "imeis", String.join(",", f.imeis), "type", "circle");
    }

    private Object[] fences() {
        List<Object> out = new ArrayList<>();
        for (Fence f : st.fences) {
            if (f.userId.equals(u.id) && (arg(0).isEmpty() || f.imeis.contains(arg(0)))) {
                out.add(fenceJson(f));
            }
        }
        return ok(out);
    }

    private Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    private String geom(String text) {
        String g = text.replace("(", "").replace(")", "").replace(" ", "");
        String[] p = g.split(",");
        if (p.length != 2 || !p[0].matches("-?[0-9.]+") || !p[1].matches("-?[0-9.]+")) {
            throw new Fail(1001, "经纬度参数错误");
        }
        return g;
    }

    private void setImeis(Fence f, Set<String> add, Set<String> remove) {
        for (String imei : add) {
            veh(imei);
            if (!f.imeis.contains(imei)) {
                f.imeis.add(imei);
            }
        }
        f.imeis.removeAll(remove);
    }

    /** AddFence / GeoSave(userId, imeis, name, mapType, "(lng,lat)", radius, alarmSet, zoom, fenceId, cancelImeis, alertType). */
    private Object[] saveFence(boolean edit) {
        String name = arg(2);
        if (name.isEmpty()) {
            throw new Fail(1001, "请输入围栏名称");
        }
        double radius = toInt(arg(5).replaceAll("\\..*", ""), -1);
        if (radius < 100 || radius > 10000) {
            throw new Fail(1001, "围栏半径超出范围");
        }
        if (arg(10).isEmpty() && arg(6).isEmpty()) {
            throw new Fail(1001, "请选择报警类型");
        }
        Fence f;
        if (edit && !arg(8).isEmpty()) {
            f = fence(arg(8));
        } else {
            for (Fence x : st.fences) {
                if (x.userId.equals(u.id) && x.name.equals(name)) {
                    throw new Fail(1013, "围栏名称已存在");
                }
            }
            f = new Fence();
            f.id = st.newId();
            f.userId = u.id;
            st.fences.add(f);
        }
        f.name = name;
        f.geom = geom(arg(4));
        f.radius = radius;
        f.scale = arg(7).isEmpty() ? f.scale : arg(7);
        String alert = arg(10).isEmpty() ? arg(6) : arg(10);
        f.alertType = alert.endsWith(",") ? alert.substring(0, alert.length() - 1) : alert;
        setImeis(f, csv(arg(1)), csv(arg(9)));
        return ok("保存成功", null);
    }

    /** EditFence(geonId, scale, name, imeis, geom, radius, alertType): the fence's vehicles are set to imeis. */
    private Object[] editFence() {
        Fence f = fence(arg(0));
        if (!arg(1).isEmpty()) {
            f.scale = arg(1);
        }
        if (!arg(2).isEmpty()) {
            f.name = arg(2);
        }
        if (!arg(4).isEmpty()) {
            f.geom = geom(arg(4));
        }
        if (!arg(5).isEmpty()) {
            f.radius = Double.parseDouble(arg(5));
        }
        if (!arg(6).isEmpty()) {
            f.alertType = arg(6);
        }
        Set<String> keep = csv(arg(3));
        Set<String> drop = new LinkedHashSet<>(f.imeis);
        drop.removeAll(keep);
        setImeis(f, keep, drop);
        return ok("保存成功", null);
    }

    /** SaveGeoAlarmSet("-1", geonId, imeis to drop) or (imeis to add, fenceId, ""). */
    private Object[] fenceDevices() {
        setImeis(fence(arg(1)), "-1".equals(arg(0)) ? new LinkedHashSet<>() : csv(arg(0)), csv(arg(2)));
        return ok("设置成功", null);
    }

    // ------------------------------------------------------------------ alarms

    private String alarmName(String type) {
        for (Map<String, String> t : st.alarmTypes) {
            if (t.get("alarmType").equals(type)) {
                return t.get("value");
            }
        }
        return type;
    }

    private List<Alarm> visibleAlarms(String keyword, boolean filtered) {
        List<Alarm> out = new ArrayList<>();
        for (Alarm al : st.alarms) {
            if (!canSee(al.imei)) {
                continue;
            }
            Vehicle v = st.vehicles.get(al.imei);
            if (filtered && ("0".equals(u.alarmFilter.get(al.alarmType)) || "0".equals(u.vehicleFilter.get(al.imei)))) {
                continue;
            }
            if (!keyword.isEmpty() && !al.imei.contains(keyword) && !name(v).contains(keyword)) {
                continue;
            }
            out.add(al);
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    /** GetAlarmInfo(page, size, keyword) or (orgId, page, size, keyword). */
    private Object[] alarms() {
        int o = a.size() >= 4 ? 1 : 0;
        List<Object> out = new ArrayList<>();
        for (Alarm al : page(visibleAlarms(arg(o + 2), true), arg(o), arg(o + 1))) {
            Vehicle v = st.vehicles.get(al.imei);
            out.add(obj("id", al.id, "imei", al.imei, "alarmType", al.alarmType, "status", al.alarmType,
                    "statusName", alarmName(al.alarmType), "typeName", alarmName(al.alarmType), "carName", name(v),
                    "devName", name(v), "pushTime", time(al.time), "account", "", "addr", al.addr, "mcType", v.mcType,
                    "carNo", v.plateNum, "lat", String.valueOf(al.lat), "lng", String.valueOf(al.lng), "res", ""));
        }
        return ok(out);
    }

    /** DeleteAlarms(ids, orgId): "" deletes all the user's alarms. */
    private Object[] deleteAlarms() {
        List<Alarm> mineAll = visibleAlarms("", false);
        Set<String> ids = csv(arg(0));
        int n = 0;
        for (Alarm al : mineAll) {
            if (ids.isEmpty() || ids.contains(al.id)) {
                st.alarms.remove(al);
                n++;
            }
        }
        if (n == 0 && !ids.isEmpty()) {
            throw new Fail(1001, "报警不存在");
        }
        return ok("删除成功", null);
    }

    private void pairs(Map<String, String> into) {
        String[] k = arg(0).split(","), f = arg(1).split(",");
        if (k.length != f.length) {
            throw new Fail(1001, "参数错误");
        }
        for (int i = 0; i < k.length; i++) {
            if (!k[i].isEmpty()) {
                into.put(k[i], "0".equals(f[i]) ? "0" : "1");
            }
        }
    }

    // ------------------------------------------------------------------ shares

    private Object[] share() {
        Vehicle v = own(arg(0));
        User to = st.userByPhone(arg(1));
        if (to == null) {
            throw new Fail(1008, "该手机号未注册");
        }
        if (to.id.equals(u.id)) {
            throw new Fail(1014, "不能分享给自己");
        }
        if (v.shares.contains(to.id)) {
            throw new Fail(1015, "已分享给该用户");
        }
        v.shares.add(to.id);
        return ok("分享成功", null);
    }

    private Object[] shares() {
        List<Object> out = new ArrayList<>();
        for (Vehicle v : mine()) {
            if (u.id.equals(v.owner) && (arg(0).isEmpty() || v.imei.equals(arg(0)))) {
                for (String id : v.shares) {
                    User to = st.users.get(id);
                    out.add(obj("imei", v.imei, "phone", to == null ? "" : to.phone, "vehicleName", name(v), "deviceType", v.mcType));
                }
            }
        }
        return ok(out);
    }

    private Object[] cancelShare() {
        Vehicle v = own(arg(0));
        User to = st.userByPhone(arg(1));
        if (to == null || !v.shares.remove(to.id)) {
            throw new Fail(1001, "未分享给该用户");
        }
        if (v.imei.equals(to.currentImei)) {
            to.currentImei = null;
        }
        return ok("已取消分享", null);
    }

    // ------------------------------------------------------------------ organisation views

    private List<Object> orgDevices(List<Vehicle> list, String keyword) {
        List<Object> out = new ArrayList<>();
        for (Vehicle v : list) {
            if (keyword == null || keyword.isEmpty() || v.imei.contains(keyword) || name(v).contains(keyword)) {
                out.add(obj("imei", v.imei, "deviceName", name(v), "activationFlag", v.activationFlag, "expireFlag", v.expireFlag));
            }
        }
        return out;
    }

    private Object[] organizes(String keyword) {
        List<Object> devs = orgDevices(mine(), keyword);
        List<Object> out = new ArrayList<>();
        if (keyword == null || !devs.isEmpty()) {
            out.add(obj("id", u.orgId, "name", u.companyName.isEmpty() ? u.userName : u.companyName, "devList", devs));
        }
        return ok(out);
    }

    private List<Vehicle> byListStatus(String status) {
        List<Vehicle> out = new ArrayList<>();
        for (Vehicle v : mine()) {
            boolean inactive = "0".equals(v.activationFlag);
            if ("all".equals(status) || "online".equals(status) && online(v) && !inactive
                    || "offline".equals(status) && !online(v) && !inactive || "unbound".equals(status) && inactive) {
                out.add(v);
            }
        }
        return out;
    }

    private Object[] devList() {
        List<Vehicle> list = byListStatus(arg(0));
        int on = 0, off = 0, inactive = 0;
        for (Vehicle v : mine()) {
            if ("0".equals(v.activationFlag)) {
                inactive++;
            } else if (online(v)) {
                on++;
            } else {
                off++;
            }
        }
        List<Object> orgs = new ArrayList<>();
        orgs.add(obj("id", u.orgId, "total", String.valueOf(list.size()), "organizeName",
                u.companyName.isEmpty() ? u.userName : u.companyName, "deviceInfoList", devices(list)));
        return ok(obj("orgList", orgs, "total", on + off + inactive, "onlineNum", on, "offlineNum", off, "inActiveNum", inactive));
    }

    // ------------------------------------------------------------------ lost-vehicle reports

    private Map<String, Object> loss(Loss l) {
        Vehicle v = st.vehicles.get(l.imei);
        return obj("id", l.id, "lossStatus", l.lossStatus, "vehicleName", v == null ? l.imei : name(v), "imei", l.imei,
                "createTime", time(l.created), "updateTime", time(l.updated));
    }

    private Object[] reportLoss() {
        Vehicle v = veh(arg(0));
        for (Loss l : st.losses) {
            if (l.imei.equals(v.imei) && "1".equals(l.lossStatus)) {
                throw new Fail(1009, "该车辆已挂失");
            }
        }
        Loss l = new Loss();
        l.id = st.newId();
        l.userId = u.id;
        l.imei = v.imei;
        l.lossStatus = "1";
        l.created = l.updated = System.currentTimeMillis();
        st.losses.add(l);
        return ok("挂失成功", loss(l));
    }

    private Object[] undoLoss() {
        for (Loss l : st.losses) {
            if (l.id.equals(arg(0)) && l.userId.equals(u.id)) {
                if (!"1".equals(l.lossStatus)) {
                    throw new Fail(1009, "该挂失已撤销");
                }
                l.lossStatus = "0";
                l.updated = System.currentTimeMillis();
                return ok("撤销成功", loss(l));
            }
        }
        throw new Fail(1001, "挂失记录不存在");
    }

    // ------------------------------------------------------------------ misc

    private static <T> List<T> page(List<T> all, String pageNo, String pageSize) {
        int p = Math.max(1, toInt(pageNo, 1)), n = Math.max(1, toInt(pageSize, 10));
        int from = Math.min(all.size(), (p - 1) * n);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    /**
     * The live-video service (srs-os/api?method=sendInstruction&uuid=<imei>&cmd=..): "start" opens a
     * stream (255, data.pullURL + data.token), "stop" closes it; "switchcamera", "openvideo",
     * "closevideo" and "heartbeat,<state>" need an open stream. 255 = done.
     */
    Map<String, Object> liveVideo(String devKey, String uuid, String cmd) {
        st = server.store();
        synchronized (st) {
            u = null;
            Vehicle v = st.vehicles.get(uuid);
            String c = cmd.split(",")[0];
            if (devKey.isEmpty() || v == null) {
                return obj("code", 1001, "msg", "设备不存在");
            }
            if (!v.camera) {
                return obj("code", 1002, "msg", "该设备不支持视频");
            }
            if (!online(v)) {
                return obj("code", 4006, "msg", "设备不在线");
            }
            if (c.equals("start")) {
                v.liveToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                log(v, "实时视频", false);
                return obj("code", 255, "msg", "成功", "data", obj("pullURL", "rtmp://srs.jimicloud.com/live/" + v.imei + "?token=", "token", v.liveToken));
            }
            if (!Arrays.asList("stop", "switchcamera", "openvideo", "closevideo", "heartbeat").contains(c)) {
                return obj("code", 1003, "msg", "无效的指令");
            }
            if (v.liveToken.isEmpty()) {
                return obj("code", 1004, "msg", "视频未开启");
            }
            if (c.equals("stop")) {
                v.liveToken = "";
            }
            v.lastCommand = cmd;
            return obj("code", 255, "msg", "成功");
        }
    }
}
