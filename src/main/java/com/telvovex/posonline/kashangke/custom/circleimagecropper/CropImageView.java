/*
 * Shows a bitmap fitted and centred in the view under a fixed circular crop window, lets the user
 * drag and pinch-zoom the image beneath it, and cuts the chosen square out of the source Uri.
 * setBitmapAndUri stores the bitmap and Uri and requests a layout. onLayout then builds the fit
 * matrix, the image bounds and the crop square. onTouchEvent rewrites those three together on each
 * move, onDraw paints them, and CreatNewPhoto converts the crop square to bitmap pixels and
 * decodes that region. The crop square is held twice: cropRect in view coordinates, which stays
 * put, and baseCropRect measured from the image's displayed top-left corner, which is what the
 * crop uses.
 */
package com.telvovex.posonline.kashangke.custom.circleimagecropper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    private static final float OUTLINE_DP = 2f;

    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xFF5E96EB;

    public  Context mContext;
    private float dxDrag, dyDrag;
    float x_down = 0;
    float y_down = 0;
    PointF  start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    float oldRotation = 0;
    /**
     * Bitmap being shown and cropped. While it is null, onLayout and onDraw do nothing.
     * CreatNewPhoto replaces it with the cropped result.
     */
    Bitmap needCropBitmap;
    /**
     * Committed image transform that onDraw applies. Touch moves build candidates in matrix1 from
     * the snapshot in savedMatrix and copy them here only when they are accepted.
     */
    Matrix imageMatrix = new Matrix();
    Matrix matrix1 = new Matrix();
    Matrix savedMatrix = new Matrix();
    private Paint outsidePaint = new Paint();
    private Paint outlinePaint = new Paint();
    /**
     * Crop square in view coordinates. It is set only in onLayout, so gestures move the image
     * under it rather than moving the square.
     */
    private RectF cropRect;
    /**
     * The same square measured from the image's displayed top-left corner, in displayed pixels.
     * Dividing it by imageScale gives bitmap pixels.
     */
    private RectF baseCropRect;
    private RectF newDrawRect;
    /**
     * Scale of the last accepted zoom step. A rejected step restores imageScale from it.
     */
    private float oldScale;
    /**
     * NONE, DRAG or ZOOM. A second finger switches to ZOOM, and lifting any finger returns to
     * NONE, so the remaining finger does not drag until a new gesture starts.
     */
    int mode = NONE;
    boolean matrixCheck = false;
    /**
     * Cleared by isOutsideImage when an image edge would cross into cropRect, which blocks
     * committing zoom steps. It is set again by any drag move or by a zoom move whose scale is
     * above one.
     */
    private boolean canZoomOut = true;
    private boolean canZoomIn = true;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    int widthScreen, heightScreen;

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSetup(context);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, since the cast reads the display size from its window
     * manager. The dim paint is grey at about half alpha, and the outline is an anti-aliased
     * stroke two dp wide.
     */
    private void initSetup(Context context) {
        mContext = context;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthScreen = displaymetrics.widthPixels;
        heightScreen = displaymetrics.heightPixels;
        outsidePaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(dpToPx(OUTLINE_DP));
        outlinePaint.setColor(DEFAULT_HIGHLIGHT_COLOR);
    }

    private int bitmapWidth, bitmapHeight, thisViewWidth, thisViewHeight;
    private float imageScale, baseOffsetX, baseOffsetY;
    private RectF drawRect;
    private int horizontalLimit;
    private int verticalLimit;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needCropBitmap != null) {
            bitmapWidth = needCropBitmap.getWidth();
            bitmapHeight = needCropBitmap.getHeight();
            thisViewWidth = getWidth();
            thisViewHeight = getHeight();

            imageScale = 1;
            float wScale = (float) thisViewWidth / (float) bitmapWidth;
            float hScale = (float) thisViewHeight / (float) bitmapHeight;
            // Fit-inside scale. With a 1000x500 bitmap in an 800x800 view, wScale is 0.8 and
            // hScale is 1.6, so the image is drawn 800x400 at offset (0, 200).
            imageScale = (wScale < hScale) ? wScale : hScale;

            int scaledWidth = (int) (bitmapWidth * imageScale);
            int scaledHeight = (int) (bitmapHeight * imageScale);
            float offsetX = (thisViewWidth - scaledWidth) / 2f;
            float offsetY = (thisViewHeight - scaledHeight) / 2f;

            imageMatrix.reset();
            imageMatrix.postScale(imageScale, imageScale, 0, 0);
            imageMatrix.postTranslate(offsetX, offsetY);
            float[] matrixValues = new float[9];
            imageMatrix.getValues(matrixValues);
            drawRect = new RectF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], matrixValues[Matrix.MTRANS_X] + scaledWidth,
                    matrixValues[Matrix.MTRANS_Y] + scaledHeight);
            // The crop square is four fifths of the shorter displayed side, 320 in that example.
            // This gives baseCropRect (240, 40, 560, 360) and cropRect (240, 240, 560, 560),
            // centred in the view where onDraw places the circle.
            int baseCropSize = Math.min(scaledWidth, scaledHeight) * 4 / 5;

            int baseCropX = (scaledWidth - baseCropSize) / 2;
            int baseCropY = (scaledHeight - baseCropSize) / 2;

            int startX = (int) (matrixValues[Matrix.MTRANS_X] + baseCropX);
            int startY = (int) (matrixValues[Matrix.MTRANS_Y] + baseCropY);

            baseCropRect = new RectF(baseCropX, baseCropY, baseCropX + baseCropSize, baseCropY +
                    baseCropSize);
            cropRect = new RectF(startX, startY, startX + baseCropSize, startY + baseCropSize);
            // setLimits must run after cropRect is built, because it reads its size.
            setLimits();
            invalidate();
        }
    }


    /**
     * Adds 0.5 for rounding but keeps the float, so at density 2, 2 dp becomes 4.5.
     */
    private float dpToPx(float f) {
        return (f * mContext.getResources().getDisplayMetrics().density) + 0.5f;
    }

    private float pxToDp(float px) {
        return (px / mContext.getResources().getDisplayMetrics().density) + 0.5f;
    }

    private float savedScale, tempScale;
    private RectF tempDrawRect = new RectF();
    private RectF savedDrawRect = new RectF();
    private RectF tempCropRect = new RectF();
    private RectF savedCropRect = new RectF();
    private Uri sourceUri;
    private float tempDxDrag, tempDyDrag;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Each move recomputes from the snapshots taken at ACTION_DOWN and ACTION_POINTER_DOWN
        // rather than adding onto the previous move, so errors do not build up across events.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                x_down = event.getX();
                y_down = event.getY();
                tempDxDrag = 0;
                tempDyDrag = 0;
                savedMatrix.set(imageMatrix);
                // Returning false here, before any layout with a bitmap, means the view gets no
                // further events for this gesture.
                if (baseCropRect == null) {
                    return false;
                }
                // Gesture baselines: the crop square relative to the image, the image bounds, and
                // the scale.
                tempCropRect.set(baseCropRect);
                savedDrawRect.set(drawRect);
                tempScale = imageScale;

                prevX = event.getX();
                prevY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    savedScale = tempScale;
                    savedCropRect.set(tempCropRect);
                    tempDrawRect.set(savedDrawRect);
                    matrix1.set(savedMatrix);

                    float rotation = rotation(event) - oldRotation;
                    float newDist = spacing(event);
                    // Ratio of current to starting finger spacing, applied around the pinch
                    // midpoint. Fingers spreading from 100 to 150 px give 1.5.
                    float scale = newDist / oldDist;
                    matrix1.postScale(scale, scale, mid.x, mid.y);
                    if (scale > 1) {
                        canZoomOut = true;
                    }
                    savedScale = savedScale * scale;
                    imageScale = savedScale;
                    float[] matrixValues = new float[9];
                    matrix1.getValues(matrixValues);
                    newDrawRect = new RectF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], matrixValues[Matrix.MTRANS_X] +
                            (bitmapWidth * imageScale), matrixValues[Matrix.MTRANS_Y] + (bitmapHeight *
                            imageScale));

                    // Keeps baseCropRect equal to cropRect minus the image's top-left corner.
                    // Zooming in moves the image's left edge further left, so the crop moves right
                    // by the same amount relative to the image.
                    float diffDrawLeft = tempDrawRect.left - newDrawRect.left;
                    float diffDrawTop = tempDrawRect.top - newDrawRect.top;
                    savedCropRect.offset(diffDrawLeft, diffDrawTop);

                    matrixCheck = isOutsideImage();

                    // A step is committed only while no edge has crossed into cropRect. Otherwise
                    // the view keeps the last accepted matrix, bounds and crop.
                    if (canZoomIn && canZoomOut) {
                        baseCropRect.set(savedCropRect);
                        this.drawRect.set(newDrawRect);
                        imageMatrix.set(matrix1);
                        oldScale = savedScale;
                    }
                    imageScale = oldScale;
                    invalidate();
                } else if (mode == DRAG) {
                    savedCropRect.set(tempCropRect);

                    matrix1.set(savedMatrix);
                    // Offset from the gesture's first touch, not from the previous move.
                    dxDrag = event.getX() - x_down;
                    dyDrag = event.getY() - y_down;
                    matrix1.postTranslate(dxDrag, dyDrag);
                    canZoomOut = true;

                    float[] matrixValues = new float[9];
                    matrix1.getValues(matrixValues);
                    newDrawRect = new RectF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], matrixValues[Matrix.MTRANS_X] +
                            (bitmapWidth * imageScale), matrixValues[Matrix.MTRANS_Y] + (bitmapHeight *
                            imageScale));
                    // Undoes the tentative translation so that, after isOutsideImage may reset
                    // dxDrag or dyDrag to the last accepted offset, the matrix ends at the saved
                    // one plus the accepted offset. For example, a drag right by 300 that would
                    // push the left edge past cropRect.left keeps the x offset from the previous
                    // move.
                    matrix1.postTranslate(-dxDrag, -dyDrag);
                    isOutsideImage();
                    matrix1.postTranslate(dxDrag, dyDrag);

                    // Moving the image by (dx, dy) moves the crop by the opposite amount relative
                    // to the image.
                    savedCropRect.offset(-dxDrag, -dyDrag);

                    baseCropRect.set(savedCropRect);
                    tempDxDrag = dxDrag;
                    tempDyDrag = dyDrag;
                    imageMatrix.set(matrix1);
                    drawRect.set(newDrawRect);
                    invalidate();
                }
                break;

            // Snapshots the matrix and pinch geometry when a second finger lands. tempScale,
            // tempCropRect and savedDrawRect still come from ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(imageMatrix);
                midPoint(mid, event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Needs two pointers, which holds in ZOOM mode entered from ACTION_POINTER_DOWN.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, from atan2, so it falls
     * between -180 and 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Checks each of the four edges of newDrawRect against cropRect. An edge that reaches or
     * crosses the crop is pinned to the crop edge, its opposite edge is taken from the current
     * drawRect, the drag offset on that axis falls back to the last accepted one, and canZoomOut
     * is cleared. It returns false in every case, so callers act on these side effects.
     */
    private boolean isOutsideImage() {

        if (newDrawRect.left >= cropRect.left) {
            newDrawRect.left = cropRect.left;
            newDrawRect.right = drawRect.right;
            dxDrag = tempDxDrag;
            canZoomOut = false;
        }
        if (newDrawRect.top >= cropRect.top) {
            newDrawRect.top = cropRect.top;
            newDrawRect.bottom = drawRect.bottom;
            dyDrag = tempDyDrag;
            canZoomOut = false;
        }
        if (newDrawRect.right <= cropRect.right) {
            newDrawRect.right = cropRect.right;
            newDrawRect.left = drawRect.left;
            dxDrag = tempDxDrag;
            canZoomOut = false;
        }
        if (newDrawRect.bottom <= cropRect.bottom) {
            newDrawRect.bottom = cropRect.bottom;
            newDrawRect.top = drawRect.top;
            dyDrag = tempDyDrag;
            canZoomOut = false;
        }
        return false;
    }

    /**
     * Half the slack between the displayed image and the crop on each axis: 800 wide against a 320
     * crop gives 240 px per side.
     */
    private void setLimits() {
        int displayWidth = (int) (bitmapWidth * imageScale);
        int displayHeight = (int) (bitmapHeight * imageScale);
        horizontalLimit = computeLimit(displayWidth, (int) cropRect.width());
        verticalLimit = computeLimit(displayHeight, (int) cropRect.height());
    }

    private static int computeLimit(int displaySize, int cropSize) {
        return (displaySize - cropSize) / 2;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    private float prevX;
    private float prevY;

    public void setBitmapAndUri(Bitmap bitmap, Uri sourceUri) {
        needCropBitmap = bitmap;
        this.sourceUri = sourceUri;
        requestLayout();
        invalidate();
    }

    /**
     * Fills matrix with a fit-inside scale capped at 3x, centred in the view. A 100x200 bitmap in
     * an 800x800 view gets scale 3 and is drawn 300x600 at (250, 100).
     */
    public void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        matrix.reset();
        float minScale = Math.min(viewWidth / bitmapWidth, 3.0f);
        float minScale2 = Math.min(viewHeight / bitmapHeight, 3.0f);
        minScale = Math.min(minScale, minScale2);
        matrix.postScale(minScale, minScale);
        float heightDifference = (viewHeight - (bitmapHeight * minScale)) / 2.0f;
        float widthDifference = (viewWidth - (bitmapWidth * minScale)) / 2.0f;
        matrix.postTranslate(widthDifference, heightDifference);
    }

    /**
     * Divides baseCropRect by the current imageScale to get bitmap pixels, so (240, 40, 560, 360)
     * at scale 0.8 becomes (300, 50, 700, 450). It then decodes that rectangle from sourceUri and
     * makes the result the view's bitmap.
     */
    public Bitmap CreatNewPhoto() {
        Rect destRect = new Rect((int) (baseCropRect.left / (imageScale)),
                (int) (baseCropRect.top / (imageScale)),
                (int) (baseCropRect.right / (imageScale)),
                (int) (baseCropRect.bottom / (imageScale)));
        needCropBitmap = decodeRegionCrop(needCropBitmap, destRect);
        return needCropBitmap;
    }

    // Falls back to the given bitmap when the source can't be read or decoded.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private Bitmap decodeRegionCrop(Bitmap bitmap, Rect rect) {
        InputStream is = null;
        Bitmap croppedImage = bitmap;
        try {
            is = mContext.getContentResolver().openInputStream(sourceUri);
            // Decodes only the requested rectangle from the stream rather than the whole image.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
            final int width = decoder.getWidth();
            final int height = decoder.getHeight();
            try {
                croppedImage = decoder.decodeRegion(rect, new BitmapFactory.Options());
            } catch (IllegalArgumentException e) {
                // An out-of-bounds rectangle is rethrown with the image size in the message. It is
                // not caught by the handlers below, so it reaches the caller.
                throw new IllegalArgumentException("Rectangle " + rect + " is outside " + "of the image (" + width + "," + height + ")", e);
            } finally {
                // Freed whether or not decoding succeeded.
                decoder.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Called on every path, with null if opening the stream failed.
            CropUtil.closeSilently(is);
        }
        return croppedImage;
    }


    /**
     * Recycles and drops the bitmap. Afterwards onDraw and onLayout skip their work until
     * setBitmapAndUri supplies another.
     */
    public void clear() {
        if (needCropBitmap != null) {
            needCropBitmap.recycle();
        }
        needCropBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Relies on onLayout having run with this bitmap, since it reads cropRect and the view
        // size stored there.
        if (needCropBitmap != null) {
            canvas.save();
            canvas.drawBitmap(needCropBitmap, imageMatrix, null);
            canvas.restore();
            canvas.save();
            float radius = Math.min(cropRect.width() / 2.0f, cropRect.height() / 2.0f);
            Path path = new Path();
            path.addCircle(thisViewWidth / 2.0f, thisViewHeight / 2.0f, radius, Path.Direction.CW);
            // Clipping to everything outside the circle lets the translucent fill dim only the
            // area around the crop window. The restore removes the clip before the outline is
            // stroked.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, thisViewWidth, thisViewHeight, outsidePaint);
            canvas.restore();
            canvas.drawPath(path, outlinePaint);
        }
    }
}
