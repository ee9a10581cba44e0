/*
 * Data holder for one record of a device's voice list. The id, key, fname and downloadRUL fields
 * have getters but no setters, so nothing in this class changes them after they are filled. The
 * other stored fields and the row flags have setters, so the app can update them.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.device.adapter.DeviceRecordAdapter;

/**
 * A voice record of a device, from the server or a record command kept in the local database.
 * stype 1 marks a sent record command; status 0 sent, 1 failed or waiting, -1 sending;
 * timestamps in ms; duration in seconds.
 */
public class MessageEntity {

    private String id;
    private String key;
    private String fname;
    private String downloadRUL;
    private String username;
    private String device;
    private int stype;
    private long timestamps;
    private int duration;
    private int status;
    private String notes;

    /**
     * The transient fields hold per-row screen state: selection, playback and the bound row. Java
     * serialization skips transient fields, and so does Gson's default mapping, so these fields
     * are left out of any such conversion of this object.
     */
    private transient boolean checked;
    private transient boolean playing;
    private transient boolean playNext;
    private transient boolean played;
    private transient DeviceRecordAdapter.ViewHoder holder;
    public transient boolean isShowShareIcon;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getFname() {
        return fname;
    }

    public String getDownloadRUL() {
        return downloadRUL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getStype() {
        return stype;
    }

    /**
     * stype 1 marks a record command sent from the app; records with any other stype are treated
     * as ordinary voice records.
     */
    public void setStype(int stype) {
        this.stype = stype;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Whole seconds, so a record of a minute and a half holds 90.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlayNext() {
        return playNext;
    }

    public boolean hasPlayed() {
        return played;
    }

    /**
     * Returns the row view holder last stored by setHolder, or null if none was stored.
     */
    public DeviceRecordAdapter.ViewHoder getHolder() {
        return holder;
    }

    public void setHolder(DeviceRecordAdapter.ViewHoder holder) {
        this.holder = holder;
    }
}
