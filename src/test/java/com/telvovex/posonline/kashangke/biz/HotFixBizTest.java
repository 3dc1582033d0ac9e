package com.telvovex.posonline.kashangke.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.sophix.handler.CrashHandler;

import com.telvovex.posonline.kashangke.TestMyApplication;
import com.telvovex.posonline.kashangke.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import standin.PatchServer;

/**
 * The three hot-fix jobs, through HotFixBiz as MyApplication runs it: initHotFix at attachBaseContext,
 * queryAndLoadNewPatch at onCreate and on every screen's onResume. What HotFixBiz's listener receives is
 * what it logs under TAG_HOT_FIX ("mode=0  code=N ...").
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixBizTest {

    private PatchServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMyApplication.patchServer;
        Field last = HotFixBiz.class.getDeclaredField("mLastQueryTime");
        last.setAccessible(true);
        // HotFixBiz asks at most once a minute: let the minute pass
        last.setLong(null, 0L);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HotFixBiz.TAG_HOT_FIX)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartsWithHotFixInitialized() {
        TestSupport.waitFor("code 14", () -> logged("code=14")); // 本地没有补丁可以加载
        File sophix = new File(TestSupport.app().getFilesDir(), "sophix");
        for (String dir : new String[]{"download", "patch", "libs"}) {
            assertTrue(dir, new File(sophix, dir).isDirectory());
        }
    }

    @Test
    public void queryWithoutNewPatchEndsInNoPatchCode() {
        server.setOfferPatch(false);
        HotFixBiz.queryAndLoadNewPatch();
        TestSupport.waitFor("code 6", () -> logged("code=6")); // 服务端没有最新可用的补丁
        assertTrue(server.calls().contains("update:0"));
    }

    @Test
    public void queryFindingPatchDownloadsLoadsAndReportsIt() {
        server.setOfferPatch(true);
        try {
            HotFixBiz.queryAndLoadNewPatch();
            TestSupport.waitFor("code 1", () -> logged("code=1 ")); // 补丁加载成功
        } finally {
            server.setOfferPatch(false);
        }
        assertTrue(logged("code=9")); // downloaded
        assertTrue(new File(TestSupport.app().getFilesDir(), "sophix/patch/sophix-patch.jar").isFile());
        TestSupport.waitFor("the reports", () -> server.calls().contains("200:1") && server.calls().contains("100:1"));
    }

    @Test
    public void aCrashIsCounted() throws Exception {
        // initHotFix set the hot fix's crash handler; the system's handler behind it would end the process
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals(CrashHandler.class, handler.getClass());
        Field system = CrashHandler.class.getDeclaredField("defaultHandler");
        system.setAccessible(true);
        system.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> { });
        Field count = CrashHandler.class.getDeclaredField("crashCount"); // the handler lives as long as the process
        count.setAccessible(true);
        int before = count.getInt(handler);
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        assertEquals(before + 1, TestSupport.app().getSharedPreferences("sophix", 0).getInt("happ_crash_num", 0));
    }
}
