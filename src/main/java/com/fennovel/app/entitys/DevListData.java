package com.fennovel.app.entitys;

import java.util.List;

/**
 * The device list grouped by organisation, with the counts of its tabs.
 */
public class DevListData {

    public List<DevListOrganize> orgList;
    /**
     * These counts are taken as sent and are not worked out from orgList.
     */
    public int total;
    public int onlineNum;
    public int offlineNum;
    public int inActiveNum;
}
