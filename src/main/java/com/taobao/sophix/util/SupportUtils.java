/*
 * Decides whether the hotfix may run on this device by matching Build.MODEL and the SDK level
 * against a static blacklist and by refusing devices that report the ro.yunos.version property on
 * an SDK below Lollipop. Callers add entries through addToBlackList before asking isSupported.
 */
package com.taobao.sophix.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SupportUtils {
    private static class BlackListEntry {
        String model;
        int sdkInt;

        BlackListEntry(String model, int sdkInt) {
            this.model = model;
            this.sdkInt = sdkInt;
        }
    }

    public static void addToBlackList(String model, int sdkInt) {
        BlackListEntry entry = new BlackListEntry(model, sdkInt);
        blackList.add(entry);
    }

    /**
     * When forceSupport is true the blacklist is not consulted; it starts out false.
     */
    public static boolean isSupported() {
        return forceSupport || !isInBlackList();
    }

    private static boolean isInBlackList() {
        final String model = Build.MODEL;
        final int sdkInt = Build.VERSION.SDK_INT;
        for (BlackListEntry entry : blackList) {
            // An entry with sdkInt 0 matches its model on every SDK; otherwise model and SDK must
            // both match, the model compared case-sensitively.
            if ((sdkInt == entry.sdkInt || entry.sdkInt == 0) && model.equals(entry.model)) {
                return true;
            }
        }
        try {
            // android.os.SystemProperties is reached by reflection; if the lookup fails, the
            // exception is logged and the device is not counted as blacklisted.
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Method getMethod = sysProp.getDeclaredMethod("get", String.class);
            String yunosVer = (String) (getMethod.invoke(null, "ro.yunos.version"));
            if (!TextUtils.isEmpty(yunosVer)) {
                LogTool.info(TAG, "isInBlackList", "yunos version is " + yunosVer);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    LogTool.errorMessage(TAG, "isInBlackList", "don't support this yunos device");
                    return true;
                }
            }
        } catch (Exception e) {
            LogTool.error(TAG, "isInBlackList", e);
        }
        return false;
    }

    private static List<BlackListEntry> blackList = new ArrayList<>();
    private static final String TAG = "SupportUtils";
    private static boolean forceSupport;
}
