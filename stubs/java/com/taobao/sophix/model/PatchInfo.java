/*
 * 替身(stand-in): Sophix SDK 的 model.PatchInfo, 补丁服务对查询的应答。
 */
package com.taobao.sophix.model;

public class PatchInfo {
    public int errorCode;
    public boolean needRetry;
    public long fileSize;
    public String fileToken;
    public String fileUrl;
    public int patchVersion;
    public String fileHmac;
    public boolean hasUpdate;
    public boolean hmacVerified;

    public PatchInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
