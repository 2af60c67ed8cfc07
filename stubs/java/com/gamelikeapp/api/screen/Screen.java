/* Stand-in for the publisher's library com.gamelikeapp.api: the screen's size in pixels. */
package com.gamelikeapp.api.screen;

import android.content.res.Resources;

public final class Screen {
	private static final Screen INSTANCE = new Screen();

	private Screen() {
	}

	public static Screen getInstance() {
		return INSTANCE;
	}

	public int getWIDTH() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getHEIGHT() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
