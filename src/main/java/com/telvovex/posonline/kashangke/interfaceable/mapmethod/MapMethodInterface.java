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

    void initView(Fragment fragment, View fenceView);

    void initListen(final Fragment fragment, View fenceView);

    void initMap(Context context); //地图初始化


    void addMarker(@DrawableRes int drawable, PushMsgPollEntity model);

    void createFence();

    void onDestroy();

    void mapTypeChange(boolean isChecked);

    void setShowWindow(boolean isSos);

    void deleteFence();

    void onResume();

    /**
     * 画圆圈
     */
    void drawOneKeyFenceCircle(int radius, boolean showWindow);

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

    void moveCamera(boolean b, boolean d);

    void cancelAnimatorForPlayback();

    void drawNavLine(List<LatLng> ls_pt);

    void clearLines(int i);

    void zoomOut(boolean b);

    void moveCameraToCarLocation();

    void luKuang(boolean showToast);

    void setData(Device model);

    /**
     * 轨迹播放的方法
     */
    void startAnimatorForPlayback(Device deviceA, Device deviceB, Context context, boolean b, boolean c, int d, Point point, Point point1, View.OnClickListener onClickListener, boolean isTheFirstPoint);

    void drawPlaybackLine(List<Device> latLngList);

    //把地理坐标转换成屏幕坐标的方法
    Point mapLatlngToScreenLocation(Device data);

    /**
     * 旋转设备
     */
    int turnDeviceBy(boolean b);

    void startAppNavigation(int i);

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
    void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> fragmentDeviceModelList, boolean bool);

    void initMoreDeviceMap(MyOnClickListerer callback);

    void clear();

    void animateCamera(Device model);

    JSONObject drawFenceCircleFromElectronicCenter(int len, JSONObject bRegion);


    void addMarkerForPlayback(Device model);

    void moveCameraForPlayback(int index);

    void removePlaybackLine();

    void moveCameraShowAllPointsForPlayback();

    void removeMarkerForPlayback();

    JSONObject drawFenceCircleFromElectronicCenter(TerFence terFence, int i, JSONObject bRegion);

    void drawRealTimeTrajectory(Boolean isFrist, List<Device> deviceList, View v);

    void moveElectronicFenceCamera(double lat, double lng, int angle, boolean isReference);

    void showStreetPano(Device model);

    void searchFence(TerFence terfence);

    void moveCameraToCarLocationFromElectronic(boolean true_create_or_false_update);

    void initPanorama(Context context);

    void showPanoramaView(Context context, RelativeLayout rl_map, Bundle savedInstanceState);

    void moveFenceCamera(int fenceid, boolean isShow2Menu, boolean needOpenMenu);

    void showWindowAndMoveCamera(Device model, boolean isReference, View mapView, int zoomLevel);

    void deletePanoramaView(Context context, RelativeLayout rl_map);
}
