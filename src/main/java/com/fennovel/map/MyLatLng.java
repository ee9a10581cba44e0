package com.fennovel.map;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.utils.Constant;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A point in degrees, with the coordinate conversions between the trackers' GPS coordinates (WGS-84)
 * and the map's coordinates: BD-09 for the Baidu map, GCJ-02 for the Google map type
 * ({@link Constant#MAP_TYPE} "google"). The conversions use the published WGS-84 to GCJ-02 offset
 * formula (applied inside China only) and the GCJ-02 to BD-09 formula; the reverse directions use the
 * published BD-09 to GCJ-02 formula and invert the GCJ-02 offset by iteration (round trip within a
 * metre).
 */
public class MyLatLng implements Serializable {
    /**
     * Semi-major axis in metres of the ellipsoid the offset formula uses; EE is its eccentricity
     * squared.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    /**
     * Scale of the small angle and radius terms in gcjToBd and bdToGcj.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public double latitude;
    public double longitude;
    /** The same point as a Baidu LatLng, for extras and the SDK (made again after deserialization). */
    public transient LatLng mLatLng;
    public String address;
    /**
     * Serialized with the point, unlike mLatLng.
     */
    private int trackIndex;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        mLatLng = new LatLng(latitude, longitude);
    }

    /**
     * mLatLng is transient; without rebuilding it here, it would be null after deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLatLng = new LatLng(latitude, longitude);
    }

    /** Index of the track point this point belongs to (animation points). */
    public MyLatLng setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /** Converts a device GPS (WGS-84) point to map coordinates; returns a new point. */
    public MyLatLng gpsConversion(MyLatLng gps) {
        // Uses only its argument, not this point; gps must be non-null.
        double[] p = wgsToGcj(gps.latitude, gps.longitude);
        // The Google map type stops at GCJ-02.
        if (!isBaidu()) {
            return new MyLatLng(p[0], p[1]);
        }
        p = gcjToBd(p[0], p[1]);
        return new MyLatLng(p[0], p[1]);
    }

    /** Converts a map point back to GPS (WGS-84); the inverse of gpsConversion. */
    public MyLatLng convertBaiduToGPS(MyLatLng map) {
        double[] gcj = isBaidu() ? bdToGcj(map.latitude, map.longitude) : new double[]{map.latitude, map.longitude};
        double lat = gcj[0], lng = gcj[1];
        // Each pass moves the guess by the error of its forward image. Outside the box in
        // outOfChina the offset is zero, so the point comes back unchanged.
        for (int i = 0; i < 5; i++) {
            double[] back = wgsToGcj(lat, lng);
            lat += gcj[0] - back[0];
            lng += gcj[1] - back[1];
        }
        return new MyLatLng(lat, lng);
    }

    /** Converts a map point to GCJ-02 ("Mars" coordinates, used by the Gaode and Tencent apps). */
    public MyLatLng convertBaiduToHX(MyLatLng map) {
        double[] p = isBaidu() ? bdToGcj(map.latitude, map.longitude) : new double[]{map.latitude, map.longitude};
        return new MyLatLng(p[0], p[1]);
    }

    private static boolean isBaidu() {
        return !"google".equalsIgnoreCase(Constant.MAP_TYPE);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A rough bounding box; points outside it get no offset.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    static double[] wgsToGcj(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        // The offset polynomial is centred on 105° E, 35° N.
        double x = lng - 105.0, y = lat - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees with the ellipsoid's meridian radius of curvature here,
        // and its parallel radius on the next line.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    static double[] gcjToBd(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        // The fixed shift of 0.006 in latitude and 0.0065 in longitude comes after the rotation.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] bdToGcj(double lat, double lng) {
        // The shift is undone before the rotation, the reverse of gcjToBd's order.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
