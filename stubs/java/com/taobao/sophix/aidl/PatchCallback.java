/*
 * 替身(stand-in): Sophix SDK 的 aidl PatchCallback。
 * 查询补丁流程的回调; 下载后的补丁交给 PatchParser 时作为 ResultListener 继续使用。
 */
package com.taobao.sophix.aidl;

public interface PatchCallback extends ResultListener {
}
