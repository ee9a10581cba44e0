package com.fennovel.app.protocol;

import java.util.Map;

/**
 * Observer for ConnectServiceImpl.DynamicUrl that hands the reply text to tNext (T names the
 * reply type the caller parses). It keeps the request's parameters so that a subclass's
 * reload(params) can send the same request again.
 */
public class TObserver<T> extends ResponseObserver {

    protected Map<String, String> mParams;

    public TObserver(Map<String, String> params) {
        mParams = params;
    }
}
