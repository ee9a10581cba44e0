// Stand-in for the Baidu map SDK's MKOfflineMap: a fixed list of offline city packages (the national
// base package, a few cities and provinces) and a download queue shared by all instances of the
// process. One city downloads at a time; its ratio advances by 10 every half second until it is
// FINISHED, and every change is reported to each initialised instance's listener as
// TYPE_DOWNLOAD_UPDATE with the city id. Starting a province queues its cities. Nothing is fetched.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NETWORK_ERROR = 2;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;
    private static final int STEP_MS = 500;

    private static final ArrayList<MKOLSearchRecord> CITIES = new ArrayList<>();
    private static final LinkedHashMap<Integer, MKOLUpdateElement> ELEMENTS = new LinkedHashMap<>();
    private static final List<MKOfflineMap> INSTANCES = new ArrayList<>();
    private static Handler sHandler;
    private MKOfflineMapListener mListener;

    static {
        CITIES.add(new MKOLSearchRecord(1, "全国基础包", 5476352, 0));
        CITIES.add(new MKOLSearchRecord(131, "北京市", 92504064, 2));
        CITIES.add(new MKOLSearchRecord(289, "上海市", 75497472, 2));
        CITIES.add(province(7, "广东省", new int[]{257, 340, 119, 138, 140},
                new String[]{"广州市", "深圳市", "东莞市", "佛山市", "珠海市"}));
        CITIES.add(province(12, "浙江省", new int[]{179, 180, 178},
                new String[]{"杭州市", "宁波市", "温州市"}));
        CITIES.add(province(11, "江苏省", new int[]{315, 224, 317},
                new String[]{"南京市", "苏州市", "无锡市"}));
    }

    private static MKOLSearchRecord province(int id, String name, int[] ids, String[] names) {
        MKOLSearchRecord p = new MKOLSearchRecord(id, name, 0, 1);
        p.childCities = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            MKOLSearchRecord c = new MKOLSearchRecord(ids[i], names[i], 20971520 + 3145728L * (ids[i] % 13), 2);
            p.childCities.add(c);
            p.dataSize += c.dataSize;
        }
        return p;
    }

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        INSTANCES.add(this);
        return true;
    }

    public void destroy() {
        INSTANCES.remove(this);
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<>(CITIES);
    }

    /** Cities and provinces whose name contains the text or is contained in it; null when none. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord r : all()) {
            if (name != null && !name.isEmpty() && (r.cityName.contains(name) || name.contains(r.cityName))) {
                found.add(r);
            }
        }
        return found.isEmpty() ? null : found;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return ELEMENTS.get(cityID);
    }

    /** Every city started and not removed, or null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return ELEMENTS.isEmpty() ? null : new ArrayList<>(ELEMENTS.values());
    }

    /** Queues a city (or the cities of a province), or resumes it; false for an unknown or finished city. */
    public boolean start(int cityID) {
        MKOLSearchRecord record = null;
        for (MKOLSearchRecord r : all()) {
            if (r.cityID == cityID) {
                record = r;
            }
        }
        if (record == null) {
            return false;
        }
        if (record.childCities != null) {
            for (MKOLSearchRecord c : record.childCities) {
                start(c.cityID);
            }
            return true;
        }
        MKOLUpdateElement e = ELEMENTS.get(cityID);
        if (e == null) {
            ELEMENTS.put(cityID, new MKOLUpdateElement(record));
        } else if (e.status == MKOLUpdateElement.FINISHED) {
            return false;
        } else {
            e.status = MKOLUpdateElement.WAITING;
        }
        report(cityID);
        tick();
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = ELEMENTS.get(cityID);
        if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        report(cityID);
        return true;
    }

    public boolean remove(int cityID) {
        boolean removed = ELEMENTS.remove(cityID) != null;
        if (removed) {
            report(cityID);
        }
        return removed;
    }

    /** Downloads a city's package again from the start. */
    public boolean update(int cityID) {
        MKOLUpdateElement e = ELEMENTS.get(cityID);
        if (e == null) {
            return false;
        }
        e.ratio = 0;
        e.update = false;
        e.status = MKOLUpdateElement.WAITING;
        report(cityID);
        tick();
        return true;
    }

    private static List<MKOLSearchRecord> all() {
        List<MKOLSearchRecord> all = new ArrayList<>();
        for (MKOLSearchRecord r : CITIES) {
            all.add(r);
            if (r.childCities != null) {
                all.addAll(r.childCities);
            }
        }
        return all;
    }

    private static void report(int cityID) {
        for (MKOfflineMap map : new ArrayList<>(INSTANCES)) {
            if (map.mListener != null) {
                // This stub only ever sends TYPE_DOWNLOAD_UPDATE, while the SDK also reports
                // network errors, version updates and new offline packages with the other TYPE_
                // codes.
                map.mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
            }
        }
    }

    /** Advances the running download one step, half a second from now, while any city is queued. */
    private static void tick() {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.removeCallbacks(STEP);
        sHandler.postDelayed(STEP, STEP_MS);
    }

    private static final Runnable STEP = new Runnable() {
        @Override
        public void run() {
            MKOLUpdateElement current = null;
            for (MKOLUpdateElement e : ELEMENTS.values()) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    current = e;
                    break;
                }
                if (current == null && e.status == MKOLUpdateElement.WAITING) {
                    current = e;
                }
            }
            if (current == null) {
                return;
            }
            current.ratio = Math.min(100, current.ratio + 10);
            current.status = current.ratio == 100 ? MKOLUpdateElement.FINISHED : MKOLUpdateElement.DOWNLOADING;
            report(current.cityID);
            tick();
        }
    };
}
