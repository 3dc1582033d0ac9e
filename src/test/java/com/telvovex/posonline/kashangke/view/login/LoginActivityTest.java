package com.telvovex.posonline.kashangke.view.login;

import static com.telvovex.posonline.kashangke.view.login.Steps.login;
import static com.telvovex.posonline.kashangke.view.login.Steps.text;
import static com.telvovex.posonline.kashangke.view.login.Steps.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.dao.acount.AccountDao;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.PlatformServer;

/** Log in: checks, the request to the stand-in, the device fetched, the account kept, and auto-login on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PlatformServer server;
    private final Application app = (Application) TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        MyApplication.userName = null;
        MyApplication.passWord = null;
        MyApplication.userId = null;
        MyApplication.terId = 0;
        MyApplication.tvList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String started() {
        return TestSupport.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rememberedLoginFetchesTheFirstDeviceOpensMainAndLogsInAutomaticallyNextTime() {
        LoginActivity login = login("demo", "123456");
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(login.isFinishing());
        assertEquals("1001", MyApplication.userId);
        assertEquals(1, MyApplication.terId);
        assertEquals("深圳测试车", SPUtils.getString(app, "TER_NAME", ""));
        assertTrue(SPUtils.getBoolean(app, "ISCHECKED", false));
        assertTrue(SPUtils.getBoolean(app, "1001more_than_one", false));
        assertEquals("123456", new AccountDao(app).getAllAccount("zh").get(0).getPassword());

        // 下次启动: 记住了密码,先进主界面,后台再验证一次,通过后再进主界面
        MyApplication.userName = null;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", MyApplication.userName);
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLoginWithoutRememberingForgetsTheRememberedPassword() {
        login("demo", "123456");
        started();
        Intent out = new Intent(app, LoginActivity.class).putExtra("xiaxian", false); // 退出账号后的登录页
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, out).setup().get();
        assertEquals("123456", text(login.getWindow().getDecorView(), R.id.edit_login_password));
        ((CheckBox) login.findViewById(R.id.checkbox_rember_passoword)).setChecked(false);
        login.findViewById(R.id.btn_logining).performClick();
        started();
        assertEquals("", SPUtils.getString(app, "password", "?"));
        SPUtils.putString(app, "password", "123456"); // 代理商账号的轮询服务启动时又存下密码
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, out).setup().get();
        assertEquals("demo", text(next.getWindow().getDecorView(), R.id.edit_login_acount));
        assertEquals("", text(next.getWindow().getDecorView(), R.id.edit_login_password));
        assertEquals("", new AccountDao(app).getAllAccount("zh").get(0).getPassword());
    }

    @Test
    public void anAccountOnAnotherPlatformAddressLogsInThereAndKeepsTheAddress() {
        PlatformServer home = PlatformServer.start(0);
        try {
            server.account("demo").addProperty("ApiUrl", home.url());
            home.account("demo").addProperty("ApiUrl", home.url());
            login("demo", "123456");
            assertEquals(MainActivity.class.getName(), started());
            assertTrue(home.account("demo").has("Token"));
            assertEquals(home.url(), SPUtils.getString(app, "API_URL", ""));
            assertEquals(home.url() + "api/", HttpUtil.baseUrl);
        } finally {
            home.stop();
        }
    }

    @Test
    public void autoLoginWithAPasswordChangedElsewhereAsksMainToShowTheLoginDialog() {
        SPUtils.putBoolean(app, "ISCHECKED", true);
        SPUtils.putString(app, "TER_NAME", "深圳测试车");
        SPUtils.putString(app, "account", "demo");
        SPUtils.putString(app, "password", "oldpass");
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitFor("the password error broadcast", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 登录失败后延时 1 秒才广播
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (i.getBooleanExtra("passwordError", false)) return true;
            }
            return false;
        });
    }

    @Test
    public void emptyFieldsWrongPasswordAndAWrongServerAreRefused() {
        assertEquals(app.getString(R.string.zmnotnull), toastOf(() -> login("demo", "")));

        LoginActivity[] wrong = new LoginActivity[1];
        assertEquals(app.getString(R.string.zmnotnull), toastOf(() -> wrong[0] = login("demo", "654321")));
        assertTrue(wrong[0].findViewById(R.id.btn_logining).isEnabled());
        assertNull(MyApplication.userName);

        PlatformServer gone = PlatformServer.start(0);
        gone.stop();
        SPUtils.putString(app, "API_URL", gone.url());
        assertEquals(app.getString(R.string.api_address_fail), toastOf(() -> login("demo", "123456")));
    }

    @Test
    public void theSavedAccountsPopupFillsTheFieldsAndDeletesAnEntry() {
        AccountDao accounts = new AccountDao(app);
        accounts.insert("demo", "123456", "zh");
        accounts.insert("agent", "654321", "zh");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_pop).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick(); // "×"
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, accounts.getAllAccount("zh").size());
        shadowOf(list).performItemClick(0);
        View page = login.getWindow().getDecorView();
        assertEquals(accounts.getAllAccount("zh").get(0).getAccount(), text(page, R.id.edit_login_acount));
        assertEquals(accounts.getAllAccount("zh").get(0).getPassword(), text(page, R.id.edit_login_password));
        assertFalse(pop.isShowing());
    }
}
