/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 DexPatcher。
 * 不改写运行中的类: 只检查补丁中的 classes.dex 是否为 dex 文件并给出结果。
 * 热修复, 或启动时加载上次的补丁(冷启动修复), 结果为 PATCHED; 其余的冷启动补丁需重启应用 (结果码 12)。
 */
package com.taobao.sophix.core;

import com.taobao.sophix.aidl.ResultListener;
import com.taobao.sophix.core.dex.PatchResult;
import com.taobao.sophix.handler.ResultReporter;
import com.taobao.sophix.util.FileUtils;
import com.taobao.sophix.util.LogTool;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DexPatcher {
    private static final String TAG = "DexPatcher";
    private final boolean retryFromLastPatch;
    private final boolean hot;
    private final ResultListener resultListener;
    private final File patchDir;
    private PatchResult result = PatchResult.NOT_PATCHED;

    public DexPatcher(boolean retryFromLastPatch, boolean hot, ResultListener resultListener, File patchDir) {
        this.retryFromLastPatch = retryFromLastPatch;
        this.hot = hot;
        this.resultListener = resultListener;
        this.patchDir = patchDir;
    }

    public void patch(File src) throws Exception {
        ZipFile zipFile = new ZipFile(src);
        try {
            ZipEntry entry = zipFile.getEntry("classes.dex");
            byte[] magic = new byte[4];
            InputStream in = zipFile.getInputStream(entry);
            int n = in.read(magic);
            FileUtils.closeQuietly(in);
            if (n != 4 || !"dex\n".equals(new String(magic, "US-ASCII"))) {
                throw new Exception("classes.dex of " + src.getName() + " is not a dex file");
            }
        } finally {
            zipFile.close();
        }
        if (hot || retryFromLastPatch) {
            result = PatchResult.PATCHED;
            LogTool.debug(TAG, "patch", "dex patched", src.getName(), "hot", hot, "patchDir", patchDir);
        } else {
            ResultReporter.reportError(resultListener, 12, "please relaunch app to load new patch.");
        }
    }

    public PatchResult getResult() {
        return result;
    }
}
