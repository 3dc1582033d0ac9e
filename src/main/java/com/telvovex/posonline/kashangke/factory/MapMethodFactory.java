/*
 * Supplies the single-device map backend: each getInstance call builds and returns a new
 * BaiduMapMethod, so no map state is shared through the factory.
 */
package com.telvovex.posonline.kashangke.factory;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;

/**
 * 读取语言配置，但目前总是加载百度地图
 */
public class MapMethodFactory {

    public static MapMethodInterface getInstance() {
        MyApplication.context.getResources().getConfiguration();
        return new BaiduMapMethod();
    }
}
