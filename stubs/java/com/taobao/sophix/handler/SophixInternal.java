/*
 * 替身(stand-in): Sophix SDK 的内部管理者 (SophixManager.internal())。
 * 把第一次提交的 PatchHandler、PatchParser、PatchLoader、CrashHandler 接起来, 并保存本进程的补丁状态。
 * 应用的 AndroidManifest.xml meta-data: APPID、APPSECRET (请求签名和 hmac)、RSASECRET (PKCS8 私钥, Base64)。
 * 补丁服务地址: SharedPreferences 文件 "config" 的 HOTFIX_HOST (host[:port]) 和 HOTFIX_SCHEME ("http://"),
 * 没有设置时用 SophixConfig 自己的值。
 */
package com.taobao.sophix.handler;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.aidl.ResultListener;
import com.taobao.sophix.model.ClientInfo;
import com.taobao.sophix.util.LogTool;
import com.taobao.sophix.util.PrefUtils;
import com.taobao.sophix.util.TaskExecutor;

import java.io.File;
import java.util.UUID;

public class SophixInternal {
    private static final String TAG = "SophixInternal";
    private static final String SP_NAME = "config";
    private static final String KEY_HOST = "HOTFIX_HOST";
    private static final String KEY_SCHEME = "HOTFIX_SCHEME";

    public Application context;
    public Application application;
    private final PatchLoader patchLoader = new PatchLoader();
    private final PatchHandler patchHandler = new PatchHandler();
    private final String clientId = UUID.randomUUID().toString();
    private String appId;
    private String appVersion;
    private String rsaSecret;
    private boolean debugMode;
    private int patchVersion;
    private PatchState.Status patchState = PatchState.Status.PATCH_NONE;
    private PatchState.Mode patchMode = PatchState.Mode.PATCH_NORMAL;
    /** 已加载补丁的状态, 没有时为 null */
    private PatchInfo patchInfo;

    public void initialize(Application app, String appVersion, String aesKey, boolean debugMode, ResultListener listener) {
        this.context = app;
        this.application = app;
        this.appVersion = appVersion;
        this.debugMode = debugMode;
        SharedPreferences sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SophixConfig.host = sp.getString(KEY_HOST, SophixConfig.host);
        SophixConfig.scheme = sp.getString(KEY_SCHEME, SophixConfig.scheme);
        appId = metaData("APPID");
        rsaSecret = metaData("RSASECRET");
        patchHandler.setAppId(appId);
        patchHandler.setClientVersion(appVersion);
        patchHandler.setSignKey(metaData("APPSECRET"));
        patchLoader.initDirs();
        patchLoader.setAesKey(aesKey);
        CrashHandler.install();
        // 加载上次下载的补丁
        patchVersion = PrefUtils.getInt(context, "hpatch_version", 0);
        patchLoader.loadPatch(patchLoader.findPatchFile(), true, patchVersion, listener);
    }

    private String metaData(String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void queryAndLoadNewPatch(final PatchCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                patchHandler.doUpdate(callback);
            }
        });
    }

    public PatchInfo getPatchStateInfo() {
        return patchInfo;
    }

    public String getRsaSecret() {
        return rsaSecret;
    }

    public void cleanPatches() {
        patchLoader.cleanPatchDir(true);
        patchInfo = null;
        patchState = PatchState.Status.PATCH_NONE;
    }

    public void cleanPatchOnCrash() {
        cleanPatches();
    }

    public PatchState.Status getPatchState() {
        return patchState;
    }

    public PatchState.Mode getPatchMode() {
        return patchMode;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public File getPatchDir() {
        return patchLoader.patchDir;
    }

    public File getDownloadDir() {
        return patchLoader.downloadDir;
    }

    public ClientInfo buildClientInfo(int patchVersion) {
        ClientInfo info = new ClientInfo();
        info.appId = appId;
        info.appVersion = appVersion;
        info.clientId = clientId;
        info.patchVersion = patchVersion;
        info.info = "model=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK_INT;
        return info;
    }

    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    public boolean canMovePatch() {
        return !CrashHandler.isCrashing();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void onPatchStart() {
        LogTool.debug(TAG, "onPatchStart", "patchVersion", patchVersion);
    }

    public void onDexPatched() {
        LogTool.debug(TAG, "onDexPatched", "patchVersion", patchVersion);
    }

    public void onMovePatch() {
        LogTool.debug(TAG, "onMovePatch", "patchVersion", patchVersion);
    }

    public void setPatchResult(boolean hot, boolean dex, boolean res, boolean so) {
        PatchInfo info = new PatchInfo();
        info.hotPatch = hot;
        info.dexPatched = dex;
        info.resPatched = res;
        info.soPatched = so;
        patchInfo = info;
        patchState = PatchState.Status.PATCH_NORMAL;
        PrefUtils.putBoolean(context, "happ_ishotfix", hot);
    }

    public void reportPatchStatus(String module, int patchVersion) {
        patchHandler.doReport(module, patchVersion);
    }

    public void addPatch(String path, int patchVersion, ResultListener listener, boolean apply) {
        patchLoader.addPatch(path, patchVersion, listener, apply);
    }
}
