package com.telvovex.posonline.kashangke.view.login;

import android.view.View;
import android.widget.EditText;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** What the tests of the login, register, password and account screens do as a user: type, click, read the next toast, log in. */
public final class Steps {

    private Steps() {
    }

    public static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    public static String text(View page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    /** 点击按钮; 防连点(1 秒)的间隔不等: 先清掉上次点击时间 */
    public static void click(View button) {
        try {
            Field last = Tools.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        button.performClick();
    }

    /** 做一步操作,等它(同步或在后台请求之后)弹出的下一条 Toast,返回其文字 */
    public static String toastOf(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        TestSupport.waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 打开登录页,填账号密码并点登录 */
    public static LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = login.getWindow().getDecorView();
        type(page, R.id.edit_login_acount, account);
        type(page, R.id.edit_login_password, password);
        login.findViewById(R.id.btn_logining).performClick();
        return login;
    }
}
