/*
 * 替身(stand-in): Sophix SDK 的 StatTracker (埋点统计)。
 * 这里不上报统计服务, 只把每个埋点写进日志。
 */
package com.taobao.sophix.util;

public class StatTracker {
    private static final String TAG = "StatTracker";
    private static final StatTracker INSTANCE = new StatTracker();

    public static StatTracker getInstance() {
        return INSTANCE;
    }

    public void commit(String module, String point, String msg) {
        LogTool.info(TAG, "commit", "module", module, "point", point, "msg", msg);
    }

    public void commitSuccess(String module, String point, String msg) {
        LogTool.info(TAG, "commitSuccess", "module", module, "point", point, "msg", msg);
    }

    public void commitFail(String module, String point, String msg, String errCode, String errMsg) {
        LogTool.warnMessage(TAG, "commitFail", "module", module, "point", point, "msg", msg, "errCode", errCode, "errMsg", errMsg);
    }
}
