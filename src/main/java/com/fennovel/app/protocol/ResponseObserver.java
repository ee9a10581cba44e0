package com.fennovel.app.protocol;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observer;

/**
 * The members of TObserver. They sit in this plain class so that a raw "new TObserver(map) {..}"
 * still overrides tNext(String) and reload(Map<String, String>) with their declared types.
 */
public class ResponseObserver implements Observer<ResponseBody> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // The default only prints the error. Subclasses that need to show errors must override
        // this method.
        e.printStackTrace();
    }

    @Override
    public void onNext(ResponseBody body) {
        String json;
        try {
            // string() consumes the body. A read failure goes to onError, and tNext is then not
            // called.
            json = body.string();
        } catch (IOException e) {
            onError(e);
            return;
        }
        tNext(json);
    }

    /** The reply text (plain JSON). */
    public void tNext(String json) {
    }

    /** Sends the request again with the given parameters; subclasses do the sending. */
    public void reload(Map<String, String> params) {
    }
}
