/*
 * Carries an app update record: server-provided details such as app name, version number and code,
 * download URL and package size, plus mutable download progress (state, total size, bytes
 * downloaded). It implements Parcelable so it can be passed between Android components:
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order. Getters and setters do no checks, so null strings
 * pass through and the numeric fields start at 0 until set.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc 跟新信息
 */
public class UpdateInfo implements Parcelable {
    private String appName;             // 应用程序名字
    private String creationDate;        // 创建日期
    private String plat;                // 平台
    private String newContent;          // 更新内容
    private String fileName;            // 服务器上的apk文件名
    private String versionNo;           // 版本号
    private String versionCode;         // 版本code
    private int upgradeIdentity;       //更新状态

    private String downUrl;             // 下载的url
    private String packageSize;         // APK的大小
    private String updateFlag;          // 是否更新
    private int mUpdateState;           // 下载的状态
    private long mUpdateMaxSize;        // 下载的大小
    private long mUpdateLength;         // 当前下载的大小

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public UpdateInfo(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; updateFlag comes last in both,
     * even though it is declared among the first fields. Adding, removing or reordering a field on
     * one side only would misalign every read after it.
     */
    protected UpdateInfo(Parcel in) {
        appName = in.readString();
        creationDate = in.readString();
        plat = in.readString();
        newContent = in.readString();
        fileName = in.readString();
        versionNo = in.readString();
        versionCode = in.readString();
        upgradeIdentity = in.readInt();
        downUrl = in.readString();
        packageSize = in.readString();
        mUpdateState = in.readInt();
        mUpdateMaxSize = in.readLong();
        mUpdateLength = in.readLong();
        updateFlag = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays when unparcelling; newArray
     * returns an array of nulls of the given size.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public String getNewContent() {
        return newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpgradeIdentity() {
        return upgradeIdentity;
    }

    public void setUpgradeIdentity(int upgradeIdentity) {
        this.upgradeIdentity = upgradeIdentity;
    }

     public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    /**
     * Progress values are stored as given and travel through the parcel with the descriptive
     * fields, so a copy made mid-download keeps the progress of that moment and does not follow
     * later changes.
     */
    public void setUpdateState(int updateState){
        mUpdateState = updateState;
    }
    public void setUpdateMaxSize(long updateMaxSize){
        mUpdateMaxSize = updateMaxSize;
    }
    public void setUpdateLength(long updateLength){
        mUpdateLength = updateLength;
    }
    public int getUpdateState(){
        return mUpdateState;
    }
    public long getUpdateMaxSize(){
        return mUpdateMaxSize;
    }
    public long getUpdateLength(){
        return mUpdateLength;
    }

    /**
     * Lists only the descriptive fields from the server; updateFlag and the three download
     * progress fields are not included in the text.
     */
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "appName='" + appName + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", plat='" + plat + '\'' +
                ", newContent='" + newContent + '\'' +
                ", fileName='" + fileName + '\'' +
                ", versionNo='" + versionNo + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", upgradeIdentity=" + upgradeIdentity +
                ", downUrl='" + downUrl + '\'' +
                ", packageSize='" + packageSize + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The kind of each write must match the read at the same position in the constructor: two
     * writeInt, two writeLong, the rest writeString. The flags argument is not used, since no
     * nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(creationDate);
        dest.writeString(plat);
        dest.writeString(newContent);
        dest.writeString(fileName);
        dest.writeString(versionNo);
        dest.writeString(versionCode);
        dest.writeInt(upgradeIdentity);
        dest.writeString(downUrl);
        dest.writeString(packageSize);
        dest.writeInt(mUpdateState);
        dest.writeLong(mUpdateMaxSize);
        dest.writeLong(mUpdateLength);
        dest.writeString(updateFlag);
    }
}
