package com.telvovex.posonline.kashangke.view.mainytmb.message;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The alarm location screen that a message with a position opens. */
@RunWith(RobolectricTestRunner.class)
public class AlertMsgLocationActivityTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        loggedIn(server, "868120100000011", 1, "深圳测试车");
    }

    @After
    public void tearDown() {
        TestSupport.stopPlatform(server);
    }

    /** The screen as the message list opens it: the alarm, read from the platform's JSON, in the intent. */
    private AlertMsgLocationActivity open(PushMsgPollEntity alarm) {
        Intent intent = new Intent(TestSupport.app(), AlertMsgLocationActivity.class).putExtra(AlertMsgLocationActivity.KEY_ALERT_ENTITY, alarm);
        return Robolectric.buildActivity(AlertMsgLocationActivity.class, intent).setup().get();
    }

    @Test
    public void theAlarmIsMarkedOnTheMapWithItsTimeContentAndAddress() {
        JsonObject sos = server.alarms().get(0);
        PushMsgPollEntity alarm = new Gson().fromJson(sos, PushMsgPollEntity.class);
        AlertMsgLocationActivity activity = open(alarm);
        View screen = activity.getWindow().getDecorView();
        BaiduMap map = mapOf(screen);

        Marker marker = overlays(map, Marker.class).get(0);
        assertEquals(R.drawable.icon_alarmposition, marker.getIcon().getResourceId());
        assertEquals(sos.get("BLatitude").getAsDouble(), marker.getPosition().latitude, 0);
        assertEquals(sos.get("BLongitude").getAsDouble(), marker.getPosition().longitude, 0);
        assertTrue(same(marker.getPosition(), map.getMapStatus().target));
        assertEquals("深圳测试车", text(screen, R.id.tv_terName));
        assertEquals(sos.get("AlarmTime").getAsString(), text(screen, R.id.tv_alert_time));
        assertEquals("深圳测试车:SOS报警", text(screen, R.id.tv_alert_content));
        TestSupport.waitFor("the address", () -> text(screen, R.id.tv_alert_address)
                .equals(TestSupport.app().getString(R.string.address_text) + "广东省深圳市南山区深南大道附近103米"));
    }
}
