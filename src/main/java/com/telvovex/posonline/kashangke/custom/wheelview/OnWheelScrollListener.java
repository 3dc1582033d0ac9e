package com.telvovex.posonline.kashangke.custom.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel scrolling has just started.
 * <p>The onScrollingFinished() method is called when the wheel scrolling has just finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
