package com.fennovel.app.common;

import com.fennovel.map.MyLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Points for animating the car along a track.
 */
public class MoveSpeed {

    /**
     * The points strictly between two fixes, one every {@code step} degrees (straight-line distance
     * in degrees) along the line from start to end; neither fix itself is included, so fixes closer
     * than a step give none. Each point carries {@code trackIndex}. For example start (0, 0), end
     * (0, 0.0035) and step 0.001 give (0, 0.001), (0, 0.002) and (0, 0.003).
     */
    public static List<MyLatLng> calcContinuityPoint(MyLatLng start, MyLatLng end, double step, int trackIndex) {
        List<MyLatLng> points = new ArrayList<>();
        double dLat = end.latitude - start.latitude, dLng = end.longitude - start.longitude;
        // The distance is in plain degrees, so one step covers less ground east-west at high
        // latitudes than north-south.
        double distance = Math.sqrt(dLat * dLat + dLng * dLng);
        // The step > 0 test stops an endless loop. Equal fixes give distance 0 and no points.
        for (int i = 1; step > 0 && i * step < distance; i++) {
            double f = i * step / distance;
            points.add(new MyLatLng(start.latitude + dLat * f, start.longitude + dLng * f).setTrackIndex(trackIndex));
        }
        return points;
    }
}
