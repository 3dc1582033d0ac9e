/*
 * 替身(stand-in): Sophix SDK 的 NetworkManager: 用 HttpURLConnection 发 GET 请求和下载补丁文件。
 */
package com.taobao.sophix.net;

import com.taobao.sophix.listener.DownloadListener;
import com.taobao.sophix.util.FileUtils;
import com.taobao.sophix.util.HmacUtils;
import com.taobao.sophix.util.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetworkManager {
    private static final String TAG = "NetworkManager";
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 发送请求, 网络异常时返回 null
     */
    public static HttpResponse request(HttpRequest request, String tag) {
        HttpURLConnection conn = null;
        try {
            conn = open(request);
            HttpResponse response = new HttpResponse();
            response.code = conn.getResponseCode();
            // 应答头名称不分大小写
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
            response.headers = headers;
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.body = in == null ? null : readAll(in);
            return response;
        } catch (IOException e) {
            LogTool.error(TAG, tag + " request fail", e, "url", request.url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载文件到 downloadDir/fileName, 成功时回调文件的 hmac (以 signKey 计算)
     */
    public static void download(HttpRequest request, DownloadListener listener, String signKey) {
        HttpURLConnection conn = null;
        File file = new File(request.downloadDir, request.fileName);
        byte[] data;
        try {
            conn = open(request);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailure(request.url, code, conn.getResponseMessage());
                return;
            }
            data = readAll(conn.getInputStream());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                FileUtils.closeQuietly(out);
            }
        } catch (IOException e) {
            listener.onFailure(request.url, -1, String.valueOf(e));
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        listener.onSuccess(file.getAbsolutePath(), HmacUtils.hmacSha1Bytes(data, signKey));
    }

    private static HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStream(in, out);
            return out.toByteArray();
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
