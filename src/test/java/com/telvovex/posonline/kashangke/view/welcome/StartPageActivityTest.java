package com.telvovex.posonline.kashangke.view.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Start: the splash page opens the guide on the first run, the guide's last page opens login and the flag is kept. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    private static Intent startAndWait() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() {
        Intent guide = startAndWait();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("IS_RUN_YIN_DAO_PAGE", false));

        GuideActivity guidePage = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = guidePage.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        guidePage.findViewById(R.id.wpage4).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guidePage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guidePage.isFinishing());
        assertFalse(SPUtils.getBoolean(TestSupport.app(), "IS_RUN_YIN_DAO_PAGE", true));

        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }
}
