/*
 * Stand-in for the Baidu map SDK's CoordinateConverter: turns a GPS fix (WGS-84) into Baidu coordinates
 * (BD-09) by the published formulas, through the national GCJ-02 offset (outside China the offset is
 * still applied: the app only converts phone fixes).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    private static final double BD_FACTOR = Math.PI * 3000.0 / 180.0;

    private LatLng mPoint;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        mPoint = point;
        return this;
    }

    public LatLng convert() {
        if (mPoint == null) {
            return null;
        }
        // WGS-84 -> GCJ-02
        double x = mPoint.longitude - 105.0;
        double y = mPoint.latitude - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double latShift = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double lngShift = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(mPoint.latitude);
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gcjLat = mPoint.latitude
                + latShift * 180.0 / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        double gcjLng = mPoint.longitude + lngShift * 180.0 / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        // GCJ-02 -> BD-09
        double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * BD_FACTOR);
        double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * BD_FACTOR);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
