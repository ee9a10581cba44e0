package com.lanreto.frame;

import com.lanreto.frame.base.TBase;
import com.lanreto.frame.http.HttpManager;

/**
 * Entry point of the frame: T.http() is the installed HttpManager (HttpManagerImpl.install()),
 * T.evenbus() the registered TBase (TBase.registerInstance()).
 */
public final class T {

    private static HttpManager sHttpManager;
    private static TBase sTBase;

    private T() {
    }

    /**
     * null until Ext.setHttpManager is called.
     */
    public static HttpManager http() {
        return sHttpManager;
    }

    /**
     * null until Ext.setTbase is called; RequestExecutor then posts nothing.
     */
    public static TBase evenbus() {
        return sTBase;
    }

    public static class Ext {
        public static void setHttpManager(HttpManager httpManager) {
            sHttpManager = httpManager;
        }

        public static void setTbase(TBase tBase) {
            sTBase = tBase;
        }
    }
}
