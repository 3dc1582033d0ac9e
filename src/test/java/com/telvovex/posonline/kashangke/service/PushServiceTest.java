package com.telvovex.posonline.kashangke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.DialogActivity;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MsgTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.PlatformServer;
import standin.PushSocketServer;

/** The socket push: notices logged in for, stored once, acknowledged, shown on the main screen; the off-line notice. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private PlatformServer server;
    private PushSocketServer push;
    private ActivityController<MainActivity> main;
    private ServiceController<PushService> service;
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.app();
        server = TestSupport.startPlatform();
        push = PushSocketServer.start(0, server);
        SPUtils.putString(app, "PUSH_SERVER", "127.0.0.1:" + push.port());
        MsgTestSupport.login(server, "demo", "1001", "user");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TestSupport.drain();
        push.stop();
        server.stop();
    }

    private void startPush() {
        Intent start = new Intent(app, PushService.class)
                .putExtra("userName", "demo").putExtra("password", "123456").putExtra("userId", "1001");
        service = MsgTestSupport.run(PushService.class, start);
        TestSupport.waitFor("the push login", () -> push.isOnline("1001"));
    }

    private List<NoticeType> stored() {
        return new PushMsgDao(app).getAllPushMsgByTitle("demo", null, 20, 0);
    }

    @Test
    public void noticesAreStoredAcknowledgedAndShownOnTheMainScreenAndGoingOffLineAsksToLogOut() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        startPush();

        push.push("1001", "7", "4", "报警", "深圳测试车 断电报警");
        TestSupport.waitFor("the acknowledgement", () -> push.acked("1001").contains("7"));
        TestSupport.waitFor("the badge", () -> "1".contentEquals(main.get().tv_alert_count.getText()));
        assertEquals("深圳测试车 断电报警", ((MainMainFragment) main.get().mainFragment).tv_pushmsg.getText().toString());
        assertEquals("深圳测试车 断电报警", stored().get(0).getContent());
        assertEquals("报警", stored().get(0).getTitle());
        assertEquals(1, MyApplication.noticeList.size());

        push.push("1001", "8", null, "通知", app.getString(R.string.push_offline));
        Intent dialog = TestSupport.nextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("2", main.get().tv_alert_count.getText().toString());
        assertEquals("4", stored().get(0).getType()); // no type sent
        assertFalse(PushService.isrun);
    }

    @Test
    public void aNoticeAlreadyReceivedIsRefused() {
        NoticeType earlier = new NoticeType();
        earlier.set_id("6");
        earlier.setUserid("demo");
        earlier.setType("4");
        earlier.setTitle("报警");
        earlier.setContent("广州货车 震动报警");
        earlier.setTime("2024-01-02  03:04:05");
        new PushMsgDao(app).insertTable(earlier);
        startPush();

        // in one read with a new one: the refused one is acknowledged, not stored again; the new one after it is stored
        push.push("1001", "6", "4", "报警", "广州货车 震动报警");
        push.push("1001", "7", "4", "报警", "深圳测试车 断电报警");
        TestSupport.waitFor("the refusal", () -> app.getString(R.string.repush).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the acknowledgement", () -> push.acked("1001").contains("7"));
        // so is one received earlier in this session
        push.push("1001", "7", "4", "报警", "深圳测试车 断电报警");
        push.push("1001", "8", "4", "报警", "广州货车 断电报警");
        TestSupport.waitFor("the acknowledgement", () -> push.acked("1001").contains("8"));
        assertEquals(Arrays.asList("6", "7", "7", "8"), push.acked("1001"));
        assertEquals(3, stored().size());
    }

    @Test
    public void aServerWhoseAuthenticationCodeIsWrongIsLeftWithoutTakingItsNotices() throws IOException {
        ServerSocket other = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        SPUtils.putString(app, "PUSH_SERVER", "127.0.0.1:" + other.getLocalPort());
        AtomicInteger logins = new AtomicInteger();
        Thread answers = new Thread(() -> {
            try {
                while (true) { // each login: a code that is not md5(uid + date + key), then a notice
                    OutputStream out = other.accept().getOutputStream();
                    logins.incrementAndGet();
                    out.write("EA000123456789abcdef#*MG200168680000001001,EB,".getBytes(StandardCharsets.US_ASCII));
                    out.write("9$$4$$报警$$深圳测试车 断电报警#".getBytes(StandardCharsets.UTF_16BE));
                }
            } catch (IOException ignored) {
            }
        });
        answers.setDaemon(true);
        answers.start();
        service = MsgTestSupport.run(PushService.class, new Intent(app, PushService.class)
                .putExtra("userName", "demo").putExtra("password", "123456").putExtra("userId", "1001"));
        TestSupport.waitFor("a new login or the notice taken", () -> logins.get() > 1 || !stored().isEmpty());
        other.close();
        assertTrue(stored().isEmpty());
    }
}
