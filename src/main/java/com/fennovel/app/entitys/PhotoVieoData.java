package com.fennovel.app.entitys;

import java.util.List;

/**
 * The photos or videos of one day.
 */
public class PhotoVieoData {

    /**
     * The day the files belong to, as the server formats it.
     */
    private String fileDate;
    /**
     * Null when the reply has no file list for the day.
     */
    private List<UserFileEntity> deviceFile;
    /**
     * Set on screen when the whole day is picked.
     */
    public boolean isAllSelected;

    public String getFileDate() {
        return fileDate;
    }

    public List<UserFileEntity> getDeviceFile() {
        return deviceFile;
    }
}
