/*
 * 替身(stand-in): Sophix SDK 的 network.BytesRequestBody: 字节数组请求体。
 */
package com.taobao.sophix.network;

import java.io.IOException;
import java.io.OutputStream;

public class BytesRequestBody implements RequestBody {
    private final byte[] bytes;

    public BytesRequestBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(bytes);
        return bytes.length;
    }
}
