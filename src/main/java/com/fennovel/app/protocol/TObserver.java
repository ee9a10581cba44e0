package com.fennovel.app.protocol;

import java.util.Map;

/**
 * Observer for ConnectServiceImpl.DynamicUrl that hands the reply text to tNext (T names the
 * reply type the caller parses). Callers pass the request's parameters; nothing here reads them.
 */
public class TObserver<T> extends ResponseObserver {

    /**
     * T is erased at runtime, so parsing is left to the subclass's tNext.
     */
    public TObserver(Map<String, String> params) {
    }
}
