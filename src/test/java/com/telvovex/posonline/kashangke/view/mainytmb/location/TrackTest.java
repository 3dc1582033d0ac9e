package com.telvovex.posonline.kashangke.view.mainytmb.location;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.PlatformServer;

/** Track playback, real-time trajectory and navigation, each opened from the location tab. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    private PlatformServer server;
    private MainActivity main;
    private View tab;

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

    /** The location tab with the device shown; returns the intent that a click of the button starts. */
    private Intent fromTheTab(int button) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_main_location_server).performClick();
        tab = ((MainLocationServerFragment) main.locattionServerFragment).getView();
        TestSupport.waitFor("the device", () -> mapOf(tab).getInfoWindow() != null);
        TestSupport.drain();
        tab.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playbackDrawsTheTrackOfAPeriodPlaysItAndShowsTheMileage() {
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, fromTheTab(R.id.rl_guiji_huifang)).setup().get();
        View screen = playback.getWindow().getDecorView();
        BaiduMap map = mapOf(screen);
        assertEquals("深圳测试车", text(screen, R.id.tv_title));

        playback.findViewById(R.id.rb_hour3).performClick();
        TestSupport.waitFor("the track", () -> !overlays(map, Polyline.class).isEmpty());
        List<JsonObject> track = server.track(1);
        List<LatLng> line = overlays(map, Polyline.class).get(0).getPoints();
        assertEquals(track.size(), line.size());
        double km = 0;
        for (int i = 1; i < track.size(); i++) {
            km += DistanceUtil.getDistance(new LatLng(track.get(i - 1).get("Latitude").getAsDouble(), track.get(i - 1).get("Longitude").getAsDouble()),
                    new LatLng(track.get(i).get("Latitude").getAsDouble(), track.get(i).get("Longitude").getAsDouble())) / 1000;
        }
        String mileage = text(screen, R.id.tv_mileage);
        assertEquals(km, Double.parseDouble(mileage.substring(mileage.indexOf(':') + 1, mileage.length() - 2)), 0.1);

        // it plays at once: the passed part turns into a second line, which ends with the whole track
        assertEquals(TestSupport.app().getString(R.string.playback_pause), text(screen, R.id.bt_play));
        idle(2000);
        assertEquals(2, overlays(map, Polyline.class).size());
        idle(5000);
        assertEquals(TestSupport.app().getString(R.string.playback_play), text(screen, R.id.bt_play));
        List<LatLng> passed = overlays(map, Polyline.class).get(1).getPoints();
        assertEquals(line.size(), passed.size());
        assertTrue(same(line.get(line.size() - 1), passed.get(passed.size() - 1)));

        // a device without points in the period (device 4 has none)
        PlaybackActivity empty = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(TestSupport.app(), PlaybackActivity.class).putExtra("terId", 4)).setup().get();
        empty.findViewById(R.id.rb_day3).performClick();
        TestSupport.waitFor("the answer", () -> TestSupport.app().getString(R.string.playback_no_track).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(overlays(mapOf(empty.getWindow().getDecorView()), Polyline.class).isEmpty());
    }

    @Test
    public void theRealTimeLineGrowsAsTheDeviceMoves() {
        RealtimeTrajectoryActivity realtime = Robolectric.buildActivity(RealtimeTrajectoryActivity.class, fromTheTab(R.id.rl_map_now)).setup().get();
        BaiduMap map = mapOf(realtime.getWindow().getDecorView());
        assertTrue(overlays(map, Polyline.class).isEmpty());

        server.device(1).addProperty("Latitude", 22.5440);
        server.device(1).addProperty("Longitude", 113.9560);
        idle(5000);
        TestSupport.waitFor("the line", () -> !overlays(map, Polyline.class).isEmpty());
        assertEquals(2, overlays(map, Polyline.class).get(0).getPoints().size());
        server.device(1).addProperty("Latitude", 22.5450);
        idle(5000);
        TestSupport.waitFor("the longer line", () -> overlays(map, Polyline.class).get(0).getPoints().size() == 3);
    }

    @Test
    public void navigationDrawsTheLineFromThePhoneToTheDevice() {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, fromTheTab(R.id.rl_zhuiche_daohang)).setup().get();
        View screen = navigation.getWindow().getDecorView();
        BaiduMap map = mapOf(screen);
        TestSupport.waitFor("the line", () -> !overlays(map, Polyline.class).isEmpty());
        List<LatLng> line = overlays(map, Polyline.class).get(0).getPoints();
        // the phone's GPS fix in Baidu coordinates, as the device's position is
        assertTrue(same(new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.53, 113.93)).convert(),
                line.get(0)));
        assertTrue(same(mapOf(tab).getInfoWindow().getPosition(), line.get(1)));
        String km = String.format("%.2f", DistanceUtil.getDistance(line.get(0), line.get(1)) / 1000);
        assertEquals(TestSupport.app().getString(R.string.navigation_distance) + km + "km", text(screen, R.id.tv_distance));
    }

    @Test
    public void clearingTheMapStopsThePlaybackUnderWay() {
        FrameLayout parent = new FrameLayout(TestSupport.app());
        BaiduMapMethod method = new BaiduMapMethod();
        method.initMap(TestSupport.app());
        method.initView(null, parent);
        Device a = new Device();
        Device b = new Device();
        a.setLat(22.54);
        a.setLon(113.95);
        b.setLat(22.55);
        b.setLon(113.96);
        method.startAnimatorForPlayback(a, b, TestSupport.app(), false, false, 400, null, null, null, true);
        idle(100);
        method.clear();
        idle(1000);
        assertTrue(((MapView) parent.getChildAt(0)).getMap().getOverlays().isEmpty());
    }
}
