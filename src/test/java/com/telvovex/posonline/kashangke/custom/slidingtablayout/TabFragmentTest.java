package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The tab pager that screens put into a container: its tabs, from the pages it was given. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

    private static ActivityController<FragmentActivity> host(Fragment tabs) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static List<String> titles(FragmentActivity host) {
        List<String> titles = new ArrayList<>();
        for (TextView tab : ((TabFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).getTextList()) {
            titles.add(tab.getText().toString());
        }
        return titles;
    }

    /** A page with a view, as the screens' pages have. */
    public static class Page extends BaseSlidingTabLayoutFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setId(android.R.id.text1);
            return text;
        }
    }

    private static BaseSlidingTabLayoutFragment page(String title) {
        BaseSlidingTabLayoutFragment page = new Page();
        page.setTitle(title);
        return page;
    }

    @Test
    public void theTabsComeBackWhenTheScreenIsRecreated() {
        TabFragment tabs = new TabFragment();
        tabs.setFragments(new LinkedList<>(Arrays.asList(page("已选(2)"), page("未选(1)"))));
        ActivityController<FragmentActivity> host = host(tabs);
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("已选(2)", "未选(1)"), titles(host.get()));
    }

    @Test
    public void withoutPagesItShowsNoTabs() {
        ActivityController<FragmentActivity> host = host(TabFragment.newInstance());
        assertEquals(0, titles(host.get()).size());
    }
}
