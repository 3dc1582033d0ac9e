package com.telvovex.posonline.kashangke.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {
    /**
     * 从输入流读出图片，不是图片时返回 null
     */
    public static Bitmap getStreamImage(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        inputStream.close();
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
