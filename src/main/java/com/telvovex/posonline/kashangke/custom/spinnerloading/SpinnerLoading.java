package com.telvovex.posonline.kashangke.custom.spinnerloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.spinnerloading.Animation.CallbackAnimation;
import com.telvovex.posonline.kashangke.custom.spinnerloading.utils.SpinnerLoadingUtils;

/**
 * 转圈加载动画：一圈小圆点绕中心旋转，离"头部"越近的圆点越大
 */
public class SpinnerLoading extends View {
    /** 画笔模式：0 空心描边，1 实心填充 */
    public static final int PAINT_MODE_FILL = 1;
    /** 转一圈的时间 */
    private static final long DURATION = 1000;

    private Paint mPaint;
    private int mCircleRadius;
    private int mItemCount = 8;
    private Circle[] mCircles;
    // 头部所在角度（弧度）
    private float mHeadRadian;
    private CallbackAnimation mAnimation;

    public SpinnerLoading(Context context) {
        this(context, null);
    }

    public SpinnerLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.main_light_blue));
        mCircleRadius = (int) (5 * getResources().getDisplayMetrics().density);
        mAnimation = new CallbackAnimation(new CallbackAnimation.TransformationListener() {
            @Override
            public void onApplyTrans(float interpolatedTime) {
                mHeadRadian = (float) (2 * Math.PI * interpolatedTime);
                invalidate();
            }
        });
        mAnimation.setDuration(DURATION);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    public void setPaintMode(int mode) {
        mPaint.setStyle(mode == PAINT_MODE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        mCircleRadius = radius;
        mCircles = null;
        requestLayout();
        invalidate();
    }

    public void setItemCount(int count) {
        mItemCount = count;
        mCircles = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 圆点分布的圆环半径为圆点半径的3倍
        int size = mCircleRadius * 8;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCircles = null;
    }

    /** 按数量把圆点均匀排在圆环上（相对中心的坐标） */
    private void initCircles() {
        float ringRadius = Math.min(getWidth(), getHeight()) / 2f - mCircleRadius;
        mCircles = new Circle[mItemCount];
        for (int i = 0; i < mItemCount; i++) {
            Circle circle = new Circle();
            circle.center = SpinnerLoadingUtils.getVector((float) (2 * Math.PI * i / mItemCount), ringRadius);
            circle.radius = mCircleRadius;
            mCircles[i] = circle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItemCount <= 0 || getWidth() == 0) {
            return;
        }
        if (mCircles == null) {
            initCircles();
        }
        float ringRadius = SpinnerLoadingUtils.getLength(mCircles[0].center);
        float[] head = SpinnerLoadingUtils.getVector(mHeadRadian, ringRadius);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (Circle circle : mCircles) {
            // 与头部距离 0 ~ 2倍环半径，对应大小 1 ~ 0.3倍
            float distance = SpinnerLoadingUtils.getDistance(circle.center, head);
            float scale = ringRadius == 0 ? 1 : 1 - 0.7f * distance / (2 * ringRadius);
            canvas.drawCircle(cx + circle.center[0], cy + circle.center[1], circle.radius * scale, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation(mAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
