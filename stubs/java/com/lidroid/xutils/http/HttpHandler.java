// Replacement for xUtils 2's HttpHandler: the handle of a running download; cancel() stops the
// transfer and drops its further reports.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean mCancelled;

    /**
     * Only sets the flag: onCancelled is never called, whereas xUtils 2's cancel() reports it to
     * the callback.
     */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
