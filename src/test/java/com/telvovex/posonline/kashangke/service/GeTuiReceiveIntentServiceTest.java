package com.telvovex.posonline.kashangke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.dao.poll.getpush.PushMsgPollDao;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MainPollGetMsgCenterFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MsgTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.PlatformServer;

/** Getui push for the other roles: the client id bound on the platform, pushed alarms stored, shown and notified, unbound at logout. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiveIntentServiceTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.app();
        server = TestSupport.startPlatform();
        PushManager.getInstance().stopService(app); // no Getui session left from an earlier test
        MsgTestSupport.login(server, "demo", "1001", "user");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        PushManager.getInstance().stopService(app);
        TestSupport.drain();
        server.stop();
    }

    /** Runs the Getui events the SDK sent to the app's intent service, as the system runs a started service. */
    private static void runGetuiEvents() {
        for (Intent i : MsgTestSupport.startedServices()) {
            if (i.getComponent().getClassName().equals(GeTuiReceiveIntentService.class.getName())) {
                MsgTestSupport.run(GeTuiReceiveIntentService.class, i);
            }
        }
    }

    @Test
    public void theClientIdIsBoundAPushedAlarmIsStoredShownAndNotifiedAndLogoutUnbinds() {
        // the user grants what the message tab asks for before Getui starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        runGetuiEvents();
        TestSupport.waitFor("the client id bound", () -> !server.getuiBindings().isEmpty());
        JsonObject binding = server.getuiBindings().values().iterator().next();
        assertEquals("1001", binding.get("userId").getAsString());
        assertEquals("kashangke-getui-app", binding.get("AppId").getAsString());
        assertEquals(Tools.getMyUUID(app), binding.get("deviceId").getAsString());

        main.get().findViewById(R.id.rl_main_msg_center).performClick();
        MainPollGetMsgCenterFragment tab = (MainPollGetMsgCenterFragment) main.get().msgCenterFragment;
        MsgTestSupport.settle(tab);
        JsonObject alarm = server.addAlarm(1, "SOS", "SOS报警");
        alarm.addProperty("UserId", 1001);
        assertTrue(PushManager.getInstance().deliver(app, alarm.toString().getBytes(StandardCharsets.UTF_8)));
        runGetuiEvents();

        ListView lv = tab.getView().findViewById(R.id.lv_details);
        TestSupport.waitFor("the alarm in the open tab", () -> lv.getAdapter().getCount() == 1 + 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("深圳测试车:SOS报警", ((TextView) row.findViewById(R.id.tv_pushdesc)).getText().toString());
        assertEquals("1", main.get().tv_alert_count.getText().toString());
        List<PushMsgPollEntity> stored = new PushMsgPollDao(app).getAllPushMsgByUserId("1001", 50, 1);
        assertEquals(1, stored.size());
        assertEquals(alarm.get("AlarmId").getAsLong(), stored.get(0).AlarmId);
        Notification n = MsgTestSupport.notifications().get(0);
        assertEquals(app.getString(R.string.onlinemsg), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("SOS报警", MsgTestSupport.text(n));

        MainMainFragment.exitAccount(main.get());
        TestSupport.waitFor("the client id unbound", () -> server.getuiBindings().isEmpty());
        assertFalse(SPUtils.getBoolean(app, "isRunService", true));
    }

    @Test
    public void aRefusedBindingShowsThePlatformsMessage() {
        MyApplication.passWord = "654321";
        GeTuiReceiveIntentService.mIsMainActivityDestroy = false; // as MainActivity.onCreate leaves it
        // Getui started from the application context, as DaemonService does it
        MainPollGetMsgCenterFragment.initAlertMsgPushService(app);
        runGetuiEvents();
        TestSupport.waitFor("the refusal", () -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.getuiBindings().isEmpty());
    }
}
