package com.telvovex.posonline.kashangke.util;

public class UnicodeUtil {
    public static String getUnicode(String s) {
        int i;
        // Stays null for an empty input, so an empty string yields null rather than "".
        String str = null;
        for (i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            // Example: 'A' is 0x41, and 0x10041 gives "10041", so dropping the first digit leaves
            // "0041".
            String escape = "\\u" + Integer.toHexString(0x10000 | ch).substring(1);// 不足四位时补 0
            if (str == null) {
                str = escape;
            } else {
                str += escape;
            }
        }
        System.out.print(s + " 's unicode = " + str);
        return str;
    }

    public static String ascii2native(String asciicode) {
        // A trailing group shorter than six characters is ignored; each step skips the
        // two-character prefix and parses the next four hex digits.
        int length = asciicode.length() / 6;

        StringBuilder nativeValue = new StringBuilder(length);
        for (int i = 2, count = 0; count < length; count++, i = i + 6) {
            nativeValue.append((char) Integer.parseInt(asciicode.substring(i, i + 4), 16));
        }
        return nativeValue.toString();

    }
}
