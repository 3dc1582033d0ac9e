/*
 * Stand-in for the Baidu map SDK's MapView (the map renderer is not rebuilt): a FrameLayout that
 * owns a BaiduMap and has a ZoomControls child (zooming the map) that showZoomControls shows or
 * hides. Children added with MapViewLayoutParams are placed at their point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap baiduMap;
    private final ZoomControls zoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baiduMap = new BaiduMap(this);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    // 不画比例尺
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 没有渲染线程可暂停或恢复
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        baiduMap.clear();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof MapViewLayoutParams) {
            Point point = ((MapViewLayoutParams) lp).point;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height,
                    Gravity.LEFT | Gravity.TOP);
            params.leftMargin = point.x;
            params.topMargin = point.y;
            return params;
        }
        return super.generateLayoutParams(lp);
    }
}
