/*
 * Turns an asynchronous Volley request into a blocking call that returns the response body or an
 * error string. executeVolley builds the URL, starts a once-per-second watchdog on a static
 * five-thread pool, queues a request tagged with this instance on the app-wide Volley queue, and
 * then waits on this object's monitor. Every outcome (success, Volley error, watchdog timeout or
 * cancellation) fills a per-call result slot and posts a message to a main-looper Handler, whose
 * notifyAll wakes the waiting caller. cancleHttpRequest ends pending and future calls on the
 * instance, and downloadFile copies a server file to local storage on the caller's thread.
 */
package com.telvovex.posonline.kashangke.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.FormImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * Static and shared by every instance, so changing it moves relative-path requests and
     * downloads for all callers.
     */
    public static String baseUrl = "http://api.example:81/api/";
    private String englishUrl = "http://en.api.example/api/";
    /**
     * Used in place of baseUrl for relative paths only when the instance was built with
     * isChatRequest set.
     */
    String chatUrl = "http://203.0.113.67:8300/chat/";
    /**
     * Written in each part's opening line, in the closing line, and in the Content-Type header of
     * FILE uploads, so all three must use this same value.
     */
    private String BOUNDARY = "-----------------SplitLine"; // 数据分隔线
    private String MULTIPART_FORM_DATA = "multipart/form-data";
    private Context context;

    public HttpUtil(Context context) {
        this.context = context;

        // The pool is static and created only by the first constructor call. Each call to
        // executeVolley holds one of its five threads for up to threadTimeOut seconds, so a sixth
        // concurrent call's watchdog starts late and its timeout counts from that later start.
        if (threadPool == null)
            threadPool = Executors.newFixedThreadPool(5);
    }

    public HttpUtil(Context context, boolean isChatRequest) {
        this(context);
        // Fixed at construction; there is no setter, so a chat instance and a normal instance must
        // be separate objects.
        this.isChatRequest = isChatRequest;
    }

    private RequestQueue mRequestQueue;
    private boolean isChatRequest = false;//是否为url聊天请求
    //客户端 超时时间
    private int requestTimeOut = 60000;
    //自定义超时判断的秒数
    private long threadTimeOut = 60;
    //信息请求
    public final static String GET = "get";
    public final static String POST = "post";
    public static final String PUT = "put";
    public static final String DELETE = "delete";
    public static final String FILE = "file";

    //超时时间还没返回信息
    public static final String ERROR_TIMEOUT = "com.android.volley.TimeoutError";
    //请求被取消,activity退出
    public static final String ERROR_CANCEL = "com.android.volley.CancelRequestError";

    /**
     * Passed as maxRetries to DefaultRetryPolicy, so zero means a failed attempt is never re-sent;
     * each attempt gets requestTimeOut (60000 ms).
     */
    private int mReLinkCount = 0;
    private float mBackoffMultiplier = 1f;//退避乘数=1，就是错误时，保持时间退避，=2就是时间基础乘以这最大值


    /**
     * 上传的图片列表
     */

    public  ArrayList<FormImage> mListItem;

    /**
     * Shared watchdog pool, lazily set in the constructor; it is never shut down here.
     */
    private static ExecutorService threadPool;

    /**
     * Runs on the main looper and ignores the message contents; any message just wakes every
     * thread waiting on this instance. Because the wake-up needs the main thread, executeVolley
     * must be called from another thread, or the wait can never end.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (HttpUtil.this) {
                HttpUtil.this.notifyAll();
            }
        }
    };
    /**
     * activity是否退出
     */
    private boolean isOnDestroy = false;


    /**
     * volley 请求
     */
    public String executeVolley(String type, final String urlStr, final JSONObject jsonRequest) {
        // After cancleHttpRequest the flag stays true, so every later call on this instance
        // returns null without sending anything.
        if (isOnDestroy) {
            //如果activity退出，返回null
            LogUtil.e("HttpUtil", "取消：" + urlStr);
            return null;
        }
        //storing result
        final String[] outResult = new String[1];
        final String[] currentUrlStr = new String[1];
        // Locale.toString yields underscore form such as "en_US", and this is sent unchanged as
        // Accept-Language.
        final String mLocale = MyApplication.context.getResources().getConfiguration().locale.toString();
        String baseUrl = isChatRequest ? chatUrl : HttpUtil.baseUrl;// 聊天请求只用于本实例，不改共用的 baseUrl

        String fullUrl = urlStr.startsWith("http") ? urlStr : baseUrl + urlStr;
        final String finalBaseUrl;
        // The query separator depends on whether a query already exists. For example "a/b?x=1"
        // gets "&R=" + millis + four digits, while "a/b" gets "?R=…", so each call has a unique
        // URL.
        if (fullUrl.contains("?"))
            //解决重复请求问题
            finalBaseUrl = fullUrl + "&R=" + System.currentTimeMillis() + getFourRandom();
        else finalBaseUrl = fullUrl + "?R=" + System.currentTimeMillis() + getFourRandom();

        LogUtil.e("url", "Type=" + type + ",url=" + finalBaseUrl);

        String tempUrlStr2;
        try {
            // Rebuilds the URL from its parts so that only parameters whose text contains
            // "account" are changed.
            tempUrlStr2 = finalBaseUrl.split("\\?")[0] + "?";
            String[] paramsStrs = finalBaseUrl.split("\\?")[1].split("&");
            for (int i = 0; i < paramsStrs.length; i++) {
                String paramsStr = paramsStrs[i];
                if (paramsStr.contains("account")) {
                    String[] pramStrings = paramsStr.split("=");
                    // URLEncoder uses form encoding, so "a b@c" becomes "a+b%40c". A parameter
                    // like "account=" has no second element, which throws here and falls back to
                    // the unencoded URL.
                    String encode = URLEncoder.encode(pramStrings[1], "utf-8");
                    paramsStrs[i] = pramStrings[0] + "=" + encode;
                }

                if (i == 0)
                    tempUrlStr2 += paramsStrs[i];
                else tempUrlStr2 += "&" + paramsStrs[i];

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while rebuilding keeps the URL with the R parameter but without
            // encoding.
            tempUrlStr2 = finalBaseUrl;
        }
        final String tempUrlStr = tempUrlStr2;
        // The watchdog ends once outResult holds anything, whether that is a response, an error or
        // its own timeout or cancel text.
        threadPool.execute(new Runnable() {//启动线程处理超时问题，volley 自带超时处理，但是还是未请求到数据的情况下添加了超时处理
            @Override
            public void run() {
                boolean isProgress = true;
                long second = 0;
                while (isProgress) {
                    second++;
                    try {
                        Thread.sleep(1000);
                        // Cancellation is noticed within about one second. The watchdog cancels
                        // every request tagged with this instance, then writes the cancel text and
                        // currentUrlStr before posting, so the waiter's recheck passes.
                        if (isOnDestroy) {
                            MyApplication.getHttpQueues().cancelAll(HttpUtil.this);
                            VolleyError volleyError = new VolleyError(ERROR_CANCEL);
                            LogUtil.e("error", "取消请求");
                            outResult[0] = handleVolleyErrorMsg(volleyError);
                            currentUrlStr[0] = tempUrlStr;
                            handler.sendEmptyMessage(1);
                            isProgress = false;
                        }
                        if (outResult[0] == null) {
                            // second counts one-second sleeps, so with threadTimeOut at 60 a
                            // request still without a result after about 60 s gets ERROR_TIMEOUT,
                            // even if Volley is still retrying.
                            if (second >= threadTimeOut) {
                                MyApplication.getHttpQueues().cancelAll(HttpUtil.this);
                                VolleyError volleyError = new VolleyError(ERROR_TIMEOUT);
                                LogUtil.e("error", "自定义判断超时");
                                outResult[0] = handleVolleyErrorMsg(volleyError);
                                currentUrlStr[0] = tempUrlStr;
                                handler.sendEmptyMessage(1);
                                isProgress = false;
                            }
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // 已有结果，结束超时判断
                    break;
                }
            }
        });

        /**
         * get 请求
         */
        if (type.equals(GET)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, tempUrlStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    currentUrlStr[0] = tempUrlStr;
                    outResult[0] = response;
                    LogUtil.e("success", "Result=" + response);
                    handler.sendEmptyMessage(1);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    currentUrlStr[0] = tempUrlStr;
                    outResult[0] = handleVolleyErrorMsg(volleyError);
                    handler.sendEmptyMessage(1);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", mLocale);
                    headers.put("Cache-Control", "no-cache");//只能请求最新的数据，不读取本地缓存
                    headers.put("Pragma", "no-cache");
                    return headers;
                }
            };

            // The tag is this instance, which is what cancelAll(HttpUtil.this) matches. Cancelling
            // therefore stops every pending request made through this object, not just one.
            stringRequest.setTag(this);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    requestTimeOut,
                    mReLinkCount,
                    mBackoffMultiplier));
            // Cleared right before queueing; the slot is new per call, so this only resets it.
            outResult[0] = null;
            MyApplication.getHttpQueues().add(stringRequest);
        } else if (type.equals(POST) || type.equals(PUT) || type.equals(DELETE)) {
            // jsonRequest is dereferenced here, so POST, PUT and DELETE need a non-null body
            // object.
            LogUtil.e("jsonRequest", "jsonRequest=" + jsonRequest.toString());
            int method = 0;
            if (type.equals(POST)) {
                method = Request.Method.POST;
            } else if (type.equals(PUT)) {
                method = Request.Method.PUT;
            } else if (type.equals(DELETE)) method = Request.Method.DELETE;

            // The listeners are left empty because the raw body and errors are captured in
            // parseNetworkResponse and parseNetworkError, which run on Volley's network thread
            // before delivery.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, tempUrlStr, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    currentUrlStr[0] = tempUrlStr;
                    try {
                        // The body is decoded with the charset from the response headers. It is
                        // stored as the raw string, even if it is not valid JSON.
                        String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        outResult[0] = str;
                        LogUtil.e("success", "Result=" + str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The wake-up is posted even when decoding throws. The slot may then still
                        // be null, and the waiter returns null.
                        handler.sendEmptyMessage(1);
                    }
                    // The superclass still parses JSON for Volley's own delivery. A parse failure
                    // there does not change the string already stored.
                    return super.parseNetworkResponse(response);
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    currentUrlStr[0] = tempUrlStr;
                    outResult[0] = handleVolleyErrorMsg(volleyError);
                    handler.sendEmptyMessage(1);
                    return super.parseNetworkError(volleyError);
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", mLocale);
                    headers.put("Cache-Control", "no-cache");//只能请求最新的数据，不读取本地缓存
                    headers.put("Pragma", "no-cache");
                    return headers;
                }
            };
            jsonObjectRequest.setTag(this);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    requestTimeOut,
                    mReLinkCount,
                    mBackoffMultiplier));
            outResult[0] = null;
            MyApplication.getHttpQueues().add(jsonObjectRequest);
        } else if (type.equals(FILE)) {

            /**
             * 上传图片
             */
            StringRequest stringRequest = new StringRequest(Request.Method.POST, tempUrlStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {//返回成功信息
                    currentUrlStr[0] = tempUrlStr;
                    outResult[0] = response;
                    LogUtil.e("success", "Result=" + response);
                    handler.sendEmptyMessage(1);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    currentUrlStr[0] = tempUrlStr;
                    outResult[0] = handleVolleyErrorMsg(volleyError);
                    handler.sendEmptyMessage(1);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Volley sends this as Content-Type, declaring the boundary that getBody
                    // writes between parts.
                    return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;//指定特定格式
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // mListItem is read when Volley builds the body on its thread, not when
                    // executeVolley is called, so it must be set beforehand. With no items the
                    // body is the superclass default and no multipart data is sent.
                    if (mListItem == null || mListItem.size() == 0) {
                        return super.getBody();
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //添加raw数据
                    int size = mListItem.size();
                    // Each part is: boundary line, Content-Disposition with name and filename,
                    // Content-Type line, blank line, the raw bytes, then CRLF.
                    for (int i = 0; i < size; i++) {
                        FormImage item = mListItem.get(i);
                        StringBuffer sb = new StringBuffer();
                        sb.append("--" + BOUNDARY).append("\r\n");
                        sb.append("Content-Disposition: form-data;");
                        sb.append(" name=\"")
                                .append(item.getName())
                                .append("\"");
                        sb.append("; filename=\"")
                                .append(item.getFileName())
                                .append("\"")
                                .append("\r\n");
                        sb.append("Content-Type: ")
                                .append(item.getMime()).append("\r\n");
                        sb.append("\r\n");

                        try {
                            bos.write(sb.toString().getBytes("utf-8"));
                            bos.write(item.getValue());
                            bos.write("\r\n".getBytes("utf-8"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The closing boundary adds "--" after the boundary text, which marks the end
                    // of the multipart body.
                    String endBoundar = "--" + BOUNDARY + "--\r\n";
                    try {
                        bos.write(endBoundar.toString().getBytes("utf-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.v("tag", "=====formImage====\n" + bos.toString());
                    return bos.toByteArray();
                }

            };
            stringRequest.setTag(this);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    requestTimeOut,
                    mReLinkCount,
                    mBackoffMultiplier));
            outResult[0] = null;
            MyApplication.getHttpQueues().add(stringRequest);
        }
        // Blocks the calling thread until a result for this call's URL is recorded.
        boolean isProgress = true;
        while (isProgress) {
            try {
                synchronized (this) {
                    if (currentUrlStr[0] == null || !currentUrlStr[0].equals(tempUrlStr)) {// 结果先到时其通知已发过，不再等
                        this.wait();
                    }
                }
                // notifyAll wakes every call waiting on this instance. Each waiter compares its
                // own currentUrlStr with its own URL, and one woken by another call's result goes
                // back to waiting.
                if (currentUrlStr[0] == null || !currentUrlStr[0].equals(tempUrlStr)) {
                    continue;
                }
                isProgress = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stops the wait; the method then returns whatever is in the slot,
                // possibly null.
                break;
            }
        }
        // A result holding that timeout text is reduced to the ERROR_TIMEOUT constant, so callers
        // need only one comparison.
        if (outResult[0] != null && outResult[0].contains("等待的操作过时"))
            outResult[0] = ERROR_TIMEOUT;
        return outResult[0];
    }

    /**
     * 处理volley 错误信息
     */
    private String handleVolleyErrorMsg(VolleyError volleyError) {
        // Prefers the error message and falls back to toString, which for a message-less error
        // gives the class name. Both branches return the same string.
        String result = null;
        try {
            if (volleyError.getMessage() != null)
                result = volleyError.getMessage();
            else result = volleyError.toString();
            LogUtil.e("error", "Result=" + result);
            if (result.equals(ERROR_TIMEOUT)) {//对应服务器的超时机制

                return result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building the text throws. It wakes waiters and returns null.
        handler.sendEmptyMessage(1);
        return null;
    }


    // 得到RequestQueue对象
    public RequestQueue getRequestQueue() {
        // Returns the application-wide queue that every request here uses.
        return MyApplication.getHttpQueues();
    }

    /**
     * Order matters: setting the flag first makes the watchdog and later calls see the
     * cancellation, and the posted message wakes any current waiter.
     */
    public void cancleHttpRequest() {
        isOnDestroy = true;
        MyApplication.getHttpQueues().cancelAll(HttpUtil.this);
        handler.sendEmptyMessage(1);
    }

    public String getFourRandom() {
        // nextInt(10000) gives 0 to 9999, and shorter values are left-padded, e.g. 42 becomes
        // "0042", so the suffix is always four digits.
        String str = new Random().nextInt(10000) + "";
        int strLen = str.length();
        if (strLen < 4) {
            for (int index = 1; index <= 4 - strLen; index++) {
                str = "0" + str;
            }
        }
        return str;
    }

    /**
     * 从服务器下载文件文件
     *
     * @param downloadUrl 服务器存储文件地址
     * @param filePath    本地保存的文件夹路径
     * @param fileName    本地保存的名称
     *                    写的当前线程，可以新线程运行做些单独操作
     */
    public boolean downloadFile(String downloadUrl, String filePath, String fileName) {
        boolean isDownload = false;
        try {
            // An existing file is kept and later overwritten from the start by FileOutputStream.
            String resultPath = filePath + "/" + fileName;
            File file = new File(resultPath);
            if (file.exists())
                LogUtil.e("DOWNLOAD", "exits");
            else {
                // mkdir creates only the last directory level, so the parent path must already
                // exist for createNewFile to succeed.
                File filePath1 = new File(filePath);
//               filePath1路径创建
                filePath1.mkdir();
//                文件创建
                file.createNewFile();
            }
            LogUtil.e("DOWNLOAD_downloadUrl", downloadUrl);
            // Always prefixes the static baseUrl, even on a chat instance, so downloadUrl must be
            // a relative path.
            URL url = new URL(baseUrl + downloadUrl);
            InputStream inputStream = url.openConnection().getInputStream();
            byte[] temp = new byte[1024];
            int i = 0;
            OutputStream output = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((i = inputStream.read(temp)) != -1) {
                output.write(temp, 0, i);
            }
            LogUtil.e("DOWNLOAD", downloadUrl + "下载成功");
            output.close();
            inputStream.close();
            // Set only after the copy completes. Any exception along the way leaves the result
            // false, possibly with a partly written file.
            isDownload = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownload;
    }

}
