package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.custom.slidingtablayout.TabFragment;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import standin.PlatformServer;

/** Choosing the devices shown on the more-device map: the selected and unselected tabs, and the search. */
@RunWith(RobolectricTestRunner.class)
public class ChooseShownDevicesTest {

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

    /** A page of the tabs' pager (FragmentPagerAdapter's tag: "android:switcher:" + pager id + ":" + position). */
    private static <T> T page(ChangeShowingDevicesActivity activity, Class<T> type, int position) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position));
    }

    private static String tabTitle(ChangeShowingDevicesActivity activity, int i) {
        return ((TabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment)).getTextList().get(i).getText().toString();
    }

    private static View row(ListView list, int position) {
        // the list's header (pull-to-refresh tip) comes first
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private ChangeShowingDevicesActivity openFromTheMoreDeviceMap() {
        return openFromTheMoreDeviceMap("(1)");
    }

    private ChangeShowingDevicesActivity openFromTheMoreDeviceMap(String unselected) {
        MoreDeviceLocationActivity more = Robolectric.buildActivity(MoreDeviceLocationActivity.class).setup().get();
        more.findViewById(R.id.rl_choose_device).performClick();
        ChangeShowingDevicesActivity choose = Robolectric.buildActivity(ChangeShowingDevicesActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("both lists", () -> tabTitle(choose, 0).endsWith("(2)") && tabTitle(choose, 1).endsWith(unselected));
        TestSupport.drain();
        return choose;
    }

    /** Binds n more devices (TerId 100 on, copies of device 3) to demo, so that the unselected tab has more than its page of 100. */
    @SuppressWarnings("unchecked")
    private void bindMoreDevices(int n) throws Exception {
        Field devices = PlatformServer.class.getDeclaredField("devices");
        Field binds = PlatformServer.class.getDeclaredField("binds");
        devices.setAccessible(true);
        binds.setAccessible(true);
        synchronized (server) {
            for (int i = 0; i < n; i++) {
                JsonObject d = server.device(3).deepCopy();
                d.addProperty("TerId", 100 + i);
                d.addProperty("IMEI", "8681201" + (10000000 + i));
                ((Map<Integer, JsonObject>) devices.get(server)).put(100 + i, d);
                ((Map<String, Set<Integer>>) binds.get(server)).get("demo").add(100 + i);
            }
        }
    }

    private static String s(int id) {
        return TestSupport.app().getString(id);
    }

    @Test
    public void unselectedDevicesAreAddedAndSelectedOnesRemoved() {
        ChangeShowingDevicesActivity choose = openFromTheMoreDeviceMap();
        SelectedFragment selected = page(choose, SelectedFragment.class, 0);
        UnSelectedFragment unselected = page(choose, UnSelectedFragment.class, 1);
        assertEquals(s(R.string.more_device_selected) + "(2)", tabTitle(choose, 0));
        assertEquals(2, selected.moreSelectedList.size());
        assertEquals("北京轿车", text(row(unselected.lv_selected, 0), R.id.tv_item_tername));

        unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
        assertEquals(s(R.string.more_device_search_please_select_devices), ShadowToast.getTextOfLatestToast());
        unselected.view.findViewById(R.id.ll_selectAll).performClick();
        assertEquals("(1)", text(unselected.view, R.id.tv_delete_or_add_num));
        unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
        TestSupport.waitFor("the added device", () -> tabTitle(choose, 0).endsWith("(3)") && tabTitle(choose, 1).endsWith("(0)"));
        assertEquals(new LinkedHashSet<>(Arrays.asList(1, 2, 3)), server.shownDevices("demo"));
        assertEquals(3, selected.moreSelectedList.size());

        row(selected.lv_selected, 0).performClick();
        assertEquals("(1)", text(selected.view, R.id.tv_delete_or_add_num));
        selected.view.findViewById(R.id.rl_delete_or_add).performClick();
        TestSupport.waitFor("the removed device", () -> tabTitle(choose, 0).endsWith("(2)") && tabTitle(choose, 1).endsWith("(1)"));
        assertEquals(new LinkedHashSet<>(Arrays.asList(2, 3)), server.shownDevices("demo"));
        assertEquals("深圳测试车", text(row(unselected.lv_selected, 0), R.id.tv_item_tername));
    }

    @Test
    public void theSearchFindsAndAddsADeviceAndKeepsTheHistory() {
        ChangeShowingDevicesActivity choose = openFromTheMoreDeviceMap();
        page(choose, UnSelectedFragment.class, 1).view.findViewById(R.id.search_bt).performClick();
        ActivityController<ChangeShowingSearchActivity> controller = Robolectric.buildActivity(ChangeShowingSearchActivity.class, shadowOf(choose).getNextStartedActivity()).setup();
        ChangeShowingSearchActivity search = controller.get();
        ListView results = search.findViewById(R.id.lv_search);
        EditText input = search.findViewById(R.id.et_input);

        input.setText("上海");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor("no result", () -> s(R.string.more_device_search_no_such_data).equals(ShadowToast.getTextOfLatestToast()));

        input.setText("北京");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor("the found device", () -> results.getAdapter().getCount() == 1
                && results.getAdapter().getView(0, null, results).findViewById(R.id.tv_item_imei) != null);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("868120100000037", text(row, R.id.tv_item_imei));
        row.performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_add).getVisibility());
        search.findViewById(R.id.search_add).performClick();
        TestSupport.waitFor("the added device", () -> server.shownDevices("demo").contains(3));
        TestSupport.waitFor("the answer", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // the searched names are kept for the next search
        controller.pause().stop().destroy();
        ChangeShowingSearchActivity again = Robolectric.buildActivity(ChangeShowingSearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_search);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("北京", text(history.getAdapter().getView(0, null, history), R.id.tv_search_records));
        assertEquals("上海", text(history.getAdapter().getView(1, null, history), R.id.tv_search_records));
    }

    @Test
    public void theTabsWorkAfterTheScreenIsBuiltAgain() {
        ActivityController<ChangeShowingDevicesActivity> controller = Robolectric.buildActivity(ChangeShowingDevicesActivity.class).setup();
        TestSupport.waitFor("both lists", () -> tabTitle(controller.get(), 1).endsWith("(1)"));
        TestSupport.drain();
        controller.recreate(); // e.g. the phone turned
        ChangeShowingDevicesActivity choose = controller.get();
        TestSupport.waitFor("both lists again", () -> tabTitle(choose, 0).endsWith("(2)") && tabTitle(choose, 1).endsWith("(1)"));
        TestSupport.drain();
        UnSelectedFragment unselected = page(choose, UnSelectedFragment.class, 1);
        unselected.view.findViewById(R.id.ll_selectAll).performClick();
        unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
        TestSupport.waitFor("the added device", () -> tabTitle(choose, 0).endsWith("(3)") && tabTitle(choose, 1).endsWith("(0)"));
    }

    @Test
    public void theKeyboardsSearchKeySearchesAndItsResultsReplaceTheHistoryRows() {
        SPUtils.putString(TestSupport.app(), "SEARCH_NAME", "北京");
        ChangeShowingSearchActivity search = Robolectric.buildActivity(ChangeShowingSearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.lv_search);
        TestSupport.waitFor("the history row", () -> results.getChildCount() == 1);
        EditText input = search.findViewById(R.id.et_input);
        input.setText("北京");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("the found device", () -> results.getChildCount() == 1 && results.getChildAt(0).findViewById(R.id.tv_item_imei) != null);
        assertEquals("868120100000037", text(results.getChildAt(0), R.id.tv_item_imei));
    }

    @Test
    public void theNextPageKeepsAddedDevicesOutAndPickedOnesPicked() throws Exception {
        bindMoreDevices(101); // 102 unselected: two pages
        ChangeShowingDevicesActivity choose = openFromTheMoreDeviceMap("(102)");
        UnSelectedFragment unselected = page(choose, UnSelectedFragment.class, 1);
        row(unselected.lv_selected, 0).performClick(); // device 3
        unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
        TestSupport.waitFor("the added device", () -> tabTitle(choose, 1).endsWith("(101)"));
        TestSupport.drain();
        // picks one far down (off the screen once the list is scrolled to its end), then the next page loads
        int last = unselected.moreUnSelectedList.size() - 1;
        int picked = unselected.moreUnSelectedList.get(last).TerId;
        row(unselected.lv_selected, last).performClick();
        unselected.onLoadingMore();
        TestSupport.waitFor("the next page", () -> unselected.moreUnSelectedList.size() >= 100);
        TestSupport.drain();
        for (MoreDeviceListEntity device : unselected.moreUnSelectedList) {
            assertNotEquals(3, device.TerId);
        }
        assertEquals("(1)", text(unselected.view, R.id.tv_delete_or_add_num));
        unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
        TestSupport.waitFor("the picked device added", () -> server.shownDevices("demo").contains(picked));
    }

    @Test
    public void aFailedRefreshAfterAWholePageIsAddedIsNotRepeated() throws Exception {
        bindMoreDevices(100); // 101 unselected: two pages
        ChangeShowingDevicesActivity choose = openFromTheMoreDeviceMap("(101)");
        UnSelectedFragment unselected = page(choose, UnSelectedFragment.class, 1);
        unselected.view.findViewById(R.id.ll_selectAll).performClick();
        synchronized (server) { // the stand-in answers the add once what the click posted has run
            unselected.view.findViewById(R.id.rl_delete_or_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the network drops once the answer to the add has come
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        server.stop();
        TestSupport.waitFor("the refresh to end", () -> unselected.myAsynctask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(102, server.shownDevices("demo").size());
        assertEquals(View.VISIBLE, unselected.view.findViewById(R.id.more_device_no_data).getVisibility());
    }
}
