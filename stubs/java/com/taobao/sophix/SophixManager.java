/*
 * 替身(stand-in): 阿里云 Sophix 热修复 SDK 的 SophixManager。
 * 不重写运行中的应用: 把第一次提交的 com.taobao.sophix.handler 代码接起来 (见 handler.SophixInternal),
 * 每个结果以 (mode, code, info, handlePatchVersion) 交给 setPatchLoadStatusStub 注册的监听。
 */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.handler.SophixInternal;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    private SophixInternal internal = new SophixInternal();
    private Application context;
    private String appVersion;
    private String aesKey;
    private boolean enableDebug;
    private PatchLoadStatusListener patchLoadStatusListener;

    private final PatchCallback callback = new PatchCallback() {
        @Override
        public void onResult(int code, String info, int handlePatchVersion) {
            if (patchLoadStatusListener != null) {
                patchLoadStatusListener.onLoad(internal.getPatchMode().ordinal(), code, info, handlePatchVersion);
            }
        }
    };

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.patchLoadStatusListener = listener;
        return this;
    }

    /**
     * 建补丁目录、装 CrashHandler、加载上次的补丁
     */
    public void initialize() {
        internal = new SophixInternal();
        internal.initialize(context, appVersion, aesKey, enableDebug, callback);
    }

    /**
     * 在后台线程向补丁服务查询新补丁, 有则下载并加载
     */
    public void queryAndLoadNewPatch() {
        internal.queryAndLoadNewPatch(callback);
    }

    public void killProcessSafely() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public Object getPatchStateInfo() {
        return internal.getPatchStateInfo();
    }

    public SophixInternal internal() {
        return internal;
    }
}
