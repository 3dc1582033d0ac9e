package com.telvovex.posonline.kashangke.view.mainytmb.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.PlatformServer;

/** What the alarm, push and polling tests share: an account logged in as LoginActivity leaves it, the services the app starts, notifications. */
public final class MsgTestSupport {

    private MsgTestSupport() {
    }

    /** The statics and settings a login leaves (password 123456); the server is one that TestSupport.startPlatform() started. */
    public static void login(PlatformServer server, String account, String userId, String role) {
        Context app = TestSupport.app();
        HttpUtil.baseUrl = server.url() + "api/";
        SPUtils.putBoolean(app, "IS_RUN_HELP_PAGE", false);
        MyApplication.userName = account;
        MyApplication.passWord = "123456";
        MyApplication.userId = userId;
        MyApplication.role = role;
        MyApplication.noticeList.clear();
    }

    /** The services the app asked to start since the last call. */
    public static List<Intent> startedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            list.add(i);
        }
        return list;
    }

    /** The last start of this service among startedServices(), or null. */
    public static Intent startedService(Class<? extends Service> cls) {
        Intent found = null;
        for (Intent i : startedServices()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Runs a service as the system does for a start with this intent. */
    public static <T extends Service> ServiceController<T> run(Class<T> cls, Intent intent) {
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /**
     * Runs the main looper until the tab's loads are over: every AsyncTask queued on the serial executor
     * so far has run, and no database or server load of the tab has been running for half a second.
     */
    public static void settle(MainPollGetMsgCenterFragment tab) {
        AtomicBoolean queueDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queueDone.set(true));
        final long[] quietSince = {System.currentTimeMillis()};
        TestSupport.waitFor("the message tab to settle", () -> {
            if (!queueDone.get() || tab.isDbLoading || tab.isInternetLoading) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
