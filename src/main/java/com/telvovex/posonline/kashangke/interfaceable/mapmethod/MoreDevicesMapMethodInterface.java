/*
 * Declares the map operations for the multi-device screen, which MoreDevicesMapMethodFactory fills
 * with a MoreDevicesBaiduMapMethod. It covers setup, lifecycle forwarding, camera moves, layer
 * toggles and drawing all devices as overlays, and it has no fence, playback or panorama methods.
 * Each method here also exists with the same signature in MapMethodInterface, yet the two types
 * are unrelated, so neither can stand in for the other.
 */
package com.telvovex.posonline.kashangke.interfaceable.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvovex.posonline.kashangke.base.MyOnClickListerer;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;

import java.util.ArrayList;

public interface MoreDevicesMapMethodInterface {

    void initView(Fragment fragment, View mapParent);

    void initListen(Fragment fragment, View rootView);

    void initMap(Context context);

    /**
     * 地图层样式
     * @param isChecked
     */
    void mapTypeChange(boolean isChecked);

    void onDestroy();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    boolean locationIsNull();

    /**
     * 车辆定位到屏幕中心
     * @param model
     */
    void moveCamera(Device model);

    void moveCamera(boolean animate, boolean move);

    void zoomOut(boolean out);

    /**
     * 定位到地图中心车辆位置
     */
    void moveCameraToCarLocation();

    void luKuang(boolean showTraffic);

    /**
     * 设置车辆模型
     *
     * @param model 车辆模型
     */
    void setData(Device model);

    /**
     * 把设备的地理坐标转换成屏幕坐标
     * @param data
     * @return
     */

    Point mapLatlngToScreenLocation(Device data);

    /**
     * 旋转设备
     */
    int turnDeviceBy(boolean next);

    void startAppNavigation(int mode);

    /**
     * 重新定位的方法
     */
    void startPosition();

    /**
     * 设置是否需要多一个回调去获取手机的位置的坐标点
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

    void clear();

    void animateCamera(Device model);

    /**
     * MyOnClickListerer is the only callback type this interface accepts.
     */
    void initMoreDeviceMap(MyOnClickListerer callback);


}
