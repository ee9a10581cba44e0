/*
 * Represents a user file record with identifiers, storage keys, dates and type strings, optionally
 * tied to a download task and a progress view. Identity rests on key alone: equals and hashCode
 * compare only key, and compareTo orders records by key in descending order. Parcelable support
 * writes the task first, then the eleven strings, and the Parcel constructor reads them back in
 * that order; proView is not parcelled, so an unparcelled copy has it null.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovel.app.views.DownloadProgressView;
import com.mtlun.tdownload.entitys.Dtask;

public class UserFileEntity implements Parcelable,Comparable<UserFileEntity> {

    private String id;
    private String deviceId;
    private String key;
    private String shrinkKey;
    private String creationDate;
    private String avinfo;
    private String fname;
    private String platformId;
    private String fileType; //类型
    private String recordDate;
    private String recordType;

    /**
     * May be null; writeParcelable and readParcelable carry a null task through the parcel as
     * null.
     */
    private Dtask task;
    /**
     * Public view reference set from outside; it takes no part in the parcel, equals or hashCode.
     */
    public DownloadProgressView proView;

    public UserFileEntity(){}

    /**
     * Reads the task with Dtask's own class loader so that class can be resolved while
     * unparcelling; the read order must stay the same as in writeToParcel.
     */
    protected UserFileEntity(Parcel in) {
        task = in.readParcelable(Dtask.class.getClassLoader());
        id = in.readString();
        deviceId = in.readString();
        key = in.readString();
        shrinkKey = in.readString();
        creationDate = in.readString();
        avinfo = in.readString();
        fname = in.readString();
        platformId = in.readString();
        fileType = in.readString();
        recordDate = in.readString();
        recordType = in.readString();
    }

    public static final Creator<UserFileEntity> CREATOR = new Creator<UserFileEntity>() {
        @Override
        public UserFileEntity createFromParcel(Parcel in) {
            return new UserFileEntity(in);
        }

        @Override
        public UserFileEntity[] newArray(int size) {
            return new UserFileEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShrinkKey() {
        return shrinkKey;
    }

    public void setShrinkKey(String shrinkKey) {
        this.shrinkKey = shrinkKey;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getAvinfo() {
        return avinfo;
    }

    public void setAvinfo(String avinfo) {
        this.avinfo = avinfo;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public Dtask getTask() {
        return task;
    }

    public void setTask(Dtask task) {
        this.task = task;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(task, flags);
        dest.writeString(id);
        dest.writeString(deviceId);
        dest.writeString(key);
        dest.writeString(shrinkKey);
        dest.writeString(creationDate);
        dest.writeString(avinfo);
        dest.writeString(fname);
        dest.writeString(platformId);
        dest.writeString(fileType);
        dest.writeString(recordDate);
        dest.writeString(recordType);
    }

    /**
     * The getClass comparison means a subclass instance never equals a UserFileEntity. Two records
     * with the same key are equal even if every other field differs, and two null keys also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserFileEntity that = (UserFileEntity) o;

        return key != null ? key.equals(that.key) : that.key == null;
    }

    /**
     * Consistent with equals: hashes only key, and gives 0 when key is null.
     */
    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    /**
     * The arguments are reversed to sort in descending order: for keys "a" and "b", a.compareTo(b)
     * evaluates "b".compareTo("a"), a positive number, so b sorts first. Both keys must be
     * non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(UserFileEntity userFileEntity) {
        return userFileEntity.key.compareTo(this.key);
    }
}
