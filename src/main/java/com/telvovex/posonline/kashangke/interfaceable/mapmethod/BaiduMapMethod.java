package com.telvovex.posonline.kashangke.interfaceable.mapmethod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyOnClickListerer;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.entity.TerFence;
import com.telvovex.posonline.kashangke.util.BaiduMapUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度地图的地图操作实现（MapMethodFactory 创建）
 * 设备坐标用百度坐标 (BLatitude/BLongitude)，手机位置来自 Android 的 LocationManager
 */
public class BaiduMapMethod implements MapMethodInterface {

    /** 放大到街道的级别 */
    private static final float STREET_ZOOM = 16;
    /** 轨迹动画每帧间隔(毫秒) */
    private static final int FRAME_TIME = 40;
    private static final int FENCE_FILL_COLOR = 0x3310A1FE;
    private static final int FENCE_STROKE_COLOR = 0xAA10A1FE;
    private static final int LINE_COLOR = 0xFF10A1FE;
    private static final int GREEN_LINE_COLOR = 0xFF23A505;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static final int[] DIRECTION_ICONS = {R.drawable.direction_1, R.drawable.direction_2,
            R.drawable.direction_3, R.drawable.direction_4, R.drawable.direction_5,
            R.drawable.direction_6, R.drawable.direction_7, R.drawable.direction_8};

    private Context mContext;
    private Fragment mFragment;
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private BaiduMapUtil mMapUtil = new BaiduMapUtil();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** 当前设备，可在后台线程设置 */
    private volatile Device mDevice;
    private Marker mDeviceMarker;
    private InfoWindow mInfoWindow;
    /** 是否显示设备信息窗 */
    private boolean mShowWindow = true;

    /** 手机位置，未定位时为 null */
    private LatLng mPhoneLatLng;
    private Marker mPhoneMarker;
    private boolean mNeedGetPhoneLatlon;

    /** 围栏圆圈和一键围栏的中心 */
    private Overlay mCircle;
    private LatLng mFenceCenter;
    private Marker mAlarmMarker;

    private Overlay mNavLine;
    private Overlay mRealTimeLine;
    private Overlay mGreenLine;
    private Overlay mPlaybackLine;
    private Marker mPlaybackMarker;
    private List<LatLng> mPlaybackPoints = new ArrayList<LatLng>();
    /** 回放中已走过的点（绿线） */
    private List<Device> mPassedDevices = new ArrayList<Device>();
    private Runnable mPlaybackRunnable;

