/*
 * 替身(stand-in): Sophix SDK 的 PatchState。
 * Status: 本地补丁状态 (PATCH_NORMAL: 已有加载成功的补丁); Mode: 补丁来源 (PATCH_NORMAL: 正常请求模式)。
 */
package com.taobao.sophix.handler;

public class PatchState {

    public enum Status {
        PATCH_NONE,
        PATCH_NORMAL
    }

    public enum Mode {
        PATCH_NORMAL
    }
}
