/*
 * Owns the patch, download and native-library directories under the app's files dir and applies a
 * patch jar in a fixed order. loadPatch checks the signature outside debug mode and reads
 * META-INF/SOPHIX.MF. It then runs the dex, resource and native-library patchers and reports
 * numeric result codes through ResultReporter. When no source is given, a downloaded jar is first
 * copied into patchDir, decrypted first when aesKey is set. The directory fields stay null until
 * initDirs runs, so it must precede the other methods. addPatch and loadPatch are synchronized on
 * the instance, so a move-and-load never interleaves with another.
 */
package com.taobao.sophix.handler;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.ResultListener;
import com.taobao.sophix.core.DexPatcher;
import com.taobao.sophix.core.ResPatcher;
import com.taobao.sophix.core.SoPatcher;
import com.taobao.sophix.core.dex.PatchResult;
import com.taobao.sophix.core.dex.hot.HotFixSupport;
import com.taobao.sophix.core.dex.jit.JitDetector;
import com.taobao.sophix.util.FileUtils;
import com.taobao.sophix.util.LogTool;
import com.taobao.sophix.util.PrefUtils;
import com.taobao.sophix.util.SignatureUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

public class PatchLoader {

    private static final String TAG = "PatchLoader";

    /**
     * patch目录
     */
    public File patchDir;

    /**
     * 补丁下载目录
     */
    public File downloadDir;

    /**
     * so目录
     */
    public File libsDir;

    /**
     * When non-empty, moveAndDecryptPatch decrypts the jar before copying it; null or empty means
     * the jar is copied as is. It is set through setAesKey.
     */
    private String aesKey;

    /**
     * 创建三个目录：
     * files/sophix/patch
     * files/sophix/download
     * files/sophix/libs
     */
    public void initDirs() {
        // Needs the application context already held by the manager's internal object.
        Application context = SophixManager.getInstance().internal().context;
        // files/sophix/
        File sophixDir = new File(context.getFilesDir(), "sophix");
        // Existing directories are kept; the result of mkdirs is ignored, so a failed creation is
        // not detected here.
        if (!sophixDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            sophixDir.mkdirs();
        }
        // files/sophix/download
        downloadDir = new File(sophixDir, "download");
        if (!downloadDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            downloadDir.mkdirs();
        }
        // files/sophix/patch
        patchDir = new File(sophixDir, "patch");
        if (!patchDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            patchDir.mkdirs();
        }
        // files/sophix/libs
        libsDir = new File(sophixDir, "libs");
        if (!libsDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            libsDir.mkdirs();
        }
    }

