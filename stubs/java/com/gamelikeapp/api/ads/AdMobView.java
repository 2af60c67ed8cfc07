/*
 * Stand-in for the banner ad (AdMob), which is not rebuilt: a plain "Ad" placeholder in the given
 * frame, shown only while the stored ADS switch is on (a purchase turns it off).
 */
package com.gamelikeapp.api.ads;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdMobView {
	private static final int BANNER_HEIGHT_DP = 50;
	private final SharedPreferences prefs;
	private final FrameLayout frame;
	private TextView banner;

	public AdMobView(SharedPreferences prefs, FrameLayout frame) {
		this.prefs = prefs;
		this.frame = frame;
	}

	/** The ad unit of the real banner; the placeholder shows none. */
	public AdMobView setAdUnitId(String adUnitId) {
		return this;
	}

	public void loadAndShow() {
		resume();
	}

	public void resume() {
		boolean active = prefs.getBoolean("ADS", true);
		if (active && banner == null) {
			banner = new TextView(frame.getContext());
			banner.setText("Ad");
			banner.setGravity(Gravity.CENTER);
			banner.setBackgroundColor(0xFFFFF59D);
			banner.setTextColor(0xFF000000);
			int height = (int) (BANNER_HEIGHT_DP * frame.getResources().getDisplayMetrics().density);
			frame.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		} else if (!active && banner != null) {
			frame.removeView(banner);
			banner = null;
		}
	}

	public void pause() {
	}
}
