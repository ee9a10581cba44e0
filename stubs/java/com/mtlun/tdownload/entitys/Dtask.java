// Replacement for tdownload's Dtask: a snapshot of one download task. Status: 0 waiting, 1 downloading,
// 2 finished, 3 paused or failed; progress in percent. The partial file is <filepath>/<filename>.tmp.
package com.mtlun.tdownload.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class Dtask implements Parcelable {
    public String id;
    public String url;
    public String filepath;
    public String filename;
    public String action;
    public int status;
    public float progress;

    public Dtask() {
    }

    public Dtask copy() {
        Dtask t = new Dtask();
        t.id = id;
        t.url = url;
        t.filepath = filepath;
        t.filename = filename;
        t.action = action;
        t.status = status;
        t.progress = progress;
        return t;
    }

    public String getId() {
        return id;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public String getCachepath() {
        return new File(filepath, filename + ".tmp").getAbsolutePath();
    }

    public String getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    protected Dtask(Parcel in) {
        id = in.readString();
        url = in.readString();
        filepath = in.readString();
        filename = in.readString();
        action = in.readString();
        status = in.readInt();
        progress = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(filepath);
        dest.writeString(filename);
        dest.writeString(action);
        dest.writeInt(status);
        dest.writeFloat(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dtask> CREATOR = new Creator<Dtask>() {
        @Override
        public Dtask createFromParcel(Parcel in) {
            return new Dtask(in);
        }

        @Override
        public Dtask[] newArray(int size) {
            return new Dtask[size];
        }
    };
}
