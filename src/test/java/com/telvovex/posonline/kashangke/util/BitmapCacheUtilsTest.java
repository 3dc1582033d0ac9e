package com.telvovex.posonline.kashangke.util;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The image cache on disk: one file per image address. */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheUtilsTest {

    @Test
    public void anotherImageWithTheSameFileNameIsNotReadFromTheFirstOnesFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitmapCacheUtils cache = new BitmapCacheUtils(activity);
        List<File> before = Arrays.asList(activity.getCacheDir().listFiles());
        cache.writeBitmapToLocal("http://127.0.0.1:1/device/1/icon.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File cached = Arrays.stream(activity.getCacheDir().listFiles()).filter(f -> !before.contains(f)).findFirst().get();
        ImageView other = new ImageView(activity);
        cache.display(other, "http://127.0.0.1:1/device/2/icon.png");
        Bitmap shown = ((BitmapDrawable) other.getDrawable()).getBitmap(); // legacy graphics decode any path
        assertNotEquals(cached.getAbsolutePath(), shadowOf(shown).getCreatedFromPath());
    }
}
