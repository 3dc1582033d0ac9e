/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 PatchResult。
 */
package com.taobao.sophix.core.dex;

public enum PatchResult {
    PATCHED,
    NOT_PATCHED
}
