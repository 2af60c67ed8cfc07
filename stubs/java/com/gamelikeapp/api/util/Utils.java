/* Stand-in for the publisher's library com.gamelikeapp.api: small helpers that the game calls. */
package com.gamelikeapp.api.util;

import android.view.View;

import java.util.Random;

public final class Utils {
	private static final Random RANDOM = new Random();

	private Utils() {
	}

	/** A random number from min to max, both included. */
	public static int randInt(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}

	/** The items joined with ", ", as the callers split them again and use them in "in (...)". */
	public static String getWhere(String[] items) {
		return String.join(", ", items);
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/** The position of view inside root, kept within a width by height screen. */
	public static int[] getCoords(View root, View view, int width, int height) {
		int[] rootAt = new int[2];
		int[] viewAt = new int[2];
		root.getLocationInWindow(rootAt);
		view.getLocationInWindow(viewAt);
		return new int[] {Math.max(0, Math.min(width, viewAt[0] - rootAt[0])),
				Math.max(0, Math.min(height, viewAt[1] - rootAt[1]))};
	}
}
