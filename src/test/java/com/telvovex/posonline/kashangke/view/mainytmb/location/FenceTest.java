package com.telvovex.posonline.kashangke.view.mainytmb.location;

import static com.telvovex.posonline.kashangke.view.mainytmb.location.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformServer;

/** Fences: the list, adding a circular fence, modifying and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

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

    private static String s(int id) {
        return TestSupport.app().getString(id);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitForList(ElectronicFenceActivity activity) {
        TestSupport.waitFor("the fence list", () -> activity.findViewById(R.id.tv_ele).getVisibility() == View.GONE);
    }

    @Test
    public void aCircularFenceIsAddedFromTheListOfTheTabAndListed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_main_location_server).performClick();
        View tab = ((MainLocationServerFragment) main.locattionServerFragment).getView();
        TestSupport.waitFor("the device", () -> mapOf(tab).getInfoWindow() != null);
        tab.findViewById(R.id.rl_more_gongneng).performClick();
        tab.findViewById(R.id.rl_dianziweilan).performClick();
        Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ElectronicFenceActivity> listController = Robolectric.buildActivity(ElectronicFenceActivity.class, toList).setup();
        ElectronicFenceActivity list = listController.get();
        waitForList(list);
        ListView fences = list.findViewById(R.id.sv_safety);
        assertEquals(0, fences.getAdapter().getCount());

        list.findViewById(R.id.right_btn).performClick();
        AddFencedActivity add = Robolectric.buildActivity(AddFencedActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        BaiduMap map = mapOf(add.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        LatLng device = mapOf(tab).getInfoWindow().getPosition();
        assertTrue(same(device, map.getMapStatus().target));

        add.findViewById(R.id.save_fence1).performClick();
        assertEquals(s(R.string.please_draw_weilan), ShadowToast.getTextOfLatestToast());
        ((SeekBar) add.findViewById(R.id.sp_fence1)).setProgress(5);
        Circle circle = overlays(map, Circle.class).get(0);
        assertEquals(300, circle.getRadius());
        assertTrue(same(device, circle.getCenter()));
        add.findViewById(R.id.bt_preview).performClick();
        add.findViewById(R.id.save_fence1).performClick();
        assertEquals(s(R.string.please_enter_weilan), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_fence1)).setText("公司");
        ((Spinner) add.findViewById(R.id.sp_fence)).setSelection(1);
        add.findViewById(R.id.save_fence1).performClick();
        TestSupport.waitFor("the saved fence", () -> s(R.string.create_weilan_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject fence = server.fences().get(0);
        assertEquals("公司", fence.get("Name").getAsString());
        assertEquals(1, fence.get("AlarmType").getAsInt());
        assertEquals(device.longitude + "," + device.latitude + ";300", fence.get("BRegion").getAsString());

        // back in the list, which reloads
        listController.pause().stop().restart().start().resume();
        TestSupport.waitFor("the reloaded list", () -> fences.getAdapter().getCount() == 1);
        View row = row(fences, 0);
        assertEquals("公司", text(row, R.id.tv1_item));
        assertEquals(s(R.string.inside_weilan), text(row, R.id.tv2_item));
        assertEquals(s(R.string.circular) + "\n(" + s(R.string.radius_text) + ":300" + s(R.string.Meter) + ")", text(row, R.id.tv3_item));
    }

    @Test
    public void aCircularFenceIsModifiedAndDeletedAnotherShapeOnlySaysSo() {
        String auth = "\"account\":\"demo\",\"password\":\"" + Md5Utils.encode("123456") + "\"";
        post(server, "fence/PostOneKey", "{\"terId\":1,\"fenceName\":\"家\",\"alarmType\":2,\"BRegion\":\"113.95,22.54;200\"," + auth + "}");
        post(server, "fence/PostOneKey", "{\"terId\":1,\"fenceName\":\"片区\",\"alarmType\":0,\"BRegion\":\"113.96,22.55;100\"," + auth + "}");
        // the second one made a polygon, as the platform's other clients can
        post(server, "fence/put", "{\"terId\":1,\"model\":{\"FenceId\":2,\"Name\":\"片区\",\"FenceType\":\"0\"}," + auth + "}");

        ElectronicFenceActivity list = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
        waitForList(list);
        ListView fences = list.findViewById(R.id.sv_safety);
        assertEquals(s(R.string.in_out_weilan), text(row(fences, 0), R.id.tv2_item));
        assertEquals(s(R.string.duo_bian_xing), text(row(fences, 1), R.id.tv3_item));
        fences.performItemClick(row(fences, 1), 1, 0);
        assertEquals(s(R.string.app_supports_circular), ShadowToast.getTextOfLatestToast());
        fences.performItemClick(row(fences, 0), 0, 0);
        ActivityController<ModifyFenceActivity> controller = Robolectric.buildActivity(ModifyFenceActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ModifyFenceActivity modify = controller.get();
        BaiduMap map = mapOf(modify.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Circle circle = overlays(map, Circle.class).get(0);
        assertEquals(200, circle.getRadius());
        assertTrue(same(new LatLng(22.54, 113.95), circle.getCenter()));
        assertEquals(2, ((Spinner) modify.findViewById(R.id.sp_fence)).getSelectedItemPosition());

        ((SeekBar) modify.findViewById(R.id.sp_fence1)).setProgress(9);
        assertEquals(500, overlays(map, Circle.class).get(0).getRadius());
        modify.findViewById(R.id.bt_preview).performClick();
        EditText name = modify.findViewById(R.id.ed_fence1);
        assertEquals("家", name.getText().toString());
        name.setText("新家");
        ((Spinner) modify.findViewById(R.id.sp_fence)).setSelection(0);
        modify.findViewById(R.id.save_fence1).performClick();
        TestSupport.waitFor("the saved fence", () -> s(R.string.save_weilan_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject fence = server.fences().get(0);
        assertEquals("新家", fence.get("Name").getAsString());
        assertEquals(0, fence.get("AlarmType").getAsInt());
        assertEquals("113.95,22.54;500", fence.get("BRegion").getAsString());

        modify.findViewById(R.id.bt_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the deleted fence", modify::isFinishing);
        assertEquals(s(R.string.delete_weilan_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.fences().size());
        assertEquals("片区", server.fences().get(0).get("Name").getAsString());
    }
}
