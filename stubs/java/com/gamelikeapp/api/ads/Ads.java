/* Stand-in for the publisher's ads, which are not rebuilt: showing one is only logged. */
package com.gamelikeapp.api.ads;

import android.app.Activity;
import android.util.Log;

public class Ads {
	private final Activity activity;

	public Ads(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		Log.i("Ads", "ad shown in " + activity.getClass().getSimpleName());
	}
}
