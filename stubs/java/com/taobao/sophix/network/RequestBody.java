/*
 * 替身(stand-in): Sophix SDK 的 network.RequestBody: 把请求体写进输出流, 返回写出的字节数。
 */
package com.taobao.sophix.network;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
    int writeTo(OutputStream outputStream) throws IOException;
}
