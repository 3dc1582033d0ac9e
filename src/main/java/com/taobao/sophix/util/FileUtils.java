/*
 * Helpers for hotfix patch files: AES decryption into temporary files, extraction of one file from
 * a zip, clearing and copying files and streams, and RSA decryption of a key pair. The decrypt and
 * unzip helpers log or print failures and return null instead of throwing, while copyFile rethrows
 * as IOException. decryptPatchFile removes its encrypted input only on success, and
 * unzipSingleFile deletes the archive in its finally block even when extraction fails, so a caller
 * keeps only the returned file. Streams are closed through closeQuietly, which swallows close
 * errors.
 */
package com.taobao.sophix.util;

import android.app.Application;
import android.util.Base64;
import android.util.Pair;

import com.taobao.sophix.SophixManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {

    /**
     * Decrypts src with AES in CBC mode into a .decrypt temp file beside src, using the UTF-8
     * bytes of pass as key and of iv as IV. For AES, pass must encode to 16, 24 or 32 bytes and iv
     * to 16, otherwise init throws and null is returned. On success src is deleted and the new
     * file returned.
     */
    public static File decryptPatchFile(File src, String pass, String iv) {
        boolean success = false;
        InputStream in = null;
        CipherInputStream cis = null;
        OutputStream out = null;
        File dest = null;
        try {
            // createTempFile needs a prefix of at least three characters, so a source named e.g.
            // "ab" throws here and the method returns null.
            dest = File.createTempFile(src.getName(), ".decrypt", src.getParentFile());
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(pass.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            in = new FileInputStream(src);
            cis = new CipherInputStream(in, cipher);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            // Decrypted bytes come out as src is read; the padded final block is stripped once the
            // stream reaches the end of src.
            for (int n; (n = cis.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            success = true;
        } catch (Exception e) {
            LogTool.warn(TAG, "[decryptPatchFile] decrypt hotfix patch file error", e);
        } finally {
            closeQuietly(in);
            closeQuietly(cis);
            closeQuietly(out);
        }
        // Only a complete decrypt removes the encrypted source, so after a failure src is still
        // there to try again.
        if (success) {
            src.delete();
            return dest;
        }
        return null;
    }

    /**
     * Decrypts src with AES in ECB mode, keyed by the UTF-8 bytes of pass, into a .ldecrypt temp
     * file next to src when besideSource is true and in the application cache directory otherwise.
     * Unlike decryptPatchFile it leaves src in place; any exception is printed and yields null.
     */
    public static File decryptLocalFile(File src, String pass, boolean besideSource) {
        boolean success = false;
        InputStream in = null;
        CipherInputStream cin = null;
        OutputStream out = null;
        File dest = null;
        try {
            if (besideSource) {
                dest = File.createTempFile(src.getName(), ".ldecrypt", src.getParentFile());
            } else {
                // This branch needs SophixManager to already hold the application; a null there
                // surfaces as an exception in the catch blocks and null is returned.
                Application application = SophixManager.getInstance().internal().application;
                dest = File.createTempFile(src.getName(), ".ldecrypt", application.getCacheDir());
            }
            Cipher plainCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            plainCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pass.getBytes("UTF-8"), "AES"), new SecureRandom());
            in = new FileInputStream(src);
            cin = new CipherInputStream(in, plainCipher);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = cin.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(cin);
            closeQuietly(out);
        }
        if (success) {
            return dest;
        }
        return null;
    }

    private static final String TAG = "FileUtils";

    /**
     * Extracts the first regular file entry of the zip at src into dest/unzip and returns that
     * file, creating directory entries along the way; dest/unzip is emptied first. Returns null if
     * src is missing or no file entry could be written.
     */
    public static File unzipSingleFile(String src, String dest) {
        boolean success = false;
        File zipFile = null;
        File destFile = null;
        ZipInputStream zipInput = null;
        FileOutputStream fileOut = null;
        ZipEntry zipEntry;
        try {
            zipFile = new File(src);
            if (!zipFile.exists()) {
                LogTool.errorMessage(TAG, "unZipSingleFile file don't exist", "zipFilePath", src);
                return null;
            }
            // Create subfolder unzip
            dest = dest + File.separator + "unzip";
            File dirFile = new File(dest);
            // Only direct children are removed; a non-empty subdirectory from an earlier run
            // stays, because File.delete fails on it.
            clearDirectory(dirFile);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
                LogTool.info(TAG, "unZipSingleFile", "make dir", dest);
            }
            String unzipRoot = dirFile.getCanonicalPath() + File.separator; // entries must stay below it
            zipInput = new ZipInputStream(new FileInputStream(zipFile));
            while ((zipEntry = zipInput.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) { // Create directory in case there is an empty directory in the zip package
                    // Directory entry names end in '/', which is dropped before building the path.
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File entryDir = new File(dest + File.separator + entryName);
                    // Example: with root /data/x/unzip/, an entry named ../lib.so resolves to
                    // /data/x/lib.so and is skipped; the trailing separator on the root also keeps
                    // a sibling such as /data/x/unzip2 from matching.
                    if (!entryDir.getCanonicalPath().startsWith(unzipRoot)) {
                        continue; // an entry that leaves the unzip folder is not extracted
                    }
                    entryDir.mkdirs();
                } else {
                    destFile = new File(dest + File.separator + entryName);
                    if (!destFile.getCanonicalPath().startsWith(unzipRoot)) {
                        continue; // an entry that leaves the unzip folder is not extracted
                    }
                    // createNewFile does nothing if the file already exists; the FileOutputStream
                    // below truncates it either way.
                    destFile.createNewFile();
                    try {
                        fileOut = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies just this entry.
                        for (int n; (n = zipInput.read(buffer)) != -1; ) {
                            fileOut.write(buffer, 0, n);
                            fileOut.flush();
                        }
                        // only the first successfully written file is extracted
                        success = true;
                        break;
                    } catch (Exception e) {
                        LogTool.warn(TAG, "[unZipSingleFile] unZip hotfix patch file error", e);
                    } finally {
                        closeQuietly(fileOut);
                    }
                }
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "[unZipSingleFile] unZip hotfix patch file error", e);
        } finally {
            closeQuietly(zipInput);
            zipFile.delete();
        }
        // destFile may still point at a skipped or failed entry, so only success decides the
        // result.
        if (success) {
            return destFile;
        }
        return null;
    }

    /**
     * Null is ignored and an IOException from close is printed, not rethrown, so cleanup in
     * finally blocks does not replace the outcome already decided.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearDirectory(final File directory) {
        clearDirectoryExcept(directory, null);
    }

    /**
     * Deletes each direct child of directory unless it equals an element of keptFiles; File.equals
     * compares paths, so kept files must use the same path form that listFiles returns. A missing
     * or non-directory argument or a null listing does nothing, and a null keptFiles keeps
     * nothing.
     */
    public static void clearDirectoryExcept(final File directory, final File[] keptFiles) {
        if (directory == null || !directory.exists() || !directory.isDirectory())
            return;
        File[] files = directory.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (keptFiles != null && Arrays.asList(keptFiles).contains(file))
                continue;
            file.delete();
        }
    }

    /**
     * Copies src over dest with one FileChannel.transferTo call, creating dest if needed. On
     * failure dest is deleted and the error rethrown, non-IO throwables wrapped in an IOException
     * naming both paths; the channels are closed in finally either way.
     */
    public static void copyFile(File src, File dest) throws IOException {
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        try {
            if (!dest.exists())
                dest.createNewFile();
            srcChannel = (new FileInputStream(src)).getChannel();
            destChannel = (new FileOutputStream(dest)).getChannel();
            // Opening the output stream truncated dest, so an existing longer file keeps no
            // trailing bytes.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
            LogTool.info(TAG, "copyFile(src=" + src + ", dest=" + dest + ")");
        } catch (IOException e) {
            dest.delete();
            LogTool.error(TAG, "copyFile", e);
            throw e;
        } catch (Throwable throwable) {
            dest.delete();
            LogTool.error(TAG, "copyFile", throwable);
            throw new IOException("Failed to copy file[src=" + src.getAbsolutePath() + ", dest=" + dest.getAbsolutePath() + "]", throwable);
        } finally {
            if (srcChannel != null)
                srcChannel.close();
            if (destChannel != null)
                destChannel.close();
        }
    }

    private static final int STREAM_BUFFER = 4092;

    /**
     * Copies until in reports end of stream; neither stream is flushed or closed here, which is
     * left to the caller.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[STREAM_BUFFER];
        for (int n = 0; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Base64-decodes keyPairKey as a PKCS#8 RSA private key and uses it to decrypt the Base64 text
     * encryptedKeyPair with PKCS#1 padding. The plaintext is read as UTF-8 and split on '|';
     * exactly two parts give the pair, anything else or any failure gives null.
     */
    public static Pair<String, String> decryptKeyPair(String encryptedKeyPair, String keyPairKey) {
        byte[] decryptPair = null;
        try {
            byte[] encryptPair = Base64.decode(encryptedKeyPair, Base64.DEFAULT);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keyPairKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptPair = cipher.doFinal(encryptPair);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decryptPair != null) {
            try {
                // Example: "abc|def" gives ("abc", "def"); "abc|def|g" has three parts, and "abc|"
                // has one because split drops trailing empty strings, so both return null.
                String[] keys = new String(decryptPair, "utf-8").split("\\|");
                if (keys != null && keys.length == 2) {
                    return new Pair<>(keys[0], keys[1]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
