package com.telvovex.posonline.kashangke.custom.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * 可侧滑的列表适配器：每行由前景视图和左/右背景视图组成，前景左右滑开后露出背景。
 * 子类给出各布局 id（背景为 0 表示没有），在 getView 中用 createConvertView 创建行。
 */
public abstract class SlideBaseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** 前景布局 */
    public abstract int getFrontViewId(int position);

    /** 左侧背景布局，0 表示没有 */
    public abstract int getLeftBackViewId(int position);

    /** 右侧背景布局，0 表示没有 */
    public abstract int getRightBackViewId(int position);

    /** 创建一行：背景在下、前景在上 */
    public View createConvertView(int position) {
        SlideItem item = new SlideItem(mInflater.getContext());
        int leftId = getLeftBackViewId(position);
        if (leftId != 0) {
            item.leftBackView = mInflater.inflate(leftId, item, false);
            addBackView(item, item.leftBackView, Gravity.LEFT);
        }
        int rightId = getRightBackViewId(position);
        if (rightId != 0) {
            item.rightBackView = mInflater.inflate(rightId, item, false);
            addBackView(item, item.rightBackView, Gravity.RIGHT);
        }
        item.frontView = mInflater.inflate(getFrontViewId(position), item, false);
        item.addView(item.frontView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private void addBackView(SlideItem item, View backView, int gravity) {
        backView.setVisibility(View.INVISIBLE);
        item.addView(backView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    /** 一行：前景可左右平移，露出对应一侧的背景 */
    static class SlideItem extends FrameLayout {
        View frontView;
        View leftBackView;
        View rightBackView;

        SlideItem(Context context) {
            super(context);
        }

        /** 前景可移动的范围：右移不超过左背景宽度，左移不超过右背景宽度 */
        float clampOffset(float offset) {
            float max = leftBackView == null ? 0 : leftBackView.getWidth();
            float min = rightBackView == null ? 0 : -rightBackView.getWidth();
            return Math.max(min, Math.min(max, offset));
        }

        float getOffset() {
            return frontView.getTranslationX();
        }

        void setOffset(float offset) {
            frontView.setTranslationX(offset);
            if (leftBackView != null) {
                leftBackView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            }
            if (rightBackView != null) {
                rightBackView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            }
        }

        /** 松手后停在完全打开或关闭的位置，返回是否打开 */
        boolean settle(float offset) {
            float target = 0;
            if (leftBackView != null && offset > leftBackView.getWidth() / 2f) {
                target = leftBackView.getWidth();
            } else if (rightBackView != null && offset < -rightBackView.getWidth() / 2f) {
                target = -rightBackView.getWidth();
            }
            setOffset(target);
            return target != 0;
        }

        /** 触点（行内坐标）是否落在前景上 */
        boolean isOnFront(float x) {
            float left = frontView.getLeft() + frontView.getTranslationX();
            return x >= left && x < left + frontView.getWidth();
        }
    }
}
