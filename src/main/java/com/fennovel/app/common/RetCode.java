/*
 * Maps a reply code to a fixed Chinese message. The context argument is never read. Any code not
 * listed falls to the default, which gives a generic failure text with the code in parentheses.
 */
package com.fennovel.app.common;

import android.content.Context;

/**
 * Readable text for a server reply code (or -1, a request that got no reply).
 */
public class RetCode {

    public static String getCodeMsg(Context context, int code) {
        switch (code) {
            case 0:
                return "操作成功";
            case -1:
                return "网络连接失败，请检查网络后重试";
            case 405:
                return "登录已失效，请重新登录";
            case 1019:
                return "该手机号已绑定其他微信";
            case 4006:
                return "设备不在线";
            case 5008:
            // Both codes fall through to the same timeout text.
            case 5009:
                return "指令发送超时";
            case 10009:
                return "指令已缓存，设备上线后执行";
            default:
                return "操作失败(" + code + ")";
        }
    }
}
