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
import android.view.View;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** Forgot password: a code sent to the account's phone, then a new password that logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private static final String PHONE = "13800138000"; // demo 的手机号
    private PlatformServer server;
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        MyApplication.userName = null;
        MyApplication.tvList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResetPasswordActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aPhoneCodeResetsThePasswordAndTheNewOneLogsIn() {
        ResetPasswordActivity reset = openFromLogin();
        View page = reset.getWindow().getDecorView();
        type(page, R.id.forget_phone_num, PHONE);
        click(reset.findViewById(R.id.btn_get_code));
        TestSupport.waitFor("the phone code", () -> server.phoneCode(PHONE) != null);
        type(page, R.id.et_verification_text, server.phoneCode(PHONE));
        type(page, R.id.forget_password_num, "abc123");
        type(page, R.id.forget_password_num_two, "abc123");
        assertEquals("密码重置成功", toastOf(() -> click(reset.findViewById(R.id.next_bu))));
        assertTrue(reset.isFinishing());

        login("demo", "abc123");
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhoneTheTwoPasswordsTheirFormatAndTheCodeAreChecked() {
        ResetPasswordActivity reset = openFromLogin();
        View page = reset.getWindow().getDecorView();
        View next = reset.findViewById(R.id.next_bu);
        type(page, R.id.forget_phone_num, "1380013800");
        assertEquals(app.getString(R.string.shoujihao_editer_error), toastOf(() -> click(reset.findViewById(R.id.btn_get_code))));
        assertNull(server.phoneCode("1380013800"));

        type(page, R.id.forget_phone_num, PHONE);
        type(page, R.id.et_verification_text, "000000");
        type(page, R.id.forget_password_num, "abc123");
        assertFalse(next.isEnabled());
        type(page, R.id.forget_password_num_two, "abc124");
        assertEquals(app.getString(R.string.password_not_equal_text), toastOf(() -> click(next)));
        type(page, R.id.forget_password_num, "ab");
        type(page, R.id.forget_password_num_two, "ab");
        assertEquals(app.getString(R.string.login_password_text) + app.getString(R.string.format_error_text), toastOf(() -> click(next)));
        type(page, R.id.forget_password_num, "abc123");
        type(page, R.id.forget_password_num_two, "abc123");
        assertEquals(app.getString(R.string.verification_error), toastOf(() -> click(next)));
        assertFalse(reset.isFinishing());
    }
}
