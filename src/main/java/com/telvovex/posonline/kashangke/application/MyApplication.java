/*
 * Holds process-wide state that the rest of the app reads through static fields: the logged-in
 * user and terminal values, the role code, the Volley request queue, the application Context and a
 * most-recent-first list of home-screen icons. attachBaseContext sets up hot-fix patching first.
 * onCreate then loads any patch, fills context and queues, and configures analytics and image
 * loading, so static members that use context or queues only work after onCreate has run.
 * BaseActivity saves the user and terminal fields into an activity's state Bundle and reads them
 * back when userName is null. addHomeList edits homeList in place and sends the "wkel_addHomeIcon"
 * broadcast on every call.
 */
package com.telvovex.posonline.kashangke.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.HotFixBiz;
import com.telvovex.posonline.kashangke.dao.LastOperationSql;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 程序的Application 用来管理程序生命周期
 */
public class MyApplication extends Application {

    /**
     * 用于记录当前应用中在首页展示的ICON
     */
    public static ArrayList<HomeIcon> homeList = new ArrayList<HomeIcon>();
    /**
     * 一款机器编号集合
     */
    public static ArrayList<HashMap<String, String>> allGroupIdAndAgentId;
    /**
     * Set to the application context in onCreate and null before then; addHomeList sends its
     * broadcast through it.
     */
    public static Context context;

    /**
     * volley
     */
    public static RequestQueue queues;

    /**
     * Returns the queue created in onCreate, or null if called before then.
     */
    public static RequestQueue getHttpQueues() {
        return queues;
    }

    /**
     * 当前所在的主页面
     */
    public static BaseActivity currentMainActivity;
    /**
     * 首页右侧边栏的数据数据列表
     */
    public static ArrayList<NoticeType> noticeList = new ArrayList<NoticeType>();
    /**
     * 字体统一的TextViewList
     */
    public static ArrayList<TextView> tvList = new ArrayList<TextView>();
    /**
     * 是否为多种行业模式
     */
    public static String industryCode = "";
    /**
     * When true, onCreate picks the normal analytics scenario. When false, analytics crash capture
     * is turned off. The inverted value is passed to HotFixBiz.initHotFix.
     */
    public static boolean isRelease = true;
    public static String terTypeName;
    public static String role;
    /**
     * 用于登录成功后的user信息保存在内存中
     */
    public static String userName;
    public static String passWord;
    public static String userId;


    public static String ownerId;
    public static String classId;

    /**
     * 当前账号的角色
     * 1200，学生
     * 1202，教师
     * 1201，班主任
     * 1203，校长
     */
    public static final int TYPE_STUDENT = 1200;
    public static final int TYPE_TEACHER = 1202;
    public static final int TYPE_TEACHER_CHARGE = 1201;
    public static final int TYPE_PRINCIPAL = 1203;
    /**
     * Starts as TYPE_STUDENT; BaseActivity restores it from the "accountType" state key.
     */
    public static int accountType = TYPE_STUDENT;


    //记录是否是从loginActivity过来的,用于控制是否需要展示一次升级DIALOG，因为登录时可能会需弹DIALOG要保留
    public static boolean isFromLoginActivity = false;
    //用于控制从device点进去的时，此时需要展示单台收银机的逻辑
    public static boolean isDeviceListClick = false;
    /**
     * Filled with Build.MODEL in onCreate.
     */
    public static String shouJiXinHao;

    /**
     * BaseActivity saves and restores it with putSerializable and getSerializable, so Device must
     * stay Serializable.
     */
    public static Device device;
    public static String token;
    /**
     * 单台pos机与single相关
     */
    public static String imeiNumber;
    public static int terId;
    public static String terName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // The "V" is stripped from the version name, so "V2.1.0" becomes "2.1.0". If the
            // package lookup throws NameNotFoundException, hot fix is not initialized and startup
            // goes on.
            HotFixBiz.initHotFix(this, Tools.getCurrentVersion(this).replace("V",""), !isRelease);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {

        // Runs before super.onCreate and before context is assigned.
        HotFixBiz.queryAndLoadNewPatch();

        super.onCreate();
        context = getApplicationContext();

        // Created once per process; every caller shares this queue through queues or
        // getHttpQueues.
        queues = Volley.newRequestQueue(context);

        if (!isRelease) {
            //区别开所有线上和测试的数据
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);//正式环境
        }

