/*
 * Counts app crashes in preferences and removes loaded patches when an uncaught exception reaches
 * the process. One eager instance captures the previous default handler when the class loads, and
 * install makes that instance the default. On a crash it stores the new count, cleans patches,
 * puts the previous handler back and forwards the exception to it, so the crash then goes on as it
 * would have without this handler.
 */
package com.taobao.sophix.handler;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.util.LogTool;
import com.taobao.sophix.util.PrefUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    private volatile boolean installed = false;
    private volatile boolean crashing = false;
    /**
     * Read once when the class loads, so the count continues from the stored total of earlier
     * runs; loading the class needs the manager's context to be available already.
     */
    private int crashCount = PrefUtils.getInt(SophixManager.getInstance().internal().context, "happ_crash_num", 0);
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    static void install() {
        INSTANCE.installed = true;
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        LogTool.debug("CrashHandler", "crash handler is set..." + INSTANCE.crashCount);
    }

    static boolean isInstalled() {
        return INSTANCE.installed;
    }

    static boolean isCrashing() {
        return INSTANCE.crashing;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.crashing = true;
        PrefUtils.putInt(SophixManager.getInstance().internal().context, "happ_crash_num", ++this.crashCount);
        SophixManager.getInstance().internal().cleanPatchOnCrash();
        LogTool.warnMessage("CrashHandler", "crash is found, just clean patch, " + this.crashCount);
        // The previous handler is restored before forwarding, so any later uncaught exception goes
        // straight to it and not through this handler again.
        Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
