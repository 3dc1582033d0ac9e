/*
 * 替身(stand-in): Sophix SDK 的 aidl ResultListener。
 * 补丁处理结果的回调: 结果码、说明和所处理的补丁版本。
 */
package com.taobao.sophix.aidl;

public interface ResultListener {
    void onResult(int code, String info, int handlePatchVersion);
}
