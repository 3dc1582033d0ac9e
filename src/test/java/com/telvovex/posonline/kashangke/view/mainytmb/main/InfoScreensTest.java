package com.telvovex.posonline.kashangke.view.mainytmb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Device info (shown, name and guardian number saved), car info (shown, a refused save) and contact us (from its home icon). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            TestSupport.stopPlatform(server);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInfoIsShownAndItsNameAndGuardianNumberAreSaved() {
        server = SignedIn.start("demo", 1);
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        SignedIn.drain();
        assertEquals("深圳测试车", text(a, R.id.device_name_content));
        assertEquals("868120100000011", text(a, R.id.device_imei_content));
        assertEquals("X6w", text(a, R.id.device_type_content));
        assertEquals("2023-03-01 09:30:00", text(a, R.id.device_kaitong_time_content));
        assertEquals("2026-03-01 09:30:00", text(a, R.id.device_daoqi_time_content));
        assertEquals("13800138000", text(a, R.id.device_jianhuren_number_content));
        assertEquals("1440000000011", text(a, R.id.device_liuliangka_content));
        assertEquals("是", text(a, R.id.device_is_open_imeiLogin));

        a.findViewById(R.id.tv_edit).performClick();
        EditText name = a.findViewById(R.id.device_name_content);
        EditText guardian = a.findViewById(R.id.device_jianhuren_number_content);
        assertTrue(name.isEnabled() && name.isFocusable());
        assertTrue(guardian.isEnabled() && guardian.isFocusable());
        name.setText("深圳一号车");
        guardian.setText("13900139000");
        a.findViewById(R.id.tv_save).performClick();
        SignedIn.drain();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("深圳一号车", server.device(1).get("TerName").getAsString());
        assertEquals("13900139000", server.device(1).get("MainMobile").getAsString());
        assertEquals("深圳一号车", MyApplication.terName);
        assertEquals("深圳一号车", SPUtils.getString(a, "TER_NAME", ""));

        // refused: the platform's message, and the saved values are shown again
        a.findViewById(R.id.tv_edit).performClick();
        name.setText(" ");
        a.findViewById(R.id.tv_save).performClick();
        SignedIn.drain();
        SignedIn.drain();
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("深圳一号车", name.getText().toString());
    }

    @Test
    public void carInfoIsShownAndARefusedSaveShowsWhy() {
        server = SignedIn.start("demo", 1);
        CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        SignedIn.drain();
        assertEquals("粤B12345", text(a, R.id.car_info_PlateNo));
        assertEquals("秦PLUS", text(a, R.id.car_info_Model));
        assertEquals("2023-02-20 00:00:00", text(a, R.id.car_info_BuyTime));
        assertEquals("", text(a, R.id.car_info_IDCard));

        // the password was changed elsewhere meanwhile
        server.account("demo").addProperty("PasswordMd5", "changed elsewhere");
        a.findViewById(R.id.tv_edit).performClick();
        ((EditText) a.findViewById(R.id.car_info_PlateNo)).setText("粤B54321");
        a.findViewById(R.id.tv_save).performClick();
        SignedIn.drain();
        SignedIn.drain();
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("粤B12345", server.device(1).getAsJsonObject("Car").get("PlateNo").getAsString());
        assertEquals("粤B12345", text(a, R.id.car_info_PlateNo));
    }

    @Test
    public void contactUsOpensFromItsHomeIconAndOpensItsWebsite() {
        server = SignedIn.start("demo", 1);
        ActivityController<MainActivity> main = SignedIn.startMain();
        GridView others = main.get().findViewById(R.id.gv_main_bottom);
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            ImageMoreCircle icon = (ImageMoreCircle) others.getAdapter().getItem(i);
            if ("telMe".equals(icon.getData().getIdentifier())) {
                icon.performClick();
            }
        }
        TelUsActivity a = Robolectric.buildActivity(TelUsActivity.class, TestSupport.nextStartedActivity()).setup().get();
        assertEquals("联系我们", text(a, R.id.tv_title));
        a.findViewById(R.id.ll_wangzhan).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://webapi.tracker.example", view.getDataString());
        main.pause().stop().destroy();
    }
}
