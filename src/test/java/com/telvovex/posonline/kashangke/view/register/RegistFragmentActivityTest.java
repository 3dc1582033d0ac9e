package com.telvovex.posonline.kashangke.view.register;

import static com.telvovex.posonline.kashangke.view.login.Steps.click;
import static com.telvovex.posonline.kashangke.view.login.Steps.login;
import static com.telvovex.posonline.kashangke.view.login.Steps.toastOf;
import static com.telvovex.posonline.kashangke.view.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.view.devicelist.BoundActivity;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.register.fragment.RegistTwoDimensionCodeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** Register with a phone code, then bind a device on the next page; the new account logs in with that device. */
@RunWith(RobolectricTestRunner.class)
public class RegistFragmentActivityTest {

    private static final String PHONE = "13700000001";
    private PlatformServer server;
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        MyApplication.userName = null;
        MyApplication.terId = 0;
        MyApplication.tvList.clear();
    }

    @After
    public void tearDown() {
        RegistTwoDimensionCodeFragment.isHideJump = false; // 绑定页销毁时才清掉
        server.stop();
    }

    private RegistFragmentActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegistFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void registerThenBindADeviceThatTheNewAccountThenLogsInWith() {
        RegistFragmentActivity regist = openFromLogin();
        View page = regist.mFragments[0].getView();
        type(page, R.id.regist_phone, PHONE);
        page.findViewById(R.id.btn_get_code).performClick();
        TestSupport.waitFor("the phone code", () -> server.phoneCode(PHONE) != null);
        type(page, R.id.et_verification, server.phoneCode(PHONE));
        type(page, R.id.regist_account, "newuser");
        type(page, R.id.regist_password, "abc123");
        type(page, R.id.regist_password_repetition, "abc123");
        assertEquals(app.getString(R.string.register_success), toastOf(() -> click(page.findViewById(R.id.next_bu))));
        assertEquals(PHONE, server.account("newuser").get("Phone").getAsString());
        assertTrue(regist.mFragments[1].isVisible());
        assertTrue(regist.mFragments[0].isHidden());
        assertEquals("newuser", ((RegistTwoDimensionCodeFragment) regist.mFragments[1]).account);

        View bind = regist.mFragments[1].getView();
        type(bind, R.id.regist_enter_imei, "868120100000045");
        type(bind, R.id.regist_enter_device_password, "654321");
        assertEquals(app.getString(R.string.imei_bind_success), toastOf(() -> click(bind.findViewById(R.id.next_bu))));
        assertTrue(server.boundDevices("newuser").contains(4));
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(regist.isFinishing());

        login("newuser", "abc123");
        TestSupport.nextStartedActivity();
        assertEquals(4, MyApplication.terId);
    }

    @Test
    public void backToTheFirstPageAndForwardAgainShowsOnlyTheSecondPage() {
        RegistFragmentActivity regist = Robolectric.buildActivity(RegistFragmentActivity.class).setup().get();
        regist.nextFragment();
        regist.preFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(regist.mFragments[0].isVisible());
        assertTrue(regist.mFragments[1].isHidden());
        regist.nextFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(regist.mFragments[1].isVisible());
        assertTrue(regist.mFragments[0].isHidden());
    }

    @Test
    public void theFormIsCheckedBeforeAnAccountIsMade() {
        RegistFragmentActivity regist = openFromLogin();
        View page = regist.mFragments[0].getView();
        type(page, R.id.regist_phone, "1370000000");
        assertEquals(app.getString(R.string.shoujihao_editer_error), toastOf(() -> page.findViewById(R.id.btn_get_code).performClick()));
        assertNull(server.phoneCode("1370000000"));

        EditText account = page.findViewById(R.id.regist_account);
        account.requestFocus();
        account.setText("demo");
        page.findViewById(R.id.regist_password).requestFocus();
        TextView confirm = page.findViewById(R.id.tv_account_confirm);
        TestSupport.waitFor("the account check", () -> confirm.getVisibility() == View.VISIBLE);
        assertEquals("该账号已被注册", confirm.getText().toString());

        View next = page.findViewById(R.id.next_bu);
        type(page, R.id.regist_phone, PHONE);
        type(page, R.id.et_verification, "000000");
        type(page, R.id.regist_account, "newuser");
        type(page, R.id.regist_password, "abc123");
        assertFalse(next.isEnabled());
        type(page, R.id.regist_password_repetition, "abc124");
        assertTrue(next.isEnabled());
        assertEquals(app.getString(R.string.password_not_equal_text), toastOf(() -> click(next)));
        type(page, R.id.regist_password, "ab");
        type(page, R.id.regist_password_repetition, "ab");
        assertEquals(app.getString(R.string.login_password_text) + app.getString(R.string.format_error_text), toastOf(() -> click(next)));
        type(page, R.id.regist_password, "abc123");
        type(page, R.id.regist_password_repetition, "abc123");
        assertEquals(app.getString(R.string.verification_error), toastOf(() -> click(next)));
        assertNull(server.account("newuser"));
        assertFalse(regist.mFragments[1].isAdded());
    }

    @Test
    public void theBindPageOpenedFromTheMenuChecksTheImeiAndTheDevicePassword() {
        MyApplication.userName = "demo"; // 已登录(登录页会把 API_URL 变成 baseUrl)
        MyApplication.userId = "1001";
        HttpUtil.baseUrl = server.url() + "api/";
        RegistTwoDimensionCodeFragment.isHideJump = true; // 主界面菜单 "bind_device" 打开 BoundActivity 前设置
        BoundActivity bound = Robolectric.buildActivity(BoundActivity.class).setup().get();
        View bind = bound.registTwoDimensionCodeFragment.getView();
        View next = bind.findViewById(R.id.next_bu);
        assertEquals(View.GONE, bind.findViewById(R.id.btn_jump).getVisibility());
        type(bind, R.id.regist_enter_imei, "86812010000004");
        type(bind, R.id.regist_enter_device_password, "654321");
        assertEquals(app.getString(R.string.imei_length_error_text), toastOf(() -> click(next)));
        type(bind, R.id.regist_enter_imei, "868120100000099");
        assertEquals("IMEI号不存在", toastOf(() -> click(next)));
        type(bind, R.id.regist_enter_imei, "868120100000045");
        type(bind, R.id.regist_enter_device_password, "111111");
        assertEquals("设备密码错误", toastOf(() -> click(next)));
        assertFalse(server.boundDevices("demo").contains(4));
        assertFalse(bound.isFinishing());
    }
}
