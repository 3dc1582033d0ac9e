/*
 * 替身(stand-in): Sophix SDK 的 net.HttpResponse: 状态码、应答头(名称不分大小写)和应答体。
 */
package com.taobao.sophix.net;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    public int code;
    public Map<String, List<String>> headers;
    public byte[] body;
}
