/*
 * Groups devices under one organization and returns a copy of its device list, optionally sorted
 * with HanziComparator.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.utils.HanziComparator;

import java.util.ArrayList;
import java.util.Collections;

public class DevListOrganize {

    public String id;
    public String total;
    public String organizeName;
    public ArrayList<Device> deviceInfoList;

    HanziComparator hanziComparator;

    public DevListOrganize() {
        hanziComparator = new HanziComparator();
    }

    /**
     * Always returns a new list, so sorting never reorders deviceInfoList itself. If the source
     * list is null the result is empty; with needPy false the source order is kept.
     */
    public ArrayList<Device> getDevicePyList(boolean needPy) {
        ArrayList<Device> temp = new ArrayList<>();
        if (deviceInfoList == null) {
            return temp;
        }
        temp.addAll(deviceInfoList);
        if (needPy) {
            Collections.sort(temp, hanziComparator);
        }
        return temp;
    }
}
