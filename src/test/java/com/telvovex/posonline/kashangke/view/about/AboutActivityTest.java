package com.telvovex.posonline.kashangke.view.about;

import static com.telvovex.posonline.kashangke.view.login.Steps.text;
import static com.telvovex.posonline.kashangke.view.login.Steps.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

/** About: the version shown, and the update check against the stand-in's app list. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private PlatformServer server;
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        MyApplication.userName = "demo"; // 从主界面菜单 "aboutApp" 打开,已登录
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AlertDialog checkForANewVersion(AboutActivity about) {
        about.findViewById(R.id.about_layout2).performClick();
        TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.has_update), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void theSameVersionHasNoUpdateAndANewerOneOffersTheDownload() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View page = about.getWindow().getDecorView();
        assertEquals("V1.0.0", text(page, R.id.version_now));
        assertEquals(View.GONE, about.findViewById(R.id.tv_circle_red).getVisibility());
        assertEquals(app.getString(R.string.no_update), toastOf(() -> about.findViewById(R.id.about_layout2).performClick()));

        JsonObject latest = server.appVersions(app.getPackageName()).get(0).getAsJsonObject();
        latest.addProperty("VerNo", "V1.0.1");
        latest.addProperty("LinkAddr", "download/kashangke-1.0.1.apk");
        AlertDialog dialog = checkForANewVersion(about);
        assertEquals("首个版本", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "download/kashangke-1.0.1.apk", browser.getDataString());
        assertEquals(101, SPUtils.getInt(app, "web_update_version", 0));

        // 下次打开显示红点; 强制更新时取消即退出
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_circle_red).getVisibility());
        latest.addProperty("ForceUpdate", "true");
        checkForANewVersion(again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent exit = TestSupport.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exitApp", false));
    }

    @Test
    public void aNewerVersionWithFewerDigitsIsOffered() {
        server.appVersions(app.getPackageName()).get(0).getAsJsonObject().addProperty("VerNo", "V1.1");
        checkForANewVersion(Robolectric.buildActivity(AboutActivity.class).setup().get());
    }
}
