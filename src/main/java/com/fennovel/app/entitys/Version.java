/*
 * Read-only entry with a getter for each field and no setters. versionIntroduceId identifies the
 * entry, and versionName and title are its text.
 */
package com.fennovel.app.entitys;

/**
 * An entry of the version history.
 */
public class Version {

    private String versionIntroduceId;
    private String versionName;
    private String title;

    public String getVersionIntroduceId() {
        return versionIntroduceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getTitle() {
        return title;
    }
}
