package com.telvovex.posonline.kashangke.custom.circleimagecropper;

import java.io.Closeable;

/**
 * 裁剪相关的工具
 */
public class CropUtil {

    /**
     * 关闭流，忽略关闭时的异常
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // 忽略
        }
    }
}
