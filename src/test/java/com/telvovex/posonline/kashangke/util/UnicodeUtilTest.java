package com.telvovex.posonline.kashangke.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text to its unicode escapes and back (the home screen's icon font reads such escapes). */
public class UnicodeUtilTest {

    @Test
    public void lettersAndChineseComeBackFromTheirEscapes() {
        assertEquals("GPS定位", UnicodeUtil.ascii2native(UnicodeUtil.getUnicode("GPS定位")));
    }
}
