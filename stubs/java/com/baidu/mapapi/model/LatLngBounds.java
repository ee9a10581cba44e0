// Stand-in for the Baidu map SDK's LatLngBounds: the smallest latitude/longitude box holding the
// points given to its Builder.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static final class Builder {
        private double mNorth = -90, mSouth = 90, mEast = -180, mWest = 180;
        private boolean mEmpty = true;

        public Builder include(LatLng point) {
            if (point != null) {
                mNorth = Math.max(mNorth, point.latitude);
                mSouth = Math.min(mSouth, point.latitude);
                mEast = Math.max(mEast, point.longitude);
                mWest = Math.min(mWest, point.longitude);
                mEmpty = false;
            }
            return this;
        }

        /** Returns null when no point was included. */
        public LatLngBounds build() {
            return mEmpty ? null : new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
        }
    }
}
