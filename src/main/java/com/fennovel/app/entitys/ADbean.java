package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One advertisement of the ad list; adType 2 is a picture (pics), 3 a video (videoUrl).
 */
public class ADbean implements Serializable {

    /**
     * Serializable lets an ad travel in Intent extras or a Bundle.
     */
    private String url;
    private int adType;
    private String pics;
    private String videoUrl;
    private int position;

    public String getUrl() {
        return url;
    }

    public int getAdType() {
        return adType;
    }

    public String getPics() {
        return pics;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPosition() {
        return position;
    }
}
