package com.telvovex.posonline.kashangke;

import android.content.Context;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import standin.PatchServer;

/**
 * The app's own MyApplication, as Robolectric creates it for every test, with one setting made first:
 * the hot-fix host points at a patch server stand-in on this machine (HOTFIX_HOST), so that the hot-fix
 * query that MyApplication starts never reaches the address written in SophixConfig. After each test it
 * lets the app's background work run out (TestSupport.drain).
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    public static PatchServer patchServer;

    @Override
    protected void attachBaseContext(Context base) {
        if (patchServer == null) {
            patchServer = PatchServer.start(0);
        }
        base.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("HOTFIX_HOST", "127.0.0.1:" + patchServer.port())
                .putString("HOTFIX_SCHEME", "http://").commit();
        super.attachBaseContext(base);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestSupport.drain();
    }
}
