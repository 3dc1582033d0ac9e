/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap (marker, circle,
 * polyline), with an extra-info Bundle; remove() takes it off its map.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    BaiduMap map;
    private Bundle extraInfo;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
