/*
 * Stand-in for the Baidu map SDK's Projection: geographic point to map view pixel, by a plain
 * linear projection around the map centre (256 pixels span 360 degrees at zoom 0, doubling per level).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final double PIXELS_PER_DEGREE_AT_ZOOM_0 = 256 / 360.0;

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double pixelsPerDegree = PIXELS_PER_DEGREE_AT_ZOOM_0 * Math.pow(2, status.zoom);
        int x = map.getWidth() / 2 + (int) Math.round((latLng.longitude - status.target.longitude) * pixelsPerDegree);
        int y = map.getHeight() / 2 - (int) Math.round((latLng.latitude - status.target.latitude) * pixelsPerDegree);
        return new Point(x, y);
    }
}
