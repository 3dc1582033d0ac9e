/*
 * 替身(stand-in): Sophix SDK 的 PatchDownloadInfo, 交给 PatchParser 的已下载补丁信息。
 */
package com.taobao.sophix.bean;

public class PatchDownloadInfo {
    /** 补丁文件校验通过 */
    public boolean valid;
    public int patchVersion;
    /** RSA 加密的 "秘钥|iv" (Base64) */
    public String encryptedKey;

    public PatchDownloadInfo(boolean valid, int patchVersion, String encryptedKey) {
        this.valid = valid;
        this.patchVersion = patchVersion;
        this.encryptedKey = encryptedKey;
    }
}
