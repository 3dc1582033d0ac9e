package com.telvovex.posonline.kashangke.view.mainytmb.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PlatformServer;

/** The device tab: the device's command lists from the platform, and sending a switch, a command and a parameter. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceManagerFragmentTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;
    private View tab;

    @Before
    public void setUp() {
        server = SignedIn.start("demo", 1);
        main = SignedIn.startMain();
        main.get().findViewById(R.id.rl_main_shebei_guanli).performClick();
        SignedIn.idleFor(100);
        tab = main.get().sheBeiManagerFragment.getView();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.stopPlatform(server);
    }

    /** The shown list's rows, by description. */
    private View row(String description) {
        SignedIn.idleFor(100);
        ListView lv = tab.findViewById(R.id.lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView desc = lv.getChildAt(i).findViewById(R.id.tv_desc);
            if (desc != null && description.equals(desc.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + description);
    }

    private String value(String code) {
        for (JsonObject o : server.orders(1)) {
            if (o.get("OrderCode").getAsString().equals(code)) {
                return o.get("OrderValue").getAsString();
            }
        }
        throw new AssertionError(code);
    }

    private static void sent() {
        TestSupport.waitFor("the command sent", () -> !DeviceOrderBiz.isRunningAsyncTask);
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sent();
    }

    @Test
    public void commandsAreSortedIntoSwitchesCommandsAndParameters() {
        ListView lv = tab.findViewById(R.id.lv);
        assertEquals(2 + 1, lv.getAdapter().getCount());
        assertFalse(((CheckBox) row("断油电").findViewById(R.id.cb_onoff)).isChecked());
        assertTrue(((CheckBox) row("设防").findViewById(R.id.cb_onoff)).isChecked());
        tab.findViewById(R.id.ll_order).performClick();
        row("查询定位");
        row("重启设备");
        assertEquals(2 + 1, lv.getAdapter().getCount());
        // the tracking mode (1072) is a parameter although it is a two-way choice
        tab.findViewById(R.id.ll_setting).performClick();
        row("工作模式");
        row("上传间隔");
        row("SOS号码");
        assertEquals(3 + 1, lv.getAdapter().getCount());
    }

    @Test
    public void aSwitchIsSentAndKeptAndAFailureRevertsIt() {
        CheckBox fortify = row("设防").findViewById(R.id.cb_onoff);
        CheckBox cutOff = row("断油电").findViewById(R.id.cb_onoff);
        fortify.performClick();
        // a second tap while the first is under way is refused
        cutOff.performClick();
        assertFalse(cutOff.isChecked());
        assertEquals("操作过于频繁,请稍后再试", ShadowToast.getTextOfLatestToast());
        sent();
        assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("VK1002"));
        assertFalse(fortify.isChecked());

        // refused by the platform: its message is shown and the switch goes back
        server.account("demo").addProperty("PasswordMd5", "changed elsewhere");
        cutOff.performClick();
        assertTrue(cutOff.isChecked());
        sent();
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(cutOff.isChecked());
        assertEquals("0", value("VK1001"));
    }

    @Test
    public void aCommandIsSentAfterItsConfirmation() {
        tab.findViewById(R.id.ll_order).performClick();
        row("重启设备").findViewById(R.id.btn_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重启设备", shadowOf(dialog).getTitle().toString());
        confirm(dialog);
        List<JsonObject> commands = server.sentCommands(1);
        assertEquals("VK1010", commands.get(commands.size() - 1).get("OrderCode").getAsString());
        assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a query and waits for its dialog. */
    private AlertDialog query(String description) {
        row(description).findViewById(R.id.btn_order).performClick();
        TestSupport.waitFor("the query's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aQueryShowsTheDevicesLatestAnswer() {
        tab.findViewById(R.id.ll_order).performClick();
        confirm(query("查询定位")); // the device answers it with its position
        String answer = String.valueOf(shadowOf(query("查询定位")).getMessage());
        assertTrue(answer, answer.startsWith("IMEI:"));
    }

    @Test
    public void parametersAreSetThroughTheirDialogsAndShownAgain() {
        tab.findViewById(R.id.ll_setting).performClick();
        row("上传间隔").findViewById(R.id.btn_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = dialog.findViewById(R.id.et_msg);
        assertEquals("30", value.getText().toString());
        value.setText("60");
        confirm(dialog);
        assertEquals("60", value("VK1020"));
        row("上传间隔").findViewById(R.id.btn_order).performClick();
        assertEquals("60", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_msg)).getText().toString());

        // tracking mode: saving (0) or tracking (1), for a time (0) or until a deadline (1)
        row("工作模式").findViewById(R.id.btn_order).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_saving)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_tracking).getVisibility());
        assertEquals("60", ((EditText) dialog.findViewById(R.id.et_continue)).getText().toString());
        dialog.findViewById(R.id.rb_tracking).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_tracking).getVisibility());
        dialog.findViewById(R.id.rb_deadline).performClick();
        ((EditText) dialog.findViewById(R.id.et_deadline)).setText("2030-01-01 08:00");
        confirm(dialog);
        assertEquals("1,1,2030-01-01 08:00", value("VK1072"));
        List<JsonObject> commands = server.sentCommands(1);
        assertEquals("sendorder/postspec", commands.get(commands.size() - 1).get("Path").getAsString());
        row("工作模式").findViewById(R.id.btn_order).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_deadline)).isChecked());
        assertEquals("2030-01-01 08:00", ((EditText) dialog.findViewById(R.id.et_deadline)).getText().toString());
    }
}
