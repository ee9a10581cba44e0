/*
 * Declares one Gson Type per API name, each built from an anonymous TypeToken subclass or shared
 * from one of two private catch-all Types. All values are computed once when the class initialises
 * and are final, so every reader gets the same Type objects. Several APIs share an identical
 * shape; for example, three battery queries all parse as PackageModel<List<BatterySetting>>. The
 * order of the fields carries no meaning.
 */
package com.fennovel.app.protocol;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.CarConditionNewestInfo;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceBasicInfo;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.FailureListData;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.Mileage;
import com.fennovel.app.entitys.MyCarBean;
import com.fennovel.app.entitys.OBDBottomPannal;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.entitys.RecordCommandEntity;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.entitys.TailingBatteryTypeV2;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.entitys.TrackSummary;
import com.fennovel.app.entitys.V50Chexi;
import com.fennovel.app.entitys.V50Entity;
import com.fennovel.app.entitys.V50Types;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.entitys.WebBean;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.fennovel.app.yunche.entity.FeedBackType;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.fennovel.app.yunche.entity.TailingBatteryType;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.entity.VibrateSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply type of every API name that ServiceProcessProxy.Method sends: AssistProcessService
 * reads the public field named exactly like the API (case included) and puts its Type into the
 * EventBusModel, whose getData() parses the reply with it. APIs whose receivers read only code and
 * msg, or read the raw json, carry PackageModel<Object> (ANY); text replies PackageModel<String> (TEXT).
 */
public class ServiceApi {

    /**
     * The trailing {} makes an anonymous TypeToken subclass, which is how the generic argument
     * survives erasure and comes back from getType() as the parameterized PackageModel<Object>.
     * With Object as data, Gson fills it with its own maps, lists, strings and doubles, so a
     * receiver of an ANY API cannot cast data to an entity class.
     */
    private static final Type ANY = new TypeToken<PackageModel<Object>>() {
    }.getType();
    /**
     * Gson cannot read a JSON object in data as a String, so only APIs whose data is text or a
     * JSON string belong under TEXT.
     */
    private static final Type TEXT = new TypeToken<PackageModel<String>>() {
    }.getType();

