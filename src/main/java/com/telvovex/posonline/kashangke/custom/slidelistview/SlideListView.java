package com.telvovex.posonline.kashangke.custom.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可侧滑的列表：配合 SlideBaseAdapter，横向滑动一行露出其背景视图，同一时间只打开一行；
 * 有打开的行时点击其他位置先关闭它。
 */
public class SlideListView extends ListView {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    // 手指按下的行和当前打开的行
    private SlideBaseAdapter.SlideItem mTouchItem;
    private SlideBaseAdapter.SlideItem mOpenItem;
    // 正在横向滑动
    private boolean isSliding;
    // 本次手势只用来关闭已打开的行
    private boolean isClosing;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 立即关闭打开的行（无动画） */
    public void closeDirect() {
        if (mOpenItem != null) {
            mOpenItem.setOffset(0);
            mOpenItem = null;
        }
    }

    private SlideBaseAdapter.SlideItem itemAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SlideBaseAdapter.SlideItem ? (SlideBaseAdapter.SlideItem) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isSliding = false;
                isClosing = false;
                mTouchItem = itemAt(ev.getX(), ev.getY());
                if (mOpenItem != null && (mTouchItem != mOpenItem
                        || mOpenItem.isOnFront(ev.getX() - mOpenItem.getLeft()))) {
                    // 点在打开行的背景按钮以外：先关闭
                    closeDirect();
                    isClosing = true;
                    return true;
                }
                mStartOffset = mTouchItem == null ? 0 : mTouchItem.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSliding(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** 横向移动超过阈值且大于纵向移动时开始侧滑 */
    private boolean startSliding(MotionEvent ev) {
        if (isSliding) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        if (mTouchItem == null || Math.abs(dx) < mTouchSlop
                || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)
                || mTouchItem.clampOffset(mStartOffset + dx) == mStartOffset) {
            return false;
        }
        isSliding = true;
        // 取消列表的按下、点击和长按
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (isClosing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isClosing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && startSliding(ev)) {
            mTouchItem.setOffset(mTouchItem.clampOffset(mStartOffset + ev.getX() - mDownX));
            return true;
        }
        if (isSliding && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            isSliding = false;
            if (mTouchItem.settle(mTouchItem.getOffset())) {
                if (mOpenItem != null && mOpenItem != mTouchItem) {
                    mOpenItem.setOffset(0);
                }
                mOpenItem = mTouchItem;
            } else if (mOpenItem == mTouchItem) {
                mOpenItem = null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
