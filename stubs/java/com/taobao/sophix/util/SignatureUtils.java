/*
 * 替身(stand-in): Sophix SDK 的 SignatureUtils。
 * 补丁合法: 补丁 jar 的签名证书与 apk 的签名证书相同 (都未签名也视为相同)。
 */
package com.taobao.sophix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.taobao.sophix.SophixManager;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    public static boolean verifyPatchLegal(File patch) {
        try {
            return patchCerts(patch).equals(apkCerts(SophixManager.getInstance().internal().context));
        } catch (Exception e) {
            LogTool.error(TAG, "verifyPatchLegal", e);
            return false;
        }
    }

    private static Set<String> patchCerts(File patch) throws Exception {
        Set<String> certs = new HashSet<String>();
        JarFile jarFile = new JarFile(patch, true);
        try {
            byte[] buffer = new byte[4096];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // 读完条目后才能取到它的证书
                InputStream in = jarFile.getInputStream(entry);
                while (in.read(buffer) != -1) {
                }
                FileUtils.closeQuietly(in);
                Certificate[] entryCerts = entry.getCertificates();
                if (entryCerts != null) {
                    for (Certificate cert : entryCerts) {
                        certs.add(new Signature(cert.getEncoded()).toCharsString());
                    }
                }
            }
        } finally {
            jarFile.close();
        }
        return certs;
    }

    private static Set<String> apkCerts(Context context) throws Exception {
        Set<String> certs = new HashSet<String>();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                certs.add(signature.toCharsString());
            }
        }
        return certs;
    }
}
