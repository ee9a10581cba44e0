/*
 * Builds the query URL for a sendInstruction call to one device, identified by uuid, using the
 * given developer key and secret and a command string.
 */
package com.beldano.vidoe.utils;

public class Api {

    public static String getUrl(String devKey, String devSecret, String uuid, String cmd) {
        String url = "http://srs.jimicloud.com/srs-os/api";
        StringBuilder builder = new StringBuilder(url);
        // The fields are appended in a fixed order with the values as given. ver, proNo and
        // insType are constants, and the string ends with a bare #.
        builder.append("?ver=1")
                .append("&method=sendInstruction")
                .append("&devKey=").append(devKey)
                .append("&devSecret=").append(devSecret)
                .append("&uuid=").append(uuid)
                .append("&proNo=128")
                .append("&insType=1")
                .append("&cmd=").append(cmd)
                .append("#");
        return builder.toString();
    }

}
