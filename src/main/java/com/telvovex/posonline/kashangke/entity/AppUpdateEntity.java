package com.telvovex.posonline.kashangke.entity;

/**
 * 平台上的最新版本信息
 */
public class AppUpdateEntity {
    private String Version;
    private String DownloadUrl;
    private String UpdateDesc;
    // "true" 时强制更新
    private String IsMustUpdate;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getUpdateDesc() {
        return UpdateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        UpdateDesc = updateDesc;
    }

    public String getIsMustUpdate() {
        return IsMustUpdate;
    }

    public void setIsMustUpdate(String isMustUpdate) {
        IsMustUpdate = isMustUpdate;
    }
}
