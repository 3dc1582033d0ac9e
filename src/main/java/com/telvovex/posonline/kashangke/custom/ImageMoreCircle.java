/*
 * Draws a home-screen tile made of a filled circle, an icon rendered from font text and centered
 * on the circle, and a wrapped caption below them. The size comes from onMeasure: in the default
 * mode the height is 1.2 times the width spec, and the three-argument setData can supply a fixed
 * size instead. onDraw treats the top getHeight()/1.2 pixels as a square holding the circle and
 * the icon, and the rest as a strip for the caption. Touches toggle a pressed overlay circle, and
 * a release calls the listener stored by setOnClickListener.
 */
package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.UnicodeUtil;

public class ImageMoreCircle extends View {

    private Paint paint;
    private Paint textPaint;//底部文字的画笔
    public static int screenWidth;
    public static int screenHeight;
    private int myWidth;
    private int myHeight;
    private Context context;
    /**
     * Default width of 100 dp in pixels, used when the width spec is not EXACTLY; the default
     * height is 1.2 times this.
     */
    private int pix;
    /**
     * True means the size comes from the measure specs; the three-argument setData sets it to
     * false and supplies ExactlyWidth and ExactlyHeight.
     */
    private boolean isExactlyWidthHeight = true;//确定宽度高度，否则使用自动宽度，自动高度
    private int ExactlyHeight;
    private int ExactlyWidth;

    /**
     * Icon font text turned into a bitmap by string2Bitmap; setData fills it and tvBody from
     * homeIcon.
     */
    private String iconBitmapString;
    /**
     * Caption text; if it contains the marker "white", the caption is drawn white and the marker
     * is removed on the first draw.
     */
    private String tvBody;
    /**
     * A value of 0 means unset: no background circle is drawn, and a pressed tile falls back to a
     * gray circle.
     */
    private int backColor;//背景颜色
    private int backPressColor;//背景点击颜色
    private int backSelectColor;//背景选中颜色

    long oldTime;
    /**
     * True from ACTION_DOWN until UP or CANCEL; while it is set, onDraw paints the pressed circle.
     */
    private boolean isPress = false;
    private HomeIcon homeIcon;

    public ImageMoreCircle(Context context) {
        super(context);
        pix = DensityUtil.dip2px(context,100);
        initView(context);
    }

