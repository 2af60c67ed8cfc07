/*
 * Stand-in for the publisher's library com.gamelikeapp.api: the default post (message, link and
 * picture link) of each social network, loaded once the game's server has been reached.
 */
package com.gamelikeapp.api.soc;

import com.gamelikeapp.api.curl.HTTPHelper;
import com.gamelikeapp.api.curl.HTTPListener;

import java.util.EnumMap;
import java.util.Map;

public class SocAPIHelper {
	public interface SocAPIHelperListener {
		void onLoadFinished();

		void onInetConnectionFailed();
	}

	private final HTTPHelper http;
	private final String params;
	private final Map<SocType, String> links = new EnumMap<SocType, String>(SocType.class);
	private String link = "", message = "", image = "";
	private boolean loaded;

	public SocAPIHelper(HTTPHelper http, String params) {
		this.http = http;
		this.params = params;
	}

	public SocAPIHelper setDefaultLink(String link) {
		this.link = link;
		return this;
	}

	public SocAPIHelper setDefaultLink(SocType type, String link) {
		links.put(type, link);
		return this;
	}

	public SocAPIHelper setDefaultMessage(String message) {
		this.message = message;
		return this;
	}

	/** The link of the picture, shared after the message. */
	public SocAPIHelper setDefaultImage(String image) {
		this.image = image;
		return this;
	}

	public void load(final SocAPIHelperListener listener) {
		http.helperFunc(new HTTPListener() {
			@Override
			public void onSuccess(String output) {
				loaded = true;
				if (listener != null)
					listener.onLoadFinished();
			}

			@Override
			public void onError(String output) {
			}

			@Override
			public void onInetConnectionFailed() {
				if (listener != null)
					listener.onInetConnectionFailed();
			}
		}, params, false);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SocBuilder getSocBuilder(SocType type) {
		String typeLink = links.containsKey(type) ? links.get(type) : link;
		return new SocBuilder().setMessage(message).setLink((typeLink + " " + image).trim());
	}
}
