/*
 * Pull-to-refresh container that asks a ScrollViewContainer child, named by the scrollableChildId
 * attribute, whether its content can still scroll up, so the refresh gesture only starts when that
 * child is at its top.
 */
package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.telvovex.posonline.kashangke.R;

public class ImprovedSwipeLayout extends SwipeRefreshLayout {
    private static final String TAG = ImprovedSwipeLayout.class.getCanonicalName();
    private int mScrollableChildId;
    private ScrollViewContainer mScrollableChild;

    public ImprovedSwipeLayout(Context context) {
        this(context, null);
    }

    public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImprovedSwipeLayoutAttrs);
        mScrollableChildId = typedArray.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
        // During inflation, children are added after this constructor runs, so this lookup can
        // find nothing; ensureScrollableChild tries again on first use.
        mScrollableChild = (ScrollViewContainer) findViewById(mScrollableChildId);
        typedArray.recycle();
    }

    @Override
    public boolean canChildScrollUp() {
        ensureScrollableChild();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return mScrollableChild.getScrollY() > 0;
        } else {
            // A non-zero mMoveLen counts as scrolled, which blocks the refresh gesture.
            return mScrollableChild.mMoveLen != 0;
        }
    }

    private void ensureScrollableChild() {
        if (mScrollableChild == null) {
            mScrollableChild = (ScrollViewContainer) findViewById(mScrollableChildId);
        }
    }
}
