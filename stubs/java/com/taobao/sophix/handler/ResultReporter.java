/*
 * 替身(stand-in): Sophix SDK 的 ResultReporter: 把结果码、说明和补丁版本交给回调;
 * 不带版本时用当前补丁版本。
 */
package com.taobao.sophix.handler;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.aidl.ResultListener;

public class ResultReporter {

    static void report(PatchCallback callback, int code, String info) {
        reportWithVersion(callback, code, info, SophixManager.getInstance().internal().getPatchVersion());
    }

    static void reportWithVersion(PatchCallback callback, int code, String info, int patchVersion) {
        reportResult(callback, code, info, patchVersion);
    }

    static void reportResult(ResultListener listener, int code, String info, int patchVersion) {
        listener.onResult(code, info, patchVersion);
    }

    public static void reportError(ResultListener listener, int code, String info) {
        reportResult(listener, code, info, SophixManager.getInstance().internal().getPatchVersion());
    }
}
