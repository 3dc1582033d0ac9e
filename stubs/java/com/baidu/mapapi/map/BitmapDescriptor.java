/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker or info window, kept as
 * the drawable resource id or the view it was made from (nothing is rendered).
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public int getResourceId() {
        return resourceId;
    }

    public View getView() {
        return view;
    }
}
