/*
 * 替身(stand-in): Sophix SDK 的 ClientInfo, 请求补丁服务时的客户端信息。
 */
package com.taobao.sophix.model;

public class ClientInfo {
    public String appId;
    public String appVersion;
    public String clientId;
    public int patchVersion;
    public String info;
}
