/*
 * Stand-in for the Baidu map SDK's MarkerOptions: position and icon of a Marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // 没有渲染，图标锚点不起作用
    public MarkerOptions anchor(float anchorX, float anchorY) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(position, icon);
    }
}
