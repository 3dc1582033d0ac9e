/*
 * Stand-in for the support library's SwipeRefreshLayout, which support-v4 r7 (the served jar) lacks.
 * A plain pull-to-refresh container: it keeps its refreshing state, and a downward drag of at least
 * REFRESH_TRIGGER_DP while the child can't scroll up starts a refresh and calls the OnRefreshListener.
 * It draws no progress indicator; the colour scheme is only kept.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private static final int REFRESH_TRIGGER_DP = 64;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int[] mColorScheme;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private float mInitialDownY;
    private boolean mBeingDragged;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = REFRESH_TRIGGER_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 设置刷新状态；与原库一样，代码设置时不回调监听 */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        mColorScheme = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColorScheme[i] = getResources().getColor(colorResIds[i]);
        }
    }

    /** 子视图还能否向上滚动（能滚动时不触发下拉刷新） */
    public boolean canChildScrollUp() {
        View target = getChildCount() > 0 ? getChildAt(0) : null;
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged && ev.getY() - mInitialDownY >= mTriggerDistance) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                return true;
        }
        return false;
    }
}
