package com.taobao.sophix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.sophix.handler.CrashHandler;
import com.taobao.sophix.handler.SophixConfig;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PatchServer;

/**
 * 热修复的三个任务, 经 HotFixBiz.initHotFix 同样的调用链 (HotFixBiz 随整个应用编译后改用它)。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotFixTest {
    private PatchServer server;
    private Application app;
    /** 监听收到的 {mode, code, handlePatchVersion} */
    private final BlockingQueue<int[]> loads = new LinkedBlockingQueue<int[]>();

    @Before
    public void setUp() {
        server = PatchServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit()
                .putString("HOTFIX_HOST", "127.0.0.1:" + server.port())
                .putString("HOTFIX_SCHEME", "http://").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // 与 HotFixBiz.initHotFix(app, 版本名去掉 "V", !MyApplication.isRelease) 相同
    private void initHotFix() throws Exception {
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName.replace("V", "");
        SophixManager.getInstance().setContext(app)
                .setAppVersion(version)
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        loads.add(new int[]{mode, code, handlePatchVersion});
                    }
                }).initialize();
    }

    private void assertLoad(int code, int version) throws InterruptedException {
        int[] load = loads.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback, expected code " + code, load);
        assertEquals(Arrays.toString(new int[]{0, code, version}), Arrays.toString(load));
    }

    private void awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !server.calls().contains(call); i++) {
            Thread.sleep(50);
        }
        assertTrue(call + " not in " + server.calls(), server.calls().contains(call));
    }

    @Test
    public void appStartsWithHotFixInitialized() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        initHotFix();

        assertLoad(14, 0); // 本地没有补丁可以加载
        File sophix = new File(app.getFilesDir(), "sophix");
        for (String dir : new String[]{"download", "patch", "libs"}) {
            assertTrue(dir, new File(sophix, dir).isDirectory());
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("http://127.0.0.1:" + server.port(), SophixConfig.scheme + SophixConfig.host);
    }

    @Test
    public void queryWithoutNewPatchEndsInNoPatchCode() throws Exception {
        initHotFix();
        assertLoad(14, 0);

        SophixManager.getInstance().queryAndLoadNewPatch();

        assertLoad(6, 0); // 服务端没有最新可用的补丁
        assertEquals(Arrays.asList("update:0"), server.calls());
    }

    @Test
    public void queryFindingPatchDownloadsLoadsAndReportsIt() throws Exception {
        server.setOfferPatch(true);
        initHotFix();
        assertLoad(14, 0);

        SophixManager.getInstance().queryAndLoadNewPatch();

        assertLoad(9, 1); // patch download success
        assertLoad(1, 1); // 补丁加载成功
        assertTrue(new File(app.getFilesDir(), "sophix/patch/sophix-patch.jar").isFile());
        awaitCall("200:1");
        awaitCall("100:1");
    }

    @Test
    public void relaunchLoadsTheDownloadedPatchAndSkipsTheSameVersion() throws Exception {
        server.setOfferPatch(true);
        initHotFix();
        assertLoad(14, 0);
        SophixManager.getInstance().queryAndLoadNewPatch();
        assertLoad(9, 1);
        assertLoad(1, 1);

        initHotFix(); // 重启应用

        assertLoad(1, 1);
        SophixManager.getInstance().queryAndLoadNewPatch();
        assertLoad(7, 1); // 版本不高于当前补丁, 不再下载
    }
}
