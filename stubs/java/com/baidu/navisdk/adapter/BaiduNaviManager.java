// Stand-in for the Baidu navigation SDK's BaiduNaviManager: only its init listener type, which the
// app's OnMyNaviInitListener extends. The stand-in navigation itself is run by com.fennovel.map.Map.
package com.baidu.navisdk.adapter;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }
}
