/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status (new centre, new
 * zoom, a zoom step, or a box to fit into the map view), made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    static final float MIN_ZOOM = 4;
    static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    /** 由当前状态和地图视图大小（像素）得出新的状态 */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
            double pixelsPerDegree = Math.min(width / dLng, height / dLat);
            float fit = (float) (Math.log(pixelsPerDegree / Projection.PIXELS_PER_DEGREE_AT_ZOOM_0) / Math.log(2));
            return new MapStatus(bounds.getCenter(), (float) Math.floor(Math.min(fit, MAX_ZOOM)));
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom + zoomBy;
        return new MapStatus(newTarget, newZoom);
    }
}
