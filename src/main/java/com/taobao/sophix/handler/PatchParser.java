/*
 * Turns a downloaded patch into one ready to load. It recovers a key and IV by decrypting the
 * download's encryptedKey with rsaSecret, then unzips the download and decrypts the result into
 * the download directory. On success it records the patch version and hands the path to the
 * manager's addPatch with apply set to true. Failures are reported as code 10 for a broken
 * download or 11 for a failed unzip or decrypt, and both outcomes are counted through StatTracker.
 */
package com.taobao.sophix.handler;

import android.text.TextUtils;
import android.util.Pair;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.ResultListener;
import com.taobao.sophix.bean.PatchDownloadInfo;
import com.taobao.sophix.util.FileUtils;
import com.taobao.sophix.util.LogTool;
import com.taobao.sophix.util.PrefUtils;
import com.taobao.sophix.util.StatTracker;

import java.io.File;

public class PatchParser {

    private String appKey;
    /**
     * Used only to decrypt each download's encryptedKey into the key and IV pair.
     */
    private String rsaSecret;

    public PatchParser(String appKey, String rsaSecret) {
        this.appKey = appKey;
        this.rsaSecret = rsaSecret;
    }

    public void handleDownloadedPatch(ResultListener callback, String path, PatchDownloadInfo downloadInfo) {
        // A download flagged invalid goes straight to code 10 without any decryption.
        if (downloadInfo.valid) {// 补丁包正常
            String patchPath = decryptAesPair(path, downloadInfo);
            // A null result from decryptAesPair covers a failed key decryption, a failed unzip and
            // a failed patch decryption alike.
            if (TextUtils.isEmpty(patchPath)) {
                LogTool.errorMessage("PatchParser", "handleDownloadPatch",
                        "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.");
                StatTracker.getInstance().commitFail("hotfix", "handle_rate", "handle patch fail", String.valueOf(11),
                        "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.");
                ResultReporter.reportResult(callback, 11, "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.", downloadInfo.patchVersion);
            } else {
                StatTracker.getInstance().commit("hotfix", "handle_rate", "handle patch success");
                // The in-memory patch version is updated only in PATCH_NORMAL mode, but the
                // "hpatch_version" preference is written in every mode.
                if (SophixManager.getInstance().internal().getPatchMode() == PatchState.Mode.PATCH_NORMAL) {
                    SophixManager.getInstance().internal().setPatchVersion(downloadInfo.patchVersion);
                }
                PrefUtils.putInt(SophixManager.getInstance().internal().context, "hpatch_version", downloadInfo.patchVersion);
                // 最终应用补丁
                SophixManager.getInstance().internal().addPatch(patchPath, downloadInfo.patchVersion, callback, true);
            }
        } else {
            LogTool.errorMessage("PatchParser", "handleDownloadPatch", "patch file is broken.");
            StatTracker.getInstance().commitFail(
                    "hotfix"
                    , "handle_rate"
                    , "handle patch fail"
                    , String.valueOf(10)
                    , "patch file is broken."
            );
            ResultReporter.reportResult(callback, 10, "patch file is broken.", downloadInfo.patchVersion);
        }
    }

    /**
     * 对下载的补丁包进行解压和解密
     *
     * @param path 下载的补丁路径
     * @param downloadInfo 补丁下载信息
     * @return 解密后的补丁路径，失败时为null
     */
    private String decryptAesPair(String path, PatchDownloadInfo downloadInfo) {
        // A null pair, meaning the key could not be recovered, makes the method return null; first
        // holds the key and second the IV.
        Pair<String, String> pair = FileUtils.decryptKeyPair(downloadInfo.encryptedKey, rsaSecret);
        if (pair != null) {
            // 拿到补丁包的秘钥和iv
            String secret = pair.first;
            String iv = pair.second;
            File in = new File(path);
            // 对下载下来的patch包进行解压
            File out = FileUtils.unzipSingleFile(in.getAbsolutePath(), in.getParent());
            if (out == null) {
                return null;
            }
            LogTool.debug("PatchParser", "begin aes pair decrypt", "side", "sophix server");
            // 使用[秘钥+初始向量]对补丁进行解密生成新补丁
            File dst = FileUtils.decryptPatchFile(out, secret, iv);
            if (dst != null) {
                // 重命名解密的补丁
                File target = new File(SophixManager.getInstance().internal().getDownloadDir(), out.getName());
                dst.renameTo(target);
                return target.getAbsolutePath();
            }
        }
        return null;
    }
}
