/*
 * Forwards each frame's interpolated progress of a standard Android Animation to a callback, so a
 * view can drive its own drawing or state from the animation clock instead of a built-in
 * transform.
 */
package com.telvovex.posonline.kashangke.custom.spinnerloading.Animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CallbackAnimation extends Animation{
	
	/**listener */
	private TransformationListener mListener;
	
	public interface TransformationListener{
		void onApplyTrans(float interpolatedTime);
	}
	
	public CallbackAnimation(TransformationListener l){
		super();
		mListener = l;
		if(l == null){
			mListener = l;
		}
	}
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        mListener.onApplyTrans(interpolatedTime);
    }
    
    /**
     * A null listener is ignored, and the current one stays in place.
     */
    public void setListener(TransformationListener l){
    	if(l == null){
    		return;
    	}
    	mListener = l;
    }
}
