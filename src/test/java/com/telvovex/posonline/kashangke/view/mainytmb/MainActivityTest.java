package com.telvovex.posonline.kashangke.view.mainytmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.PlatformServer;

/** The main screen: its four tabs and the current device's name (the unread badge: service.PushServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = SignedIn.start("demo", 1);
        main = SignedIn.startMain();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.stopPlatform(server);
    }

    @Test
    public void tabsSwitchFragmentsAndTheCurrentDeviceIsNamed() {
        MainActivity a = main.get();
        TextView name = a.findViewById(R.id.tv_device_name);
        assertEquals("当前设备:深圳测试车", name.getText().toString());
        assertTrue(a.mainFragment.isVisible());

        a.findViewById(R.id.rl_main_location_server).performClick();
        SignedIn.idleFor(100);
        assertTrue(a.locattionServerFragment.isVisible());
        assertTrue(a.mainFragment.isHidden());

        a.findViewById(R.id.rl_main_shebei_guanli).performClick();
        SignedIn.idleFor(100);
        assertTrue(a.sheBeiManagerFragment.isVisible());
        assertTrue(a.locattionServerFragment.isHidden());
        TextView title = a.sheBeiManagerFragment.getView().findViewById(R.id.tv_title);
        assertEquals("深圳测试车", title.getText().toString());

        a.findViewById(R.id.rl_main_msg_center).performClick();
        SignedIn.idleFor(100);
        assertTrue(a.msgCenterFragment.isVisible());
        a.findViewById(R.id.rl_main_ytmb).performClick();
        SignedIn.idleFor(100);
        assertTrue(a.mainFragment.isVisible());
        assertTrue(a.msgCenterFragment.isHidden());
    }

    @Test
    public void theNoticeReceiverTakesOnlyTheAppsOwnBroadcasts() {
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf((Application) TestSupport.app()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof MainActivity.MyBroadcastReceiver) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                found++;
            }
        }
        assertEquals(1, found);
    }
}
