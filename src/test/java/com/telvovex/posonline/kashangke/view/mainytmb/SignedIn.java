package com.telvovex.posonline.kashangke.view.mainytmb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.PlatformServer;

/** What LoginActivity leaves behind for the main screens: the platform address, the account and its current device. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Starts the platform stand-in and signs in as account (password 123456) with device terId current (0: none). */
    public static PlatformServer start(String account, int terId) {
        PlatformServer server = TestSupport.startPlatform();
        Context app = TestSupport.app();
        HttpUtil.baseUrl = server.url() + "api/";
        MyApplication.userName = account;
        MyApplication.passWord = "123456";
        MyApplication.userId = server.account(account).get("UserId").getAsString();
        MyApplication.role = server.account(account).get("Role").getAsString();
        SPUtils.putString(app, "user_role", MyApplication.role);
        JsonObject d = terId == 0 ? null : server.device(terId);
        MyApplication.terId = terId;
        MyApplication.imeiNumber = d == null ? "" : d.get("IMEI").getAsString();
        MyApplication.terName = d == null ? "" : d.get("TerName").getAsString();
        MyApplication.terTypeName = d == null ? "" : d.get("TerTypeCode").getAsString();
        SPUtils.putString(app, "IMEI_NUMBER", MyApplication.imeiNumber);
        SPUtils.putString(app, "TER_ID", terId == 0 ? "" : "" + terId);
        SPUtils.putString(app, "TER_NAME", MyApplication.terName);
        SPUtils.putString(app, "TER_TYPE_NAME", MyApplication.terTypeName);
        // no help pages and no update check on the main screen
        SPUtils.putBoolean(app, "IS_RUN_HELP_PAGE", false);
        SPUtils.putLong(app, "checkUpdateTime", System.currentTimeMillis());
        MyApplication.homeList.clear();
        MyApplication.noticeList.clear();
        MyApplication.tvList.clear();
        MyApplication.isDeviceListClick = false;
        DeviceOrderBiz.isRunningAsyncTask = false;
        return server;
    }

    /** Starts the main screen and lets its tabs load (ads, commands, map, messages). */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        idleFor(300);
        return main;
    }

    /** Waits until the AsyncTasks queued so far have run and the main looper has shown their results. */
    public static void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.drain();
        idleFor(100);
    }

    /** Lets the main looper's clock run on (the screens post delayed work). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
