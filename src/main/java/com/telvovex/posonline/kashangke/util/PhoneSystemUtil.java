package com.telvovex.posonline.kashangke.util;

import java.lang.reflect.Method;

/**
 * 判断手机的定制系统
 */
public class PhoneSystemUtil {
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_OTHER = "sys_other";

    /**
     * 华为 EMUI 返回 "sys_emui"，其它返回 "sys_other"
     */
    public static String getSystem() {
        String emui = getSystemProperty("ro.build.version.emui");
        if (emui != null && !emui.isEmpty()) {
            return SYS_EMUI;
        }
        return SYS_OTHER;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
