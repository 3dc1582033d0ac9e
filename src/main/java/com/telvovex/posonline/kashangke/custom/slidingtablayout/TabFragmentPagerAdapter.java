package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

    /**
     * 父类提交页面事务后立即执行它；TabFragment 在自身的事务中（onViewCreated）设置适配器时，
     * FragmentManager 正在执行事务而抛出 IllegalStateException，此时事务已提交，
     * 由正在进行的执行过程随后完成。
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            // Recursive entry to executePendingTransactions
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
