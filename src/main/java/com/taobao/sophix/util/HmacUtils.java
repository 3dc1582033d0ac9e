/*
 * Computes an HMAC-SHA1 over text or raw bytes and returns it as lowercase hex, the two public
 * methods sharing the same key setup and the toHex encoder.
 */
package com.taobao.sophix.util;

import android.text.TextUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    /**
     * Empty data or key gives null, as does any exception. The UTF-8 bytes of keyBase64 are used
     * directly as the HMAC key, with no Base64 decoding; the result is 40 hex characters, two for
     * each byte of the 20-byte MAC.
     */
    public static String hmacSha1Text(String data, String keyBase64) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(keyBase64)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec signingKey = new SecretKeySpec(keyBase64.getBytes("UTF-8"), "HmacSHA1");
            mac.init(signingKey);
            char[] chars = toHex(mac.doFinal(data.getBytes("UTF-8")));
            if (chars == null) {
                return null;
            }
            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as hmacSha1Text but signs the bytes as given; an empty array is still signed, only null
     * is refused.
     */
    public static String hmacSha1Bytes(byte[] bytes, String keyBase64) {
        if (bytes == null || TextUtils.isEmpty(keyBase64)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec signingKey = new SecretKeySpec(keyBase64.getBytes("UTF-8"), "HmacSHA1");
            mac.init(signingKey);
            char[] chars = toHex(mac.doFinal(bytes));
            if (chars == null) {
                return null;
            }
            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static char[] toHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift keeps the sign bit out: byte 0xA3 (-93) gives 0xA0 >>> 4 =
            // 10, so 'a', then 0x03 gives '3'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

}
