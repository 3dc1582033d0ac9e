package com.telvovex.posonline.kashangke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.PlatformServer;

/**
 * The README's start command: starts the platform stand-in, then launches the app as a phone does (the
 * manifest's MAIN/LAUNCHER activity, MyApplication created by Robolectric) with API_URL pointing at the
 * stand-in, and prints what each screen shows: splash, first-run guide, login, and (logging in with the
 * data file's account, or -Daccount= -Dpassword=) the main screen.
 * Its name is not one that surefire's default includes pick up: it runs only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = TestSupport.startPlatform();
        System.out.println("platform stand-in: " + server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(TestSupport.app().getPackageName());
            ResolveInfo launcher = TestSupport.app().getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

            Activity splash = show(launch);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Activity guide = show(TestSupport.nextStartedActivity());
            ViewPager pages = guide.findViewById(R.id.viewPager);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("-- the guide's last page, tapped");
            pages.findViewById(R.id.wpage4).performClick();
            Activity login = show(TestSupport.nextStartedActivity());
            assertEquals("LoginActivity", login.getClass().getSimpleName());

            ((EditText) login.findViewById(R.id.edit_login_acount)).setText(System.getProperty("account", "demo"));
            ((EditText) login.findViewById(R.id.edit_login_password)).setText(System.getProperty("password", "123456"));
            System.out.println("-- log in as " + System.getProperty("account", "demo"));
            login.findViewById(R.id.btn_logining).performClick();
            Activity main = show(TestSupport.nextStartedActivity());
            assertEquals("MainActivity", main.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getSimpleName() + ":" + text);
        return activity;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0) {
                shown = ((TextView) view).getHint();
            }
            if (shown != null && shown.toString().trim().length() > 0) {
                text.append(" [").append(shown.toString().trim().replace('\n', ' ')).append(']');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
