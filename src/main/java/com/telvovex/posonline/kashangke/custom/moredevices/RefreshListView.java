package com.telvovex.posonline.kashangke.custom.moredevices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.util.DensityUtil;

/**
 * 下拉刷新、滑到底部自动加载更多的列表。头部和底部提示平时隐藏（负的内边距），
 * 刷新或加载结束后由调用者 hideHeaderView / hideFooterView 收起。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int DOWN_PULL_REFRESH = 0; // 下拉刷新
    private static final int RELEASE_REFRESH = 1;   // 松开刷新
    private static final int REFRESHING = 2;        // 正在刷新

    private TextView mHeaderView;
    private TextView mFooterView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    // 提示文字上下的内边距
    private int mTipPadding;
    private int mCurrentState = DOWN_PULL_REFRESH;
    private boolean isLoadingMore = false;
    private float mDownY = -1;
    // 正在下拉头部
    private boolean isPulling = false;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = createTipView(context, R.string.refresh_down_pull);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        setTipOffset(mHeaderView, -mHeaderViewHeight);
        addHeaderView(mHeaderView, null, false);

        mFooterView = createTipView(context, R.string.progress_dialog);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        setTipOffset(mFooterView, -mFooterViewHeight);
        addFooterView(mFooterView, null, false);

        setOnScrollListener(this);
    }

    /** 头部、底部的提示文字，测量出高度用于隐藏 */
    private TextView createTipView(Context context, int textId) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setText(textId);
        mTipPadding = DensityUtil.dip2px(context, 12);
        tv.setPadding(0, mTipPadding, 0, mTipPadding);
        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return tv;
    }

    /** 提示的位置：0 完全显示，-高度 完全隐藏 */
    private void setTipOffset(TextView tipView, int offset) {
        tipView.setPadding(0, mTipPadding + offset, 0, mTipPadding);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY == -1) {
                    mDownY = ev.getY();
                }
                if (mCurrentState == REFRESHING) {
                    break;
                }
                // 头部从隐藏位置露出的距离（拉动距离的一半）
                int offset = (int) ((ev.getY() - mDownY) / 2) - mHeaderViewHeight;
                if (offset > -mHeaderViewHeight && getFirstVisiblePosition() == 0) {
                    if (!isPulling) {
                        isPulling = true;
                        // 取消列表的按下、点击和长按
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setTipOffset(mHeaderView, offset);
                    int state = offset >= 0 ? RELEASE_REFRESH : DOWN_PULL_REFRESH;
                    if (state != mCurrentState) {
                        mCurrentState = state;
                        mHeaderView.setText(state == RELEASE_REFRESH
                                ? R.string.refresh_release : R.string.refresh_down_pull);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                isPulling = false;
                if (mCurrentState == RELEASE_REFRESH) {
                    mCurrentState = REFRESHING;
                    setTipOffset(mHeaderView, 0);
                    mHeaderView.setText(R.string.refresh_refreshing);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onDownPullRefresh();
                    }
                } else if (mCurrentState == DOWN_PULL_REFRESH) {
                    setTipOffset(mHeaderView, -mHeaderViewHeight);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止或惯性滑动时已到列表底部则加载更多（隐藏的底部高度为 0，不算可见项）
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && !isLoadingMore && !canScrollVertically(1)) {
            isLoadingMore = true;
            setTipOffset(mFooterView, 0);
            setSelection(getCount() - 1);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** 收起头部，结束下拉刷新 */
    public void hideHeaderView() {
        setTipOffset(mHeaderView, -mHeaderViewHeight);
        mHeaderView.setText(R.string.refresh_down_pull);
        mCurrentState = DOWN_PULL_REFRESH;
    }

    /** 收起底部，结束加载更多 */
    public void hideFooterView() {
        setTipOffset(mFooterView, -mFooterViewHeight);
        isLoadingMore = false;
    }
}
