/*
 * Supplies the multi-device map backend: each getInstance call returns a new
 * MoreDevicesMapMethodInterface backed by MoreDevicesBaiduMapMethod.
 */
package com.telvovex.posonline.kashangke.factory;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MoreDevicesBaiduMapMethod;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MoreDevicesMapMethodInterface;

/**
 * 读取语言配置，但目前总是加载百度地图
 */
public class MoreDevicesMapMethodFactory {

    public static MoreDevicesMapMethodInterface getInstance() {
        // MyApplication.context is dereferenced first, so it must already be set, or this call
        // throws before any map object is built.
        MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        return new MoreDevicesBaiduMapMethod();
    }
}
