/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes the map status changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null, 0, null);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, 0, null);
    }

    /** 让地图视图正好容下 bounds（中心为 bounds 的中心） */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, null, 0, bounds);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom, 0, null);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, null, 1, null);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, null, -1, null);
    }
}
