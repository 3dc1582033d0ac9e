package com.telvovex.posonline.kashangke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MainPollGetMsgCenterFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MsgTestSupport;
import com.telvovex.posonline.kashangke.view.mainytmb.message.msgset.MsgSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformServer;

/** The agent's polling service obeys the message settings (counting, telling the tab and notifying: MainPollGetMsgCenterFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class PollGetServiceTest {

    private PlatformServer server;
    private ServiceController<PollGetService> poll;
    private Context app;
    private final List<Integer> counts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver tab = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            counts.add(intent.getIntExtra("AlertCount", -1));
        }
    };

    @Before
    public void setUp() {
        app = TestSupport.app();
        server = TestSupport.startPlatform();
        MsgTestSupport.login(server, "agent", "1002", "agent");
        app.registerReceiver(tab, new IntentFilter("com.telvovex.posonline.kashangke.view.mainytmb.message.PollGetBroadcastReceiver"),
                Context.RECEIVER_NOT_EXPORTED);
        // started as the message tab starts it for an agent
        MainPollGetMsgCenterFragment.initAlertMsgPushService(app);
        poll = MsgTestSupport.run(PollGetService.class, MsgTestSupport.startedService(PollGetService.class));
    }

    @After
    public void tearDown() {
        poll.destroy();
        app.unregisterReceiver(tab);
        TestSupport.drain();
        server.stop();
    }

    private int nextCount() {
        int seen = counts.size();
        long[] sent = {0};
        // a refresh that comes before the worker waits again is lost (the worker then polls 30 s later): send it each second
        TestSupport.waitFor("a count", () -> {
            if (System.currentTimeMillis() - sent[0] > 1000) {
                app.sendBroadcast(new Intent(MsgSettingActivity.POLL_GET_SERVICE_ACTION).putExtra(PollGetService.REFRESH_ALERT_COUNT, true));
                sent[0] = System.currentTimeMillis();
            }
            return counts.size() > seen;
        });
        return counts.get(counts.size() - 1);
    }

    @Test
    public void obeysTheTypeSwitchesAndDoNotDisturbSetInMsgSetting() {
        TestSupport.waitFor("the first notification", () -> !MsgTestSupport.notifications().isEmpty());
        MsgSettingActivity screen = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        ListView types = screen.findViewById(R.id.lv_msg_type);
        TestSupport.waitFor("the alert types", () -> types.getAdapter() != null);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if (((TextView) row.findViewById(R.id.tv_msg)).getText().toString().equals("断电报警")) {
                ((CheckBox) row.findViewById(R.id.cb_onoff)).performClick(); // 关闭断电报警
            }
        }
        ((RadioGroup) screen.findViewById(R.id.rg_mian_da_rao)).check(R.id.rb_mian_da_rao_open);
        ((CheckBox) screen.findViewById(R.id.cb_vibrate)).performClick(); // an agent's starts off
        screen.findViewById(R.id.tv_return).performClick();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        assertEquals(1, nextCount()); // DD no longer counted
        assertTrue(MsgTestSupport.notifications().isEmpty());
        SharedPreferences settings = app.getSharedPreferences("userMsgLastUpdateTime", 0); // what the service reads
        assertEquals("open", settings.getString("1002mian_da_rao_value", null));
        assertTrue(settings.getBoolean("1002value_vibrate", false));
    }

    @Test
    public void theChosenSoundGoesWithTheNotificationAndOnlyTheServiceVibrates() {
        Intent set = new Intent(MsgSettingActivity.POLL_GET_SERVICE_ACTION).putExtra("UserId", "1002");
        app.sendBroadcast(new Intent(set).putExtra("from_voice_set", true).putExtra("1002value_voice", true).putExtra("1002value_vibrate", true));
        app.sendBroadcast(new Intent(set).putExtra("voice_value_item", "1"));
        nextCount();
        Uri chosen = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_voice1);
        TestSupport.waitFor("the notification with the chosen sound",
                () -> MsgTestSupport.notifications().stream().anyMatch(n -> chosen.equals(n.sound)));
        assertEquals(0, MsgTestSupport.notifications().get(0).defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void aStartWithTheStopFlagEndsThePolling() {
        nextCount();
        poll.withIntent(new Intent(app, PollGetService.class).putExtra("stopRun", true)).startCommand(0, 2);
        app.sendBroadcast(new Intent(MsgSettingActivity.POLL_GET_SERVICE_ACTION).putExtra(PollGetService.REFRESH_ALERT_COUNT, true));
        TestSupport.waitFor("the polling to end", () -> ShadowLog.getLogsForTag("PollGetService").stream()
                .anyMatch(log -> log.msg.contains("while循环结束")));
    }
}
