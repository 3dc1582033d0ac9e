/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 JitDetector (检测 ART JIT 是否已编译应用代码)。
 * 替身不重写运行中的类, 这里没有 ART JIT, 因而冷启动补丁不会被 JIT 挡住。
 */
package com.taobao.sophix.core.dex.jit;

public class JitDetector {

    public static boolean isJitHappened() {
        return false;
    }
}
