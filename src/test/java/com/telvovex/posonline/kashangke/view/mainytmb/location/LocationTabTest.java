package com.telvovex.posonline.kashangke.view.mainytmb.location;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The location tab of MainActivity: the device on the map, the map buttons and the one-key fence. */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {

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

    /** Starts MainActivity and opens its location tab. */
    private MainLocationServerFragment openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_main_location_server).performClick();
        TestSupport.waitFor("the tab", () -> ((MainLocationServerFragment) main.locattionServerFragment).isVisible());
        return (MainLocationServerFragment) main.locattionServerFragment;
    }

    private static int imageRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deviceIsShownWithItsInfoWindowAndTheButtonsMoveTheMap() {
        phoneAt(22.5300, 113.9300);
        MainLocationServerFragment tab = openTab();
        BaiduMap map = mapOf(tab.getView());
        TestSupport.waitFor("the info window", () -> map.getInfoWindow() != null);

        View window = map.getInfoWindow().getBitmapDescriptor().getView();
        JsonObject device = server.device(1);
        assertEquals("深圳测试车", text(window, R.id.tv_title));
        assertTrue(text(window, R.id.tv_map_item).endsWith("行驶"));
        assertTrue(text(window, R.id.tv5_map_item).endsWith("广东省深圳市南山区深南大道附近103米"));
        assertTrue(text(window, R.id.tv3_map_item).endsWith("GPS"));
        assertTrue(text(window, R.id.tv_right_three).endsWith("42.50Km/h"));
        assertTrue(text(window, R.id.tv_left_three).endsWith("0"));
        assertEquals("9", text(window, R.id.tv_gps));
        assertEquals("6", text(window, R.id.tv_beidou));
        assertTrue(text(window, R.id.tv2_map_item).endsWith(device.get("LocateTime").getAsString().substring(5, 16).replace('-', '/')));
        assertEquals(R.drawable.battery5, imageRes(window, R.id.iv_electricity));
        assertEquals(R.drawable.signal4, imageRes(window, R.id.iv_signal));

        // the device marker (direction 80 degrees: east) at the device's BD-09 position, which the map centres
        LatLng devicePoint = map.getInfoWindow().getPosition();
        Marker deviceMarker = null;
        for (Marker m : overlays(map, Marker.class)) {
            if (m.getIcon().getResourceId() == R.drawable.direction_3) {
                deviceMarker = m;
            }
        }
        assertTrue(same(devicePoint, deviceMarker.getPosition()));
        assertTrue(same(devicePoint, map.getMapStatus().target));

        tab.getView().findViewById(R.id.rl_my_location_click).performClick();
        LatLng phone = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.53, 113.93)).convert();
        TestSupport.waitFor("the map at the phone (in Baidu coordinates)", () -> same(phone, map.getMapStatus().target));
        tab.getView().findViewById(R.id.rl_car_choose).performClick();
        TestSupport.waitFor("the map at the device", () -> same(devicePoint, map.getMapStatus().target));

        float zoom = map.getMapStatus().zoom;
        tab.getView().findViewById(R.id.rl_zoomin).performClick();
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
        tab.getView().findViewById(R.id.rl_zoomout).performClick();
        assertEquals(zoom, map.getMapStatus().zoom, 0);
        tab.getView().findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.isTrafficEnabled());
        tab.getView().findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void oneKeyFenceIsCreatedRoundTheDeviceFoundOnTheNextStartAndDeletedAfterConfirmation() {
        phoneAt(22.5300, 113.9300);
        MainLocationServerFragment tab = openTab();
        BaiduMap map = mapOf(tab.getView());
        TestSupport.waitFor("the info window", () -> map.getInfoWindow() != null);

        tab.getView().findViewById(R.id.rl_yijianweilan).performClick();
        TestSupport.waitFor("the circle", () -> !overlays(map, Circle.class).isEmpty());
        Circle circle = overlays(map, Circle.class).get(0);
        assertEquals(300, circle.getRadius());
        assertTrue(same(map.getInfoWindow().getPosition(), circle.getCenter()));
        assertEquals(TestSupport.app().getString(R.string.yijianweilan), ShadowToast.getTextOfLatestToast());
        JsonObject fence = server.fences().get(0);
        assertEquals("868120100000011", fence.get("Name").getAsString());
        assertEquals(circle.getCenter().longitude + "," + circle.getCenter().latitude + ";300", fence.get("BRegion").getAsString());
        assertEquals(2, fence.get("AlarmType").getAsInt());

        // the next start of the app finds the fence again
        MainLocationServerFragment next = openTab();
        BaiduMap nextMap = mapOf(next.getView());
        TestSupport.waitFor("the circle found again", () -> !overlays(nextMap, Circle.class).isEmpty());
        assertTrue(same(circle.getCenter(), overlays(nextMap, Circle.class).get(0).getCenter()));

        next.getView().findViewById(R.id.rl_yijianweilan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, server.fences().size());
        next.getView().findViewById(R.id.rl_yijianweilan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the circle removed", () -> overlays(nextMap, Circle.class).isEmpty());
        assertTrue(server.fences().isEmpty());
        assertEquals(TestSupport.app().getString(R.string.yijianshanchu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaticDeviceShowsItsStayTimeInMinutesAndItsWeakerBatteryAndSignal() {
        loggedIn(server, "868120100000029", 2, "广州货车");
        phoneAt(23.1200, 113.3200);
        BaiduMap map = mapOf(openTab().getView());
        TestSupport.waitFor("the info window", () -> map.getInfoWindow() != null);
        View window = map.getInfoWindow().getBitmapDescriptor().getView();
        assertTrue(text(window, R.id.tv_map_item).endsWith("静止"));
        assertTrue(text(window, R.id.tv_left_three).matches(TestSupport.app().getString(R.string.douliu_time_text) + "3小时\\d+分"));
        assertTrue(text(window, R.id.tv3_map_item).endsWith(TestSupport.app().getString(R.string.base_station)));
        assertEquals(R.drawable.battery3, imageRes(window, R.id.iv_electricity));
        assertEquals(R.drawable.signal3, imageRes(window, R.id.iv_signal));
        assertEquals(1, overlays(map, Marker.class).stream().filter(m -> m.getIcon().getResourceId() == R.drawable.direction_5).count());
    }

    @Test
    public void theTabWaitsForThePhonePositionAndSaysWhatItCannotDo() {
        // device 4 is not one of demo's devices: the platform locates it but refuses a fence
        loggedIn(server, "868120100000045", 4, "杭州电动车");
        MainLocationServerFragment tab = openTab();
        BaiduMap map = mapOf(tab.getView());
        TestSupport.drain();
        assertNull(map.getInfoWindow());
        tab.getView().findViewById(R.id.rl_yijianweilan).performClick();
        assertEquals(TestSupport.app().getString(R.string.inlocation), ShadowToast.getTextOfLatestToast());

        Location phone = new Location(LocationManager.NETWORK_PROVIDER);
        phone.setLatitude(30.25);
        phone.setLongitude(120.13);
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        TestSupport.waitFor("the device", () -> map.getInfoWindow() != null);
        assertEquals("杭州电动车", text(map.getInfoWindow().getBitmapDescriptor().getView(), R.id.tv_title));
        TestSupport.drain();
        tab.getView().findViewById(R.id.rl_yijianweilan).performClick();
        TestSupport.waitFor("the answer", () -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(overlays(map, Circle.class).isEmpty());
        assertTrue(server.fences().isEmpty());

        // the menu and the fence list need a device
        MyApplication.imeiNumber = "";
        tab.getView().findViewById(R.id.rl_more_gongneng).performClick();
        assertEquals(TestSupport.app().getString(R.string.account_no_device), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ll_more_gongneng_content).getVisibility());
        ShadowToast.reset();
        tab.getView().findViewById(R.id.rl_dianziweilan).performClick();
        assertEquals(TestSupport.app().getString(R.string.account_no_device), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
    }
}
