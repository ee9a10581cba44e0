// Replacement for tdownload's D: entry point to the download manager.
package com.mtlun.tdownload;

public class D {
    private static final TDownloadManager MANAGER = new TDownloadManager();

    public static TDownloadManager downloadManager() {
        return MANAGER;
    }
}
