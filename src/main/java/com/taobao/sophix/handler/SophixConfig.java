/*
 * Holds process-wide static settings read by the network layer: the URL scheme, the API host, and
 * the logging and sandbox flags. The static block sets their defaults.
 */
package com.taobao.sophix.handler;

public class SophixConfig {
    private static final String[] HOSTS = {"hotfix-api.aliyuncs.com", "203.0.113.10", "10.101.84.136"};
    public static String host;
    public static boolean sandboxEnabled;
    public static String scheme;
    public static boolean verboseLog;

    public enum Environment {
        ONLINE,
        PREVIEW,
        TEST
    }

    public static void setVerboseLog(boolean verboseLog) {
        SophixConfig.verboseLog = verboseLog;
    }

    public static void setSandboxEnabled(boolean sandboxEnabled) {
        SophixConfig.sandboxEnabled = sandboxEnabled;
    }

    static {
        verboseLog = false;
        sandboxEnabled = false;
        // The host is chosen by environment ordinal, so HOSTS must follow Environment order;
        // ONLINE selects the first entry.
        host = HOSTS[Environment.ONLINE.ordinal()];
        scheme = "https://";
    }
}
