/*
 * 替身(stand-in): Sophix SDK 的 DownloadListener。
 * 补丁下载结果: 成功时给出本地路径和文件的 hmac, 失败时给出地址、错误码和说明。
 */
package com.taobao.sophix.listener;

public interface DownloadListener {
    void onSuccess(String path, String hmac);

    void onFailure(String url, int errCode, String errMsg);
}
