/*
 * 替身(stand-in): Sophix SDK 的 network.HttpUtils: 把参数编码成 k1=v1&k2=v2, 无参数时返回 null。
 */
package com.taobao.sophix.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    public static String encodeParams(Map<String, String> params, String charset) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return builder.toString();
    }
}
