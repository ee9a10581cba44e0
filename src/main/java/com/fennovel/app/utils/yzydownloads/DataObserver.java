package com.fennovel.app.utils.yzydownloads;

/**
 * Told by DownLoadManager, on the main thread, each time a download changes state.
 */
public abstract class DataObserver {

    /**
     * This runs on the main thread, so it must not block.
     */
    public abstract void notifyUpdate(DownLoadEntity entity);
}
