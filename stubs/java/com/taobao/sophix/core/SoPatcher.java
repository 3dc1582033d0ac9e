/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 SoPatcher。
 * 把补丁声明修改的 so (Modified-So, 逗号分隔的条目名) 解压到 libs 目录; 不把它们载入进程。
 */
package com.taobao.sophix.core;

import com.taobao.sophix.core.dex.PatchResult;
import com.taobao.sophix.util.FileUtils;
import com.taobao.sophix.util.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoPatcher {
    private static final String TAG = "SoPatcher";
    private final boolean retryFromLastPatch;
    private final boolean dexReady;
    private final String modifiedSo;
    private final ZipFile jarFile;
    private final File libsDir;
    private PatchResult result = PatchResult.NOT_PATCHED;

    public SoPatcher(boolean retryFromLastPatch, boolean dexReady, String modifiedSo, ZipFile jarFile, File libsDir) {
        this.retryFromLastPatch = retryFromLastPatch;
        this.dexReady = dexReady;
        this.modifiedSo = modifiedSo;
        this.jarFile = jarFile;
        this.libsDir = libsDir;
    }

    public void patch() throws IOException {
        for (String name : modifiedSo.split(",")) {
            ZipEntry entry = jarFile.getEntry(name.trim());
            if (entry == null) {
                LogTool.warnMessage(TAG, "patch", "so not found in patch", name);
                return;
            }
            InputStream in = jarFile.getInputStream(entry);
            OutputStream out = new FileOutputStream(new File(libsDir, new File(name.trim()).getName()));
            try {
                FileUtils.copyStream(in, out);
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
        }
        result = PatchResult.PATCHED;
        LogTool.debug(TAG, "patch", "so patched", modifiedSo, "retry", retryFromLastPatch, "dex", dexReady);
    }

    public PatchResult getResult() {
        return result;
    }
}