    /**
     * 关键方法，加载JAR包，进行patch
     */
    synchronized void loadPatch(File src, boolean retryFromLastPatch, int patchVersion, ResultListener resultListener) {
        // Declared outside the try so the finally block can close it on every exit, including
        // early returns and thrown exceptions.
        ZipFile jarFile = null;
        try {
            // Without a usable source, the loader falls back to the download directory, but only
            // when the manager allows moving patches.
            if (src == null || !src.exists()) {
                if (!SophixManager.getInstance().internal().canMovePatch()) {
                    LogTool.verbose(TAG, "loadPatch", "give up moving patch");
                    return;
                }
                // 未传入补丁时，从下载目录寻找补丁
                src = findDownloadedPatch();
                // Nothing to load is reported as code 14.
                if (src == null || !src.exists()) {
                    LogTool.debug(TAG, "loadPatch", "don't find patch downloaded: " + src);
                    ResultReporter.reportResult(resultListener, 14, "do not found any patch file to load.", patchVersion);
                    return;
                }
                // 拷贝（必要时先解密）下载的补丁到patchDir
                File dst = new File(patchDir, src.getName());
                // files/sophix/download/patch.jar --> files/sophix/patch/patch.jar
                if (!moveAndDecryptPatch(src, dst, true, resultListener)) {
                    LogTool.debug(TAG, "loadPatch", "do not found any patch file to load.");
                    ResultReporter.reportResult(resultListener, 14, "do not found any patch file to load.", patchVersion);
                    return;
                }
                // The file now loaded is the fresh copy in patchDir, so retryFromLastPatch is
                // forced to false for this load.
                src = dst;
                retryFromLastPatch = false;
            }
            // The signature check is skipped only in debug mode; a mismatch throws, and the catch
            // below reports code 13 with status 201.
            if (!SophixManager.getInstance().internal().isDebugMode()) {
                if (SignatureUtils.verifyPatchLegal(src)) {
                    LogTool.debug(TAG, "patch", "patch is legal, continue to load patch");
                } else {
                    throw new Exception("fail to verify patch file as patch signInfo not equal to apk signInfo");
                }
            } else {
                //debug模式
                LogTool.warnMessage(TAG, "patch", "skip verifyPatchLegal as in debug mode");
            }

            // The manifest is read before the zip is opened; a missing SOPHIX.MF throws here and
            // aborts the load.
            Attributes attributes = readPatchManifest(src);
            String modifiedSo = attributes.getValue("Modified-So");
            jarFile = new ZipFile(src);

            String sophixVer = attributes.getValue("Sophix-Version");
            // Only a manifest declaring Sophix-Version exactly "2.0" is accepted; a missing or
            // different value aborts.
            if (TextUtils.isEmpty(sophixVer) || !"2.0".equals(sophixVer)) {
                throw new Exception("Require version is 2.0 but patch version is " + sophixVer);
            }
            // A patch must carry classes.dex or a non-empty Modified-So list; a jar with only
            // resources is rejected, since resources are applied only after dex.
            boolean noDexPatch = jarFile.getEntry("classes.dex") == null;
            boolean noSoPatch = TextUtils.isEmpty(modifiedSo);
            if (noDexPatch && noSoPatch) {
                throw new Exception("patch file is not legal: dex: " + noDexPatch + ", so: " + noSoPatch);
            }

            // 补丁声明支持热修复且当前环境支持时才走热修复
            boolean hot = Boolean.parseBoolean(attributes.getValue("Support-Hot"))
                    && !Constants.HOT_FIX_DISABLED && HotFixSupport.isSupported();
            // 冷启动修复时若已发生JIT则放弃
            if (!hot && JitDetector.isJitHappened()) {
                throw new Exception("cold fix and jit happened!");
            }
            // Called only after every validation has passed, so a rejected patch never signals a
            // start.
            SophixManager.getInstance().internal().onPatchStart();

            // patch dex
            boolean dexPatched = false;
            // Stays true only when the jar has no classes.dex; it feeds SoPatcher and decides
            // whether code 12 is reported at the end.
            boolean dexUnmerged = true;
            if (jarFile.getEntry("classes.dex") != null) {
                LogTool.debug(TAG, "start patch dex file");
                DexPatcher dexPatchProcessor = new DexPatcher(
                        retryFromLastPatch,
                        hot, resultListener, patchDir
                );
                dexPatchProcessor.patch(src);
                // Any result other than PATCHED leaves dexPatched false, which also blocks
                // resources and is passed on to SoPatcher.
                if (dexPatchProcessor.getResult() == PatchResult.PATCHED) {
                    LogTool.debug(TAG, "loadPatch", "load new patch success.");
                    SophixManager.getInstance().internal().onDexPatched();
                    LogTool.debug(TAG, "finish patch dex file");
                    dexPatched = true;
                } else {
                    LogTool.debug(TAG, "did not patch dex file");
                }
                dexUnmerged = false;
            }

            // patch res
            boolean resPatched = false;
            if (jarFile.getEntry("resources.arsc") != null) {
                LogTool.debug(TAG, "start patch res file");
                // Resources are applied only after a successful dex patch; otherwise they are
                // skipped and resPatched stays false.
                if (dexPatched) {
                    new ResPatcher().patch(src);
                    LogTool.debug(TAG, "finish patch res file");
                    resPatched = true;
                } else {
                    LogTool.warnMessage(TAG, "patch", "skip patch res as dex not patched");
                }
            }

            // patch so
            boolean soPatched = false;
            if (!TextUtils.isEmpty(modifiedSo)) {
                LogTool.debug(TAG, "start patch so file");
                // The second argument is false only when the jar has dex but dex patching failed.
                // For example, no dex gives true || false = true, and dex present but failed gives
                // false || false = false.
                SoPatcher soPatcher = new SoPatcher(
                        retryFromLastPatch,
                        dexUnmerged || dexPatched,
                        modifiedSo,
                        jarFile, libsDir
                );
                soPatcher.patch();
                soPatched = soPatcher.getResult() == PatchResult.PATCHED;

                LogTool.debug(TAG, "finish patch so file");
            }

            // Success needs dex or native libraries patched; resources alone never count. A
            // patchVersion of -1 skips the "200" status report.
            if (dexPatched || soPatched) {
                SophixManager.getInstance().internal().setPatchResult(hot, dexPatched, resPatched, soPatched);
                ResultReporter.reportResult(resultListener, 1, "load new patch success.", patchVersion);
                if (patchVersion != -1) {
                    SophixManager.getInstance().internal().reportPatchStatus("200", patchVersion);
                }
            } else {
                // When nothing was patched, code 12 is reported only for a jar without dex; when
                // dex was present but not patched, nothing is reported here.
                if (dexUnmerged) {
                    ResultReporter.reportResult(resultListener, 12, "please relaunch app to load new patch.", patchVersion);
                }
            }
        } catch (Throwable throwable) {
            // Every Throwable, including failed signature, version or JIT checks, becomes code 13
            // with the exception message and, when patchVersion is not -1, status "201".
            LogTool.error(TAG, "loadPatch", throwable);
            ResultReporter.reportResult(resultListener, 13, throwable.getMessage()
                    + ", load patch fail, please check stack trace of an exception: ", patchVersion);

            if (patchVersion != -1) {
                SophixManager.getInstance().internal().reportPatchStatus("201", patchVersion);
            }
        } finally {
            // Closes the zip that was opened for the patchers, on every path.
            FileUtils.closeQuietly(jarFile);
        }
    }

