/*
 * Declares the map operations that the single-device screens call, which MapMethodFactory fills
 * with a BaiduMapMethod. These are setup through initView, initListen and initMap, lifecycle
 * forwarding through onStart, onResume, onPause, onStop and onDestroy, camera moves, fence
 * circles, track playback, navigation, street panorama and multi-device overlays. Positions cross
 * it as Device objects or as Baidu LatLng lists, and two fence methods take and return a region
 * JSONObject. It has every signature of MoreDevicesMapMethodInterface but does not extend it.
 */
package com.telvovex.posonline.kashangke.interfaceable.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.kashangke.base.MyOnClickListerer;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface MapMethodInterface {

    void initView(Fragment fragment, View mapParent);

    void initListen(final Fragment fragment, View rootView);

    void initMap(Context context); //地图初始化


    void addMarker(@DrawableRes int drawable, PushMsgPollEntity model);

    void createFence();

    void onDestroy();

    void mapTypeChange(boolean isChecked);

    void setShowWindow(boolean showWindow);

    void deleteFence();

    void onResume();

    /**
     * 画圆圈
     */
    void drawOneKeyFenceCircle(int radius, boolean isNew);

    void drawCircle(double lat, double lng, int radius);

    void onPause();


    void onStart();

    void onStop();


    boolean locationIsNull();

    /**
     * 绿线路轨迹
     */
    void drawGreenLine(List<Device> greenRoad);

    void moveCamera(Device model);

    void hideInfoWindow();

    /**
     * This overload of moveCamera(Device) takes two flags instead of a target, and the compiler
     * picks between them by argument types.
     */
    void moveCamera(boolean animate, boolean move);

    void cancelAnimatorForPlayback();

    void drawNavLine(List<LatLng> points);

    void clearLines(int type);

    void zoomOut(boolean out);

    void moveCameraToCarLocation();

    void luKuang(boolean showTraffic);

    void setData(Device model);

    /**
     * 轨迹播放的方法
     */
    void startAnimatorForPlayback(Device deviceA, Device deviceB, Context context, boolean follow, boolean drawPassed, int duration, Point pointA, Point pointB, View.OnClickListener onClickListener, boolean isTheFirstPoint);

    void drawPlaybackLine(List<Device> track);

    //把地理坐标转换成屏幕坐标的方法
    Point mapLatlngToScreenLocation(Device data);

    /**
     * 旋转设备
     */
    int turnDeviceBy(boolean next);

    void startAppNavigation(int mode);

    /**
     * 重新定位的 方法
     */
    void startPosition();

    /**
     * 设置是否需要多一个 回调 去获取 手机的位置的坐标点
     */
    void setStartGetPhoneLatlon(Boolean needGetPhoneLatlon);

    /**
     * 全部设备显示
     */
    void showAllDevice(ArrayList<MoreDeviceListEntity> fragmentDeviceModelList);

    /**
     * 添加多设备覆盖物
     */
    void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> fragmentDeviceModelList, boolean isInit);

    void initMoreDeviceMap(MyOnClickListerer callback);

    void clear();

    void animateCamera(Device model);

    /**
     * This is overloaded with the TerFence version below: both take the current region JSONObject
     * and return one, and this one takes only a length.
     */
    JSONObject drawFenceCircleFromElectronicCenter(int len, JSONObject bRegion);


    void addMarkerForPlayback(Device model);

    void moveCameraForPlayback(int index);

    void removePlaybackLine();

    void moveCameraShowAllPointsForPlayback();

    void removeMarkerForPlayback();

    JSONObject drawFenceCircleFromElectronicCenter(TerFence terFence, int radius, JSONObject bRegion);

    /**
     * isFirst is a boxed Boolean, so null can be passed here, unlike the primitive flags used
     * elsewhere.
     */
    void drawRealTimeTrajectory(Boolean isFirst, List<Device> deviceList, View windowView);

    void moveElectronicFenceCamera(double lat, double lng, int angle, boolean animate);

    void showStreetPano(Device model);

    void searchFence(TerFence terfence);

    void moveCameraToCarLocationFromElectronic(boolean true_create_or_false_update);

    void initPanorama(Context context);

    /**
     * It takes the same Context and RelativeLayout pair as deletePanoramaView below.
     */
    void showPanoramaView(Context context, RelativeLayout rl_map, Bundle savedInstanceState);

    void moveFenceCamera(int radius, boolean animate, boolean move);

    void showWindowAndMoveCamera(Device model, boolean moveToDevice, View windowView, int icon);

    void deletePanoramaView(Context context, RelativeLayout rl_map);
}