    /** 多设备 */
    private List<MoreDeviceListEntity> mMoreDevices = new ArrayList<MoreDeviceListEntity>();
    private List<Marker> mMoreDeviceMarkers = new ArrayList<Marker>();
    private int mSelectedTerId = -1;
    private MyOnClickListerer mMoreDeviceCallback;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mNeedGetPhoneLatlon) {
                // 单次定位: 拿到一个位置后取消其它定位源的请求
                removeLocationUpdates();
            }
            onPhoneLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void initMap(Context context) {
        // 百度地图不需要另外初始化，保存上下文
        mContext = context;
    }

    @Override
    public void initView(Fragment fragment, View mapParent) {
        mFragment = fragment;
        if (fragment != null && fragment.getActivity() != null) {
            mContext = fragment.getActivity();
        }
        mMapView = new TextureMapView(mContext);
        ((ViewGroup) mapParent).addView(mMapView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BaiduMapUtil.hideZoomView(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int index = mMoreDeviceMarkers.indexOf(marker);
                if (index >= 0) {
                    selectMoreDevice(index);
                    return true;
                }
                if (marker == mDeviceMarker && mInfoWindow != null) {
                    mShowWindow = true;
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initListen(Fragment fragment, View rootView) {
        // 定位结果要交给首页地图 (见 onPhoneLocation)
        mFragment = fragment;
    }

    @Override
    public void onStart() {
        // 地图视图没有 onStart
    }

    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        // 地图视图没有 onStop
    }

    @Override
    public void onDestroy() {
        removeLocationUpdates();
        cancelAnimatorForPlayback();
        mMapView.onDestroy();
    }

    /*************************************************************** 手机位置 */

    @Override
    public void startPosition() {
        Location last = lastOrSingleUpdate((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE), mLocationListener);
        if (last != null) {
            onPhoneLocation(last);
        }
    }

    /**
     * 手机最近一次的位置；没有时向各定位源请求一次，结果交给 listener（返回 null）
     */
    public static Location lastOrSingleUpdate(LocationManager lm, LocationListener listener) {
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (last == null) {
            for (String provider : PROVIDERS) {
                try {
                    lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return last;
    }

    /**
     * 手机定位是 GPS 坐标，地图上的设备是百度坐标：换成百度坐标再用
     */
    public static LatLng toBaiduLatLng(Location location) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
    }

    @Override
    public void setStartGetPhoneLatlon(Boolean needGetPhoneLatlon) {
        mNeedGetPhoneLatlon = needGetPhoneLatlon;
        if (!mNeedGetPhoneLatlon) {
            removeLocationUpdates();
            return;
        }
        // 持续获取手机位置
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                lm.requestLocationUpdates(provider, 10000, 10, mLocationListener, Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeLocationUpdates() {
        try {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到手机位置: 画出自己的位置；首页地图的结果在未定位时被丢弃，此时重新定位车辆（首次定位时也重新查询一键围栏）
     */
    private void onPhoneLocation(Location location) {
        boolean isFirstLocation = mPhoneLatLng == null;
        mPhoneLatLng = toBaiduLatLng(location);
        if (mBaiduMap != null) {
            if (mPhoneMarker != null) {
                mPhoneMarker.remove();
            }
            mPhoneMarker = addMarker(mPhoneLatLng, android.R.drawable.ic_menu_mylocation);
        }
        // 首页 onCreateView 中定位时视图尚未返回，首页自己会定位车辆
        if (mFragment instanceof MainLocationServerFragment && mFragment.getView() != null) {
            MainLocationServerFragment fragment = (MainLocationServerFragment) mFragment;
            fragment.new MyAsyncTask(MainLocationServerFragment.DEVICE_POSITION_AND_SHOW_WINDOW).execute();
            if (isFirstLocation) {
                MainLocationServerFragment.MainInterface(4);
            }
        }
    }

    @Override
    public boolean locationIsNull() {
        return mPhoneLatLng == null;
    }

    /*************************************************************** 设备与信息窗 */

    @Override
    public void setData(Device model) {
        mDevice = model;
    }

    @Override
    public void setShowWindow(boolean showWindow) {
        mShowWindow = showWindow;
    }

    @Override
    public void hideInfoWindow() {
        mShowWindow = false;
        mBaiduMap.hideInfoWindow();
    }

    /**
     * 画设备图标和信息窗
     *
     * @param moveToDevice 是否把地图移到设备
     * @param windowView   信息窗的视图，为 null 时只画图标
     * @param icon         设备图标（方向）
     */
    @Override
    public void showWindowAndMoveCamera(Device model, boolean moveToDevice, View windowView, int icon) {
        LatLng point = toLatLng(model);
        if (mDeviceMarker != null) {
            mDeviceMarker.remove();
        }
        mDeviceMarker = addMarker(point, icon);
        mInfoWindow = windowView == null ? null : new InfoWindow(BitmapDescriptorFactory.fromView(windowView), point, -37, null);
        if (mInfoWindow != null && mShowWindow) {
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        if (moveToDevice) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
        }
    }

    @Override
    public void moveCamera(Device model) {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(model)));
    }

    @Override
    public void animateCamera(Device model) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(model)));
    }

    /**
     * 把地图移到手机位置
     *
     * @param animate 是否动画
     * @param move    是否移动
     */
    @Override
    public void moveCamera(boolean animate, boolean move) {
        if (!move || mPhoneLatLng == null) {
            return;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mPhoneLatLng);
        if (animate) {
            mBaiduMap.animateMapStatus(update);
        } else {
            mBaiduMap.setMapStatus(update);
        }
    }

    /**
     * 画出当前设备并移到它
     */
    @Override
    public void moveCameraToCarLocation() {
        if (mDevice == null) {
            return;
        }
        showWindowAndMoveCamera(mDevice, true, null, directionIcon(mDevice));
    }

    @Override
    public Point mapLatlngToScreenLocation(Device data) {
        return mBaiduMap.getProjection().toScreenLocation(toLatLng(data));
    }

    @Override
    public void zoomOut(boolean out) {
        mBaiduMap.animateMapStatus(out ? MapStatusUpdateFactory.zoomOut() : MapStatusUpdateFactory.zoomIn());
    }

    @Override
    public void luKuang(boolean showTraffic) {
        mBaiduMap.setTrafficEnabled(showTraffic);
    }

    @Override
    public void mapTypeChange(boolean isChecked) {
        mBaiduMap.setMapType(isChecked ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void clear() {
        // 回放图标随地图一起清除，它的动画也停下
        cancelAnimatorForPlayback();
        mBaiduMap.clear();
        mDeviceMarker = null;
        mInfoWindow = null;
        mPhoneMarker = null;
        mCircle = null;
        mAlarmMarker = null;
        mNavLine = null;
        mRealTimeLine = null;
        mGreenLine = null;
        mPlaybackLine = null;
        mPlaybackMarker = null;
        mMoreDeviceMarkers.clear();
    }

    @Override
    public void addMarker(@DrawableRes int drawable, PushMsgPollEntity model) {
        LatLng point = new LatLng(model.BLatitude, model.BLongitude);
        if (mAlarmMarker != null) {
            mAlarmMarker.remove();
        }
        mAlarmMarker = addMarker(point, drawable);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, STREET_ZOOM));
    }

    @Override
    public void showStreetPano(Device model) {
        // 这里不显示街景
    }

    @Override
    public void initPanorama(Context context) {
        // 这里不显示全景
    }

    @Override
    public void showPanoramaView(Context context, RelativeLayout rl_map, Bundle savedInstanceState) {
        // 这里不显示全景
    }

    @Override
    public void deletePanoramaView(Context context, RelativeLayout rl_map) {
        // 这里不显示全景
    }

    /*************************************************************** 围栏 */

    @Override
    public void drawCircle(double lat, double lng, int radius) {
        if (mCircle != null) {
            mCircle.remove();
        }
        mCircle = mBaiduMap.addOverlay(new CircleOptions().center(new LatLng(lat, lng)).radius(radius)
                .fillColor(FENCE_FILL_COLOR).stroke(new Stroke(3, FENCE_STROKE_COLOR)));
    }

    /**
     * 一键围栏: 新建时以设备为中心，否则用查到的围栏中心
     */
    @Override
    public void drawOneKeyFenceCircle(int radius, boolean isNew) {
        Device device = mDevice;
        if ((isNew || mFenceCenter == null) && device != null) {
            mFenceCenter = toLatLng(device);
        }
        if (mFenceCenter != null) {
            drawCircle(mFenceCenter.latitude, mFenceCenter.longitude, radius);
        }
    }

    @Override
    public void createFence() {
        drawOneKeyFenceCircle(300, true);
    }

    /**
     * 保存查到的一键围栏的中心 (BRegion "lng,lat;半径")
     */
    @Override
    public void searchFence(TerFence terfence) {
        try {
            mFenceCenter = regionCenter(terfence.getBaiduLatLngRadius());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFence() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        mFenceCenter = null;
    }

    /**
     * 让一键围栏整个显示在地图中
     *
     * @param radius  围栏半径(米)
     * @param animate 是否动画
     * @param move    是否移动
     */
    @Override
    public void moveFenceCamera(int radius, boolean animate, boolean move) {
        if (mFenceCenter == null) {
            return;
        }
        LatLng edge = mMapUtil.getLatLon(mFenceCenter.latitude, mFenceCenter.longitude, radius);
        mMapUtil.moveFenceCamera(mBaiduMap, edge, mFenceCenter, animate, move);
    }

    /**
     * 围栏界面: 画出设备并移到它；修改(重置)时去掉已画的圆圈
     */
    @Override
    public void moveCameraToCarLocationFromElectronic(boolean true_create_or_false_update) {
        if (!true_create_or_false_update && mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        Device device = mDevice;
        if (device == null) {
            return;
        }
        showWindowAndMoveCamera(device, false, null, directionIcon(device));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(toLatLng(device), STREET_ZOOM));
    }

    /**
     * 以地图中心为圆心画围栏，返回带 BRegion "lng,lat;半径" 的 json
     */
    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(int len, JSONObject bRegion) {
        LatLng center = mBaiduMap.getMapStatus().target;
        drawCircle(center.latitude, center.longitude, len);
        mMapUtil.moveModifyFenceCamera(mContext, mBaiduMap, center, len, true);
        return putRegion(bRegion, center, len);
    }

    /**
     * 画出已有的围栏并让它整个显示；radius 大于 0 时用它作半径，否则用围栏的半径
     */
    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(TerFence terFence, int radius, JSONObject bRegion) {
        String region = terFence.getBaiduLatLngRadius();
        LatLng center = regionCenter(region);
        int fenceRadius = radius > 0 ? radius : (int) Float.parseFloat(region.split(";")[1].trim());
        drawCircle(center.latitude, center.longitude, fenceRadius);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
        mMapUtil.moveModifyFenceCamera(mContext, mBaiduMap, center, fenceRadius, true);
        return putRegion(bRegion, center, fenceRadius);
    }

    /**
     * 把地图移到围栏中心 (地图不旋转，angle 不起作用)
     */
    @Override
    public void moveElectronicFenceCamera(double lat, double lng, int angle, boolean animate) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        if (animate) {
            mBaiduMap.animateMapStatus(update);
        } else {
            mBaiduMap.setMapStatus(update);
        }
    }

    private JSONObject putRegion(JSONObject json, LatLng center, int radius) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("BRegion", center.longitude + "," + center.latitude + ";" + radius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** "lng,lat;半径" 的中心 */
    private static LatLng regionCenter(String region) {
        String[] lngLat = region.split(";")[0].split(",");
        return new LatLng(Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim()));
    }

    /*************************************************************** 轨迹 */

    @Override
    public void drawGreenLine(List<Device> greenRoad) {
        if (mGreenLine != null) {
            mGreenLine.remove();
            mGreenLine = null;
        }
        if (greenRoad.size() >= 2) {
            mGreenLine = mBaiduMap.addOverlay(new PolylineOptions().points(toLatLngs(greenRoad)).width(8).color(GREEN_LINE_COLOR));
        }
    }

    @Override
    public void drawPlaybackLine(List<Device> track) {
        removePlaybackLine();
        mPlaybackPoints = toLatLngs(track);
        if (mPlaybackPoints.size() >= 2) {
            mPlaybackLine = mBaiduMap.addOverlay(new PolylineOptions().points(mPlaybackPoints).width(8).color(LINE_COLOR));
        }
    }

    @Override
    public void removePlaybackLine() {
        if (mPlaybackLine != null) {
            mPlaybackLine.remove();
            mPlaybackLine = null;
        }
        if (mGreenLine != null) {
            mGreenLine.remove();
            mGreenLine = null;
        }
        mPlaybackPoints = new ArrayList<LatLng>();
    }

    @Override
    public void addMarkerForPlayback(Device model) {
        removeMarkerForPlayback();
        mPlaybackMarker = addMarker(toLatLng(model), directionIcon(model));
    }

    @Override
    public void removeMarkerForPlayback() {
        if (mPlaybackMarker != null) {
            mPlaybackMarker.remove();
            mPlaybackMarker = null;
        }
    }

    @Override
    public void moveCameraForPlayback(int index) {
        if (index >= 0 && index < mPlaybackPoints.size()) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mPlaybackPoints.get(index)));
        }
    }

    @Override
    public void moveCameraShowAllPointsForPlayback() {
        if (mPlaybackPoints.size() == 1) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mPlaybackPoints.get(0), STREET_ZOOM));
        } else if (mPlaybackPoints.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : mPlaybackPoints) {
                builder.include(point);
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * 回放一段: 图标从 deviceA 移到 deviceB
     *
     * @param follow          地图是否跟随（deviceB 不在屏幕内时移过去）
     * @param drawPassed      是否把走过的轨迹画成绿线
     * @param duration        这一段的时长(毫秒)
     * @param pointA          deviceA 的屏幕坐标
     * @param pointB          deviceB 的屏幕坐标
     * @param onClickListener 这一段播完后的回调
     * @param isTheFirstPoint 是否第一段（图标先放到 deviceA，绿线重新开始）
     */
    @Override
    public void startAnimatorForPlayback(Device deviceA, final Device deviceB, Context context, final boolean follow, final boolean drawPassed, int duration,
                                         Point pointA, final Point pointB, final View.OnClickListener onClickListener, boolean isTheFirstPoint) {
        cancelAnimatorForPlayback();
        if (isTheFirstPoint || mPlaybackMarker == null) {
            mPassedDevices = new ArrayList<Device>();
            mPassedDevices.add(deviceA);
            addMarkerForPlayback(deviceA);
        }
        final LatLng from = toLatLng(deviceA);
        final LatLng to = toLatLng(deviceB);
        final int frames = Math.max(1, duration / FRAME_TIME);
        mPlaybackRunnable = new Runnable() {
            int frame = 0;

            @Override
            public void run() {
                frame++;
                if (frame < frames) {
                    double f = (double) frame / frames;
                    mPlaybackMarker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                            from.longitude + (to.longitude - from.longitude) * f));
                    mHandler.postDelayed(this, FRAME_TIME);
                    return;
                }
                mPlaybackRunnable = null;
                addMarkerForPlayback(deviceB);
                if (drawPassed) {
                    mPassedDevices.add(deviceB);
                    drawGreenLine(mPassedDevices);
                }
                if (follow && (pointB == null || !new Rect(0, 0, mMapView.getWidth(), mMapView.getHeight()).contains(pointB.x, pointB.y))) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(to));
                }
                if (onClickListener != null) {
                    onClickListener.onClick(mMapView);
                }
            }
        };
        mHandler.postDelayed(mPlaybackRunnable, FRAME_TIME);
    }

    @Override
    public void cancelAnimatorForPlayback() {
        if (mPlaybackRunnable != null) {
            mHandler.removeCallbacks(mPlaybackRunnable);
            mPlaybackRunnable = null;
        }
    }

    /**
     * 实时轨迹: 画出经过的线和最新位置，地图跟随
     */
    @Override
    public void drawRealTimeTrajectory(Boolean isFirst, List<Device> deviceList, View windowView) {
        if (deviceList.isEmpty()) {
            return;
        }
        if (mRealTimeLine != null) {
            mRealTimeLine.remove();
            mRealTimeLine = null;
        }
        if (deviceList.size() >= 2) {
            mRealTimeLine = mBaiduMap.addOverlay(new PolylineOptions().points(toLatLngs(deviceList)).width(8).color(GREEN_LINE_COLOR));
        }
        Device last = deviceList.get(deviceList.size() - 1);
        showWindowAndMoveCamera(last, false, windowView, directionIcon(last));
        if (isFirst) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(toLatLng(last), STREET_ZOOM));
        } else {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(last)));
        }
    }

    /*************************************************************** 导航 */

    /**
     * 导航线（从手机到设备），地图显示整条线
     */
    @Override
    public void drawNavLine(List<LatLng> points) {
        clearLines(0);
        if (points.size() < 2) {
            return;
        }
        mNavLine = mBaiduMap.addOverlay(new PolylineOptions().points(points).width(8).color(LINE_COLOR));
        mMapUtil.moveCamera(mBaiduMap, points.get(0), points.get(points.size() - 1), true, true);
    }

    /**
     * @param type 0 清除导航线，其它清除导航线和实时轨迹线
     */
    @Override
    public void clearLines(int type) {
        if (mNavLine != null) {
            mNavLine.remove();
            mNavLine = null;
        }
        if (type != 0 && mRealTimeLine != null) {
            mRealTimeLine.remove();
            mRealTimeLine = null;
        }
    }

    /**
     * 交给已安装的地图应用导航到设备（起点为手机当前位置）
     *
     * @param mode 0 步行，1 公交
     */
    @Override
    public void startAppNavigation(int mode) {
        Device device = mDevice;
        if (device == null) {
            return;
        }
        String uri;
        if (mMapUtil.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
            uri = "baidumap://map/direction?destination=" + device.getLat() + "," + device.getLon()
                    + "&coord_type=bd09ll&mode=" + (mode == 1 ? "transit" : "walking") + "&src=" + mContext.getPackageName();
        } else if (mMapUtil.isAppInstalled(mContext, "com.autonavi.minimap")) {
            uri = "amapuri://route/plan/?dlat=" + device.getgLat() + "&dlon=" + device.getgLon()
                    + "&dev=0&t=" + (mode == 1 ? 1 : 2) + "&sourceApplication=" + mContext.getPackageName();
        } else {
            MyToast.makeText(R.string.navigation_no_map_app);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /*************************************************************** 多设备 */

    @Override
    public void initMoreDeviceMap(MyOnClickListerer callback) {
        mMoreDeviceCallback = callback;
    }

    /**
     * 多设备图标；isInit 时显示全部设备
     */
    @Override
    public void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> fragmentDeviceModelList, boolean isInit) {
        for (Marker marker : mMoreDeviceMarkers) {
            marker.remove();
        }
        mMoreDeviceMarkers.clear();
        mMoreDevices = new ArrayList<MoreDeviceListEntity>();
        for (MoreDeviceListEntity entity : fragmentDeviceModelList) {
            if (entity.BLatitude == null || entity.BLongitude == null) {
                continue;
            }
            mMoreDeviceMarkers.add(addMarker(new LatLng(entity.BLatitude, entity.BLongitude), statusIcon(entity.RunStatus)));
            mMoreDevices.add(entity);
        }
        if (isInit) {
            showAllDevice(new ArrayList<MoreDeviceListEntity>(mMoreDevices));
        }
    }

    @Override
    public void showAllDevice(ArrayList<MoreDeviceListEntity> fragmentDeviceModelList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng point = null;
        int count = 0;
        for (MoreDeviceListEntity entity : fragmentDeviceModelList) {
            if (entity.BLatitude != null && entity.BLongitude != null) {
                point = new LatLng(entity.BLatitude, entity.BLongitude);
                builder.include(point);
                count++;
            }
        }
        if (count == 1) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, STREET_ZOOM));
        } else if (count > 1) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * 切换到上一个/下一个设备，并回调选中
     *
     * @param next true 下一个
     * @return 0 两边都可切换，1 已是第一个，2 已是最后一个
     */
    @Override
    public int turnDeviceBy(boolean next) {
        int size = mMoreDevices.size();
        if (size == 0) {
            return 0;
        }
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (mMoreDevices.get(i).TerId == mSelectedTerId) {
                index = i;
            }
        }
        index = Math.max(0, Math.min(size - 1, next ? index + 1 : index - 1));
        MoreDeviceListEntity entity = mMoreDevices.get(index);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(entity.BLatitude, entity.BLongitude)));
        selectMoreDevice(index);
        if (index == 0) {
            return 1;
        }
        return index == size - 1 ? 2 : 0;
    }

    private void selectMoreDevice(int index) {
        MoreDeviceListEntity entity = mMoreDevices.get(index);
        mSelectedTerId = entity.TerId;
        if (mMoreDeviceCallback != null) {
            mMoreDeviceCallback.onClick(entity);
        }
    }

    /*************************************************************** 工具 */

    private Marker addMarker(LatLng point, int icon) {
        return (Marker) mBaiduMap.addOverlay(new MarkerOptions().anchor(0.5f, 0.5f).position(point)
                .icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    private static LatLng toLatLng(Device device) {
        return new LatLng(device.getLat(), device.getLon());
    }

    private static List<LatLng> toLatLngs(List<Device> devices) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (Device device : devices) {
            points.add(toLatLng(device));
        }
        return points;
    }

    /** 方向图标，8 个方向各 45 度，正北为第一个 */
    private static int directionIcon(Device device) {
        int direct = (device.getDirect() % 360 + 360) % 360;
        return DIRECTION_ICONS[(direct + 22) / 45 % 8];
    }

    /** 多设备图标: 1 行驶，2 静止，3 离线，其它未使用 */
    private static int statusIcon(int runStatus) {
        if (runStatus == 1) {
            return R.drawable.baidumap_device_icon_moving;
        } else if (runStatus == 2) {
            return R.drawable.baidumap_device_icon_stop;
        } else if (runStatus == 3) {
            return R.drawable.baidumap_device_icon_offline;
        }
        return R.drawable.baidumap_device_icon_un_use;
    }
}
