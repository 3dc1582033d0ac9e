/*
 * 替身(stand-in): Sophix SDK 的 PatchLoadStatusListener。
 * 补丁加载各阶段的回调: 模式、结果码、说明、补丁版本。
 */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
