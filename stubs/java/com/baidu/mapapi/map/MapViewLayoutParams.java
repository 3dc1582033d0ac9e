/*
 * Stand-in for the Baidu map SDK's MapViewLayoutParams: places a child view of a MapView at a
 * pixel point (absoluteMode).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public final ELayoutMode layoutMode;
    public final Point point;

    public enum ELayoutMode {
        absoluteMode
    }

    private MapViewLayoutParams(ELayoutMode layoutMode, Point point) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.layoutMode = layoutMode;
        this.point = point;
    }

    public static class Builder {
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private Point point = new Point();

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(layoutMode, point);
        }
    }
}
