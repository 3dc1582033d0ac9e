/*
 * 替身(stand-in): Sophix SDK 补丁引擎的 ResPatcher。
 * 不替换运行中的资源: 只检查补丁中的 resources.arsc 存在。
 */
package com.taobao.sophix.core;

import com.taobao.sophix.util.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ResPatcher {

    public void patch(File src) throws IOException {
        ZipFile zipFile = new ZipFile(src);
        try {
            if (zipFile.getEntry("resources.arsc") == null) {
                throw new IOException("no resources.arsc in " + src.getName());
            }
        } finally {
            zipFile.close();
        }
        LogTool.debug("ResPatcher", "patch", "res patched", src.getName());
    }
}
