/*
 * 替身(stand-in): Sophix SDK 的 HeaderUtils: 取应答头的第一个值, 名称不分大小写。
 */
package com.taobao.sophix.net;

import java.util.List;
import java.util.Map;

public class HeaderUtils {

    public static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
