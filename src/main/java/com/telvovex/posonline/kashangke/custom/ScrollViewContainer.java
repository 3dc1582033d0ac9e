package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 上下两页的容器：第一页滑到底后继续上拉进入第二页，第二页滑到顶后继续下拉回到第一页，
 * 松手时自动滑到最近的一页。mMoveLen 为当前偏移（0 为第一页，-高度 为第二页）。
 */
public class ScrollViewContainer extends RelativeLayout {
    /** 自动滑动每帧的间隔（毫秒）和每帧移动的比例 */
    private static final long FRAME_PERIOD = 10;
    private static final float SPEED = 0.08f;
    private static final int AUTO_UP = 0;
    private static final int AUTO_DOWN = 1;

    private int mViewHeight;
    private View topView;
    private View bottomView;
    // 当前所在页：0 第一页，1 第二页
    private int mCurrentViewIndex = 0;
    private int state;
    private float mLastY;
    // 多点触控时忽略下一次移动
    private boolean mIgnoreMove;
    private OnMoveLenListener mOnMoveLenListener;

    /** 当前偏移，0 ~ -mViewHeight */
    public float mMoveLen;
    /** 松手后自动滑动的计时器 */
    public MyTimer mTimer;

    public interface OnMoveLenListener {
        /** @param moveLen 向第二页滑动的进度 0 ~ 1 */
        void moveLen(float moveLen);
    }

    public ScrollViewContainer(Context context) {
        this(context, null);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimer = new MyTimer();
    }

    public void setOnMoveLenListener(OnMoveLenListener listener) {
        mOnMoveLenListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (topView == null || bottomView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mIgnoreMove = false;
                mTimer.cancelAll();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mIgnoreMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (mIgnoreMove) {
                    mIgnoreMove = false;
                    break;
                }
                boolean canMove;
                if (mCurrentViewIndex == 0) {
                    // 第一页已到底，或已经在拖动中
                    canMove = mMoveLen < 0 || (dy < 0 && !topView.canScrollVertically(1));
                } else {
                    canMove = mMoveLen > -mViewHeight || (dy > 0 && !bottomView.canScrollVertically(-1));
                }
                if (canMove) {
                    setMoveLen(mMoveLen + dy);
                    if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
                        // 拖动容器时子视图不再滚动
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
                    if (mCurrentViewIndex == 0) {
                        state = mMoveLen <= -mViewHeight / 3f ? AUTO_UP : AUTO_DOWN;
                    } else {
                        state = mMoveLen <= -mViewHeight * 2 / 3f ? AUTO_UP : AUTO_DOWN;
                    }
                    mTimer.schedule(FRAME_PERIOD);
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void setMoveLen(float moveLen) {
        mMoveLen = Math.max(-mViewHeight, Math.min(0, moveLen));
        if (mMoveLen == 0) {
            mCurrentViewIndex = 0;
        } else if (mMoveLen == -mViewHeight) {
            mCurrentViewIndex = 1;
        }
        requestLayout();
        if (mOnMoveLenListener != null && mViewHeight > 0) {
            mOnMoveLenListener.moveLen(-mMoveLen / mViewHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        topView = getChildAt(0);
        bottomView = getChildAt(1);
        int height = getMeasuredHeight();
        if (mViewHeight != height) {
            // 尺寸变化时停在当前页
            mViewHeight = height;
            mMoveLen = mCurrentViewIndex == 0 ? 0 : -mViewHeight;
        }
        int width = getMeasuredWidth();
        int offset = (int) mMoveLen;
        topView.layout(0, offset, width, offset + topView.getMeasuredHeight());
        bottomView.layout(0, offset + topView.getMeasuredHeight(),
                width, offset + topView.getMeasuredHeight() + bottomView.getMeasuredHeight());
    }

    /** 自动滑动计时器：每帧把偏移移向目标页，到达后停止 */
    public class MyTimer {
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private long mPeriod;
        private Runnable mTask = new Runnable() {
            @Override
            public void run() {
                float step = Math.max(1, mViewHeight * SPEED);
                if (state == AUTO_UP) {
                    setMoveLen(mMoveLen - step);
                    if (mMoveLen == -mViewHeight) {
                        return;
                    }
                } else {
                    setMoveLen(mMoveLen + step);
                    if (mMoveLen == 0) {
                        return;
                    }
                }
                mHandler.postDelayed(this, mPeriod);
            }
        };

        public void schedule(long period) {
            cancelAll();
            mPeriod = period;
            mHandler.postDelayed(mTask, period);
        }

        public void cancelAll() {
            mHandler.removeCallbacks(mTask);
        }
    }
}
