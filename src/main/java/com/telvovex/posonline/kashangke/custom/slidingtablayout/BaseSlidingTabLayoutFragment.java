package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import android.support.v4.app.Fragment;

/**
 * SlidingTabLayout 中一页的基类：带标签标题、指示条颜色和分隔线颜色
 */
public class BaseSlidingTabLayoutFragment extends Fragment {
    private String title;
    private int indicatorColor;
    private int dividerColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
}
