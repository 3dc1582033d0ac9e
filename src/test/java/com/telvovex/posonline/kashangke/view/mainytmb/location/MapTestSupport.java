package com.telvovex.posonline.kashangke.view.mainytmb.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** What the map tests share: the logged-in state, the phone's position, the map of a screen. */
public final class MapTestSupport {

    private MapTestSupport() {
    }

    /** What login and the chosen device leave (statics and the SP keys MainActivity reads), for a server from TestSupport.startPlatform(). */
    public static void loggedIn(PlatformServer server, String imei, int terId, String terName) {
        HttpUtil.baseUrl = server.url() + "api/";
        MyApplication.userName = "demo";
        MyApplication.passWord = "123456";
        MyApplication.userId = "1001";
        MyApplication.imeiNumber = imei;
        MyApplication.terId = terId;
        MyApplication.terName = terName;
        MyApplication.isDeviceListClick = false;
        MainLocationServerFragment.isPositionDevice = false;
        Context app = TestSupport.app();
        SPUtils.putBoolean(app, "IS_RUN_HELP_PAGE", false);
        SPUtils.putString(app, "IMEI_NUMBER", imei);
        SPUtils.putString(app, "TER_ID", "" + terId);
        SPUtils.putString(app, "TER_NAME", terName);
    }

    /** The phone's last known position. */
    public static void phoneAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Posts a JSON body to the stand-in's API, as another client of the platform would; returns the answer. */
    public static String post(PlatformServer server, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The map stand-in of a screen: the MapView that the map method put into rl_parent. */
    public static BaiduMap mapOf(View root) {
        return ((MapView) ((ViewGroup) root.findViewById(R.id.rl_parent)).getChildAt(0)).getMap();
    }

    public static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    public static boolean same(LatLng a, LatLng b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
