package com.telvovex.posonline.kashangke.view.head;

import static com.telvovex.posonline.kashangke.view.login.Steps.login;
import static com.telvovex.posonline.kashangke.view.login.Steps.toastOf;
import static com.telvovex.posonline.kashangke.view.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** Change password: the old one is checked, the new one typed twice (6-16); afterwards only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class MeChangePasswordTest {

    private PlatformServer server;
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        HttpUtil.baseUrl = server.url() + "api/"; // 已登录为 demo
        MyApplication.userName = "demo";
        MyApplication.passWord = "123456";
        MyApplication.tvList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theNewPasswordReplacesTheOldOneAndTheUserLogsInAgain() {
        MeChangePassword change = Robolectric.buildActivity(MeChangePassword.class).setup().get();
        View page = change.getWindow().getDecorView();
        View next = change.findViewById(R.id.next_bu);
        type(page, R.id.et_old_and_new_pwd_input, "654321");
        assertEquals(app.getString(R.string.falsepassword), toastOf(next::performClick));
        type(page, R.id.et_old_and_new_pwd_input, "123456");
        next.performClick();
        assertEquals(app.getString(R.string.please_enter_newpwd),
                ((EditText) change.findViewById(R.id.et_old_and_new_pwd_input)).getHint().toString());
        assertEquals(View.VISIBLE, change.findViewById(R.id.et_confirm_pwd_input).getVisibility());

        assertEquals(app.getString(R.string.notnull), toastOf(next::performClick));
        type(page, R.id.et_old_and_new_pwd_input, "abcdef");
        type(page, R.id.et_confirm_pwd_input, "abcdeg");
        assertEquals(app.getString(R.string.shurubuyizhi), toastOf(next::performClick));
        type(page, R.id.et_old_and_new_pwd_input, "abc");
        type(page, R.id.et_confirm_pwd_input, "abc");
        assertEquals(app.getString(R.string.lengthno), toastOf(next::performClick));
        type(page, R.id.et_old_and_new_pwd_input, "abcdef");
        type(page, R.id.et_confirm_pwd_input, "abcdef");
        assertEquals(app.getString(R.string.prelogin), toastOf(next::performClick));
        Intent back = TestSupport.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("xiaxian", true));
        assertTrue(change.isFinishing());
        TestSupport.drain(); // the logout's Getui unbind, with the old password, answers with a toast of its own

        MyApplication.userName = null;
        assertEquals(app.getString(R.string.zmnotnull), toastOf(() -> login("demo", "123456")));
        login("demo", "abcdef");
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }
}
