package com.ta.utdid2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import com.ta.utdid2.util.crypto.Base64Codec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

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
        // bytes are hidden as their Base64 text
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        assertEquals(Base64Codec.encodeToString(bytes, Base64.NO_WRAP), new DeviceCipher().decrypt(new DeviceCipher().encryptBytes(bytes)));
    }
}
