package com.telvovex.posonline.kashangke.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A family member (the call-me list) kept by Java serialization: its picture is not part of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyTest {

    @Test
    public void aFamilyWithItsPictureIsSerializedWithoutThePicture() throws Exception {
        Family family = new Family(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Li", "13800000001", "爸爸");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(family);
        Family back = (Family) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("13800000001", back.getFamily_phoneNum());
        assertEquals("爸爸", back.getFamily_relation());
        assertNull(back.getBitmap());
    }
}
