/*
 * Holds permission name strings as constants in a nested permission class, so other code can refer
 * to each permission by field instead of repeating the literal text.
 */
package com.telvovex.posonline.kashangke;

public final class Manifest {
    public static final class permission {
        //GetuiSdk的android:name属性值
        public static final String kashangke = "getui.permission.GetuiService.com.wkel.posonline.kashangke";

        public static final String MIPUSH_RECEIVE = "com.telvovex.posonline.kashangke.permission.MIPUSH_RECEIVE";

        public static final String C2D_MESSAGE = "com.telvovex.posonline.kashangke.permission.C2D_MESSAGE";

        public static final String MESSAGE = "com.telvovex.posonline.kashangke.push.permission.MESSAGE";
    }
}
