/* Stand-in for the publisher's library com.gamelikeapp.api: screen size helpers. */
package com.gamelikeapp.api.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class S {
	/** The screen width, in dp, that sizes are designed for. */
	private static final float DESIGN_WIDTH_DP = 320f;
	private final DisplayMetrics metrics;

	public S(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	/** A size designed for a 320 dp wide screen, scaled to this screen's width. */
	public int dScale(int size) {
		return Math.round(size * metrics.widthPixels / metrics.density / DESIGN_WIDTH_DP);
	}
}
