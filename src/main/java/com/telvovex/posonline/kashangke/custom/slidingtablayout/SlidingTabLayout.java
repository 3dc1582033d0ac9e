package com.telvovex.posonline.kashangke.custom.slidingtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 ViewPager 联动的标签栏：每页一个标签（文字取页面标题），当前页标签下方画指示条，
 * 标签之间画分隔线，颜色由 TabColorizer 按页给出；标签可均分宽度。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_WIDTH_DP = 1;
    private static final int TAB_PADDING_DP = 16;
    private static final int TITLE_OFFSET_DP = 24;

    /** 按页给出指示条和分隔线颜色 */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private final int mTitleOffset;
    private ViewPager mViewPager;
    private List<TextView> mTextList = new ArrayList<TextView>();
    private boolean isDivideEqual;
    private int mTextSize = 14;
    private int mSelectedTextColor = Color.BLACK;
    private int mNormalTextColor = Color.GRAY;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // 标签不够宽时撑满整行
        setFillViewport(true);
        mTitleOffset = DensityUtil.dip2px(context, TITLE_OFFSET_DP);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /** 标签是否均分宽度，须在 setViewPager 之前设置 */
    public void setDivideEquale(boolean divideEqual) {
        isDivideEqual = divideEqual;
    }

    /** 标签文字大小（sp） */
    public void setTabTitleTextSize(int size) {
        mTextSize = size;
        for (TextView tv : mTextList) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /** 选中和未选中标签的文字颜色 */
    public void setTitleTextColor(int selectedColor, int normalColor) {
        mSelectedTextColor = selectedColor;
        mNormalTextColor = normalColor;
        updateTextColors(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mTextList.clear();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /** 各标签的文字控件，按页顺序 */
    public List<TextView> getTextList() {
        return mTextList;
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = DensityUtil.dip2px(getContext(), TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            LinearLayout.LayoutParams params = isDivideEqual
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, params);
            mTextList.add(tab);
        }
        updateTextColors(mViewPager.getCurrentItem());
    }

    private void updateTextColors(int selected) {
        for (int i = 0; i < mTextList.size(); i++) {
            mTextList.get(i).setTextColor(i == selected ? mSelectedTextColor : mNormalTextColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /** 把标签滚动到可见处，左侧留出一段以露出前一个标签 */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // 点击标签直接切换时没有滑动过程
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateTextColors(position);
        }
    }

    /** 放标签的横向容器，画指示条和分隔线 */
    private static class TabStrip extends LinearLayout {
        private final int mIndicatorHeight;
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mIndicatorHeight = DensityUtil.dip2px(context, INDICATOR_HEIGHT_DP);
            mDividerPaint.setStrokeWidth(DensityUtil.dip2px(context, DIVIDER_WIDTH_DP));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount == 0 || mColorizer == null) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            if (selectedTitle != null) {
                float left = selectedTitle.getLeft();
                float right = selectedTitle.getRight();
                int color = mColorizer.getIndicatorColor(mSelectedPosition);
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    // 滑动中：指示条位置和颜色向下一页过渡
                    int nextColor = mColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right;
                }
                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
            }
            // 标签之间的竖线，占高度的中间一半
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(mColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, mDividerPaint);
            }
        }

        /** 按比例混合两种颜色，ratio 为 color1 所占比例 */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
