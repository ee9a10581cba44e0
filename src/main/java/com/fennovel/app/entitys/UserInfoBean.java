/*
 * Holds a user info string together with a long version number; both are plain fields with no
 * checks, and version starts at 0.
 */
package com.fennovel.app.entitys;

public class UserInfoBean {
    private String userInfo;
    private long version;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }


}
