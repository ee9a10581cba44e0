package com.lanreto.frame.entytis;

import java.lang.reflect.Method;

/**
 * A registered @Response method and the object it belongs to.
 */
public class TRegisEntity {
    /**
     * Stored in TBuildConfig.mMethods under "<class>.<tag>".
     */
    private Object mHandler;
    private Method method;

    public void setmHandler(Object handler) {
        mHandler = handler;
    }

    public void setMethod(Method method) {
        this.method = method;
    }
}
