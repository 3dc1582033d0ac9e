package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.PlatformServer;

/** The more-device map: markers of the shown devices, the panel, the arrows, all devices, choosing the current one. */
@RunWith(RobolectricTestRunner.class)
public class MoreDeviceMapTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        loggedIn(server, "868120100000011", 1, "深圳测试车");
        phoneAt(22.5300, 113.9300);
    }

    @After
    public void tearDown() {
        TestSupport.stopPlatform(server);
    }

    private static Marker markerWithIcon(BaiduMap map, int icon) {
        for (Marker m : overlays(map, Marker.class)) {
            if (m.getIcon().getResourceId() == icon) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void markersPanelArrowsAndChoosingTheCurrentDevice() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.rl_main_location_server).performClick();
        View tab = ((MainLocationServerFragment) main.locattionServerFragment).getView();
        TestSupport.waitFor("the more-device button", () -> tab.findViewById(R.id.rl_more_device).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.rl_more_device).performClick();
        mainController.pause().stop();
        MoreDeviceLocationActivity more = Robolectric.buildActivity(MoreDeviceLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = more.getWindow().getDecorView();
        BaiduMap map = mapOf(screen);
        TestSupport.waitFor("the markers", () -> overlays(map, Marker.class).size() >= 2);
        TestSupport.drain(); // the three loads of the start (onCreate, onStart, onResume)
        // the shown devices 1 (moving) and 2 (static), both in view
        Marker first = markerWithIcon(map, R.drawable.baidumap_device_icon_moving);
        Marker second = markerWithIcon(map, R.drawable.baidumap_device_icon_stop);
        LatLng centre = map.getMapStatus().target;
        assertEquals((first.getPosition().latitude + second.getPosition().latitude) / 2, centre.latitude, 1e-9);
        assertEquals((first.getPosition().longitude + second.getPosition().longitude) / 2, centre.longitude, 1e-9);

        View panel = more.findViewById(R.id.ll_device_info);
        assertEquals(View.GONE, panel.getVisibility());
        // a load that lands late rebuilds the markers: the one tapped is looked up when it is tapped
        assertTrue(map.performMarkerClick(markerWithIcon(map, R.drawable.baidumap_device_icon_moving)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("深圳测试车", text(screen, R.id.tv_device_name));
        assertEquals(TestSupport.app().getString(R.string.device_status_text) + "行驶", text(screen, R.id.tv_device_state));
        assertEquals("42.5km/h", text(screen, R.id.tv_speed));
        TestSupport.waitFor("the address", () -> text(screen, R.id.tv_address).endsWith("广东省深圳市南山区深南大道附近103米"));

        more.findViewById(R.id.ib_right_arrow).performClick();
        assertEquals("广州货车", text(screen, R.id.tv_device_name));
        assertFalse(more.findViewById(R.id.ib_right_arrow).isEnabled());
        assertTrue(same(second.getPosition(), map.getMapStatus().target));
        TestSupport.waitFor("the address", () -> text(screen, R.id.tv_address).endsWith("广东省广州市天河区天河路"));
        more.findViewById(R.id.ib_left_arrow).performClick();
        assertEquals("深圳测试车", text(screen, R.id.tv_device_name));
        assertFalse(more.findViewById(R.id.ib_left_arrow).isEnabled());
        more.findViewById(R.id.btn_quan_ping).performClick();
        assertTrue(same(centre, map.getMapStatus().target));
        more.findViewById(R.id.ll_device_info_text).performClick();
        assertTrue(same(first.getPosition(), map.getMapStatus().target));

        // device 2 becomes the current device, and the location tab shows it
        assertTrue(map.performMarkerClick(markerWithIcon(map, R.drawable.baidumap_device_icon_stop)));
        more.findViewById(R.id.ib_select_single_device).performClick();
        assertTrue(more.isFinishing());
        assertEquals(2, MyApplication.terId);
        assertEquals("868120100000029", MyApplication.imeiNumber);
        assertEquals("2", SPUtils.getString(more, "TER_ID", ""));
        mainController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor("device 2 on the tab", () -> mapOf(tab).getInfoWindow() != null
                && "广州货车".equals(text(mapOf(tab).getInfoWindow().getBitmapDescriptor().getView(), R.id.tv_title)));
    }

    @Test
    public void anAccountWithoutShownDevicesSeesAllItsDevices() {
        MyApplication.userName = "agent";
        MoreDeviceLocationActivity more = Robolectric.buildActivity(MoreDeviceLocationActivity.class).setup().get();
        BaiduMap map = mapOf(more.getWindow().getDecorView());
        TestSupport.waitFor("the markers", () -> overlays(map, Marker.class).size() == 4);
        assertEquals(1, overlays(map, Marker.class).stream().filter(m -> m.getIcon().getResourceId() == R.drawable.baidumap_device_icon_offline).count());
    }
}