    private File findJarFile(File srcDir) {
        // Returns null when the directory is missing, is not a directory, cannot be listed or
        // holds no file ending in .jar.
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return null;
        }
        File[] patchs = srcDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".jar");
            }
        });
        if (patchs != null && patchs.length > 0) {
            // With several jars, the first one listed wins; listFiles gives no ordering, so the
            // choice among them is arbitrary.
            return patchs[0];
        }
        return null;
    }

    /**
     * 对于不加密补丁包，将其拷贝到dst
     * 对于加密补丁包（设置了aesKey），进行解密，将解密之后的补丁拷贝到dst
     * <p>
     * files/sophix/download/patch.jar --> files/sophix/patch/patch.jar
     */
    private boolean moveAndDecryptPatch(File src, File dst, boolean besideSource, ResultListener resultListener) {
        // Only an existing, non-directory file named *.jar is accepted; anything else reports
        // error 20 and returns false.
        if (src.exists() && !src.isDirectory() && src.getName().endsWith(".jar")) {

            // 判断补丁是否加密
            if (!TextUtils.isEmpty(aesKey)) {
                LogTool.debug(TAG, "moveAndDecryptPatch", "decrypt begin as exist aes key");

                // besideSource is passed through to decryptLocalFile; loadPatch passes true and
                // addPatch passes its apply flag.
                File decryptSrc = FileUtils.decryptLocalFile(src, aesKey, besideSource);
                if (decryptSrc != null && decryptSrc.exists()) {
                    LogTool.debug(TAG, "moveAndDecryptPatch", decryptSrc.getPath());

                    // 重命名解密后的补丁为：原文件名 + "decrypt"
                    File renameDecrypt = new File(decryptSrc.getParent(), src.getName() + "decrypt");
                    decryptSrc.renameTo(renameDecrypt);
                    src = renameDecrypt;
                } else {
                    LogTool.errorMessage(TAG, "moveAndDecryptPatch", "fail to decrypt patch");
                    return false;
                }
            }

            // Notifies the manager before the copy starts.
            SophixManager.getInstance().internal().onMovePatch();

            try {
                // 拷贝补丁到dst
                FileUtils.copyFile(src, dst);
                // 尝试删除下载的补丁
                File downloadedFile = findDownloadedPatch();
                if (downloadedFile != null && downloadedFile.exists() && !downloadedFile.delete()) {
                    LogTool.warnMessage(TAG, "moveAndDecryptPatch", "fail to delete downloaded file!");
                }
            } catch (IOException e) {
                LogTool.errorMessage(TAG, "moveAndDecryptPatch", "fail to copy patch");
            }
            return true;
        }
        ResultReporter.reportError(resultListener, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
        LogTool.errorMessage(TAG, "moveAndDecryptPatch", "src patch is invaild");
        return false;
    }

    private Attributes readPatchManifest(File src) throws Exception {
        // Attributes are read through JarFile/Manifest, separately from the ZipFile that loadPatch
        // opens afterwards.
        InputStream is = null;
        try {
            JarFile jarFile = new JarFile(src);
            JarEntry entry = jarFile.getJarEntry("META-INF/SOPHIX.MF");
            // 读取JAR包中的META-INF/SOPHIX.MF文件
            is = jarFile.getInputStream(entry);
            // getMainAttributes returns the manifest's leading section; callers look values up by
            // name and get null for a missing key.
            Manifest manifest = new Manifest(is);
            // 取出其中的attributes封装到java.util.jar.Attributes中
            return manifest.getMainAttributes();
        } catch (IOException e) {
            // IOExceptions from opening or reading propagate unchanged; any other failure, such as
            // an absent manifest entry, is logged and replaced with the SOPHIX.MF message below.
            throw e;
        } catch (Exception e) {
            LogTool.error(TAG, "getPatchMFItem", e);
            throw new Exception("no exist SOPHIX.MF, perhaps use old patch tool to build patch apply in new sdk");
        } finally {
            FileUtils.closeQuietly(is);
        }
    }

    /**
     * Must be called before a move to take effect; moveAndDecryptPatch reads the field at the time
     * of each move.
     */
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * 添加补丁，必要时调用loadPatch加载补丁
     */
    synchronized void addPatch(String path, int patchVersion, ResultListener resultListener, boolean apply) {
        LogTool.debug(TAG, "addPatch", "path", path, "patchVersion", patchVersion);
        // The old patch state is captured before the move, because the move adds the new jar to
        // patchDir.
        File oldJarFile = findPatchFile();
        boolean oldPatchExist = oldJarFile != null && oldJarFile.exists();
        // 之前的补丁是否为热修复补丁
        boolean isPrevHotPatch = PrefUtils.getBoolean(SophixManager.getInstance().internal().context
                , "happ_ishotfix", false);
        File src = new File(path);
        File dst = new File(patchDir, src.getName());
        //move patch file to patch dir
        if (!moveAndDecryptPatch(src, dst, apply, resultListener)) {
            LogTool.errorMessage(TAG, "addPatch", "oops, fail to move patch");
            ResultReporter.reportError(resultListener, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
            return;
        }
        // 读取新补丁是否支持热修复
        boolean hot;
        // Only the manifest's declared Support-Hot is read here; runtime support is checked later
        // inside loadPatch.
        try {
            Attributes attributes = readPatchManifest(dst);
            hot = Boolean.parseBoolean(attributes.getValue("Support-Hot"));
        } catch (Throwable throwable) {
            LogTool.error(TAG, "addPatch", throwable);
            ResultReporter.reportError(resultListener, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
            return;
        }

        // 已存在热修复补丁时，新的热修复补丁需重启生效
        if (!Constants.ALLOW_HOT_PATCH_RELOAD && oldPatchExist && hot && isPrevHotPatch) {
            LogTool.warnMessage(TAG, "retry load new hotfix patch, "
                    + "but app exist old hotfix patch, please relaunch app");
            ResultReporter.reportResult(resultListener, 12, "please relaunch app to load new patch.", patchVersion);
        } else {
            loadPatch(dst, false, patchVersion, resultListener);
        }
    }

    /**
     * 清空patch目录, 默认context.getFilesDir()下即是对于app私有目录
     */
    public void cleanPatchDir(boolean cleanDownload) {
        // The log shows the parent directory; only the subdirectories are cleared, not the
        // directory itself.
        Application appContext = SophixManager.getInstance().internal().context;
        LogTool.debug(TAG, "cleanPatchDir", "clean patch dir", new File(appContext.getFilesDir(), "sophix").getAbsolutePath());
        // 清空files/sophix/patch
        FileUtils.clearDirectory(patchDir);
        // 清空files/sophix/libs
        FileUtils.clearDirectory(libsDir);
        // The patch and libs directories are always cleared; downloads are cleared only on
        // request.
        if (cleanDownload) {
            // 清空files/sophix/download
            FileUtils.clearDirectory(downloadDir);
        }
    }

    File findPatchFile() {
        return findJarFile(patchDir);
    }

    File findDownloadedPatch() {
        return findJarFile(downloadDir);
    }

    /**
     * Keeps the jar that findPatchFile picks and clears the rest of patchDir, so with several jars
     * the survivor depends on listing order.
     */
    void deleteOtherPatches() {
        // files/sophix/patch 下当前的补丁
        File curFile = findPatchFile();
        File[] keptFiles = {curFile};
        // files/sophix/patch
        FileUtils.clearDirectoryExcept(patchDir, keptFiles);
    }
}
