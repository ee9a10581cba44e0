/*
 * Describes an app release: version, update flag, description, download location, name, time, app
 * key and file size, all as strings. It implements Parcelable, so an instance can be passed
 * between Android components. writeToParcel writes the eight fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. CREATOR is how the platform rebuilds
 * instances and arrays.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class AppVersionInfo implements Parcelable {

    /**
     * updateFlag : 0
     * desc : <p style="-webkit-tap-highlight-color : rgba(0 , 0 , 0 , 0);">修复点击的几个设备就只有那几个车，并且地图几个车那几个车就是没位置找不到的情况，增加的新语言都翻译了。</p>
     * appVersion : 3.2.0.5
     * updateTime : 2017-04-26 13:44:01
     */

    private String updateFlag;
    private String desc;
    private String appVersion;
    private String downloadUrl;
    private String appName;
    private String updateTime;
    private String downloadAppkey;
    private String fileSize;

    /**
     * Reads fields in exactly the order writeToParcel writes them. If a field is added or moved in
     * only one of the two methods, every later value is read into the wrong field.
     */
    protected AppVersionInfo(Parcel in) {
        updateFlag = in.readString();
        desc = in.readString();
        appVersion = in.readString();
        downloadUrl = in.readString();
        appName = in.readString();
        updateTime = in.readString();
        downloadAppkey = in.readString();
        fileSize = in.readString();
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadAppkey() {
        return downloadAppkey;
    }

    public void setDownloadAppkey(String downloadAppkey) {
        this.downloadAppkey = downloadAppkey;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Field order here is the wire format that the Parcel constructor expects; flags are ignored
     * because only strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateFlag);
        dest.writeString(desc);
        dest.writeString(appVersion);
        dest.writeString(downloadUrl);
        dest.writeString(appName);
        dest.writeString(updateTime);
        dest.writeString(downloadAppkey);
        dest.writeString(fileSize);
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static creator looked up by the Parcelable mechanism. It delegates to the protected
     * constructor and allocates typed arrays for bulk unparceling.
     */
    public static final Creator<AppVersionInfo> CREATOR = new Creator<AppVersionInfo>() {
        @Override
        public AppVersionInfo createFromParcel(Parcel in) {
            return new AppVersionInfo(in);
        }

        @Override
        public AppVersionInfo[] newArray(int size) {
            return new AppVersionInfo[size];
        }
    };
}
