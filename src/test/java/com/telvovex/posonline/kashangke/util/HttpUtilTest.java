package com.telvovex.posonline.kashangke.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvovex.posonline.kashangke.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

/** The blocking request that every job makes: its answer, and the address it goes to. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        HttpUtil.baseUrl = server.url() + "api/";
    }

    @After
    public void tearDown() {
        TestSupport.stopPlatform(server);
    }

    private static FutureTask<String> get(HttpUtil http, String url) {
        FutureTask<String> call = new FutureTask<>(() -> http.executeVolley("get", url, null));
        Thread caller = new Thread(call);
        caller.setDaemon(true);
        caller.start();
        return call;
    }

    @Test
    public void anAnswerDeliveredBeforeTheCallerWaitsIsReturned() throws Exception {
        HttpUtil http = new HttpUtil(TestSupport.app());
        FutureTask<String> call;
        synchronized (http) { // the caller cannot start waiting until the answer has been delivered
            call = get(http, "app/getlist?code=x");
            TestSupport.waitFor("the answer", () -> !ShadowLog.getLogsForTag("success").isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(call.get(10, TimeUnit.SECONDS).contains("\"Vers\":[]"));
    }

    @Test
    public void aChatRequestLeavesTheAddressOfTheOtherRequests() {
        FutureTask<String> call = get(new HttpUtil(TestSupport.app(), true), server.url() + "api/app/getlist?code=x");
        TestSupport.waitFor("the answer", call::isDone);
        assertEquals(server.url() + "api/", HttpUtil.baseUrl);
    }
}
