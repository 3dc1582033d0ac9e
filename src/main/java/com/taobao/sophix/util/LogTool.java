/*
 * Wraps android.util.Log with a global on/off switch and a minimum level, prefixes tags with
 * "Sophix." and formats a message followed by key/value pairs. Each public log method checks both
 * the switch and the level before calling Log and returns Log's result, or 0 when the message is
 * dropped. Level and switch are volatile statics shared by every caller, so a change made on one
 * thread is seen by later calls on others.
 */
package com.taobao.sophix.util;

import android.text.TextUtils;

public final class LogTool {
    public enum LogLevel {
        V("V"), D("D"), I("I"), W("W"), E("E");
        private String label;

        LogLevel(String label) {
            this.label = label;
        }
    }

    /**
     * The default W means verbose, debug and info calls are dropped until setLogLevel lowers it.
     */
    private static volatile LogLevel level = LogLevel.W;
    private static volatile boolean enabled = true;

    private static String prefixTag(String tag) {
        // A null or empty tag is passed through without the prefix.
        return TextUtils.isEmpty(tag) ? tag : "Sophix" + "." + tag;
    }

    private static String formatPair(Object key, Object value) {
        return (key == null ? "" : key) + ": " + (value == null ? "" : value);
    }

    public static boolean isEnabledFor(LogLevel level) {
        // Levels order by declaration, V lowest and E highest; with level I, W passes and D does
        // not. A null level is never enabled.
        return level != null && level.ordinal() >= LogTool.level.ordinal();
    }

    /**
     * Builds " msg k1: v1 k2: v2", each part led by a space, with null keys or values printed as
     * empty text. Example: msg "copy" with ("src", 1, "x") gives " copy src: 1 x".
     */
    private static String formatMessage(String msg, Object... keyValuePairs) {
        if (msg == null && keyValuePairs == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        if (msg != null) {
            builder.append(" ");
            builder.append(msg);
        }

        if (keyValuePairs != null) {
            int i = 0;
            for (; i + 1 < keyValuePairs.length; i += 2) {
                builder.append(" ");
                builder.append(formatPair(keyValuePairs[i], keyValuePairs[i + 1]));
            }

            // After the pair loop i equals the length when the count is even, so this fires only
            // for one leftover element.
            if (i == keyValuePairs.length - 1) {
                builder.append(" ");
                builder.append(keyValuePairs[i]);
            }
        }

        return builder.toString();
    }

    public static int verbose(String tag, String msg, Object... keyValuePairs) {
        if (enabled && isEnabledFor(LogLevel.V)) {
            return android.util.Log.v(prefixTag(tag), formatMessage(msg, keyValuePairs));
        }
        return 0;
    }


    public static int debug(String tag, String msg, Object... keyValuePairs) {
        if (enabled && isEnabledFor(LogLevel.D)) {
            return android.util.Log.d(prefixTag(tag), formatMessage(msg, keyValuePairs));
        }
        return 0;
    }


    public static int info(String tag, String msg, Object... keyValuePairs) {
        if (enabled && isEnabledFor(LogLevel.I)) {
            return android.util.Log.i(prefixTag(tag), formatMessage(msg, keyValuePairs));
        }
        return 0;
    }


    public static int warn(String tag, String msg, Throwable e, Object... keyValuePairs) {
        if (enabled && isEnabledFor(LogLevel.W)) {
            return android.util.Log.w(prefixTag(tag), formatMessage(msg, keyValuePairs), e);
        }
        return 0;
    }


    public static int warnMessage(String tag, String msg, Object... keyValuePairs) {
        return warn(tag, msg, null, keyValuePairs);
    }


    public static int error(String tag, String msg, Throwable e, Object... keyValuePairs) {
        if (enabled && isEnabledFor(LogLevel.E)) {
            return android.util.Log.e(prefixTag(tag), formatMessage(msg, keyValuePairs), e);
        }
        return 0;
    }


    public static int errorMessage(String tag, String msg, Object... keyValuePairs) {
        return error(tag, msg, null, keyValuePairs);
    }


    /**
     * A null level is ignored; the confirmation is logged at info level, so it shows only when the
     * new level is V, D or I.
     */
    public static void setLogLevel(LogLevel lvl) {
        if (lvl != null) {
            level = lvl;
            if (enabled) {
                info(TAG, "setLogLevel", "valule", lvl);
            }
        }
    }


    /**
     * Disabling silences every method whatever the level; the confirmation is logged only when
     * enabling, and only if the level admits info.
     */
    public static void setEnableLog(boolean enabledLog) {
        enabled = enabledLog;
        if (enabled) {
            info(TAG, "setEnableLog", "valule", enabledLog);
        }
    }

    private static final String TAG = "LogTool";
}
