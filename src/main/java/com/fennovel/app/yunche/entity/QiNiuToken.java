package com.fennovel.app.yunche.entity;

/**
 * Upload token of the Qiniu bucket and the bucket's URL.
 */
public class QiNiuToken {

    /**
     * The token goes with uploads to the bucket at bucketnameUrl.
     */
    private String token;
    private String bucketnameUrl;

    public String getToken() {
        return token;
    }

    public String getBucketnameUrl() {
        return bucketnameUrl;
    }
}
