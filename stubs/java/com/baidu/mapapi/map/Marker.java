/*
 * Stand-in for the Baidu map SDK's Marker: an icon at a position on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
