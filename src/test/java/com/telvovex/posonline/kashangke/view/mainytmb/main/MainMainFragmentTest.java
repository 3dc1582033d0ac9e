package com.telvovex.posonline.kashangke.view.mainytmb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.devicelist.DevicelistActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

/** The home tab: the ad banner, the three icon grids and what their icons do, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainMainFragmentTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = SignedIn.start("demo", 1);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.stopPlatform(server);
    }

    private MainActivity startMain() {
        main = SignedIn.startMain();
        return main.get();
    }

    /** The banner's image view showing imageUrl. */
    private static View ad(MainActivity a, String imageUrl) {
        ViewGroup pager = a.findViewById(R.id.adv_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (imageUrl.equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no ad " + imageUrl);
    }

    private static ImageMoreCircle icon(MainActivity a, int grid, String label) {
        GridView g = a.findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ImageMoreCircle c = (ImageMoreCircle) g.getAdapter().getItem(i);
            if (label.equals(c.getData().getBodyText())) {
                return c;
            }
        }
        throw new AssertionError("no icon " + label);
    }

    private static String started() {
        return TestSupport.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void adsComeFromTheAdListAreCachedAndOpenTheirLinks() {
        MainActivity a = startMain();
        String img = server.url() + "img/";
        TestSupport.waitFor("the ad list", () -> !SPUtils.getString(a, "ADVERTISE_sysid=1", "").isEmpty());
        assertEquals(img + "ad1.png,http://null;" + img + "ad2.png," + server.url() + "ad/2",
                SPUtils.getString(a, "ADVERTISE_sysid=1", ""));
        SignedIn.idleFor(100);

        ad(a, img + "ad1.png").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        ad(a, img + "ad2.png").performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "ad/2", link.getDataString());

        // the next start shows the cached ads before (and without) the platform's answer
        main.pause().stop().destroy();
        SignedIn.drain();
        HttpUtil.baseUrl = "http://127.0.0.1:1/api/";
        MainActivity b = startMain();
        ad(b, img + "ad2.png").performClick();
        assertEquals(server.url() + "ad/2", shadowOf(b).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCachedAdTappedWhenTheNewAdListArrivesOpensItsOwnLink() {
        SPUtils.putString(TestSupport.app(), "ADVERTISE_sysid=1", "img/old1.png,http://old/1;img/old2.png,http://old/2");
        main = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = main.get();
        // the tap comes after the platform's list is stored and before the banner shows it
        SharedPreferences.OnSharedPreferenceChangeListener tap = (sp, key) -> {
            if (key.equals("ADVERTISE_sysid=1")) {
                ad(a, "img/old2.png").performClick();
            }
        };
        a.getSharedPreferences(SPUtils.FILE_NAME, 0).registerOnSharedPreferenceChangeListener(tap);
        main.setup();
        SignedIn.drain();
        assertEquals("http://old/2", shadowOf(a).getNextStartedActivity().getDataString());
        a.getSharedPreferences(SPUtils.FILE_NAME, 0).unregisterOnSharedPreferenceChangeListener(tap);
    }

    @Test
    public void aSwitchWhoseNameEndsInASpaceGoesIntoTheRecentOperations() {
        MainActivity a = startMain();
        DeviceOrder order = new DeviceOrder();
        order.OrderCode = "VK1009";
        order.OrderValue = "0";
        order.Description = "照明灯 ";
        HomeIcon lamp = new HomeIcon();
        lamp.setTypeID(100);
        lamp.setOrder(order);
        MyApplication.addHomeList(lamp, false);
        SignedIn.idleFor(100);
        assertEquals("照明灯 ", ((ImageMoreCircle) ((GridView) a.findViewById(R.id.gv_zuijin_caozuo)).getAdapter().getItem(0))
                .getData().getBodyText());
    }

    @Test
    public void gridsComeFromTheirRawFilesAndIconsOpenTheirScreens() {
        MainActivity a = startMain();
        // the header keeps to its 48dp bar and leaves the page below it to the banner and grids
        assertTrue(a.findViewById(R.id.headRelativeLayout).getHeight() <= 48 * a.getResources().getDisplayMetrics().density);
        assertEquals(4, ((GridView) a.findViewById(R.id.gv_zuijin_caozuo)).getAdapter().getCount());
        // the X6w device gets the quick icons with sound records
        assertEquals(9, ((GridView) a.findViewById(R.id.gv_kuaisu_daohang)).getAdapter().getCount());
        assertEquals(10, ((GridView) a.findViewById(R.id.gv_main_bottom)).getAdapter().getCount());

        icon(a, R.id.gv_kuaisu_daohang, "设备列表").performClick();
        assertEquals(DevicelistActivity.class.getName(), started());
        icon(a, R.id.gv_main_bottom, "车辆信息").performClick();
        assertEquals(CarInfoActivity.class.getName(), started());
        // a bottom icon also goes first into the recent operations
        icon(a, R.id.gv_main_bottom, "设备信息").performClick();
        assertEquals(DeviceInfoActivity.class.getName(), started());
        SignedIn.idleFor(100);
        assertEquals("设备信息", ((ImageMoreCircle) ((GridView) a.findViewById(R.id.gv_zuijin_caozuo)).getAdapter().getItem(0))
                .getData().getBodyText());

        icon(a, R.id.gv_main_bottom, "报警记录").performClick();
        SignedIn.idleFor(100);
        assertTrue(a.msgCenterFragment.isVisible());
        icon(a, R.id.gv_kuaisu_daohang, "实时定位").performClick();
        SignedIn.idleFor(100);
        assertTrue(a.locattionServerFragment.isVisible());
    }

    @Test
    public void aSwitchInTheRecentOperationsIsSentAndPullToRefreshRereadsIt() {
        MainActivity a = startMain();
        // the device tab's first switch (断油电, off) goes into the recent operations once it is used
        a.findViewById(R.id.rl_main_shebei_guanli).performClick();
        SignedIn.idleFor(100);
        ListView orders = a.sheBeiManagerFragment.getView().findViewById(R.id.lv);
        TestSupport.waitFor("the commands", () -> orders.getAdapter().getCount() > 2);
        SignedIn.idleFor(100);
        CheckBox cutOff = orders.getChildAt(1).findViewById(R.id.cb_onoff);
        cutOff.performClick();
        TestSupport.waitFor("the switch sent", () -> !DeviceOrderBiz.isRunningAsyncTask);
        assertEquals("1", order("VK1001"));
        a.findViewById(R.id.rl_main_ytmb).performClick();
        SignedIn.idleFor(100);

        ImageMoreCircle recent = icon(a, R.id.gv_zuijin_caozuo, "断油电");
        recent.performClick();
        TestSupport.waitFor("the switch sent back", () -> !DeviceOrderBiz.isRunningAsyncTask);
        assertEquals("0", order("VK1001"));
        assertEquals("0", icon(a, R.id.gv_zuijin_caozuo, "断油电").getData().getOrder().OrderValue);

        // after the next start (the device tab not opened), a change made elsewhere is read again by pulling the home tab down
        main.pause().stop().destroy();
        SignedIn.drain();
        MainActivity b = startMain();
        server.orders(1).get(0).addProperty("OrderValue", "1");
        pull(b.findViewById(R.id.isl_refresh));
        TestSupport.waitFor("the commands read again",
                () -> "1".equals(icon(b, R.id.gv_zuijin_caozuo, "断油电").getData().getOrder().OrderValue));
    }

    private String order(String code) {
        return server.orders(1).stream().filter(o -> o.get("OrderCode").getAsString().equals(code))
                .findFirst().get().get("OrderValue").getAsString();
    }

    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x, step[1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