        // Three loader threads and a weak-reference memory cache capped at 2 * 1024 * 1024 =
        // 2,097,152 bytes. Disk file names are hashed and only one decoded size per image is kept
        // in memory. LIFO order serves the newest request first.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(
                        context)
                        .threadPriority(
                                3).threadPoolSize(3)
                        .memoryCache(new WeakMemoryCache())
                        .memoryCacheSize(2 * 1024 * 1024)
                        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .denyCacheImageMultipleSizesInMemory()
                        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

        // The object is not kept; it is built only for what its constructor does with the
        // application context.
        new LastOperationSql(getApplicationContext());

        // The "switch_language" preference is reset to an empty string on every process start.
        SPUtils.putString(this, "switch_language", "");

        shouJiXinHao = Build.MODEL;

        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(configuration);

    }

    /**
     * 提供获取
     *
     * @return
     */
    public static ArrayList<HomeIcon> getHomeList() {
        return homeList;
    }

    /**
     * 获取homeList的引用提供添加
     *
     *
     * @param homeIcon 向
     * @param isWeb    1代表请求数据是否为web
     */
    public static void addHomeList(HomeIcon homeIcon, boolean isWeb) {
        // Becomes true when an existing entry is matched. While it stays false, the icon is
        // inserted at the front.
        boolean hasAdded = false;
        // An equal entry is taken out while hasAdded stays false, so the icon goes back in at
        // index 0. This moves it to the front without growing the list.
        if (homeList.contains(homeIcon))
            homeList.remove(homeIcon);
        else if (homeIcon.getTypeID() == 100 || homeIcon.getTypeID() == 101
                || homeIcon.getTypeID() == 102) {
            /**
             * 是否在4个之后
             */
            for (int i = 0; i < homeList.size(); i++) {
                try {
                    HomeIcon icon = homeList.get(i);
                    // Icons with type ID 100, 101 or 102 are matched by their order's OrderCode.
                    // If a comparison throws, for example on a null order, the catch skips that
                    // entry and the search continues.
                    if (homeIcon.getOrder().OrderCode.equals(icon.getOrder().OrderCode)) {
                        homeList.get(i).setOrder(homeIcon.getOrder());
                        hasAdded = true;
                        // A match is moved only when it sits at index 4 or later and isWeb is
                        // false. A match at index 5 is moved to index 0; one at index 2 stays
                        // where it is.
                        if (i >= 4 && !isWeb) {
                            HomeIcon moved = homeList.remove(i);
                            homeList.add(0, moved);
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } else {
			/*
			 * 可能隐藏标题的虽然body相等,以防万一判断body和title中间一个即可
			 */
            try {
                // The try wraps the whole loop, so an exception here ends the search and the icon
                // is then added as a new entry. Matching here uses body text only.
                for (int i = 0; i < homeList.size(); i++) {
                    if (homeList.get(i).getBodyText().equals(homeIcon.getBodyText())) {
                        if (i >= 4 && !isWeb) {
                            HomeIcon moved = homeList.remove(i);
                            homeList.add(0, moved);
                        }
                        hasAdded = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (!hasAdded) {
            // Caps the list at eight entries: when eight are present, the last one is dropped
            // before the new icon goes in at index 0.
            if (homeList.size() >= 8) {
                homeList.remove(homeList.size() - 1);
            }
            homeList.add(0, homeIcon);
        }
        // Sent on every call, including when only an existing entry's order was refreshed.
        Intent intent = new Intent("wkel_addHomeIcon");
        context.sendBroadcast(intent);
    }

    public void restartApp() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        manager.restartPackage("com.android.nfc");
    }

    /**
     * 退出app
     */
    public void exitApp() {
        // Ends the process at once, so no further activity or application callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("Tag", "onTerminate");
    }



}
