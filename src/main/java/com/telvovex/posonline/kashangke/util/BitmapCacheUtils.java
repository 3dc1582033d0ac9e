/*
 * Loads images into ImageViews through three lookups in order: an in-memory LruCache, then a file
 * in the activity's cache directory named by the MD5 of the URL, then an HTTP GET on a six-thread
 * pool. Disk hits are copied into memory. Network results are written to both caches before the
 * image is posted to the UI thread. mIv_urls remembers the latest URL requested for each ImageView
 * so a finished download only fills a view still waiting for it.
 */
package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCacheUtils {
    private Activity mContext;
    private HashMap<ImageView, String> mIv_urls;
    private ExecutorService mThreadPool;
    private LruCache<String, Bitmap> mLruCache;
    /**
     * Budget in bytes, a third of the free heap when the instance is created. It pairs with
     * sizeOf, which counts each bitmap's pixel bytes; for example, a 100x100 ARGB_8888 bitmap
     * counts 400 × 100 = 40,000.
     */
    private int maxSize = (int) (Runtime.getRuntime().freeMemory() / 3);

    public BitmapCacheUtils(Activity context) {
        super();
        mIv_urls = new HashMap<ImageView, String>();
        mContext = context;
        mThreadPool = Executors.newFixedThreadPool(6);
        mLruCache = new LruCache<String, Bitmap>(maxSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void display(ImageView iv, String url) {
        Bitmap bitmap = mLruCache.get(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            return;
        }
        bitmap = getBitmapFromLoacl(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            writeBitmapToMemery(url, bitmap);
            return;
        }
        // Records the URL this view now wants before the download starts, for the check run on the
        // UI thread.
        mIv_urls.put(iv, url);
        getBitmapFromNet(iv, url);
    }

    private void getBitmapFromNet(final ImageView iv, final String url) {
        mThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // 7-second connect timeout; a non-200 response is skipped and the view keeps
                    // its current image.
                    conn.setConnectTimeout(7000);
                    conn.setRequestMethod("GET");
                    // 获取返回码
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 服务器返回数据，获取输入流进行读取
                        InputStream inputStream = conn.getInputStream();
                        final Bitmap bitmap = ImageUtil.getStreamImage(inputStream);
                        // 存入内存缓存
                        writeBitmapToMemery(url, bitmap);
                        // 将图片缓存到本地
                        writeBitmapToLocal(url, bitmap);
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Sets the image only if this view is still mapped to the same
                                // URL.
                                if (mIv_urls.get(iv).equals(url)) {
                                    iv.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 返回bitmap，访问本地
    private Bitmap getBitmapFromLoacl(String url) {
        File cacheDir = mContext.getCacheDir();
        File file = new File(cacheDir, Md5Utils.encode(url));// 按整个地址取名，末段相同的不同图片不共用一个文件
        // decodeFile gives null when the file is absent or cannot be decoded, which display treats
        // as a miss.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /**
     * 将图片缓存到本地
     */
    protected void writeBitmapToLocal(String url, Bitmap bitmap) {
        File cacheDir = mContext.getCacheDir();
        File file = new File(cacheDir, Md5Utils.encode(url));
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always stored as JPEG at quality 100, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将图片缓存到内存中
     */
    protected void writeBitmapToMemery(String url, Bitmap bitmap) {
        mLruCache.put(url, bitmap);
    }

}
