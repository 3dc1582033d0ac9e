/*
 * Records which kinds of patch took effect: hot, dex, resources and native libraries, plus a fixed
 * version string.
 */
package com.taobao.sophix.handler;

public class PatchInfo {

    private String version = "3.0.5";
    boolean hotPatch;
    boolean dexPatched;
    boolean resPatched;
    boolean soPatched;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("version:").append(version)
                .append('\0').append("hot:").append(hotPatch)
                .append('\0').append("dex:").append(dexPatched)
                .append('\0').append("res:").append(resPatched)
                .append('\0').append("so:").append(soPatched).toString();
    }
}
