package com.telvovex.posonline.kashangke.view.mainytmb.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.dao.poll.getpush.PushMsgPollDao;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.service.PollGetService;
import com.telvovex.posonline.kashangke.util.TimeUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.SignedIn;
import com.telvovex.posonline.kashangke.view.mainytmb.message.msgset.MsgSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** The message tab of the main screen: alarms polled (agent) or pushed (others) into the local database, listed, read, cleared; its banners. */
@RunWith(RobolectricTestRunner.class)
public class MainPollGetMsgCenterFragmentTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;
    private ServiceController<PollGetService> poll;
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.app();
        server = TestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        if (poll != null) {
            poll.destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TestSupport.drain();
        server.stop();
    }

    private MainPollGetMsgCenterFragment openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_main_msg_center).performClick();
        MainPollGetMsgCenterFragment tab = (MainPollGetMsgCenterFragment) main.get().msgCenterFragment;
        MsgTestSupport.settle(tab);
        return tab;
    }

    private static ListView list(MainPollGetMsgCenterFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.lv_details);
    }

    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String desc(ListView lv, int position) {
        return ((TextView) row(lv, position).findViewById(R.id.tv_pushdesc)).getText().toString();
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Alarms as a Getui push stores them: minute k of one hour, even ones with a position. */
    private void pushed(int count, int readUpTo) {
        PushMsgPollDao dao = new PushMsgPollDao(app);
        for (int k = 1; k <= count; k++) {
            PushMsgPollEntity e = new PushMsgPollEntity();
            e.AlarmId = k;
            e.TerId = 1;
            e.IMEI = "868120100000011";
            e.TerName = "深圳测试车";
            e.AlarmCode = "SOS";
            e.AlarmContent = "SOS报警" + k;
            e.PushContent = "深圳测试车:SOS报警" + k;
            e.CreateTime = String.format("2024-05-10 10:%02d:00", k);
            e.AlarmTime = e.CreateTime;
            if (k % 2 == 0) {
                e.Latitude = 22.54;
                e.Longitude = 113.95;
            }
            dao.insertTable(e, "1001");
        }
        for (int k = 1; k <= readUpTo; k++) {
            dao.updataIsreadForAlarmId("1001", "" + k);
        }
    }

    @Test
    public void pollModeCountsThenFetchesAndStoresTheNewAlarms() {
        MsgTestSupport.login(server, "agent", "1002", "agent");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        poll = MsgTestSupport.run(PollGetService.class, MsgTestSupport.startedService(PollGetService.class));
        TextView badge = main.get().tv_alert_count;
        // the agent's devices had SOS 20 min and DD 2 h ago within the polled day
        TestSupport.waitFor("the polled count on the badge", () -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
        TestSupport.waitFor("the notification", () -> !MsgTestSupport.notifications().isEmpty());
        assertEquals(app.getString(R.string.have_duoshao_alert_msg, 2), MsgTestSupport.text(MsgTestSupport.notifications().get(0)));

        main.get().findViewById(R.id.rl_main_msg_center).performClick();
        MainPollGetMsgCenterFragment tab = (MainPollGetMsgCenterFragment) main.get().msgCenterFragment;
        TestSupport.waitFor("the fetched alarms", () -> list(tab).getAdapter().getCount() == 4);
        MsgTestSupport.settle(tab);

        // the fetch covers two days (CWL 26 h ago too) and keeps them, newest first
        List<PushMsgPollEntity> stored = new PushMsgPollDao(app).getAllPushMsgByUserId("1002", 50, 1);
        assertEquals(3, stored.size());
        assertEquals("SOS", stored.get(0).AlarmCode);
        assertEquals("DD", stored.get(1).AlarmCode);
        assertEquals("CWL", stored.get(2).AlarmCode);
        assertEquals("深圳测试车:SOS报警", desc(list(tab), 0));
        assertEquals(View.GONE, badge.getVisibility());
        // the newest alarm's time went to the polling service, which counts from there on
        long newest = TimeUtil.convertTimeToLong(stored.get(0).CreateTime);
        TestSupport.waitFor("the polling start time", () -> app.getSharedPreferences("userMsgLastUpdateTime", 0).getLong("1002newMsgStartTime", 0) == newest);
    }

    @Test
    public void pushedAlarmsListUnreadAndNewestFirstPageByPageAndARowOpensItsLocation() {
        MsgTestSupport.login(server, "demo", "1001", "user");
        pushed(55, 40);
        MainPollGetMsgCenterFragment tab = openTab();
        ListView lv = list(tab);

        assertEquals(50 + 1, lv.getAdapter().getCount()); // first page and the footer
        assertEquals("深圳测试车:SOS报警55", desc(lv, 0));
        assertEquals("深圳测试车:SOS报警54", desc(lv, 1));
        assertEquals("15", main.get().tv_alert_count.getText().toString());
        assertEquals(View.VISIBLE, row(lv, 14).findViewById(R.id.v_item_push_unread).getVisibility());
        assertEquals("深圳测试车:SOS报警40", desc(lv, 15)); // the newest read one, after the 15 unread
        assertEquals(View.GONE, row(lv, 15).findViewById(R.id.v_item_push_unread).getVisibility());

        // a row without a position is only marked read; one with a position opens it
        row(lv, 0).performClick();
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.v_item_push_unread).getVisibility());
        row(lv, 1).performClick();
        Intent location = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AlertMsgLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(54, ((PushMsgPollEntity) location.getSerializableExtra("AlertEntity")).AlarmId);
        assertEquals(13, new PushMsgPollDao(app).getPushMsgNoReadNumForUserId("1001"));

        // pulling up at the bottom loads the next page
        lv.setSelection(50);
        TestSupport.waitFor("the end of the list", () -> !lv.canScrollVertically(1));
        drag(tab.getView().findViewById(R.id.srf_refresh), 400, 100);
        TestSupport.waitFor("the second page", () -> lv.getAdapter().getCount() == 55 + 1);
        assertEquals("深圳测试车:SOS报警1", desc(lv, 54));
    }

    @Test
    public void whenPushedAlarmsStopArrivingTheTabTurnsToPolling() {
        MsgTestSupport.login(server, "demo", "1001", "user");
        openTab();
        MsgTestSupport.startedServices();
        // the check every 30 s counts the alarms newer than the last one listed: none, then one that no push brought, twice
        for (int check = 1; check <= 3; check++) {
            SignedIn.idleFor(30 * 1000);
            TestSupport.drain();
            if (check == 1) {
                server.addAlarm(1, "SOS", "SOS报警");
            }
        }
        assertNotNull(MsgTestSupport.startedService(PollGetService.class));
    }

    @Test
    public void anAlertSwitchKeepsItsStateWhenItsRowIsDrawnAgain() {
        MsgTestSupport.login(server, "demo", "1001", "user");
        MsgSettingActivity screen = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        ListView switches = screen.findViewById(R.id.lv_msg_type);
        TestSupport.waitFor("the alert types", () -> switches.getAdapter() != null);
        View first = row(switches, 0);
        ((CheckBox) first.findViewById(R.id.cb_onoff)).performClick(); // 关闭
        // scrolled off and back: the list draws the row again in a recycled view
        View again = switches.getAdapter().getView(0, row(switches, 1), switches);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_onoff)).isChecked());
    }

    @Test
    public void pullToRefreshMarksAllReadAndClearingAsksFirst() {
        MsgTestSupport.login(server, "demo", "1001", "user");
        pushed(3, 0);
        MainPollGetMsgCenterFragment tab = openTab();
        TextView badge = main.get().tv_alert_count;
        assertEquals("3", badge.getText().toString());
        PushMsgPollDao dao = new PushMsgPollDao(app);

        drag(tab.getView().findViewById(R.id.srf_refresh), 50, 400);
        TestSupport.waitFor("all read", () -> dao.getPushMsgNoReadNumForUserId("1001") == 0 && badge.getVisibility() == View.GONE);
        MsgTestSupport.settle(tab);
        assertEquals(3 + 1, list(tab).getAdapter().getCount());

        tab.getView().findViewById(R.id.tv_clear_msg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.getPushMsgNumForUserId("1001"));
        assertEquals(1, list(tab).getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.rl_null_msg).getVisibility());

        // nothing left: no question, a toast
        tab.getView().findViewById(R.id.tv_clear_msg).performClick();
        assertEquals(app.getString(R.string.nullmessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertSettingsFromTheServerAndFromMsgSettingShowAsBannersAndReachTheServer() {
        MsgTestSupport.login(server, "demo", "1001", "user");
        server.setWarnSetting("1001", Tools.getMyUUID(app), "SOS,DD");
        MainPollGetMsgCenterFragment tab = openTab();
        TextView types = (TextView) tab.getView().findViewById(R.id.tv_custom_msg);
        TestSupport.waitFor("the synced alert types", () -> types.getVisibility() == View.VISIBLE);
        assertTrue(types.getText().toString().contains("SOS报警"));
        assertTrue(types.getText().toString().contains("断电报警"));
        assertFalse(types.getText().toString().contains("震动报警"));

        tab.getView().findViewById(R.id.tv_setting).performClick();
        Intent setting = TestSupport.nextStartedActivity();
        MsgSettingActivity screen = Robolectric.buildActivity(MsgSettingActivity.class, setting).setup().get();
        ListView switches = screen.findViewById(R.id.lv_msg_type);
        List<String> off = new ArrayList<>();
        for (int i = 0; i < switches.getAdapter().getCount(); i++) {
            View row = row(switches, i);
            CheckBox onoff = row.findViewById(R.id.cb_onoff);
            String text = ((TextView) row.findViewById(R.id.tv_msg)).getText().toString();
            if (!onoff.isChecked()) {
                off.add(text);
            }
            if (text.equals("震动报警") || text.equals("断电报警")) {
                onoff.performClick(); // 打开震动报警, 关闭断电报警
            }
        }
        assertEquals(2, off.size()); // ZD and CWL as synced
        ((RadioGroup) screen.findViewById(R.id.rg_mian_da_rao)).check(R.id.rb_mian_da_rao_open);
        screen.findViewById(R.id.tv_return).performClick();

        main.pause().resume();
        assertTrue(types.getText().toString().contains("震动报警"));
        assertFalse(types.getText().toString().contains("出围栏报警"));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_custom_msg_mian_da_rao).getVisibility());

        // the types that are on went to the platform, so the next start's sync keeps them
        TestSupport.waitFor("the setting on the platform", () -> "SOS,ZD".equals(server.warnSetting("1001", Tools.getMyUUID(app))));
        main.pause().stop().destroy();
        MainPollGetMsgCenterFragment next = openTab();
        TestSupport.drain();
        String synced = ((TextView) next.getView().findViewById(R.id.tv_custom_msg)).getText().toString();
        assertTrue(synced.contains("震动报警"));
        assertFalse(synced.contains("断电报警"));
    }
}
