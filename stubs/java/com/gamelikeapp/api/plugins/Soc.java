/* Stand-in for the publisher's library com.gamelikeapp.api: the social networks plugin. */
package com.gamelikeapp.api.plugins;

import android.app.Activity;

import com.gamelikeapp.api.soc.SocAPI;

public class Soc extends Plugin {
	private final SocAPI api;

	public Soc(Activity activity) {
		api = new SocAPI(activity);
	}

	@Override
	public SocAPI getAPI() {
		return api;
	}
}
