// Stand-in for the Baidu map SDK's MKOLSearchRecord: one entry of the offline city list. cityType 0
// is the national base package, 1 a province (its cities in childCities), 2 a city.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public long dataSize;
    public int cityType;
    public ArrayList<MKOLSearchRecord> childCities;

    MKOLSearchRecord(int cityID, String cityName, long dataSize, int cityType) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.dataSize = dataSize;
        this.cityType = cityType;
    }
}
