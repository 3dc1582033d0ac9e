package com.telvovex.posonline.kashangke.view.head;

import static com.telvovex.posonline.kashangke.view.login.Steps.login;
import static com.telvovex.posonline.kashangke.view.login.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.service.DaemonService;
import com.telvovex.posonline.kashangke.service.PollGetService;
import com.telvovex.posonline.kashangke.service.PushService;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.about.AboutActivity;
import com.telvovex.posonline.kashangke.view.devicelist.BoundActivity;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.welcome.FirstRunHelpActivity;
import com.telvovex.posonline.kashangke.view.welcome.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.PlatformServer;

/** The main screen's side menu after the first login (help pages first), and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class HeadRelativeLayoutTest {

    private PlatformServer server;
    private final Application app = (Application) TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        MyApplication.userName = null;
        MyApplication.terId = 0;
        MyApplication.tvList.clear();
        HeadRelativeLayout.dialog = null; // 上一个测试的主界面没有销毁(销毁时会清掉)
    }

    @After
    public void tearDown() {
        TestSupport.stopPlatform(server);
    }

    private static String started() {
        return TestSupport.nextStartedActivity().getComponent().getClassName();
    }

    private MainActivity loginToMain() {
        login("demo", "123456");
        return Robolectric.buildActivity(MainActivity.class, TestSupport.nextStartedActivity()).setup().get();
    }

    private void assertLoggedOut(MainActivity main) {
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("xiaxian", true));
        assertTrue(main.isFinishing());
        assertEquals(0, MyApplication.terId);
        assertEquals("", SPUtils.getString(app, "TER_NAME", "?"));
        Set<String> stopped = new HashSet<>();
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(s.getComponent().getClassName());
        assertTrue(stopped.contains(PollGetService.class.getName()));
        assertTrue(stopped.contains(PushService.class.getName()));
        assertTrue(stopped.contains(DaemonService.class.getName()));

        // 登录页不再自动登录,账号密码已填好
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("demo", text(login.getWindow().getDecorView(), R.id.edit_login_acount));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theFirstLoginShowsTheHelpPagesAndTheSideMenuLogsOut() {
        MainActivity main = loginToMain();
        Intent help = TestSupport.nextStartedActivity();
        assertEquals(FirstRunHelpActivity.class.getName(), help.getComponent().getClassName());
        FirstRunHelpActivity helpPages = Robolectric.buildActivity(FirstRunHelpActivity.class, help).setup().get();
        assertFalse(SPUtils.getBoolean(app, "IS_RUN_HELP_PAGE", true));
        ViewPager pager = helpPages.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        helpPages.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(helpPages.isFinishing());

        // 主界面 "其他功能" 里本模块的各项
        GridView others = main.findViewById(R.id.gv_main_bottom);
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("bind_device", BoundActivity.class);
        screens.put("help", GuideActivity.class);
        screens.put("aboutApp", AboutActivity.class);
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            ImageMoreCircle item = (ImageMoreCircle) others.getAdapter().getItem(i);
            Class<?> screen = screens.get(item.getData().getIdentifier());
            if (screen != null) {
                item.performClick();
                assertEquals(screen.getName(), started());
                screens.remove(item.getData().getIdentifier());
            }
        }
        assertTrue(screens.isEmpty());

        // 标题栏左侧打开的侧边菜单: 账号、修改密码、退出账号
        HeadRelativeLayout head = main.findViewById(R.id.headRelativeLayout);
        head.userHandle.performClick();
        assertTrue(HeadRelativeLayout.dialog.isShowing());
        ViewGroup menu = HeadRelativeLayout.dialog.findViewById(R.id.ll_user_silding_menu);
        assertEquals(3, menu.getChildCount());
        menu.getChildAt(1).performClick();
        assertEquals(MeChangePassword.class.getName(), started());
        assertEquals(null, HeadRelativeLayout.dialog);
        head.userHandle.performClick();
        ((ViewGroup) HeadRelativeLayout.dialog.findViewById(R.id.ll_user_silding_menu)).getChildAt(2).performClick();
        assertLoggedOut(main);
    }

    @Test
    public void theLoginDialogShownAfterAFailedAutoLoginLogsOut() {
        MainActivity main = loginToMain();
        app.sendBroadcast(new Intent("com.telvovex.posonline.kashangke.view.MyBroadcastReceiver").putExtra("passwordError", true));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.authentication_failed), text(dialog.getWindow().getDecorView(), R.id.tv_text));
        TestSupport.nextStartedActivity(); // 首次运行的帮助页
        dialog.findViewById(R.id.tv_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertLoggedOut(main);
    }
}
