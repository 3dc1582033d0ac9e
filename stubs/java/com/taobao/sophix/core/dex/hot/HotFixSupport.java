/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 HotFixSupport。
 * isSupported() 就是第一次提交的 util.SupportUtils.isSupported() (机型黑名单、YunOS 检查), 由继承得来。
 */
package com.taobao.sophix.core.dex.hot;

import com.taobao.sophix.util.SupportUtils;

public class HotFixSupport extends SupportUtils {
}
