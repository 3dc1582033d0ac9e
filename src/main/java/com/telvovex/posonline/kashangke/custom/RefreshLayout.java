package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.util.DensityUtil;

/**
 * 下拉刷新、上拉加载更多：子 ListView 滑到底部后继续上拉时回调 OnLoadListener.onLoad()，
 * 加载中和没有更多数据时在列表底部显示提示。
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    // 列表底部的提示（加载中 / 没有更多数据）
    private TextView mFooterView;
    private float mDownY;
    private float mLastY;
    private boolean isLoading = false;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 10);
        mFooterView.setPadding(padding, padding, padding, padding);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    mListView = (ListView) child;
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getRawY();
                if (canLoad()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 列表到底、正在上拉且不在加载中 */
    private boolean canLoad() {
        return mListView != null && mOnLoadListener != null && !isLoading
                && mDownY - mLastY >= mTouchSlop && !mListView.canScrollVertically(1);
    }

    private void loadData() {
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    /** 设置加载状态：加载中显示底部提示，结束时移除 */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (mListView == null) {
            return;
        }
        mListView.removeFooterView(mFooterView);
        if (loading) {
            mFooterView.setText(R.string.progress_dialog);
            mListView.addFooterView(mFooterView, null, false);
        } else {
            mDownY = 0;
            mLastY = 0;
        }
    }

    /** 没有更多数据：结束加载并在底部提示 */
    public void setNoMoreData() {
        setLoading(false);
        if (mListView != null) {
            mFooterView.setText(R.string.refresh_no_more_data);
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
            // 滑动停止后本次上拉结束
            mDownY = 0;
            mLastY = 0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 上拉后惯性滑到底部时也加载
        if (canLoad()) {
            loadData();
        }
    }
}
