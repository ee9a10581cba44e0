// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one offline city.
// ratio is the percentage downloaded; serversize the package size in bytes; update whether a newer
// package exists (never, in the stand-in).
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int status;
    public int ratio;
    public int serversize;
    public boolean update;

    MKOLUpdateElement(MKOLSearchRecord record) {
        cityID = record.cityID;
        cityName = record.cityName;
        serversize = (int) record.dataSize;
        status = WAITING;
    }
}
