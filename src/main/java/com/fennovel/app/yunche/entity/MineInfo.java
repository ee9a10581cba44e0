/*
 * Serializable user profile with read access to every field. Only headImage and birthDay have
 * setters, so these are the two fields that can be changed on a loaded object.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * The user's profile; sex "1" male, "2" female, birthDay "yyyy-MM-dd".
 */
public class MineInfo implements Serializable {

    private String userName;
    private String realUserName;
    private String headImage;
    /**
     * Kept as a string code, so it is compared as text ("1" or "2"), not as a number.
     */
    private String sex;
    private String birthDay;
    private String userTel;

    public String getUserName() {
        return userName;
    }

    public String getRealUserName() {
        return realUserName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    /**
     * No format check is done here; callers must pass the yyyy-MM-dd form themselves.
     */
    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getUserTel() {
        return userTel;
    }

}
