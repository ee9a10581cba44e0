// Stand-in for the tracker platform's data (test classpath, not app code): the in-memory state that
// TrackerServer answers from, seeded from server-seed.json. Public fields so tests can read and seed it.
// Times in the seed are "minutesAgo" (relative to the moment of the reset); they become epoch millis.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** Something with a time: seed gives minutesAgo, the store keeps epoch millis. */
    public static class Timed {
        public long time;
        public Double minutesAgo;
    }

    public static class User {
        public String id, phone, password /* lower-case hex MD5 of the password; null: none set */, userName = "",
                realUserName = "", headImage = "", sex = "0", birthDay = "", email = "", orgId = "", companyName = "",
                userType = "2", parentFlag = "0", openid, pushToken, currentImei;
        /** Alarm filter (alarmType -> "1" shown / "0" hidden) and vehicle filter (imei -> flag). */
        public Map<String, String> alarmFilter = new LinkedHashMap<>(), vehicleFilter = new LinkedHashMap<>();
        /** Alarm receive settings (alarmType -> "1"/"0") and message settings (Configure fields). */
        public Map<String, String> appSet = new LinkedHashMap<>(), configure = new LinkedHashMap<>();
    }

    public static class Failure extends Timed {
        public String failureCode, failureName;
    }

    public static class Vehicle {
        public String imei, owner /* user id, null = not bound */, vehicleName = "", deviceName = "", plateNum = "",
                icon = "bike", mcType = "TL310", sim = "", iccid = "", mac = "", bluetoothCode = "",
                status = "1" /* 0 offline, 1 static, 2 moving */, vehicleDeviceStatus = "2" /* 1 started, 2 armed, 3 disarmed */,
                acc = "OFF", startupType = "1" /* 0 responsive, 1 manual */, bluetoothStatus = "1", electricity = "80",
                voltage = "48.5", batteryType = "", vehicleType = "", vehicleColor = "", driverName = "", driverPhone = "",
                driverIdCard = "", insuranceNum = "", insuranceDate = "", buyDate = "", vehicleImageUrl = "", brandId = "",
                sensorValue = "2", remainderFlow = "0", activationFlag = "1", expireFlag = "1", expiration = "",
                oilEleStatus = "0", lastCommand = "", liveToken = "" /* the open live-video stream's token, "" none */,
                posType = "GPS" /* how the last fix was found: GPS, LBS (cell towers), WIFI, BEACON */;
        public List<String> shares = new ArrayList<>();
        /** Quick-console commands (FastSendIns keys) that ask for the account password / that the device lacks. */
        public List<String> commandPasswords = new ArrayList<>(), hiddenCommands = new ArrayList<>();
        /** Odometer in km. */
        public double mileage;
        public int seatOpened, findCarCount;
        public boolean camera;
        public Map<String, String> condition = new LinkedHashMap<>();
        public Map<String, String> v50Status = new LinkedHashMap<>();
        public List<Failure> failures = new ArrayList<>();
    }

    public static class Point extends Timed {
        public String imei;
        public double lat, lng;
        public int speed, direction;
    }

    /** A trip: its points are the vehicle's points between start and end. */
    public static class Trip {
        public String imei;
        public long start, end;
        public Double startMinutesAgo, endMinutesAgo;
    }

    public static class Alarm extends Timed {
        public String id, imei, alarmType, addr = "";
        public double lat, lng;
    }

    public static class Fence {
        public String id, userId, name, geom /* "lng,lat" */, alertType = "in,out", scale = "15", address = "";
        public double radius;
        public List<String> imeis = new ArrayList<>();
    }

    public static class Loss {
        public String id, userId, imei, lossStatus /* 1 reported, 0 revoked */;
        public long created, updated;
    }

    public static class Record extends Timed {
        public String id, imei, key, fname;
        public int duration, status;
        public String notes = "";
    }

    public static class MediaFile extends Timed {
        public String id, imei, key, shrinkKey, fname, fileType /* PIC / VIDEO */, recordType = "1";
    }

    public static class Instruction extends Timed {
        public String id, imei, codeName, status = "1", isOffLine = "0", isExecute = "1";
    }

    public static class Battery {
        public String chem /* LEAD_ACID_BATTERY / LI_BATTERY */, chemName, voltage;
        public int capacitance, kilometre;
    }

    public static class Version {
        public String versionIntroduceId, versionName, versionCode, title, desc, updateFlag, updateTime, fileSize;
    }

    public static class ShareLink {
        public String imei;
        public long expires;
    }

    // ---- seeded
    public Map<String, User> users = new LinkedHashMap<>();
    public Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    public List<Point> points = new ArrayList<>();
    public List<Trip> trips = new ArrayList<>();
    public List<Alarm> alarms = new ArrayList<>();
    public List<Fence> fences = new ArrayList<>();
    public List<Loss> losses = new ArrayList<>();
    public List<Record> records = new ArrayList<>();
    public List<MediaFile> media = new ArrayList<>();
    public List<Instruction> instructions = new ArrayList<>();
    public List<Battery> batteries = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();
    /** {alarmType, value}: the alarm types, in display order. */
    public List<Map<String, String>> alarmTypes = new ArrayList<>();
    /** {sensorName, sensorValue}: the vibration sensitivity levels. */
    public List<Map<String, String>> sensorLevels = new ArrayList<>();
    public JsonArray vehicleTypes = new JsonArray(), feedbackTypes = new JsonArray();
    public JsonObject serviceProvider = new JsonObject(), afterSale = new JsonObject(), ads = new JsonObject(),
            recordConfig = new JsonObject(), v50Types = new JsonObject();
    public Map<String, String> defaultConfigure = new LinkedHashMap<>();

    // ---- made at run time
    /** accessToken -> user id. */
    public Map<String, String> tokens = new LinkedHashMap<>();
    /** phone (or email) -> the last SMS code sent to it. */
    public Map<String, String> smsCodes = new LinkedHashMap<>();
    /** captcha UUID -> its text. */
    public Map<String, String> captchas = new LinkedHashMap<>();
    /** user id -> the new phone waiting for its code. */
    public Map<String, String> pendingPhones = new LinkedHashMap<>();
    public Map<String, ShareLink> shareLinks = new LinkedHashMap<>();
    public Set<String> uploadTokens = new HashSet<>();
    /** Uploaded files by key (served under img/). */
    public Map<String, byte[]> files = new LinkedHashMap<>();
    public List<Map<String, String>> feedback = new ArrayList<>();
    public int nextId = 5000;

    String newId() {
        return String.valueOf(++nextId);
    }

    /** Turns the seed's relative times into epoch millis. */
    void settle(long now) {
        List<Timed> timed = new ArrayList<>();
        timed.addAll(points);
        timed.addAll(alarms);
        timed.addAll(records);
        timed.addAll(media);
        timed.addAll(instructions);
        for (Vehicle v : vehicles.values()) {
            timed.addAll(v.failures);
        }
        for (Timed t : timed) {
            if (t.minutesAgo != null) {
                t.time = ago(now, t.minutesAgo);
                t.minutesAgo = null;
            }
        }
        for (Trip t : trips) {
            if (t.startMinutesAgo != null) {
                t.start = ago(now, t.startMinutesAgo);
                t.end = ago(now, t.endMinutesAgo);
                t.startMinutesAgo = t.endMinutesAgo = null;
            }
        }
        points.sort((a, b) -> Long.compare(a.time, b.time));
    }

    /** Times are kept to the whole second, as the app sends and compares them. */
    private static long ago(long now, double minutes) {
        long t = now - Math.round(minutes * 60000);
        return t - t % 1000;
    }

    // ---- helpers for tests and handlers

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** A signed-in session for the user, as a login would make it; returns the accessToken. */
    public String login(String userId) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The vehicle's points, oldest first. */
    public List<Point> pointsOf(String imei) {
        List<Point> out = new ArrayList<>();
        for (Point p : points) {
            if (p.imei.equals(imei)) {
                out.add(p);
            }
        }
        return out;
    }

    public Point lastPoint(String imei) {
        List<Point> ps = pointsOf(imei);
        return ps.isEmpty() ? null : ps.get(ps.size() - 1);
    }

    /** A new fix of the vehicle now (as the tracker would report it): moving when speed > 0. */
    public Point addPoint(String imei, double lat, double lng, int speed, int direction) {
        Point p = new Point();
        p.imei = imei;
        p.lat = lat;
        p.lng = lng;
        p.speed = speed;
        p.direction = direction;
        p.time = System.currentTimeMillis() / 1000 * 1000;
        Point last = lastPoint(imei);
        if (last != null && p.time <= last.time) {
            p.time = last.time + 1000;
        }
        points.add(p);
        Vehicle v = vehicles.get(imei);
        if (v != null) {
            if (last != null) {
                v.mileage += Util.distance(last.lat, last.lng, lat, lng) / 1000.0;
            }
            v.status = speed > 0 ? "2" : "1";
        }
        return p;
    }
}
