package com.ta.utdid2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DeviceCipher: its built-in key hides a text that a later instance reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCipherTest {

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        String plain = "862609000071543|设备-01";
        String secret = new DeviceCipher().encrypt(plain);

        assertFalse(secret.contains("862609000071543"));
        // a later instance (same built-in key) reads it back
        assertEquals(plain, new DeviceCipher().decrypt(secret));
        // a text that is no cipher text gives nothing
        assertNull(new DeviceCipher().decrypt(plain));
    }
}
