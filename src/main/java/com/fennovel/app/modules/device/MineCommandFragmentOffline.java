package com.fennovel.app.modules.device;

/**
 * Row whose cancel CommandListAdapter confirmed last. No screen shows the offline command page,
 * so nothing reads it.
 */
public class MineCommandFragmentOffline {
    /**
     * -1 means no row.
     */
    public static int itemPosition = -1;
}
