/*
 * Stand-in for the Baidu map SDK's BaiduMap (the map renderer and map service are not rebuilt).
 * It keeps what would be drawn: the overlays, the info window shown, the map status (centre and
 * zoom), the map type and the traffic layer switch, and the marker-click listener.
 * performMarkerClick(Marker) stands in for the user tapping a marker.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View mapView;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    BaiduMap(View mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /** 清除全部覆盖物和信息窗 */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.apply(mapStatus, getWidth(), getHeight());
    }

    /** 没有渲染，动画直接到终点 */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean trafficEnabled) {
        this.trafficEnabled = trafficEnabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** 模拟用户点击地图上的 marker；marker 不在地图上或没有监听时返回 false */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener == null || !overlays.contains(marker)) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }

    // 地图视图的像素大小，尚未布局时用屏幕大小
    int getWidth() {
        int width = mapView.getWidth();
        return width > 0 ? width : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    int getHeight() {
        int height = mapView.getHeight();
        return height > 0 ? height : mapView.getResources().getDisplayMetrics().heightPixels;
    }
}
