package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：页面为各 BaseSlidingTabLayoutFragment，标签文字为其标题
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<BaseSlidingTabLayoutFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<BaseSlidingTabLayoutFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
