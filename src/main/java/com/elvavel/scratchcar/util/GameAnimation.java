/*
 * Runs view animations. moveView slides the held view by the difference between the given
 * coordinates and reports to whichever listener is set at that moment. hintScale pulses any view
 * up to 1.2 times its size and back about its centre. A call with callProgramm false runs one
 * pulse, then calls itself with true for a second pulse, and only after that pulse invokes the
 * AnimCallback; starting with true gives one pulse, then the callback.
 */
package com.elvavel.scratchcar.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class GameAnimation {
	private View view;
	private AnimationListener listener;
	public static final int scaleDuration = 100;
	public static final float startScale = 1f;
	public static final float endScale = 1.2f;
	
	
	public GameAnimation(View view) {
		super();
		this.view = view;
		listener = null;
	}
	
	public GameAnimation(View view,AnimationListener listener) {
		super();
		this.view = view;
		this.listener = listener;
	}
	
	public void setAnimationListener(AnimationListener listener){
		// Affects only later moveView calls; an animation already started keeps the listener it
		// was given.
		this.listener = listener;
	}
	
	public void moveView(float fromX, float toX, float fromY, float toY, int duration){
		// Only the deltas count: going from 10 to 40 on x animates a 30-pixel shift from wherever
		// the view currently sits.
		TranslateAnimation anim = new TranslateAnimation( 0.0f, toX-fromX,  0.0f, toY-fromY);
		anim.setDuration(duration);  
		anim.setZAdjustment(Animation.ZORDER_TOP); 
		anim.setAnimationListener(listener);
	    view.startAnimation(anim);
	}
	
	public void moveView(float fromX, float toX, float fromY, float toY, int duration, boolean fill){
		TranslateAnimation anim = new TranslateAnimation( 0.0f, toX-fromX,  0.0f, toY-fromY);
		anim.setDuration(duration);  
		anim.setZAdjustment(Animation.ZORDER_TOP);
		anim.setFillEnabled(fill);
		anim.setAnimationListener(listener);
	    view.startAnimation(anim);
	}
	
	public static void hintScale(final View v,final AnimCallback lst,final boolean callProgramm){
		Animation anim = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
        anim.setDuration(scaleDuration);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
					// The shrink mirrors the grow at 100 ms each, so one pulse takes 200 ms.
					Animation anim = new ScaleAnimation(endScale, startScale, endScale, startScale, Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
					anim.setDuration(scaleDuration);
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The nested call passes true, so the recursion adds exactly one extra
							// pulse before the callback.
							if (!callProgramm) {
								hintScale(v, lst, true);
							}else{
								if (lst != null) {
									lst.onEnd();
								}
							}
						}
					});
					v.startAnimation(anim);
			}
		});
        v.startAnimation(anim);
	}
	
	public static interface AnimCallback{
		 void onEnd();
	}
}
