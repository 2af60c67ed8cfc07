/*
 * Passes the framework's horizontal progress style to the superclass so layouts need not set one;
 * the inverted look comes entirely from the drawable.
 */
package com.elvavel.scratchcar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar that shows what is left to scratch: full at 0 and empty at its max. Its
 * drawable (R.drawable.countdown_bar) paints the background as what is left and the progress as
 * the spent track.
 */
public class InverseProgressBar extends ProgressBar {
	public InverseProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
