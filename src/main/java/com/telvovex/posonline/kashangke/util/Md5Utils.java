package com.telvovex.posonline.kashangke.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制字符串
 */
public class Md5Utils {
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
