/*
 * Shows a loading spinner by adding a view straight to the WindowManager, centered, sized to its
 * content and not focusable, so it floats over the current window without a Dialog. show inflates
 * the view when there is none, sets up the spinner and attaches the view. dismiss detaches the
 * view and drops it; a long press on the view also dismisses it. isShow reflects the last
 * successful show or dismiss.
 */
package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.spinnerloading.SpinnerLoading;
import com.telvovex.posonline.kashangke.util.DensityUtil;

public class LoadingDialog {
    private WindowManager.LayoutParams mParams;
    private WindowManager mWm;
    private Context mContext;
    private boolean isShow = false;
    private View mView;

    public LoadingDialog(Context context) {
        mContext = context;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.CENTER;
    }

    public void show() {
        // Any exception while inflating or adding the view is swallowed, and isShow keeps its
        // previous value.
        try {
            if (mView == null) {
                mView = View.inflate(mContext, R.layout.loading_dialog, null);
                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dismiss();
                        return true;
                    }
                });
            }
            SpinnerLoading loading = (SpinnerLoading) mView.findViewById(R.id.spinner_loading);
            loading.setPaintMode(SpinnerLoading.PAINT_MODE_FILL);
            loading.setCircleRadius(DensityUtil.dip2px(mContext,5));
            loading.setItemCount(8);

            // A view that is still attached is removed before being added again, so repeated calls
            // to show do not add it twice.
            if (mView.getParent() != null) {
                mWm.removeViewImmediate(mView);
            }
            mWm.addView(mView, mParams);
            isShow = true;
        } catch (Exception e) {
        }

    }

    public void dismiss() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWm.removeViewImmediate(mView);
            }
            // Dropping the view means the next show inflates a fresh one.
            mView=null;
            isShow = false;
        }
    }

    public boolean isShow() {
        return isShow;
    }
}
