/*
 * 替身(stand-in): Sophix SDK 的 net.HttpRequest, 交给 NetworkManager 的 GET 请求或下载请求。
 */
package com.taobao.sophix.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    String url;
    String downloadDir;
    String fileName;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    private HttpRequest(Builder builder) {
        url = builder.url;
        downloadDir = builder.downloadDir;
        fileName = builder.fileName;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public static class Builder {
        private String url;
        private String downloadDir;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
