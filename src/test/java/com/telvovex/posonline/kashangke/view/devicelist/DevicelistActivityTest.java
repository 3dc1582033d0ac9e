package com.telvovex.posonline.kashangke.view.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.SlideinDialog;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** The device list: paging, search, sort, status filters, followed devices, the row actions and agents; choosing a device. */
@RunWith(RobolectricTestRunner.class)
public class DevicelistActivityTest {

    private PlatformServer server;
    private DevicelistActivity list;
    private ListView lv;

    @After
    public void tearDown() {
        TestSupport.stopPlatform(server);
    }

    private DevicelistActivity open(String account, int pageSize) throws Exception {
        server = SignedIn.start(account, 1);
        ActivityController<DevicelistActivity> c = Robolectric.buildActivity(DevicelistActivity.class);
        if (pageSize != 15) {
            // the data file has 4 devices; a smaller page makes the list page
            java.lang.reflect.Field f = DevicelistActivity.class.getDeclaredField("pageSize");
            f.setAccessible(true);
            f.setInt(c.get(), pageSize);
        }
        list = c.setup().get();
        lv = list.findViewById(R.id.lv);
        settle();
        return list;
    }

    private static void settle() {
        SignedIn.drain();
        SignedIn.idleFor(100);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            names.add(((Device) a.getWrappedAdapter().getItem(i)).getTerName());
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView n = lv.getChildAt(i).findViewById(R.id.tv_tername);
            if (n != null && name.equals(n.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        settle();
    }

    private static void drag(View v, int x1, int y1, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        int[][] steps = {{MotionEvent.ACTION_DOWN, x1, y1}, {MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2},
                {MotionEvent.ACTION_MOVE, x2, y2}, {MotionEvent.ACTION_UP, x2, y2}};
        for (int[] s : steps) {
            MotionEvent e = MotionEvent.obtain(t, t, s[0], s[1], s[2], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Slides a row to the left, showing its follow / address / unbind buttons. */
    private View slideOpen(String name) {
        View row = row(name);
        int y = row.getTop() + row.getHeight() / 2;
        drag(lv, lv.getWidth() - 10, y, 10, y);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_un_bind).getVisibility());
        return row;
    }

    private void pullUpAtTheBottom() {
        lv.setSelection(lv.getCount() - 1);
        SignedIn.idleFor(100);
        drag(list.findViewById(R.id.srf_refresh), 100, 250, 100, 50);
        settle();
    }

    private void sort(int position) {
        list.findViewById(R.id.rl_sort).performClick();
        ListView pop = (ListView) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        pop.performItemClick(pop.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void devicesArePagedAndMoreAreLoadedAtTheBottom() throws Exception {
        open("demo", 2);
        assertEquals("[深圳测试车, 广州货车]", names().toString());
        pullUpAtTheBottom();
        assertEquals("[深圳测试车, 广州货车, 北京轿车]", names().toString());
        pullUpAtTheBottom();
        assertEquals(3, names().size());
        assertEquals(1, lv.getFooterViewsCount());
    }

    @Test
    public void searchSortAndStatusFiltersAskThePlatform() throws Exception {
        // the agent sees the devices of its agent tree: moving, stopped, offline, unused
        open("agent", 15);
        assertEquals("[深圳测试车, 广州货车, 北京轿车, 杭州电动车]", names().toString());
        ((EditText) list.findViewById(R.id.et_search)).setText("广州");
        click(R.id.rl_search);
        assertEquals("[广州货车]", names().toString());
        ((EditText) list.findViewById(R.id.et_search)).setText("0000037");
        click(R.id.rl_search);
        assertEquals("[北京轿车]", names().toString());

        click(R.id.rl_drive);
        assertEquals("[深圳测试车]", names().toString());
        click(R.id.rl_stop);
        assertEquals("[广州货车]", names().toString());
        click(R.id.rl_offline);
        assertEquals("[北京轿车]", names().toString());
        click(R.id.rl_unuse);
        assertEquals("[杭州电动车]", names().toString());

        ((EditText) list.findViewById(R.id.et_search)).setText("");
        click(R.id.rl_search);
        // the first row, reused from the unused device, shows the alarm of the device now in it (one in the last 24 h)
        assertEquals(View.VISIBLE, row("深圳测试车").findViewById(R.id.iv_alarm).getVisibility());
        sort(2);
        assertEquals("时间排序", ((TextView) list.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals("[深圳测试车, 广州货车, 北京轿车, 杭州电动车]", names().toString());
        sort(1);
        assertEquals("[北京轿车, 广州货车, 杭州电动车, 深圳测试车]", names().toString());
        sort(0);
        assertEquals("[深圳测试车, 广州货车, 北京轿车, 杭州电动车]", names().toString());
    }

    @Test
    public void rowsAreFollowedLookedUpAndUnbound() throws Exception {
        open("demo", 15);
        View row = slideOpen("广州货车");
        TextView follow = row.findViewById(R.id.tv_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        settle();
        assertEquals("取消关注", follow.getText().toString());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.followedDevices("demo").contains(2));

        row = slideOpen("广州货车");
        row.findViewById(R.id.tv_parseaddr).performClick();
        settle();
        assertEquals("地址:\u00a0广东省广州市天河区天河路", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());

        // unbinding the current device: the list is read again, and going back asks for another device
        slideOpen("深圳测试车").findViewById(R.id.tv_un_bind).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定解除绑定该设备吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        settle();
        assertEquals("[广州货车, 北京轿车]", names().toString());
        assertFalse(server.boundDevices("demo").contains(1));
        click(R.id.tv_return);
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        click(R.id.rl_attention);
        assertEquals("[广州货车]", names().toString());
        sort(1); // sorting asks again with the same condition
        assertEquals("[广州货车]", names().toString());
    }

    @Test
    public void anAgentsDevicesAreListedFromTheAgentTree() throws Exception {
        open("agent", 15);
        click(R.id.tv_dailishang);
        Dialog panel = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SlideinDialog) {
                panel = d;
            }
        }
        ListView tree = panel.findViewById(R.id.id_tree);
        SignedIn.idleFor(100);
        assertEquals("华南总代理(2/4)", label(tree, 0));
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        SignedIn.idleFor(100);
        assertEquals(2, tree.getAdapter().getCount());
        panel.findViewById(R.id.left_btn).performClick();
        SignedIn.idleFor(100);
        assertEquals(1, tree.getAdapter().getCount());
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        SignedIn.idleFor(100);
        int guangzhou = label(tree, 0).startsWith("广州") ? 0 : 1;
        assertEquals("广州分销商(1/2)", label(tree, guangzhou));
        tree.getChildAt(guangzhou).findViewById(R.id.btn_treenode_read).performClick();
        settle();
        assertFalse(panel.isShowing());
        assertEquals("广州分销商", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[广州货车, 杭州电动车]", names().toString());
    }

    private static String label(ListView tree, int i) {
        return ((TextView) tree.getChildAt(i).findViewById(R.id.id_treenode_label)).getText().toString();
    }

    @Test
    public void theChosenDeviceBecomesTheCurrentDeviceOfTheApp() throws Exception {
        server = SignedIn.start("demo", 1);
        ActivityController<MainActivity> main = SignedIn.startMain();
        main.pause();
        list = Robolectric.buildActivity(DevicelistActivity.class).setup().get();
        lv = list.findViewById(R.id.lv);
        settle();
        View row = row("广州货车");
        lv.performItemClick(row, lv.getPositionForView(row), lv.getItemIdAtPosition(lv.getPositionForView(row)));
        assertTrue(list.isFinishing());
        assertEquals(2, MyApplication.terId);
        assertEquals("广州货车", MyApplication.terName);
        assertEquals("2", SPUtils.getString(list, "TER_ID", ""));
        assertEquals("868120100000029", SPUtils.getString(list, "IMEI_NUMBER", ""));

        main.resume();
        SignedIn.idleFor(300);
        settle();
        MainActivity a = main.get();
        assertEquals("当前设备:广州货车", ((TextView) a.findViewById(R.id.tv_device_name)).getText().toString());
        // the device tab now holds the GT06's one switch
        ListView orders = a.sheBeiManagerFragment.getView().findViewById(R.id.lv);
        assertEquals(1 + 1, orders.getAdapter().getCount());
        main.stop().destroy();
    }
}
