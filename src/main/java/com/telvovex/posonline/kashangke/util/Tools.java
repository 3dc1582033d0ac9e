package com.telvovex.posonline.kashangke.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.UUID;

/**
 * 常用工具
 */
public class Tools {
    // 包名 -> sysId 的配置，随代码一起打包（src/main/resources/config.properties）
    private static final String CONFIG_FILE = "config.properties";
    // 防止快速重复点击的间隔
    private static final long FAST_CLICK_TIME = 1000;
    private static long lastClickTime;

    /**
     * 当前版本名（清单中的 versionName）
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 读取配置文件
     */
    public static Properties getConfigProperties() {
        Properties properties = new Properties();
        try {
            InputStream in = Tools.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            if (in != null) {
                properties.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 本应用（包名）对应的 sysId
     */
    public static String getSysId(Context context) {
        return getConfigProperties().getProperty(context.getPackageName());
    }

    /**
     * 两次点击间隔小于 1 秒时返回 true
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < FAST_CLICK_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 读取 raw 资源文件的全部内容，每行以 "\n" 结尾
     */
    public static String getAssets2String(Context context, int rawId) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(rawId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 本机唯一标识：第一次调用时生成并保存
     */
    public static synchronized String getMyUUID(Context context) {
        String uuid = SPUtils.getString(context, "MY_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SPUtils.putString(context, "MY_UUID", uuid);
        }
        return uuid;
    }
}
