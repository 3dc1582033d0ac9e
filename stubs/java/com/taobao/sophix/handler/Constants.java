/*
 * 替身(stand-in): Sophix SDK 的 handler.Constants。
 */
package com.taobao.sophix.handler;

class Constants {
    /** 关闭热修复(只做冷启动修复) */
    static final boolean HOT_FIX_DISABLED = false;
    /** 已有热修复补丁时, 允许不重启直接加载新的热修复补丁 */
    static final boolean ALLOW_HOT_PATCH_RELOAD = false;
}
