/*
 * Draws a filled upper half-disc with one line of text centered in it. The view measures itself at
 * half its resolved height, and onLayout doubles that height back to size the oval the arc is cut
 * from. onDraw then draws the arc and centers the text with the paints built in initView. The text
 * comes from the circleText attribute or from setText.
 */
package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.util.DensityUtil;

public class ImageCircle extends View {
    private Paint paint; //绘制半圆的画笔
    private Paint textPaint; //显示文字的画笔
    private RectF rect;
    private String text = "text";
    /**
     * Default side length of 100dp in pixels, used when the parent gives no exact size.
     */
    private int pix; //默认View大小

    public ImageCircle(Context context) {
        super(context);
    }

    public ImageCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        pix = DensityUtil.dip2px(context, 100);
        // Reads circleText from the XML attributes after initView has created the paints.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCircle, defStyleAttr, 0);
        text = a.getString(R.styleable.ImageCircle_circleText);
        a.recycle();
    }

    public ImageCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);//设置实心
        paint.setStrokeWidth(7);
        paint.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.rgb(0xd3, 0xd3, 0xd3));
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setTextSize(60);
        // With LEFT alignment the x passed to drawText is the text's left edge, which onDraw
        // computes so the text ends up centered.
        textPaint.setTextAlign(Paint.Align.LEFT);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pix;
        int height = pix;
        //获取宽的mode和size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取高的mode和size
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps the default pix; with pix at 300 and AT_MOST 200, the width becomes
        // 200.
        switch (widthMode) {
            case MeasureSpec.EXACTLY://即为精确值 如100dp或match_parent
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:    //最大值，即为wrap_content
                width = Math.min(width, widthSize);
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;
        }
        // Only half the height is reported because just the top half of the disc is shown; a
        // resolved 200 by 200 becomes a 200x100 view.
        setMeasuredDimension(width, height / 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = (right - left);
        // Doubling restores the full height the disc was sized for, so the lower half of the oval
        // falls below the view.
        int height = (bottom - top) * 2;
        // Insets 5% on each side; for a 200x100 view the rect is (10,10,190,190), with its center
        // at y=100 on the bottom edge.
        rect = new RectF((float) (width * 0.05), (float) (height * 0.05), (float) (width * 0.95), (float) (height * 0.95));
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The start angle of -180 is the left end, and the 180 degree clockwise sweep passes
            // over the top; useCenter fills the wedge, which gives a solid half-disc.
            canvas.drawArc(rect, -180, 180, true, paint);
            float textWidth = textPaint.measureText(text);
            // Centers horizontally by splitting the leftover width evenly on both sides.
            float X = (getWidth() - textWidth) / 2;
            //画居中的文字
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // FontMetrics.top is negative, so subtracting top and bottom puts the baseline where
            // the glyph box is centered; height 100, top -60 and bottom 15 give Y = 72.5.
            float Y = (0 + getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(text, X, Y, textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(String str) {
        this.text = str;
        // invalidate schedules a redraw so the new text shows, and measurement does not depend on
        // the text.
        invalidate();
    }

}
