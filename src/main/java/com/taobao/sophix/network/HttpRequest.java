/*
 * Describes one HTTP call and is built through the nested Builder, whose values the private
 * constructor copies before folding the encoded params into the request. For GET, or for POST that
 * already has a requestBody, the params are added to the URL query. Otherwise they become a
 * form-encoded body with a matching Content-Type header. Callers then read the getters and stream
 * the body with writeBody. setUrl replaces the target and counts each replacement, and canRetry
 * stops allowing retries after 10 replacements.
 */
package com.taobao.sophix.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端网络请求,提供请求类

 */
public class HttpRequest {
    /**
     * toString returns the exact verb text passed to each constant, such as "GET".
     */
    public enum HttpMethod {
        GET("GET"), POST("POST");
        private String value;
        HttpMethod(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }
    /**
     * Starts as the builder's URL, gains the encoded query in buildUrl, and is overwritten by
     * setUrl.
     */
    private String requestUrl;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> headers;
    private Map<String, String> params;
    private String charset;
    private boolean followRedirects = true;
    private boolean allowRetry = true;
    /**
     * Only setUrl increments this, and canRetry compares it with 10.
     */
    private int retryCount = 0;
    private String tag;
    private String body;
    private RequestBody requestBody;
    private String contentType;
    private URL url;
    /**
     * The constructor always overwrites both timeouts with the builder's values, which default to
     * 15000 ms.
     */
    private int connectTimeout = 0;
    private int readTimeout = 0;
    private String resolvedUrl;
    private int retryDelay =0;
    private static int defaultConnectTimeout = 15 * 1000;
    private static int defaultReadTimeout = 15 * 1000;
    /**
     * Static and shared by every request, so getMaxRetries returns 1 for all of them. It is a
     * separate value from the limit of 10 used in canRetry.
     */
    private static int maxRetries = 1;
    /**
     * The builder's map references are assigned rather than copied. buildUrl must run last because
     * it reads method, params, requestBody and charset.
     */
    private HttpRequest(Builder builder) {
        method = builder.method;
        headers = builder.headers;
        params = builder.params;
        requestBody = builder.requestBody;
        charset = builder.charset;
        followRedirects = builder.followRedirects;
        allowRetry = builder.allowRetry;
        requestUrl = builder.requestUrl;
        tag = builder.tag;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retryDelay = builder.retryDelay;
        this.body = builder.body;
        this.contentType = builder.contentType;
        buildUrl();
    }
    private String buildUrl() {
        String queryString = HttpUtils.encodeParams(params, getCharset());
        if (!TextUtils.isEmpty(queryString)) {
            // GET或已有请求体的POST: 参数拼到URL上; 否则作为表单请求体
            if (method == HttpMethod.GET || (method == HttpMethod.POST && requestBody != null)) {
                StringBuilder url = new StringBuilder(requestUrl);
                if (url.indexOf("?") == -1) {
                    url.append('?');
                } else if (requestUrl.charAt(requestUrl.length() - 1) != '&') {
                    url.append('&');
                }
                url.append(queryString);
                requestUrl = url.toString();
            } else {
                try {
                    requestBody = new BytesRequestBody(queryString.getBytes(getCharset()));
                    getHeaders().put("Content-Type", "application/x-www-form-urlencoded; charset=" + getCharset());
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return requestUrl;
    }
    /**
     * Returns whatever requestBody.writeTo reports, or 0 when there is no body. The body string
     * field is not written here.
     */
    public int writeBody(OutputStream outputStream) throws IOException {
        if (requestBody != null) {
            return requestBody.writeTo(outputStream);
        } else {
            return 0;
        }
    }
    public String getUrl() {
        return requestUrl;
    }
    public void setRetryDelay(int delay) {
        this.retryDelay = delay;
    }
    /**
     * Drops the cached url and resolvedUrl values. Each call counts toward the limit, so after 10
     * calls canRetry returns false.
     */
    public void setUrl(String url) {
        this.requestUrl = url;
        this.url = null;
        this.resolvedUrl = null;
        retryCount++;
    }
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }
    public boolean canRetry() {
        return retryCount < 10;
    }
    public String getResolvedUrl() {
        return this.resolvedUrl;
    }
    public HttpMethod getMethod() {
        return method;
    }
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }
    public String getCharset() {
        // Falls back to UTF-8 when no charset was set. The same value encodes the params and goes
        // into the form Content-Type header.
        return charset != null ? charset : "UTF-8";
    }
    public boolean isFollowRedirects() {
        return followRedirects;
    }
    public int getReadTimeout() {
        return readTimeout;
    }
    public int getConnectTimeout() {
        return connectTimeout;
    }
    public int getRetryDelay() {
        return retryDelay;
    }
    public int getMaxRetries(){
        return maxRetries;
    }
    public String getBody() {
        return body;
    }
    public String getContentType() {
        return contentType;
    }
    /**
     * Only the URL, body and contentType have setters. Every other field keeps its default: GET,
     * redirects followed, 15 s timeouts, no params and no retry delay.
     */
    public static class Builder {
        private String requestUrl;
        private HttpMethod method = HttpMethod.GET;
        private Map<String, String> headers;
        private Map<String, String> params;
        private String charset;
        private boolean followRedirects = true;
        private boolean allowRetry = true;
        private RequestBody requestBody;
        private int connectTimeout = defaultConnectTimeout;
        private int readTimeout = defaultReadTimeout;
        private String body;
        private String contentType;
        private String tag;
        private  int retryDelay=0;
        public Builder() {
        }
        public Builder setUrl(String url) {
            this.requestUrl = url;
            return this;
        }
        public HttpRequest build() {
            return new HttpRequest(this);
        }
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
    }
}
