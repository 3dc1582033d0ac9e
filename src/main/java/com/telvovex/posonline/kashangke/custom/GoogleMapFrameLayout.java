/*
 * Wraps a map view and reports each drag to a listener before the touch reaches its children,
 * using View.OnClickListener as the callback type.
 */
package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 描述:谷歌地图GoogleMap的容器，
 * 滑动时在事件分发前回调监听
 */
public class GoogleMapFrameLayout extends FrameLayout {
    /**
     * Set through setOnDrawMapListen and called with this layout as its argument.
     */
    private View.OnClickListener mListener;

    public GoogleMapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GoogleMapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMapFrameLayout(Context context) {
        super(context);
    }

    public void setOnDrawMapListen(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Fires on every ACTION_MOVE, so many times in one drag, and expects a listener to be
            // set before the first move arrives.
            mListener.onClick(this);
        }
        // The event still goes on to the children, so the map keeps responding to the drag.
        return super.dispatchTouchEvent(ev);
    }
}
