/* Stand-in for the publisher's library com.gamelikeapp.api: Twitter's share dialog. */
package com.gamelikeapp.api.soc.twitter;

import com.gamelikeapp.api.soc.SocAPI;
import com.gamelikeapp.api.soc.SocBuilder;
import com.gamelikeapp.api.soc.SocCallback;
import com.gamelikeapp.api.soc.SocType;

public class TW {
	private final SocAPI api;

	public TW(SocAPI api) {
		this.api = api;
	}

	public void shareDialog(SocCallback callback, SocBuilder post) {
		api.share(SocType.TW, callback, post);
	}
}
