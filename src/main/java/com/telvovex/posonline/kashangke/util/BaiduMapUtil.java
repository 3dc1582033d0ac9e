/*
 * Draws one tracked device on a Baidu map, frames the camera around points or circular fences, and
 * offers a few standalone helpers. hideView clears the map and drops a status marker. Clicking
 * that marker passes the same data map to addView, which swaps the previous direction-arrow
 * overlay for a new one and attaches an info window built from the record's fields. The instance
 * keeps the current overlay, inflated view, info window and direction index between addView calls,
 * so one instance should drive one map. The camera methods turn metre distances into degree
 * offsets through distanceToDegrees and fit the map to the resulting bounds.
 */
package com.telvovex.posonline.kashangke.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaiduMapUtil {
    /**
     * Direction marker added by the last addView call; addView removes it before adding the next,
     * so only one arrow from this instance stays on the map.
     */
    private Overlay overlay;
    public LatLng points;
    private static Context context;

    /**
     * Looks for the first ZoomControls child directly under the group. When the group is a
     * TextureMapView or MapView it turns off the SDK scale bar and zoom buttons, and in every case
     * it then hides the child it found. Nothing is hidden when no such child exists.
     */
    public static void hideZoomView(ViewGroup mMapView) {
        View zoomView = null;
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoomView = child;
                break;
            }
        }
        if (mMapView instanceof TextureMapView) {
            TextureMapView mapView = (TextureMapView) mMapView;
            //隐藏地图上的比例尺
            mapView.showScaleControl(false);
            //隐藏地图上的缩放图标
            mapView.showZoomControls(false);
        } else if (mMapView instanceof MapView) {
            MapView mapView = (MapView) mMapView;
            //隐藏地图上的比例尺
            mapView.showScaleControl(false);
            //隐藏地图上的缩放图标
            mapView.showZoomControls(false);
        }
        if (zoomView != null) {
            zoomView.setVisibility(View.GONE);
        }
    }

    public static void getTrueMapView(ViewGroup mMapView) {
        TextureMapView textureMapView = null;
        MapView mapView = null;
        if (mMapView instanceof TextureMapView) {
            textureMapView = (TextureMapView) mMapView;
        } else {
            mapView = (MapView) mMapView;
        }
    }

    /**
     * Info window from the latest addView call; the marker click listener reads this field, so a
     * click shows the most recent window.
     */
    private InfoWindow mInfoWindow;
    public RelativeLayout layout;
    /**
     * Marker icons indexed by the status number hideView derives; the order matters because index
     * 0 is used for a missing, empty or "0" status.
     */
    public int[] statusIcons = {R.drawable.driving_type, R.drawable.offline_type,
            R.drawable.online_type, R.drawable.static_type,
            R.drawable.unregistered_type};
    public BaiduMap baiduMap;


    /**
     * Replaces the arrow marker and info window for one device record. GSMRate and PowerRate must
     * parse as integers, and Address and RunStatusName must be present; otherwise the exception is
     * caught and printed and the method stops partway, after the old overlay has already been
     * removed. Nothing happens when mBaiduMap is null. The arrow goes at point, while the camera
     * pans to latlng when moveCenter is set.
     */
    public void addView(Context context, final BaiduMap mBaiduMap, final LatLng point, final LatLng latlng, final Map<String, String> map, boolean ismoveInfoPage,
                        boolean moveCenter) {
        if (mBaiduMap != null) {
            try {
                // Removing first keeps a single arrow on the map across repeated calls.
                if (overlay != null) {
                    overlay.remove();
                    overlay = null;
                }

                // Inflated fresh on each call and kept in the view field; the info window later
                // renders it into a bitmap through BitmapDescriptorFactory.fromView.
                view = View.inflate(context, R.layout.baidumap_item_sheng_ji, null);
                int gsm = Integer.parseInt(map.get("GSMRate"));//获取信号强度
                int power = Integer.parseInt(map.get("PowerRate"));//获取电量

                TextView tv_2_map_item = (TextView) view.findViewById(R.id.tv_map_item);
                TextView tv_5_map_item = (TextView) view.findViewById(R.id.tv5_map_item); //定位地址
                ImageView iv_electricity = (ImageView) view.findViewById(R.id.iv_electricity); //电量
                ImageView iv_signal = (ImageView) view.findViewById(R.id.iv_signal);//信号
                TextView tv_4_map_item = (TextView) view.findViewById(R.id.tv2_map_item);
                TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_beidou = (TextView) view.findViewById(R.id.tv_beidou);
                TextView tv_3_map_item = (TextView) view.findViewById(R.id.tv3_map_item);
                TextView tv_gps = (TextView) view.findViewById(R.id.tv_gps);
                TextView tv_lefttime = (TextView) view.findViewById(R.id.tv_left_three);
                TextView tv_righttime = (TextView) view.findViewById(R.id.tv_right_three);

                String locateType = map.get("LocateType");
                if (locateType != null) {
                    tv_3_map_item.setText(context.getResources().getString(R.string.location_funaction_text) + locateType);
                }
                // 方向图标序号只在有方向数据时更新，否则沿用上一次的值
                if (map.get("Direction") != null) {
                    int direction = Integer.valueOf(map.get("Direction"));
                    // Splits the compass into eight 45-degree sectors, the first centred on 0. For
                    // example, 100 falls in 68..112 and gives index 2, while both 350 and 10 give
                    // index 0. Any negative value also lands in index 0, as does anything from 338
                    // upward.
                    if (direction < 23 || direction >= 338) {
                        directionIndex = 0;
                    } else if (direction >= 23 && direction < 68) {
                        directionIndex = 1;
                    } else if (direction >= 68 && direction < 113) {
                        directionIndex = 2;
                    } else if (direction >= 113 && direction < 158) {
                        directionIndex = 3;
                    } else if (direction >= 158 && direction < 203) {
                        directionIndex = 4;
                    } else if (direction >= 203 && direction < 248) {
                        directionIndex = 5;
                    } else if (direction >= 248 && direction < 293) {
                        directionIndex = 6;
                    } else if (direction >= 293 && direction < 338) {
                        directionIndex = 7;
                    }
                }
                if (map.get("Bigdipper") != null) {
                    tv_beidou.setText(map.get("Bigdipper"));
                }
                if (map.get("TerName") != null && !(map.get("TerName").equals(""))) {
                    // Names longer than 18 characters get a smaller 13 sp text so the title fits.
                    if (map.get("TerName").length() > 18) {
                        tv_title.setTextSize(13);
                    }
                    tv_title.setText(map.get("TerName"));
                } else {
                    tv_title.setText(map.get("ImeiNo"));
                }
                // Battery level picks one of four icons: above 75, above 40, above 15, else the
                // empty icon. The tests are strict, so exactly 40 shows battery1.
                if (power > 75) {
                    iv_electricity.setImageResource(R.drawable.battery5);
                } else if (power > 40) {
                    iv_electricity.setImageResource(R.drawable.battery3);
                } else if (power > 15) {
                    iv_electricity.setImageResource(R.drawable.battery1);
                } else {
                    iv_electricity.setImageResource(R.drawable.battery0);
                }

                // Signal uses six icons with the same strict tests; a reading of 7 shows signal2,
                // and 0 or a negative reading shows signal0.
                if (gsm > 30) {
                    iv_signal.setImageResource(R.drawable.signal5);
                } else if (gsm > 20) {
                    iv_signal.setImageResource(R.drawable.signal4);
                } else if (gsm > 13) {
                    iv_signal.setImageResource(R.drawable.signal3);
                } else if (gsm > 6) {
                    iv_signal.setImageResource(R.drawable.signal2);
                } else if (gsm > 0) {
                    iv_signal.setImageResource(R.drawable.signal1);
                } else {
                    iv_signal.setImageResource(R.drawable.signal0);
                }

                // Drops the first and last character of Address, so "[abc]" becomes "abc". An
                // address shorter than two characters throws, and the catch below handles it.
                tv_5_map_item.setText(context.getResources().getString(R.string.address_text) + map.get("Address").substring(1, map.get("Address").length() - 1));
                tv_gps.setText(map.get("GPSRate"));
                tv_4_map_item.setText(context.getResources().getString(R.string.dingwei_time_text) + map.get("LocateTime"));

                tv_righttime.setText(context.getResources().getString(R.string.speed_text) + map.get("Rate") + "Km/h");
                tv_speed.setText(context.getResources().getString(R.string.tongxun_time_text) + map.get("LastCmdDt"));
                // While the status name contains 行驶, the dwell-time field shows only a slash;
                // otherwise StopTimeSpan must be present.
                if (map.get("RunStatusName").contains("行驶")) {
                    tv_lefttime.setText(context.getResources().getString(R.string.douliu_time_text) + "/");
                } else {
                    if (map.get("StopTimeSpan").contains("分")) {// 去掉分之后的秒
                        // Keeps the text up to and including 分, so "12分30秒" becomes "12分".
                        tv_lefttime.setText(context.getResources().getString(R.string.douliu_time_text) + (map.get("StopTimeSpan").substring(0, map.get("StopTimeSpan").indexOf("分") + 1)));
                    } else {
                        tv_lefttime.setText(context.getResources().getString(R.string.douliu_time_text) + (map.get("StopTimeSpan")));
                    }

                }
                tv_2_map_item.setText(context.getResources().getString(R.string.device_status_text) + map.get("RunStatusName"));
                if (moveCenter) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
                }
                // Anchor 0.5, 0.5 centres the arrow icon on point; the icon is chosen by the
                // current directionIndex.
                OverlayOptions option = new MarkerOptions().anchor(0.5f, 0.5f)
                        .position(point)
                        .icon(BitmapDescriptorFactory
                                .fromResource(directionIcons[directionIndex]));

                overlay = mBaiduMap.addOverlay(option);

                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                    }
                };
                // The info window sits at point with a y offset of -37 pixels; its click listener
                // does nothing.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), point, -37, listener);

                // Any marker click on this map reopens whatever window mInfoWindow holds at that
                // moment.
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        return false;
                    }
                });
                mBaiduMap.showInfoWindow(mInfoWindow);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears every overlay on the map, then shows one status marker at point. Clicking it calls
     * addView with the same arguments and moveCenter set, so the detail window appears and the
     * camera pans to latlng. Status mapping: null, empty or "0" gives 0; "3" gives 1; the
     * localized online string gives 2; "1" gives 3; anything else gives 4.
     */
    public void hideView(final Context context, final BaiduMap mBaiduMap, final LatLng point, final LatLng latlng, final Map<String, String> map) {
        mBaiduMap.clear();
        String terUseStatu = map.get("TerUseStatuse");
        int index = 0;
        if (terUseStatu != null && !(terUseStatu.equals("")) && !(terUseStatu.equals("0"))) {
            if (terUseStatu.equals("3")) {
                index = 1;
            } else if (terUseStatu.equals(context.getResources().getString(R.string.online))) {
                index = 2;
            } else if (terUseStatu.equals("1")) {
                index = 3;
            } else {
                index = 4;
            }
        } else {
            index = 0;
        }
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory
                        .fromResource(statusIcons[index]));
        mBaiduMap.addOverlay(option);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                addView(context, mBaiduMap, point, latlng, map, false, true);
                return false;
            }
        });
    }


    /**
     * Does nothing unless mfit is set. It centres on the midpoint of p1 and p2 and fits a box
     * reaching 1.3 times their separation north, south, east and west of that midpoint. For
     * example, points 1000 m apart give about 0.008993 degrees, so the box extends about 0.0117
     * degrees each way.
     */
    public void moveCamera(BaiduMap mBaiduMap, LatLng p1, LatLng p2, boolean animation, boolean mfit) {

        try {
            if (mfit) {
                LatLng p0;
                p0 = new LatLng((p1.latitude + p2.latitude) / 2, (p1.longitude + p2.longitude) / 2);
                double dis = DistanceUtil.getDistance(p1, p2);
                dis = distanceToDegrees(dis);
                LatLng u1 = new LatLng(p0.latitude + dis * 1.3, p0.longitude );
                LatLng u2 = new LatLng(p0.latitude - dis * 1.3, p0.longitude );
                LatLng u3 = new LatLng(p0.latitude, p0.longitude + dis * 1.3);
                LatLng u4 = new LatLng(p0.latitude, p0.longitude - dis * 1.3);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(u1);
                builder.include(u2);
                builder.include(u3);
                builder.include(u4);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                if (animation) {
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } else {
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless mfit is set. It centres on p2 and fits a box reaching the p1–p2 distance
     * plus 300 m in each direction. For example, 200 m becomes 500 m, about 0.0045 degrees.
     */
    public void moveFenceCamera(BaiduMap mBaiduMap, LatLng p1, LatLng p2, boolean animation, boolean mfit) {
        if (mfit) {
            LatLng p0 = p2;
            try {
                double dis = DistanceUtil.getDistance(p1, p2);
                dis = dis + 300.0;
                dis = distanceToDegrees(dis);
                LatLng u1 = new LatLng(p0.latitude + dis, p0.longitude);
                LatLng u2 = new LatLng(p0.latitude - dis, p0.longitude);
                LatLng u3 = new LatLng(p0.latitude, p0.longitude + dis);
                LatLng u4 = new LatLng(p0.latitude, p0.longitude - dis);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(u1);
                builder.include(u2);
                builder.include(u3);
                builder.include(u4);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                if (animation) {
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } else {
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fits a box reaching redius metres around p1. With animation it animates at once; otherwise
     * it still animates, but 500 ms later on the main looper, so the call returns before the
     * camera moves.
     */
    public void moveModifyFenceCamera(final Context context,
                                      final BaiduMap mBaiduMap, LatLng p1, int redius,
                                      boolean animation) {

        try {
            double dis = distanceToDegrees(redius);
            LatLng u1 = new LatLng(p1.latitude + dis, p1.longitude);
            LatLng u2 = new LatLng(p1.latitude - dis, p1.longitude);
            LatLng u3 = new LatLng(p1.latitude, p1.longitude + dis);
            LatLng u4 = new LatLng(p1.latitude, p1.longitude - dis);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(u1);
            builder.include(u2);
            builder.include(u3);
            builder.include(u4);

            final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newLatLngBounds(builder.build());
            if (animation) {
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            } else {

                new Handler(context.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mBaiduMap.animateMapStatus(mapStatusUpdate);

                    }
                }, 500);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double RADIANS_TO_DEGREES(double radians) {
        return radians * (180.0 / Math.PI);
    }

    public double DEGREES_TO_RADIANS(double degrees) {
        return degrees / 180 * Math.PI;
    }

    /**
     * Eight arrow icons, one per 45-degree sector, indexed by the directionIndex computed in
     * addView.
     */
    int[] directionIcons = {R.drawable.direction_1,
            R.drawable.direction_2, R.drawable.direction_3,
            R.drawable.direction_4, R.drawable.direction_5,
            R.drawable.direction_6, R.drawable.direction_7,
            R.drawable.direction_8};
    static int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
            30, 31};
    static int[] daysInLeapMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30,
            31, 30, 31};
    /**
     * Defaults to 0, which selects the first arrow icon until a record carries Direction.
     */
    private int directionIndex;
    public View view;

    /**
     * Reads a string resource through the application context held by MyApplication, so the static
     * getStartTime needs no Context argument.
     */
    private static String getS(int resId) {
        return MyApplication.context.getResources().getString(resId);
    }

    /**
     * Subtracts a period from endTime, which uses the yyyy-MM-dd HH:mm form; the period is chosen
     * by matching the label against localized resource strings, and an unmatched label falls back
     * to one hour. For example, 14:30 with the three-hour label gives 11:30. The largest product,
     * 259,200,000 ms for three days, fits in int before widening to long. An unparsable endTime
     * returns an empty string.
     */
    public static String getStartTime(String endTime, String period) {
        Log.i("yuan", "endTime == " + endTime + " period == " + period);
        String startTime = "";
        long periodMillis = 3600 * 1000;
        if (period.equals(getS(R.string.hour1_guiji))) {
            periodMillis = 3600 * 1000 * 1;
        } else if (period.equals(getS(R.string.hour3_guiji))) {
            periodMillis = 3600 * 1000 * 3;
        } else if (period.equals(getS(R.string.hour6_guiji))) {
            periodMillis = 3600 * 1000 * 6;
        } else if (period.equals(getS(R.string.hour12_guiji))) {
            periodMillis = 3600 * 1000 * 12;
        } else if (period.equals(getS(R.string.day1_guiji))) {
            periodMillis = 3600 * 1000 * 24;
        } else if (period.equals(getS(R.string.day2_guiji))) {
            periodMillis = 3600 * 1000 * 24 * 2;
        } else if (period.equals(getS(R.string.day3_guiji))) {
            periodMillis = 3600 * 1000 * 24 * 3;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(endTime);
            long ts = date.getTime();
            long ts2 = ts - periodMillis;
            startTime = format.format(new Date(ts2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }


    /**
     * 根据点和距离计算正北方向相距该距离的点
     *
     * @param lat      纬度
     * @param lon      经度
     * @param distance 距离单位米
     */
    public LatLng getLatLon(double lat, double lon, double distance) {
        double dlat = this.distanceToDegrees(distance);
        return new LatLng(lat + dlat, lon);
    }

    /**
     * 将距离（米）换算为度数
     *
     * @param meters 距离单位米
     */
    public double distanceToDegrees(double meters) {
        // Treats the distance as an arc on a sphere of radius 6,371,000 m: dividing by the radius
        // gives radians, then degrees. For example, 1000 m gives about 0.008993 degrees.
        return RADIANS_TO_DEGREES(meters / 6371000);
    }


    /**
     * Collects every installed package name and reports whether packageName is among them; a null
     * list counts as nothing installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> list = pm.getInstalledPackages(0);

        ArrayList<String> pName = new ArrayList<String>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                pName.add(list.get(i).packageName);

            }
        }

        if (pName.contains(packageName)) {
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }


    /**
     * Adds an ImageView at the screen point of position using absolute layout. It attaches a
     * two-second translate animation that moves the image right and down by three times its own
     * width and height. The view is added to mapView and is not removed here.
     */
    public void beiYong(Context context, MapView mapView, BaiduMap baiduMap, LatLng position) {
        try {
            Point startPoint = baiduMap.getProjection().toScreenLocation(position);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,3,Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,3);
            animation.setDuration(2000);
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.device_switch_off);
            img.setAnimation(animation);
            MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode).point(startPoint).build();
            mapView.addView(img, mapViewLayoutParams);
            mapView.refreshDrawableState();
        } catch (Exception e) {
            LogUtil.e("tag", e.toString());
        }
    }

}