    /**
     * AddCartLoss and LossUndo both parse data as a single ReportResponse, while QueryLossList
     * parses a list of the same class, so changing ReportResponse affects all three.
     */
    public static final Type AddCartLoss = new TypeToken<PackageModel<ReportResponse>>() {
    }.getType();
    /**
     * Swapping an ANY field for a concrete TypeToken changes the class of data handed to every
     * receiver of that API, so check each receiver before doing so.
     */
    public static final Type AddFence = ANY;
    public static final Type AddSuggestion = ANY;
    public static final Type AddUserFeedback = ANY;
    public static final Type CancelInstruction = ANY;
    public static final Type CancelShareVehicle = ANY;
    public static final Type CheckImei = TEXT;
    public static final Type ClearRecord = ANY;
    /**
     * The underscores and mixed case in names such as delete_Device_FIle_By_FileId are part of the
     * lookup key. They must match the API name passed to ServiceProcessProxy.Method character for
     * character, so renaming the field alone breaks the link.
     */
    public static final Type delete_Device_FIle_By_FileId = ANY;
    public static final Type DeleteAlarms = ANY;
    public static final Type DeleteGeozone = ANY;
    public static final Type DeleteRecord = ANY;
    public static final Type EditFence = ANY;
    public static final Type EditSystemUserInfo = ANY;
    public static final Type FastSendIns = TEXT;
    public static final Type forget_ToSendValidCode = ANY;
    public static final Type ForgetToCheckValidCode = ANY;
    public static final Type GeoSave = ANY;
    /**
     * get_Dev_Instruction_Type, get_Instruction_And_Params and get_V50_Status each parse a
     * different entity (V50Types, V50Chexi, V50Entity), so their replies are not interchangeable
     * even though the names are alike.
     */
    public static final Type get_Dev_Instruction_Type = new TypeToken<PackageModel<V50Types>>() {
    }.getType();
    public static final Type get_Instruction_And_Params = new TypeToken<PackageModel<V50Chexi>>() {
    }.getType();
    public static final Type get_V50_Status = new TypeToken<PackageModel<V50Entity>>() {
    }.getType();
    public static final Type Get_VehicleBattery_And_Kilometre = new TypeToken<PackageModel<VehicleBatteryAndKilome>>() {
    }.getType();
    /**
     * A List argument makes Gson build a list of AlarmInfo from a JSON array in data; a JSON
     * object there would fail to parse.
     */
    public static final Type GetAlarmInfo = new TypeToken<PackageModel<List<AlarmInfo>>>() {
    }.getType();
    public static final Type GetAlarmType = new TypeToken<PackageModel<List<AlarmTypeEntity>>>() {
    }.getType();
    public static final Type GetAppOnlineUserNum = ANY;
    /**
     * Declared with ArrayList rather than List, so data is typed as ArrayList<AlarmReceiveEntity>
     * and can be cast to ArrayList directly.
     */
    public static final Type GetAppSet = new TypeToken<PackageModel<ArrayList<AlarmReceiveEntity>>>() {
    }.getType();
    public static final Type GetAppVersionInfo = new TypeToken<PackageModel<AppVersionInfo>>() {
    }.getType();
    public static final Type GetBasicSettingInfo = new TypeToken<PackageModel<DeviceBasicInfo>>() {
    }.getType();
    public static final Type GetCarConditionNewestInfo = new TypeToken<PackageModel<CarConditionNewestInfo>>() {
    }.getType();
    public static final Type GetCarDetail = new TypeToken<PackageModel<DeviceDetail>>() {
    }.getType();
    /**
     * GetCarDetail parses one DeviceDetail object, while GetCarDetailList parses a list of Device,
     * a different class. The cloud check screen reads the single DeviceDetail form.
     */
    public static final Type GetCarDetailList = new TypeToken<PackageModel<List<Device>>>() {
    }.getType();
    public static final Type GetConfigure = new TypeToken<PackageModel<Configure>>() {
    }.getType();
    public static final Type GetDesUserInfo = TEXT;
    public static final Type GetDeviceBluetoothCode = TEXT;
    /**
     * The same organisation query comes in two shapes: GetDeviceByOrgId yields OrganizeDetail
     * items and GetDeviceByOrgIdForDevList yields Device items. Likewise, GetOrganize gives a list
     * of Organize while GetOrganizeForDevList gives one DevListData.
     */
    public static final Type GetDeviceByOrgId = new TypeToken<PackageModel<List<OrganizeDetail>>>() {
    }.getType();
    public static final Type GetDeviceByOrgIdForDevList = new TypeToken<PackageModel<List<Device>>>() {
    }.getType();
    public static final Type GetDeviceInfo = new TypeToken<PackageModel<DeviceInfoDetail>>() {
    }.getType();
    public static final Type GetDeviceinfoDes = TEXT;
    public static final Type GetDownloadWaypoint = new TypeToken<PackageModel<List<MessageEntity>>>() {
    }.getType();
    public static final Type GetFailureList = new TypeToken<PackageModel<FailureListData>>() {
    }.getType();
    public static final Type GetImeRecoredTimeConfig = new TypeToken<PackageModel<RecordCommandEntity>>() {
    }.getType();
    public static final Type GetLocation = new TypeToken<PackageModel<DeviceLocation>>() {
    }.getType();
    public static final Type GetMileage = new TypeToken<PackageModel<Mileage>>() {
    }.getType();
    public static final Type GetMyCarList = new TypeToken<PackageModel<List<MyCarBean>>>() {
    }.getType();
    public static final Type GetMyServiceProvider = new TypeToken<PackageModel<ServiceProvider>>() {
    }.getType();
    /**
     * GetOrgAndDevice and GetOrganize share the List<Organize> shape but need separate fields,
     * because each API name needs its own entry.
     */
    public static final Type GetOrgAndDevice = new TypeToken<PackageModel<List<Organize>>>() {
    }.getType();
    public static final Type GetOrganize = new TypeToken<PackageModel<List<Organize>>>() {
    }.getType();
    public static final Type GetOrganizeForDevList = new TypeToken<PackageModel<DevListData>>() {
    }.getType();
    /**
     * getPhoneCode starts lower-case while GetPhoneLoginPwd starts upper-case; each must keep the
     * exact case of its API name.
     */
    public static final Type getPhoneCode = ANY;
    public static final Type GetPhoneLoginPwd = ANY;
    /**
     * The data class is QiNiuToken, but the field must keep the API's own spelling,
     * GetQinNiuToken.
     */
    public static final Type GetQinNiuToken = new TypeToken<PackageModel<QiNiuToken>>() {
    }.getType();
    public static final Type GetSegmentPageList = new TypeToken<PackageModel<List<SegmentPageList>>>() {
    }.getType();
    public static final Type GetSensorInstructionInfo = new TypeToken<PackageModel<List<VibrateSetting>>>() {
    }.getType();
    public static final Type GetShareCarList = new TypeToken<PackageModel<List<ShareVehDetailBean>>>() {
    }.getType();
    public static final Type GetSimInfoPage = new TypeToken<PackageModel<WebBean>>() {
    }.getType();
    public static final Type GetSystemUserInfo = new TypeToken<PackageModel<MineInfo>>() {
    }.getType();
    public static final Type GetTravelInfoByTime = new TypeToken<PackageModel<OBDBottomPannal>>() {
    }.getType();
    /**
     * getVehicle_StartupWay reads the setting as AutoSetting, while update_VehicleStartupWay
     * further down parses its reply as UpdateVehicleStartupWay, so the read and the write of this
     * setting use different classes.
     */
    public static final Type getVehicle_StartupWay = new TypeToken<PackageModel<AutoSetting>>() {
    }.getType();
    public static final Type GetVehicleInfoByImei = new TypeToken<PackageModel<List<VehicleName>>>() {
    }.getType();
    public static final Type GetVehicleType = new TypeToken<PackageModel<List<FilterVehicleInfo>>>() {
    }.getType();
    public static final Type GetWechatLoginValidCode = ANY;
    public static final Type InsertOrBindUser = TEXT;
    /**
     * ListBatteryType uses TailingBatteryTypeV2, whereas QueryTailingBatteryType uses
     * TailingBatteryType from the yunche package; the two classes are not interchangeable when
     * parsing.
     */
    public static final Type ListBatteryType = new TypeToken<PackageModel<List<TailingBatteryTypeV2>>>() {
    }.getType();
    public static final Type logoutAndPermanent = ANY;
    public static final Type LossUndo = new TypeToken<PackageModel<ReportResponse>>() {
    }.getType();
    public static final Type PhoneLogin = ANY;
    public static final Type push_haiwei = ANY;
    /**
     * Query_Battery_Type, Query_Voltage_By_Type and QueryCapacitanceByTypeAndVoltage all parse as
     * a list of BatterySetting, so the result of each step has the same item class.
     */
    public static final Type Query_Battery_Type = new TypeToken<PackageModel<List<BatterySetting>>>() {
    }.getType();
    public static final Type Query_Voltage_By_Type = new TypeToken<PackageModel<List<BatterySetting>>>() {
    }.getType();
    public static final Type QueryCapacitanceByTypeAndVoltage = new TypeToken<PackageModel<List<BatterySetting>>>() {
    }.getType();
    /**
     * QueryFastInstruction returns one QueryFastInstructionModel, but FastSendIns, which sends a
     * fast instruction, is TEXT.
     */
    public static final Type QueryFastInstruction = new TypeToken<PackageModel<QueryFastInstructionModel>>() {
    }.getType();
    public static final Type QueryFenceList = new TypeToken<PackageModel<List<GEOBean>>>() {
    }.getType();
    public static final Type QueryLossList = new TypeToken<PackageModel<List<ReportResponse>>>() {
    }.getType();
    public static final Type QuerySaleAfterInfo = new TypeToken<PackageModel<AfterSaleInfo>>() {
    }.getType();
    public static final Type QueryTailingBatteryType = new TypeToken<PackageModel<List<TailingBatteryType>>>() {
    }.getType();
    public static final Type QueryTailingVehicleType = ANY;
    public static final Type QueryTrackSummary = new TypeToken<PackageModel<TrackSummary>>() {
    }.getType();
    public static final Type QueryVersionList = new TypeToken<PackageModel<List<Version>>>() {
    }.getType();
    /**
     * The reg_ and register_ calls all carry ANY, so their data is never mapped to an entity.
     */
    public static final Type reg_checkVerifyCode = ANY;
    public static final Type reg_login = ANY;
    public static final Type reg_Logout = ANY;
    public static final Type reg_registerEmailValid = ANY;
    public static final Type reg_sendEmailValidCode = ANY;
    public static final Type reg_sendRegisterValidCode = ANY;
    public static final Type register_ToCheck_ValidCode = ANY;
    public static final Type register_ToSendValidCode = ANY;
    public static final Type register_ToSetPw = ANY;
    public static final Type RemoveCart = ANY;
    public static final Type RemoveShareCart = ANY;
    public static final Type SaveGeoAlarmSet = ANY;
    /**
     * SaveInsLog and the four send_Custom_Instruct_New_ calls parse data as InstructResponse,
     * while plain send_Custom_Instruct is TEXT. Moving an API between these groups changes whether
     * its data is an object or a string.
     */
    public static final Type SaveInsLog = new TypeToken<PackageModel<InstructResponse>>() {
    }.getType();
    public static final Type send_Custom_Instruct = TEXT;
    public static final Type send_Custom_Instruct_New_FindCar = new TypeToken<PackageModel<InstructResponse>>() {
    }.getType();
    public static final Type send_Custom_Instruct_New_Mute = new TypeToken<PackageModel<InstructResponse>>() {
    }.getType();
    public static final Type send_Custom_Instruct_New_StarACC = new TypeToken<PackageModel<InstructResponse>>() {
    }.getType();
    public static final Type send_Custom_Instruct_New_UnLock = new TypeToken<PackageModel<InstructResponse>>() {
    }.getType();
    public static final Type send_Seach_Device_State = ANY;
    public static final Type SendCustomInstructDeviceBle = ANY;
    public static final Type SendEditPhoneValidationCode = ANY;
    public static final Type SendUnbindValidCode = ANY;
    public static final Type SetAlarmType = ANY;
    public static final Type SetAppSet = ANY;
    public static final Type SetAppSetAll = ANY;
    public static final Type SetConfigure = ANY;
    public static final Type SetVehicleType = ANY;
    public static final Type ShareVehicle = ANY;
    public static final Type TailingBindDevice = ANY;
    /**
     * TrackByTime returns a list of Track items, whereas QueryTrackSummary gives a single
     * TrackSummary.
     */
    public static final Type TrackByTime = new TypeToken<PackageModel<List<Track>>>() {
    }.getType();
    public static final Type UnbindDevice = ANY;
    public static final Type update_VehicleStartupWay = new TypeToken<PackageModel<UpdateVehicleStartupWay>>() {
    }.getType();
    public static final Type UpdateBatteryType = ANY;
    public static final Type UpdateBluetoothCode = ANY;
    public static final Type UpdatePhoneByValidationCode = ANY;
    public static final Type UpdatePwByOldPw = ANY;
    public static final Type UpdateSensorFroVehicle = ANY;
    public static final Type UpdateTailingBatteryType = ANY;
    public static final Type UpdateUsageState = ANY;
    public static final Type UpdateVehicleByParam = ANY;
    public static final Type UpdateVehicleInfo = ANY;
    /**
     * Its position after the U names has no effect, because fields are found by name.
     */
    public static final Type forget_ToSetPw = ANY;
    /**
     * The last three entries follow the same PackageModel<List<...>> pattern. A new API needs a
     * public static Type field here named exactly like it.
     */
    public static final Type QueryFeedBackType = new TypeToken<PackageModel<List<FeedBackType>>>() {
    }.getType();
    public static final Type QueryInstructionLog = new TypeToken<PackageModel<List<QueryInstructionLogResult>>>() {
    }.getType();
    public static final Type GetDeviceFileList = new TypeToken<PackageModel<List<PhotoVieoData>>>() {
    }.getType();
}
