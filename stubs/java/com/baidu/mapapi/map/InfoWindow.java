/*
 * Stand-in for the Baidu map SDK's InfoWindow: a pop-up image shown above a point of the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final BitmapDescriptor bitmapDescriptor;
    private final LatLng position;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    // 没有渲染，yOffset 和点击监听不起作用
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public LatLng getPosition() {
        return position;
    }
}
