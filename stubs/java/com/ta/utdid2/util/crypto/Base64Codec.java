/*
 * Stand-in for the UTDID SDK's Base64Codec (com.ta.utdid2.util.crypto), which no package registry
 * serves. Real Base64 through android.util.Base64; the flags are android.util.Base64's (2 = NO_WRAP).
 */
package com.ta.utdid2.util.crypto;

import android.util.Base64;

public class Base64Codec {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
