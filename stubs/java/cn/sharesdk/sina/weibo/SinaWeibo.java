// Stand-in for ShareSDK's SinaWeibo platform: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
