package com.telvovex.posonline.kashangke.interfaceable.mapmethod;

/**
 * 多设备的百度地图操作（MoreDevicesMapMethodFactory 创建）
 * 多设备接口的方法都在单设备地图的实现中，这里沿用同一套实现
 */
public class MoreDevicesBaiduMapMethod extends BaiduMapMethod implements MoreDevicesMapMethodInterface {
}
