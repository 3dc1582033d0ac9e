package com.telvovex.posonline.kashangke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MsgTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The two daemons start each other, DaemonService restarts Getui every half hour, and a boot starts them for a logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    private final List<ServiceController<?>> running = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.app();
    }

    @After
    public void tearDown() {
        for (ServiceController<?> s : running) {
            s.destroy();
        }
        PushManager.getInstance().stopService(app);
    }

    /** Waits for the service to be started (again), ignoring other starts. */
    private static void waitForStart(Class<?> cls) {
        TestSupport.waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent i : MsgTestSupport.startedServices()) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theDaemonsStartEachOtherAndRestartGetuiEveryHalfHour() throws Exception {
        running.add(MsgTestSupport.run(Daemon2Service.class, new Intent(app, Daemon2Service.class)));
        waitForStart(DaemonService.class);

        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, new Intent(app, DaemonService.class)).create();
        Field last = DaemonService.class.getDeclaredField("mLastStartTime");
        last.setAccessible(true);
        last.setLong(daemon.get(), System.currentTimeMillis() - 30 * 60 * 1000); // 半小时前启动
        running.add(daemon.startCommand(0, 1));
        waitForStart(GeTuiPushService.class);
        waitForStart(Daemon2Service.class);
    }

    @Test
    public void aBootStartsTheDaemonOnlyWhenTheAppRanThem() {
        SPUtils.putBoolean(app, "isRunService", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(MsgTestSupport.startedService(DaemonService.class));

        SPUtils.putBoolean(app, "isRunService", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DaemonService.class.getName(), MsgTestSupport.startedService(DaemonService.class).getComponent().getClassName());
    }
}
