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
        mHeaderView = createTipView(context);
        mHeaderView.setText(R.string.refresh_down_pull);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = createTipView(context);
        mFooterView.setText(R.string.progress_dialog);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        addFooterView(mFooterView, null, false);

        setOnScrollListener(this);
    }

    private TextView createTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 12);
        tv.setPadding(0, padding, 0, padding);
        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return tv;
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
                int paddingTop = (int) ((ev.getY() - mDownY) / 2) - mHeaderViewHeight;
                if (paddingTop > -mHeaderViewHeight && getFirstVisiblePosition() == 0) {
                    if (!isPulling) {
                        isPulling = true;
                        // 取消列表的按下、点击和长按
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    mHeaderView.setPadding(0, paddingTop, 0, 0);
                    int state = paddingTop >= 0 ? RELEASE_REFRESH : DOWN_PULL_REFRESH;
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
                    mHeaderView.setPadding(0, 0, 0, 0);
                    mHeaderView.setText(R.string.refresh_refreshing);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onDownPullRefresh();
                    }
                } else if (mCurrentState == DOWN_PULL_REFRESH) {
                    mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止或惯性滑动时到达最后一项则加载更多
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && !isLoadingMore && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            isLoadingMore = true;
            mFooterView.setPadding(0, 0, 0, 0);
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
        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
        mHeaderView.setText(R.string.refresh_down_pull);
        mCurrentState = DOWN_PULL_REFRESH;
    }

    /** 收起底部，结束加载更多 */
    public void hideFooterView() {
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        isLoadingMore = false;
    }
}