    public ImageMoreCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        pix = DensityUtil.dip2px(context,100);
        initView(context);
    }

    public ImageMoreCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pix = DensityUtil.dip2px(context,100);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // FILL makes the full 360-degree arcs drawn in onDraw solid discs.
        paint.setStrokeWidth(7f);
        paint.setColor(Color.rgb(240, 240, 240));
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(context,20));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        setWillNotDraw(false); //进入onDraw方法
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultsize = pix;
        int defaultsize2 = (int) (defaultsize*1.2);

        int mMeasuredWidth = defaultsize;
        int mMeasuredHeight = defaultsize2;
        //1.得到宽度，高度方向上的测量模式和大小
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (isExactlyWidthHeight) {//确定宽度高度才能进行测量，否则用自动宽度高度
            if (widthMode == MeasureSpec.EXACTLY) {
                mMeasuredWidth = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) { //最大大小不能大于给出的值
                mMeasuredWidth = Math.min(defaultsize, widthSize);
            }

            // This AT_MOST result is replaced just below, so in this mode the height depends only
            // on widthSize.
            if (heightMode == MeasureSpec.AT_MOST) { //最大大小不能大于给出的值
                mMeasuredHeight = Math.min(defaultsize2, heightSize);
            }
            mMeasuredHeight = (int) (widthSize*1.2);//临时高度就是宽度的1.2倍，不能和宽度重复判断
        } else {
            // Fixed size from setData(defWidth, defHeight, ...), ignoring the parent's specs.
            mMeasuredWidth = ExactlyWidth;
            mMeasuredHeight = ExactlyHeight;
        }
        myWidth = mMeasuredWidth;
        // onDraw sets the caption to 14 sp before drawing it, so this width-based size never
        // reaches the caption.
        textPaint.setTextSize(myWidth / 6);
        myHeight = mMeasuredHeight;
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Empty on purpose: a plain View has no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // The square's side is getHeight()/1.2 and the strip below it holds the caption, e.g. a
        // 300 by 360 px view gives a 300 px square and a 60 px strip.
        int height = (int) (getHeight()/1.2);
        int hei2 = getHeight();
        // Left offset that centers the square horizontally; with the 1.2 ratio the square spans
        // the full width, so this is 0.
        float w2 = (width - height) / 2;
        float h2 = 0;
        // The circle's box is inset by 10 % of the square on each side and lifted 10 px, e.g. a
        // 300 px square gives left 30, top 20, right 270 and bottom 260.
        if (backColor != 0) {
            paint.setColor(backColor);
            canvas.drawArc(new RectF((float) (w2 + (height * 0.1)), (float) (h2 + (height * 0.1)) - 10, (float) (w2 + (height * 0.9)), (float) (h2 + (height * 0.9)) - 10),
                    0, 360, false, paint);
        }
        // The pressed circle has the same bounds as the background circle and is drawn over it.
        if (isPress) {
            if (backPressColor != 0) {
                paint.setColor(backPressColor);
            } else {
                paint.setColor(Color.GRAY);
            }
            canvas.drawArc(new RectF((float) (w2 + (height * 0.1)), (float) (h2 + (height * 0.1)) - 10, (float) (w2 + (height * 0.9)), (float) (h2 + (height * 0.9)) - 10),
                    0, 360, false, paint);
        }
        if (iconBitmapString != null) {
            // setData sets homeIcon together with iconBitmapString, so it is present whenever this
            // branch runs.
            Bitmap bitmap = string2Bitmap(context, iconBitmapString, height,homeIcon.getTextColor());
            if (bitmap != null) {
                int width2 = bitmap.getWidth();
                int left = (width - width2) / 2;
                // Centers the bitmap in the square, using its width for both directions, then
                // moves it down by 5 % of the square; h2 is 0, so its term adds nothing.
                int top = (int) ((height - width2) / 2 + (height * 0.1) / 2 + (h2 / 2));
                String pt = homeIcon.getOffset();
                int marginLeft = 0;
                int marginTop = 0;
                // The offset is an "x,y" pair in dp, e.g. "2,-3" moves the icon 2 dp right and 3
                // dp up; an entry that is not an integer makes Integer.valueOf throw
                // NumberFormatException.
                if (pt != null) {
                    String[] pts = pt.split(",");
                    marginLeft = DensityUtil.dip2px(context,Integer.valueOf(pts[0]));
                    marginTop = DensityUtil.dip2px(context,Integer.valueOf(pts[1]));
                }
                canvas.drawBitmap(bitmap, left + marginLeft, top + marginTop, paint);
            }
        }
        if (tvBody != null) {
            // Once the marker is removed from the field, later draws skip this branch, but
            // textPaint keeps the white color because nothing here resets it.
            if (tvBody.contains("white")) {
                textPaint.setColor(Color.WHITE);
                tvBody = tvBody.replace("white", "");
            }
            textPaint.setTextSize(DensityUtil.sp2px(context,14));
            textPaint.measureText(tvBody);
            float endY = width / 2;
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Computes a baseline that centers one line of text in the caption strip, then lifts
            // the point by 23 px; textCenter centers the whole wrapped caption on that point, at
            // the horizontal middle of the view.
            float y = (hei2 - height - fontMetrics.bottom - fontMetrics.top) / 2 + height - fontMetrics.bottom;
            Point point = new Point();
            point.set((int) endY, (int) y-23);
            textCenter(tvBody, (TextPaint) textPaint, canvas, point, width, Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
        }
    }

    public void setData(int defWidth, int defHeight, HomeIcon homeIcon) {
        this.iconBitmapString = homeIcon.getIconFont();
        this.tvBody = homeIcon.getBodyText();
        this.backColor = homeIcon.getBackColor();
        this.backPressColor = homeIcon.getBackPressColor();
        this.backSelectColor = homeIcon.getBackSelectColor();
        this.homeIcon = homeIcon;
        // A sum above 1 switches to the fixed size; otherwise a layout pass is requested so
        // onMeasure sizes the view from the specs. Nothing in this class sets isExactlyWidthHeight
        // back to true, so after one fixed size, later calls with zero sizes keep that fixed size.
        if ((defWidth + defHeight) > 1) {
            isExactlyWidthHeight = false;
            this.ExactlyWidth = defWidth;
            this.ExactlyHeight = defHeight;
        } else {
            this.requestLayout();// 请求重新调用测量、布局和绘制3个流程
        }
        this.invalidate();// 请求重新进行绘制流程
    }

    /**
     * Changes the content only and requests no new layout pass, so the view keeps its measured
     * size.
     */
    public void setData(HomeIcon homeIcon) {
        this.iconBitmapString = homeIcon.getIconFont();
        this.tvBody = homeIcon.getBodyText();
        this.backColor = homeIcon.getBackColor();
        this.backPressColor = homeIcon.getBackPressColor();
        this.backSelectColor = homeIcon.getBackSelectColor();
        this.homeIcon = homeIcon;
        this.invalidate();// 请求重新进行绘制流程
    }

    public HomeIcon getData() {
        return homeIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on DOWN makes the rest of the gesture come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            isPress = true;
            invalidate();
            oldTime = System.currentTimeMillis();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //获得触摸的坐标，注意这里的坐标都是相对自身View的坐标，而非屏幕坐标
            float x = event.getX();
            float y = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // A release that follows a press calls the stored listener directly; CANCEL below
            // clears the press without calling it.
            if (isPress && clickListen != null) {
                clickListen.onClick(this);
            }
            isPress = false;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            float x = event.getX();
            float y = event.getY();
            isPress = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Programmatic and accessibility clicks reach the same stored listener.
        if (clickListen != null) {
            clickListen.onClick(this);
        }
        return super.performClick();
    }

    private OnClickListener clickListen;

    /**
     * The listener is kept in this class instead of being handed to View, so this class's
     * onTouchEvent and performClick are what call it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListen = listener;
    }

    /**
     * Renders the icon text into a bitmap: it lays out a throwaway EduSohoIconView off screen and
     * reads its drawing cache. The size depends on getHeight(), so the icon only gets a real size
     * after the view has been laid out.
     */
    public Bitmap string2Bitmap(Context context,String text,int width,int textColor) {
        EduSohoIconView goodIcon = new EduSohoIconView(context);
        goodIcon.setGravity(Gravity.CENTER);
        // Text longer than two characters goes through UnicodeUtil.ascii2native first; shorter
        // text is used as given.
        if (text.length() > 2) {
            goodIcon.setText(UnicodeUtil.ascii2native(text));
        } else {
            goodIcon.setText(text);
        }
        // The text size is half the square's side converted to sp, e.g. a 360 px tall view gives a
        // 300 px side, and half of its sp value is used.
        int iconHeight = (int) (getHeight() / 1.2);
        if(iconHeight>getHeight()){
            iconHeight = getHeight();
        }
        goodIcon.setTextSize(DensityUtil.px2sp(context,iconHeight)/2);
        if (textColor == 0) {
            goodIcon.setTextColor(Color.WHITE);
        } else {
            goodIcon.setTextColor(textColor);
        }
        goodIcon.setDrawingCacheEnabled(true);
        // UNSPECIFIED lets the view take the natural size of its text, and it must be laid out at
        // that size before its drawing cache can be built.
        goodIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        goodIcon.layout(0, 0, goodIcon.getMeasuredWidth(), goodIcon.getMeasuredHeight());
        goodIcon.buildDrawingCache();
        Bitmap bitmap = goodIcon.getDrawingCache();
        return bitmap;
    }

    /**
     * 文字居中方法
     * paint 画笔
     * canvas 画本
     * point 文字所画的中心点
     * textWidth 文字的宽度，最好超过view的宽度 不然会上下下一行
     * alignment 居中方式
     * spacingMuti  行间距的Multiplier  此处可以调间距
     * spacingAdd  行间距的add  此处可以调间距
     * includeFontPadding 是否加上预留的行距
     */
    public void textCenter(String text, TextPaint paint, Canvas canvas, Point point,
                           int textWidth, Layout.Alignment alignment, float spacingMuti, float spacingAdd, boolean includeFontPadding) {
        // The layout wraps the text at textWidth, so a long caption breaks into several lines.
        StaticLayout layout = new StaticLayout(text, paint,
                textWidth, alignment, spacingMuti, spacingAdd, includeFontPadding);
        // Translating by half the layout's size puts its center on point; save and restore stop
        // the translation from affecting later drawing.
        canvas.save();
        canvas.translate(-layout.getWidth() / 2 + point.x, -layout.getHeight()
                / 2 + point.y);
        layout.draw(canvas);
        canvas.restore();
    }

}
