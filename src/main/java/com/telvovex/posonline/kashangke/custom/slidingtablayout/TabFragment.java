/*
 * Hosts a ViewPager of page fragments under a SlidingTabLayout strip. The caller passes the page
 * list to setFragments before the view is created. onViewCreated then builds the adapter over that
 * list, and the tab colorizer reads colors from the same list by position, so pages and tab colors
 * stay aligned.
 */
package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class TabFragment extends Fragment {

    private FragmentPagerAdapter adapter;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    /**
     * Stays null until setFragments is called, and getFragments replaces null with an empty list.
     */
    private LinkedList<BaseSlidingTabLayoutFragment> fragments;
    /**
     * Filled at the end of onViewCreated, so it is null before the view exists.
     */
    public List<TextView> listText;

    public static Fragment newInstance() {
        TabFragment fragment = new TabFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.e("shunxu","onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frg_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        // A final local is needed so the anonymous colorizer can index the same list the adapter
        // pages through.
        final LinkedList<BaseSlidingTabLayoutFragment> fragments = getFragments();
        adapter =  new TabFragmentPagerAdapter(getFragmentManager(), fragments);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        // Tab indicator and divider colors come from the page fragments
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return fragments.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return fragments.get(position).getDividerColor();
            }
        });
        LogUtil.e("shunxu","onViewCreated");
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setDivideEquale(true);
        tabs.setTabTitleTextSize(16);
        tabs.setTitleTextColor(getResources().getColor(R.color.main_light_blue), Color.rgb(192,192,192));
        tabs.setViewPager(pager);
        // Read only after setViewPager has bound the tabs to the pager.
        listText = tabs.getTextList();
    }
    /**
     * Returns the stored list, so if setFragments was never called the pager gets zero pages.
     */
    private LinkedList<BaseSlidingTabLayoutFragment> getFragments(){
        int colorPrimary = getResources().getColor(R.color.main_light_blue);
        if (fragments == null) {
            fragments = new LinkedList<BaseSlidingTabLayoutFragment>();
        }
        return fragments;
    }

    public void setFragments(LinkedList<BaseSlidingTabLayoutFragment> fragments) {
        this.fragments = fragments;
        // Retains this fragment across configuration changes so the page list set here is kept.
        setRetainInstance(true);
        LogUtil.e("shunxu", "setFragments");
    }
    public List<TextView> getTextList(){
        return listText;
    }

}
